/*
 * Sends one POST with a text body on a background thread and reports the outcome to a Handler as a
 * Message. run picks the URL from the request type, writes the UTF-8 bytes and reads the whole
 * reply on status 200. It sends that reply with what set to the request type. Every failure
 * instead sends what 100 with a short error text.
 */
package com.dallanex.huafubao.request;

import android.net.Proxy;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * 网络请求
 */
public class RequestThread extends Thread {
	/**
	 * Also used as Message.what for successful replies, so it must differ from the error code 100.
	 */
	public static final int REQUEST_CHECK_VERSION = 3;
	/**
	 * 更新界面的句柄
	 */
	private Handler handler;
	/**
	 * 请求类型
	 */
	private int requestType;
	/**
	 * 请求体内容
	 */
	private String requestBody;
	private byte[] requestBytes;

	/**
	 * 网络请求连接
	 */
	private HttpURLConnection connection;

	public RequestThread(Handler handler, int requestType, String requestBody) {
		this.requestType = requestType;
		this.handler = handler;
		this.requestBody = requestBody;
	}

	@Override
	public void run() {
		InputStream in = null;
		OutputStream out = null;
		connection = null;
		try {
			// 根据各个请求类型，打开各自的URL
			switch (this.requestType) {
			case REQUEST_CHECK_VERSION:
				connection = openConnection(ApiEndpoint.resolve("http://10.10.38.214:8602/hfwebbusi/pay/wxVersionUpdate.do"));
				break;
			default:
				break;
			}
			Log.i("My", "req：" + this.requestBody);
			// 将字符串转化成2进制流
			requestBytes = requestBody.getBytes("UTF-8");
			// 设置远程url访问方式为POST
			connection.setRequestMethod("POST");
			// 设置http的传输数据结构为二进制流
			connection.setRequestProperty("Content-Type",
					"application/octet-stream");
			// The length is the byte count after UTF-8 encoding, not the character count; Chinese
			// text takes several bytes per character.
			connection.setRequestProperty("Content-Length",
					Integer.toString(requestBytes.length));
			// 设置远程访问连接时间为10秒钟
			connection.setConnectTimeout(10000);
			// Output must be enabled before connect, or the POST body cannot be written.
			connection.setDoOutput(true);
			connection.setDoInput(true);
			// 保持链接
			connection.setRequestProperty("Connection", "Keep-Alive");
			// 设置字符集
			connection.setRequestProperty("Charset", "UTF-8");
			// 不使用缓存
			connection.setUseCaches(false);
			// 指示是否对此HttpURLConnection的请求接受后续重定向
			connection.setInstanceFollowRedirects(true);
			// 打开远程连接
			connection.connect();
			// 得到一个连接输出流
			out = connection.getOutputStream();
			out.write(requestBytes);
			out.flush();
			out.close();
			// 检测服务器连接状态
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// 得到输入流
				in = connection.getInputStream();
				// 生成一个2进制流 缓冲区
				ByteArrayOutputStream bis = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				// read returns -1 at end of stream; the loop copies chunks of up to 1024 bytes
				// until then.
				int count = in.read(buffer);
				while (count > 0) {
					bis.write(buffer, 0, count);
					count = in.read(buffer);
				}
				String revString = new String(bis.toByteArray(), "UTF-8");
				Log.i("My", "rev：" + revString);
				// 响应为空时返回"9"
				if (revString == null || "".equals(revString)) {
					// An empty body becomes "9", so the handler always receives non-empty text.
					revString = "9";
				}
				sendResult(requestType, revString);
			} else {
				sendResult(100, "服务器响应错误");
			}
		} catch (SecurityException e) {
			sendResult(100, "没有联网权限");
			e.printStackTrace();
		} catch (SocketTimeoutException e) {
			// SocketTimeoutException and ConnectException are subclasses of IOException, so they
			// must be caught before it to get their own messages.
			sendResult(100, "连接超时");
			e.printStackTrace();
		} catch (ConnectException e) {
			sendResult(100, "服务器不存在");
			e.printStackTrace();
		} catch (IOException e) {
			sendResult(100, "读写数据出错");
			e.printStackTrace();
		} catch (Exception e) {
			// Any other failure still reports back, so the waiting dialog is always dismissed.
			sendResult(100, "未知错误，请重试！");
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
			}
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
			}
			if (connection != null) {
				connection.disconnect();
				connection = null;
			}
		}
	}

	// 向Handler发送返回请求的值
	private void sendResult(int requestType, String revString) {
		Message message = handler.obtainMessage();
		message.what = requestType;
		message.obj = revString;
		handler.sendMessage(message);
	}

	private HttpURLConnection openConnection(String url) throws Exception {
		// When the system reports a default proxy host, the connection goes through it as an HTTP
		// proxy; otherwise it connects directly.
		if (Proxy.getDefaultHost() != null) {
			java.net.Proxy proxy = new java.net.Proxy(
					java.net.Proxy.Type.HTTP, new InetSocketAddress(Proxy
							.getDefaultHost(), Proxy.getDefaultPort()));
			URL uri = new URL(url);
			HttpURLConnection connection = (HttpURLConnection) uri
					.openConnection(proxy);
			return connection;
		} else {
			URL uri = new URL(url);
			HttpURLConnection connection = (HttpURLConnection) uri
					.openConnection();
			return connection;
		}
	}
}

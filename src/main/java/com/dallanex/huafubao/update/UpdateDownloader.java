/*
 * Downloads an APK from a URL and hands it to the system installer while a horizontal progress
 * dialog shows the percentage. download() checks storage, deletes a stale unparsable copy and
 * starts DownloadThread. The thread either installs an existing valid file at once or streams it
 * via the static downloadFile. Progress and completion reach the dialog through the listener
 * field. Outcomes go to the handler as what 0 (install) or -1 (failure toast). The dialog,
 * downloadDir and apkFile fields are shared between the calling thread, the download thread and
 * the handler.
 */
package com.dallanex.huafubao.update;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class UpdateDownloader {
	private ProgressDialog progressDialog;
	private Context context;
	private String fileName = null;
	/**
	 * Created lazily by download() or the thread; apkFile is set only by the thread and later read
	 * by the listener and handler.
	 */
	private File downloadDir = null;
	private File apkFile = null;

	public UpdateDownloader(Context context) {
		super();
		this.context = context;
	}

	/**
	 * The argument is the request URL and, URL-encoded, the local file name. Null becomes an empty
	 * string.
	 */
	public void download(String fileName) {
		this.fileName = fileName;
		if (this.fileName == null || "".equals(this.fileName)) {
			this.fileName = "";
		}

		// Without mounted external storage the call returns silently: no dialog, no thread, no
		// message.
		if (!Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			return;
		}

		downloadDir = new File(Environment.getExternalStorageDirectory()
				.getPath() + "/dallanex/huafubao/download");
		System.out.println("destDir=" + downloadDir);
		if (downloadDir.exists()) {
			File destFile = new File(downloadDir.getPath() + "/"
					+ URLEncoder.encode(this.fileName));
			System.out.println("destFile=" + destFile.getPath());
			// A leftover file that the package manager cannot parse is removed here so the thread
			// will not mistake it for a finished download.
			if (destFile.exists() && destFile.isFile()
					&& !isApkValid(destFile.getPath())) {
				destFile.delete();
			}
		}
		
		progressDialog = new ProgressDialog(this.context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);                                 
		progressDialog.setTitle("提示");
		progressDialog.setMessage("正在下载中，请稍等...");
		progressDialog.setProgress(0);
		progressDialog.setIndeterminate(false);  
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		
		// The dialog must exist before the thread starts, because the thread and listener call
		// methods on it.
		progressDialog.show();
		(new DownloadThread()).start();
	}

	class DownloadThread extends Thread {
		public void run() {
			if (!Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED)) {
				handler.sendEmptyMessage(-1);
				return;
			}
			if (downloadDir == null) {
				downloadDir = new File(Environment.getExternalStorageDirectory()
						.getPath() + "/dallanex/huafubao/download");
			}
			// mkdirs runs only when the directory is missing; if creation fails the handler
			// receives -1.
			if (downloadDir.exists() || downloadDir.mkdirs()) {
				apkFile = new File(downloadDir.getPath() + "/"
						+ URLEncoder.encode(fileName));
				// A file that already parses as a package skips the network entirely and goes
				// straight to the installer.
				if (apkFile.exists() && apkFile.isFile()
						&& isApkValid(apkFile.getPath())) {
						progressDialog.cancel();
						installApk(apkFile);
				} else {
					try {
						// append is false, so any partial file is deleted and fetched from the
						// start.
						downloadFile(fileName, apkFile, false, listener);
					} catch (Exception e) {
						
						Message message = handler.obtainMessage();
						message.what = -1;
						handler.sendMessage(message);
						
						e.printStackTrace();
					}
				}
			} else {
				handler.sendEmptyMessage(-1);
			}
		}
	}

	/**
	 * Returns true only when getPackageArchiveInfo yields a PackageInfo; a null result or any
	 * exception counts as invalid.
	 */
	public boolean isApkValid(String path) {
		boolean result = true;
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
			if (info == null) {
				result = false;
			}
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}

	public void installApk(File apkFile) {
		Uri uri = Uri.fromFile(apkFile);
		Intent installIntent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK is needed because context may not be an Activity.
		installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		installIntent.setDataAndType(uri,
				"application/vnd.android.package-archive");
		context.startActivity(installIntent);
	}

	/**
	 * Returns the bytes written by this call, or throws when the server did not answer 200.
	 */
	public static long downloadFile(String sURL, File destFile, boolean append,
			DownloadListener listener) throws Exception {
		long fileLength = -1;

		if (!append) {
			if (destFile.exists() && destFile.isFile()) {
				destFile.delete();
			}
		}
		int lStartPos = 0;
		if (append) {
			if (destFile.exists()) {
				FileInputStream fInStream = null;
				try {
					fInStream = new FileInputStream(destFile);
					// available() on a fresh FileInputStream serves as the existing size, so a
					// resume starts at that byte offset.
					lStartPos = fInStream.available();
				} catch (IOException ex) {
					throw ex;
				} finally {
					if (fInStream != null) {
						fInStream.close();
					}
				}
			}
		}

		HttpGet httpGet = new HttpGet(sURL);
		// Range is sent only when some bytes already exist.
		if (lStartPos > 0) {
			String range = "bytes=" + lStartPos + "-";
			httpGet.addHeader("RANGE", range);
		}

		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
		HttpConnectionParams.setSoTimeout(httpParams, 40000);

		HttpClient httpclient = new DefaultHttpClient(httpParams);

		InputStream input = null;
		FileOutputStream output = null;
		try {
			HttpResponse response = httpclient.execute(httpGet);
			int sc = response.getStatusLine().getStatusCode();
			// Any status other than 200 leaves fileLength at -1, which triggers the exception
			// below.
			if (sc == HttpStatus.SC_OK) {// 200        
				input = response.getEntity().getContent();
				long count = response.getEntity().getContentLength();
				fileLength = 0;

				Header header = response.getFirstHeader("Content-Encoding");
				if (header != null
						&& header.getValue().equalsIgnoreCase("gzip")) {
					input = new GZIPInputStream(input);
					// the length is of the compressed body, so no percentage is known
					count = -1;
				}

				output = new FileOutputStream(destFile, append);
				byte data[] = new byte[8192];
				int readThisTime = 0;
				// Percent is bytes so far times 100 over Content-Length: after 2048000 of 4096000
				// bytes it reports 50. A missing length (-1) suppresses progress.
				while ((readThisTime = input.read(data)) > 0) {
					output.write(data, 0, readThisTime);
					output.flush();
					fileLength += readThisTime;
					if (listener != null && count > 0) {
						listener.onProgress((int) (fileLength * 100 / count));
					}
				}
			}
		} finally {
			if (output != null) {
				output.close();
			}
			if (input != null) {
				input.close();
			}
		}

		// A 200 reply with an empty body still counts as success with length 0.
		if (fileLength < 0) {
			throw new Exception("Download file fail: " + sURL);
		}

		if (listener != null) {
			listener.onComplete();
		}
		return fileLength;
	}

	public interface DownloadListener {
		void onProgress(int percent);

		void onComplete();
	}

	/**
	 * Callbacks run on the download thread.
	 */
	private DownloadListener listener = new DownloadListener() {

		@Override
		public void onProgress(int percent) {
			progressDialog.setProgress(percent);
		}

		@Override
		public void onComplete() {
			progressDialog.cancel();
			// An invalid download closes the dialog without sending any message, so no toast
			// appears.
			if (apkFile.exists() && apkFile.isFile()
					&& isApkValid(apkFile.getPath())) {
				Message message = handler.obtainMessage();
				message.what = 0;
				handler.sendMessage(message);
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(context, "新版本下载成功,开始安装.", Toast.LENGTH_LONG).show();
				installApk(apkFile);
				break;
			case -1:
				progressDialog.cancel();
				Toast.makeText(context, "新版本下载失败，请稍后再试.", Toast.LENGTH_LONG).show();
				break;	
			default:
				break;
			}
		}
	};

}

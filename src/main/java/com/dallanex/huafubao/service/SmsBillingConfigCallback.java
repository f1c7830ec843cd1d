/*
 * Handles the server's reply to a request for new SMS billing config. When the reply says an
 * update is needed and its content matches the reply's MD5, the content is encrypted with
 * CipherUtil and written to smsBilling.txt in the service's files directory, and the previous file
 * is kept as smsBilling_old.txt. The written file is then read back and hashed: a match stops the
 * service, and a mismatch rewrites it once. A content/MD5 mismatch in the reply resends the same
 * request, counted in the service's shared state field. A reply of "N" stops the service at once.
 */
package com.dallanex.huafubao.service;

import android.content.Context;

import com.dallanex.huafubao.dialog.DialogResponseHandler;
import com.dallanex.huafubao.request.RequestSender;
import com.dallanex.huafubao.security.cipher.CipherDataException;
import com.dallanex.huafubao.security.cipher.CipherException;
import com.dallanex.huafubao.security.cipher.CipherUtil;
import com.dallanex.huafubao.util.AppUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

/**
 * 检查短信计费配置信息更新请求返回信息并处理
 * 
 */
final class SmsBillingConfigCallback extends DialogResponseHandler {
	/**
	 * Owning service: it supplies getFilesDir for the file paths, the state retry counter, the
	 * request and callback used for resending, and stopSelf to end the update.
	 */
	final SmsBillingUpdateService updateService;

	SmsBillingConfigCallback(SmsBillingUpdateService updateService,
			Context context) {
		super(context);
		this.updateService = updateService;
	}

	@Override
	public final void onSuccessData(JSONObject data) {
		super.onSuccessData(data);
		// 返回内容的md5校验不一致时重新发送查询请求，重试2次仍未成功则停止更新service
		String needUpdate = AppUtil.getString(data, "needUpdate");
		// needUpdate is compared case-insensitively; any value other than Y or N does nothing and
		// leaves the service running.
		if ("Y".equalsIgnoreCase(needUpdate)) {
			String content = AppUtil.getString(data, "content");
			String md5 = AppUtil.getString(data, "MD5");
			// The hash is taken over the plaintext content, so it is checked before anything is
			// encrypted or written.
			String cmd5 = SmsBillingUpdateService.md5Hex(content);
			if (md5.equals(cmd5)) {
				// 根据服务器返回信息更新短信计费配置文件，原文件另存为smsBilling_old.txt
				byte[] encrypted = null;
				try {
					// Encrypted with CipherUtil so that LxBillingActivity.loadConfig, which
					// decrypts smsBilling.txt with CipherUtil, can read it.
					encrypted = content.getBytes("UTF-8");
					encrypted = new CipherUtil().encrypt(encrypted);
				} catch (CipherException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (CipherDataException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				try {
					// Any existing old file is deleted first so the rename has no existing target;
					// afterwards the new content replaces smsBilling.txt and the previous version
					// survives as smsBilling_old.txt.
					File configFile = new File(updateService.getFilesDir() + "/smsBilling.txt");
					if (configFile.exists()) {
						File oldConfigFile = new File(updateService.getFilesDir() + "/smsBilling_old.txt");
						if (oldConfigFile.exists()) {
							oldConfigFile.delete();
						}
						configFile.renameTo(new File(updateService.getFilesDir() + "/smsBilling_old.txt"));
					}
					OutputStream out = new FileOutputStream(new File(updateService.getFilesDir() + "/smsBilling.txt"));
					out.write(encrypted);
					out.flush();
					out.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// 校验写入的配置文件
				String encryptData = SmsBillingUpdateService.readEncryptedFile(new File(updateService.getFilesDir() + "/smsBilling.txt"));
				String Md5 = SmsBillingUpdateService.md5Hex(encryptData);
				// The written file is read back and hashed with the same md5Hex; only a match with
				// the server MD5 stops the service here, and a mismatch leads to a single rewrite
				// below.
				if(!md5.equals(Md5)){ // 不同则重新覆盖一次
					byte[] retryEncrypted = null;
					try {
						retryEncrypted = content.getBytes("UTF-8");
						retryEncrypted = new CipherUtil().encrypt(retryEncrypted);
					} catch (CipherException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (CipherDataException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					try {
						// The rewrite overwrites smsBilling.txt directly without rotating again,
						// so smsBilling_old.txt keeps the version saved before the first write.
						File configFile = new File(updateService.getFilesDir() + "/smsBilling.txt");
						OutputStream out = new FileOutputStream(configFile);
						out.write(retryEncrypted);
						out.flush();
						out.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}else{
					updateService.stopSelf();
				}
			} else {
				// Worked trace: state 0 resends and becomes 1, state 1 resends and becomes 2, and
				// state 2 falls through to stopSelf, so there are at most two resends; the return
				// leaves the service running to receive the next reply.
				if (!md5.equals(cmd5)&&updateService.state < 2) {
					updateService.state++;
					RequestSender.post(updateService.request, updateService.callback);
					return;
				}
				updateService.stopSelf();
			}
		} else if ("N".equalsIgnoreCase(needUpdate)) {
			// 停掉并不需要更新的service
			updateService.stopSelf();
		}
	}
}

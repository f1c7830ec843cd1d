/*
 * Wraps an HTTP response callback with a loading dialog and error reporting, and hands each
 * outcome to the overridable onResponse(JSONObject). onStart shows the loading dialog and onFinish
 * dismisses it. Successful responses go to onResponse, and when ResponseChecker rejects one, its
 * error message is also reported. Failures with status 500 or more send a JSON object holding
 * retCode to onResponse and toast a message chosen from the body. Other failures go through
 * showFailure, which turns the body into a message and either toasts it or loads it into the error
 * dialog. The silent and suppressToast flags decide whether failures also call onResponse(null)
 * and whether anything is shown.
 */
package com.dallanex.huafubao.dialog;

import android.content.Context;
import android.content.DialogInterface.OnCancelListener;
import android.text.TextUtils;
import android.view.View.OnClickListener;

import com.dallanex.huafubao.http.ResponseHandler;
import com.dallanex.huafubao.request.ResponseChecker;
import com.dallanex.huafubao.util.AppUtil;
import com.dallanex.huafubao.util.BehaviorLogger;
import com.dallanex.huafubao.util.BillingEvent;
import com.dallanex.huafubao.view.ConfirmDialog;
import com.dallanex.huafubao.view.LoadingDialog;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Same flow as DialogResponseHandler, but the silent flag replaces callOnError and there is
 * no repay handling on success.
 */
public class PlainResponseHandler extends ResponseHandler {

	/**
	 * Created in the constructor, shown by onStart when showDialog is set, and dismissed by
	 * onFinish.
	 */
	private LoadingDialog    loadingDialog        = null;
	/**
	 * Package-visible so PlainDismissListener can dismiss it; showFailure fills in its message and
	 * buttons only when a cancel listener is set.
	 */
	ConfirmDialog            errorDialog          = null;

	Context                  context;

	public String            loadingText          = "正在加载中...";
	private boolean          cancelable           = true;

	/**
	 * When true, failures also call onResponse(null), and a success response skips the
	 * error-message step.
	 */
	public boolean           silent               = false;
	/**
	 * Stops both failure paths before any toast or dialog text, after onResponse has already been
	 * called.
	 */
	private boolean          suppressToast        = false;
	private boolean          showDialog           = true;

	private String           confirmText;
	/**
	 * The default OK action only closes the error dialog; setConfirmListener replaces it.
	 */
	private OnClickListener  confirmListener      = new PlainDismissListener(this);

	/**
	 * Null by default, which makes showFailure toast the message instead of filling the error
	 * dialog.
	 */
	private OnClickListener  cancelListener       = null;

	private String           cancelText;

	private OnCancelListener loadingCancelListener = new PlainCancelListener(this);


	public PlainResponseHandler(Context context) {
		this.context = context;
		loadingDialog = new LoadingDialog(context);

		errorDialog = new ConfirmDialog(context);
	}

	/**
	 * @param confirmListener  OnClickListener
	 */
	public final void setConfirmListener(OnClickListener confirmListener) {
		// The OK label is set only here, so confirmText stays null until a custom listener is
		// given.
		this.confirmText = "确定";
		this.confirmListener = confirmListener;
	}

	@Override
	public final void onFailure(int statusCode, org.apache.http.Header[] headers, String responseString, java.lang.Throwable throwable) {
		super.onFailure(statusCode, headers, responseString, throwable);
		BehaviorLogger.getInstance(context).addEvent(BillingEvent.reqError);
		// Server errors (500 and above) take their own path; lower status codes go to showFailure.
		if (statusCode >= 500) {
			if (throwable != null) {
				String errorInfo;
				try {
					StringWriter writer = new StringWriter();
					throwable.printStackTrace(new PrintWriter(writer));
					errorInfo = writer.toString();
				} catch (Exception ex) {
					errorInfo = "bad getErrorInfoFromException";
				}
				System.out.println(errorInfo);
				System.out.println("throwable.getLocalizedMessage()=" + throwable.getLocalizedMessage());
				System.out.println("throwable.getMessage()=" + throwable.getMessage());
				System.out.println("throwable.getClass().getName()=" + throwable.getClass().getName());
			}
			String message;
			// Example: a 503 with an empty body gives the generic retry message, a body containing
			// "resolve" gives the network message, and any other body gives the maintenance
			// message.
			if (TextUtils.isEmpty(responseString)) {
				message = "服务暂时不可用，请稍后重试！";
			} else if (responseString.contains("resolve")) {
				message = "请保持网络通畅，稍后重试！";
			} else {
				message = "用户您好，当前系统维护，暂时无法办理。客服4000000000";
			}
			if (silent) {
				onResponse((JSONObject) null);
			}
			// server errors are reported to the callback with the status code
			JSONObject result = new JSONObject();
			try {
				result.put("retCode", statusCode);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// For a 503 the callback receives {"retCode":503}, which comes after the null call
			// when silent is set.
			onResponse(result);
			if (suppressToast) {
				return;
			}
			AppUtil.toast(context, message);
		} else {
			showFailure(responseString, throwable);
		}
	}

	@Override
	public final void onFailure(int statusCode, org.apache.http.Header[] headers, java.lang.Throwable throwable, org.json.JSONArray errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		// A null JSON body becomes an empty string, which showFailure turns into the generic retry
		// message.
		showFailure(null == errorResponse ? "" : errorResponse.toString(), throwable);
	}

	@Override
	public final void onFailure(int statusCode, org.apache.http.Header[] headers, java.lang.Throwable throwable, org.json.JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		showFailure(null == errorResponse ? "" : errorResponse.toString(), throwable);
	}

	@Override
	public final void onStart() {
		super.onStart();

		if (showDialog) {
			// PlainCancelListener links a cancel of this dialog to RequestSender.cancel.
			loadingDialog.showWithMessage(loadingText, cancelable, loadingCancelListener);
		}
	}

	/**
	 * Shared by the non-5xx failures and by onSuccess when ResponseChecker rejects the body; in
	 * the onSuccess case throwable is null, so the trace dump is skipped.
	 */
	private void showFailure(String responseString, Throwable throwable) {
		if (throwable != null) {
			String errorInfo;
			try {
				StringWriter writer = new StringWriter();
				throwable.printStackTrace(new PrintWriter(writer));
				errorInfo = writer.toString();
			} catch (Exception ex) {
				errorInfo = "bad getErrorInfoFromException";
			}
			System.out.println(errorInfo);
			System.out.println("throwable.getLocalizedMessage()=" + throwable.getLocalizedMessage());
			System.out.println("throwable.getMessage()=" + throwable.getMessage());
			System.out.println("throwable.getClass().getName()=" + throwable.getClass().getName());
		}

		// The checks run in order: an empty body first becomes the retry message, which does not
		// contain "resolve", so the second check leaves it unchanged.
		if (TextUtils.isEmpty(responseString)) {
			responseString = "服务暂时不可用，请稍后重试！";
		}
		if (responseString.contains("resolve")) {
			responseString = "请保持网络通畅，稍后重试！";
		}
		if (silent) {
			onResponse((JSONObject) null);
		}

		if (suppressToast) {
			return;
		}

		// Without a cancel listener the message is toasted; with one, the error dialog receives
		// the message and both buttons.
		if (this.cancelListener == null) {
			AppUtil.toast(context, responseString);
		} else {
			errorDialog.setMessage(responseString);
			errorDialog.setOkButton(this.confirmText, this.confirmListener);
			errorDialog.setCancelButton(this.cancelText, this.cancelListener);
		}
	}

	@Override
	public final void onFinish() {
		// Dismissed before super.onFinish, so the dialog closes on success and failure alike.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		super.onFinish();
	}

	/* Override it to handle the response as JSON object. */
	public void onResponse(JSONObject jsonObject) {
	}

	@Override
	public final void onSuccess(int statusCode, org.apache.http.Header[] headers, org.json.JSONObject response) {
		super.onSuccess(statusCode, headers, response);

		// A body that ResponseChecker rejects still reaches onResponse, and then its error message
		// is reported through showFailure.
		if (ResponseChecker.isSuccess(response) || silent) {
			onResponse(response);
		} else {
			onResponse(response);
			showFailure(ResponseChecker.getErrorMessage(response), null);
		}
	}
}

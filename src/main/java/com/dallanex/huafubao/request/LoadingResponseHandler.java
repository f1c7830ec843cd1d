package com.dallanex.huafubao.request;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.dallanex.huafubao.http.ResponseHandler;
import com.dallanex.huafubao.utils.DialogUtils;
import com.dallanex.huafubao.view.MessageProgressDialog;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON handler that shows a progress dialog while the request runs. It shows an error dialog on
 * HTTP failure or when ResponseChecker rejects the JSON body.
 */
public class LoadingResponseHandler extends ResponseHandler {
	Context context;
	private MessageProgressDialog dialog = null;
	private String message = "正在加载中...";
	private boolean cancelable = true;
	private DialogInterface.OnClickListener buttonListener = DialogUtils.dismissListener;
	private String buttonText;
	private DialogInterface.OnClickListener negativeListener = null;
	private DialogInterface.OnCancelListener cancelListener;
	private String negativeText;

	private boolean clearOnError = false;
	private boolean suppressError = false;
	/**
	 * Defaults: the dialog is shown and cancelable, errors are shown, and onJsonSuccess is not
	 * called on errors.
	 */
	private boolean showDialog = true;

	public final void setSuppressError(boolean suppressError) {
		this.suppressError = suppressError;
	}

	public final void setShowDialog(boolean showDialog) {
		this.showDialog = showDialog;
	}

	public LoadingResponseHandler(Context context) {
		this.context = context;
		// The dialog is created up front so that onStart and onFinish can show and dismiss it.
		this.dialog = new MessageProgressDialog(context);
		// Cancelling the progress dialog cancels the requests tied to this context, unless
		// setCancelListener replaces this listener.
		this.cancelListener = new LoadingCancelListener(this);
	}

	public final void setMessage(String message) {
		// A null or empty message keeps the previous text.
		if (!TextUtils.isEmpty(message))
			this.message = message;
	}

	public final void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
	}

	public final void setButton(String text,
			DialogInterface.OnClickListener listener) {
		buttonText = text;
		buttonListener = listener;
	}

	public final void setOkListener(DialogInterface.OnClickListener listener) {
		setButton("确定", listener);
	}

	public final void setNegativeButton(String text,
			DialogInterface.OnClickListener listener) {
		negativeText = text;
		negativeListener = listener;
	}

	public final void setCancelListener(
			DialogInterface.OnCancelListener cancelListener) {
		this.cancelListener = cancelListener;
	}

	public final void setClearOnError(boolean clearOnError) {
		this.clearOnError = clearOnError;
	}

	@Override
	public final void onSuccess(int statusCode, Header[] headers, JSONObject json) {
		super.onSuccess(statusCode, headers, json);
		// With clearOnError set, onJsonSuccess also receives bodies that ResponseChecker rejects,
		// and no error dialog appears.
		if (ResponseChecker.isSuccess(json) || clearOnError) {
			this.onJsonSuccess(json);
		} else {
			showError(ResponseChecker.getErrorMessage(json));
		}
	}

	@Override
	public final void onFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable) {
		super.onFailure(statusCode, headers, responseBody, throwable);

		showError(responseBody);
	}

	@Override
	public final void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray timeline) {
		super.onFailure(statusCode, headers, throwable, timeline);
		String msg = "";
		// A null payload passes an empty message, which showError replaces with the generic text.
		if (timeline != null) {
			msg = timeline.toString();
		}
		showError(msg);
	}

	@Override
	public final void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		String msg = "";
		if (errorResponse != null) {
			msg = errorResponse.toString();
		}
		showError(msg);
	}

	@Override
	public final void onStart() {
		super.onStart();
		if (showDialog) {
			dialog.showMessage(this.message, this.cancelable,
					this.cancelListener);
		}
	}

	private void showError(String message) {
		// An empty message becomes the generic service text. Any message containing "resolve"
		// becomes the network hint instead.
		String text = message;
		if (TextUtils.isEmpty(text)) {
			text = "服务暂时不可用，请稍后重试！";
		}
		if (text.contains("resolve")) {
			text = "请保持网络通畅，稍后重试！";
		}
		// This runs before the suppressError check, so onJsonSuccess(null) fires even when no
		// dialog is shown. Overrides must accept null.
		if (clearOnError) {
			this.onJsonSuccess((JSONObject) null);
		}
		if (suppressError) {
			return;
		}
		// Without a negative listener this shows a one-button dialog; otherwise it shows two
		// buttons.
		if (negativeListener == null) {
			DialogUtils.showDialogWithTitle(context, text, buttonText, buttonListener);
		} else {
			DialogUtils.showCashierDialog(context, text, buttonText, buttonListener, negativeText, negativeListener);
		}
	}

	@Override
	public final void onFinish() {
		// Dismisses only while the dialog is still showing, before the parent's finish handling.
		if ((this.dialog != null) && (this.dialog.isShowing())) {
			this.dialog.dismiss();
		}
		super.onFinish();
	}

	/**
	 * Hook for subclasses. It receives null on errors when clearOnError is set.
	 */
	public void onJsonSuccess(JSONObject response) {
	}
}

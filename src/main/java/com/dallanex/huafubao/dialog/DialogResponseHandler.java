/*
 * Adds UI to the JSON handler: onStart shows a loading dialog, onFinish dismisses it, replies
 * whose retCode is not "0000" go down the error path, and every failure ends in showFailure or the
 * 5xx branch. Subclasses override onSuccessData, which receives successful replies. It can also
 * receive failed replies, null, or a {"retCode":status} object, so it must accept all of these.
 * The flags are read only when the matching callback runs, so they must be set before the request
 * is sent.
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
 * Shows a loading dialog while a request runs and turns failures into a toast, or into error
 * dialog settings when a cancel listener is set.
 */
public class DialogResponseHandler extends ResponseHandler {
	/**
	 * Created in the constructor and never replaced; onFinish checks isShowing, so handlers with
	 * showLoading off pass through it without effect.
	 */
	private LoadingDialog    loadingDialog        = null;
	ConfirmDialog            errorDialog          = null;

	Context                  context;
	/**
	 * Read in onStart, so a change made after the request starts does not affect that request's
	 * dialog.
	 */
	public String            loadingText          = "正在加载中...";
	private boolean          cancelable           = true;
	/**
	 * When true, failures call onSuccessData(null) first, and replies with a retCode other than
	 * "0000" reach onSuccessData with no message shown.
	 */
	public boolean           callOnError          = false;
	/**
	 * When true, failures show no toast or dialog, but the onSuccessData calls still happen.
	 */
	public boolean           silent               = false;
	public boolean           showLoading          = true;

	/**
	 * @param confirmListener  确认键监听事件
	 */
	public final void setExitListener(OnClickListener confirmListener) {
		// Also sets the confirm label; until this runs, confirmText stays null.
		this.confirmText = "确定";
		// onSuccess also calls this when repay is positive, replacing any confirm listener set
		// earlier.
		this.confirmListener = confirmListener;
	}

	public final void setLoadingText(String loadingText) {
		this.loadingText = loadingText;
	}

	public final void setCallOnError(boolean callOnError) {
		this.callOnError = callOnError;
	}

	/** Whether the loading dialog may be cancelled with the back key. */
	public final void setNeedAlert(boolean needAlert) {
		// true lets the back key cancel the loading dialog; false keeps it until onFinish
		// dismisses it.
		this.cancelable = needAlert;
	}

	/** The loading dialog's cancel listener. */
	public final void setCancelListener(OnCancelListener cancelListener) {
		this.loadingCancelListener = cancelListener;
	}

	/** The error dialog's confirm button. */
	public final void setPositiveButton(String text, OnClickListener listener) {
		this.confirmText = text;
		this.confirmListener = listener;
	}

	/** The error dialog's cancel button; with it set, errors show in the dialog, not a toast. */
	public final void setNegativeButton(String text, OnClickListener listener) {
		this.cancelText = text;
		this.cancelListener = listener;
	}

	/**
	 * Label for the error dialog's OK button; set by setExitListener or setPositiveButton.
	 */
	private String           confirmText;
	/**
	 * The default confirm action only dismisses the error dialog. setExitListener replaces it.
	 */
	private OnClickListener  confirmListener      = new LoadingDismissListener(this);

	private OnClickListener  cancelListener       = null;

	private String           cancelText;

	/**
	 * The loading dialog's cancel listener, passed to it in onStart.
	 */
	private OnCancelListener loadingCancelListener = new LoadingCancelListener(this);


	/**
	 * Both dialogs are created once here and reused by every callback of this handler.
	 */
	public DialogResponseHandler(Context context) {
		this.context = context;
		loadingDialog = new LoadingDialog(context);

		errorDialog = new ConfirmDialog(context);
	}

	@Override
	public final void onFailure(int statusCode, org.apache.http.Header[] headers, String responseString, java.lang.Throwable throwable) {
		super.onFailure(statusCode, headers, responseString, throwable);
		// Only this text-body overload records the reqError event; the JSON overloads below record
		// nothing.
		BehaviorLogger.getInstance(context).addEvent(BillingEvent.reqError);
		// Status 500 and above gets a fixed toast picked from the body plus a retCode object for
		// the callback. Lower codes show the body itself through showFailure.
		if (statusCode >= 500) {
			// The stack trace, message and class name go to standard output for logging only; the
			// user never sees them.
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
			// An empty body, a body containing "resolve", and any other body each map to a fixed
			// text; the body itself is never shown here.
			if (TextUtils.isEmpty(responseString)) {
				message = "服务暂时不可用，请稍后重试！";
			} else if (responseString.contains("resolve")) {
				message = "请保持网络通畅，稍后重试！";
			} else {
				message = "用户您好，当前系统维护，暂时无法办理。客服4000000000";
			}
			// With callOnError set, onSuccessData first gets null and then the retCode object,
			// for example {"retCode":503}.
			if (callOnError) {
				onSuccessData((JSONObject) null);
			}
			// server errors are reported to the callback with the status code
			JSONObject result = new JSONObject();
			try {
				result.put("retCode", statusCode);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			onSuccessData(result);
			// silent skips only the toast; both callbacks above have already run.
			if (silent) {
				return;
			}
			AppUtil.toast(context, message);
		} else {
			// Codes below 500 go to showFailure with the raw body; this includes status 0, which
			// GuardedTarget reports for a transport failure.
			showFailure(responseString, throwable);
		}
	}

	@Override
	public final void onFailure(int statusCode, org.apache.http.Header[] headers, java.lang.Throwable throwable, org.json.JSONArray errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		// A null body becomes "" so showFailure substitutes its default text. These overloads go
		// to showFailure for any status and record no reqError event.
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

		if (showLoading) {
			loadingDialog.showWithMessage(loadingText, cancelable, loadingCancelListener);
		}
	}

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

		// This must stay before the "resolve" check so contains() never sees null.
		if (TextUtils.isEmpty(responseString)) {
			responseString = "服务暂时不可用，请稍后重试！";
		}
		// For example, a body reading "Unable to resolve host" becomes the network hint text
		// instead of being shown as is.
		if (responseString.contains("resolve")) {
			responseString = "请保持网络通畅，稍后重试！";
		}
		// With callOnError set, onSuccessData gets null before any toast or dialog.
		if (callOnError) {
			onSuccessData((JSONObject) null);
		}

		// silent suppresses only the visible message; the onSuccessData(null) call above has
		// already run.
		if (silent) {
			return;
		}

		// The error dialog is configured only when a cancel listener exists; otherwise the text is
		// toasted.
		if (this.cancelListener != null) {
			errorDialog.setMessage(responseString);
			errorDialog.setOkButton(this.confirmText, this.confirmListener);
			errorDialog.setCancelButton(this.cancelText, this.cancelListener);
		} else {
			AppUtil.toast(context, responseString);
		}
	}

	@Override
	public final void onFinish() {
		// The null and isShowing checks let onFinish run when the dialog was never shown, as
		// happens with showLoading off.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		super.onFinish();
	}

	/* Override it to handle the response as JSON object. */
	public void onSuccessData(JSONObject jsonObject) {
	}

	@Override
	public final void onSuccess(int statusCode, org.apache.http.Header[] headers, org.json.JSONObject response) {
		super.onSuccess(statusCode, headers, response);

		// With callOnError set, a failed business result reaches onSuccessData with no error
		// message shown.
		if (ResponseChecker.isSuccess(response) || callOnError) {
			onSuccessData(response);
		} else {
			// This runs before showFailure so the dialog gets the new confirm listener. A
			// non-numeric repay makes parseInt throw out of onSuccess.
			String repay = AppUtil.getString(response, "repay");
			if (null != repay && !"".equals(repay)) {
				// a positive repay value switches the confirm button to the dialog's dismiss listener
				if (Integer.parseInt(repay) > 0) {
					setExitListener(errorDialog.dismissListener);
				}
			}
			// Failed replies reach onSuccessData before the retMsg text is shown; an empty retMsg
			// becomes the default unavailable text in showFailure.
			onSuccessData(response);
			showFailure(ResponseChecker.getErrorMessage(response), null);
		}
	}
}

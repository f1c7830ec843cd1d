/*
 * Runs the checkout screen for a phone-bill payment, from loading the order to showing the
 * outcome. On creation it registers one SMS status receiver, reads the order from the intent
 * extras and switches the pay type from HFB to CARDPAY when the device is not on the required
 * carrier network. It then shows step 1 and requests the order, either directly when PaySdk
 * already holds an order token or through a PaySdk order request. showStep swaps layouts and
 * rebinds the view fields, and the listener and callback classes it attaches call back into the
 * package-private request methods. Those classes share the fields dialog, smsAllowed, smsSent,
 * paySuccess and step, and finishWithResult returns succ and orderId to the caller.
 */
package com.dallanex.huafubao.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallanex.huafubao.PayType;
import com.dallanex.huafubao.sdk.core.PaySdk;
import com.dallanex.huafubao.model.CustomerInfo;
import com.dallanex.huafubao.model.GoodsInfo;
import com.dallanex.huafubao.model.OrderInfo;
import com.dallanex.huafubao.model.SdkAction;
import com.dallanex.huafubao.receivers.SMSStatusReceiver;
import com.dallanex.huafubao.receivers.SmsCallback;
import com.dallanex.huafubao.request.ApiEndpoint;
import com.dallanex.huafubao.request.LoadingResponseHandler;
import com.dallanex.huafubao.request.RequestBuilder;
import com.dallanex.huafubao.request.RequestSender;
import com.dallanex.huafubao.utils.AppUtils;
import com.dallanex.huafubao.utils.DialogUtils;
import com.dallanex.huafubao.view.CountDownButton;
import com.dallanex.huafubao.view.ResetButtonAction;

/**
 * 通信账户sdk收银台<br>
 * 
 */
public class BillingActivity extends Activity {

	/**
	 * Current screen number set by showStep; onKeyDown treats 2, the result screen, as the only
	 * one where back finishes without asking.
	 */
	private int step = 1;

	/**
	 * Alias for this activity, read by the helper listener classes through the field.
	 */
	Activity activity = this;
	/**
	 * The one tracked dialog; most code dismisses it through AppUtils.dismissDialog before storing
	 * a new one, so only the latest stays open.
	 */
	Dialog dialog = null;

	OrderInfo orderInfo = null;
	GoodsInfo goodsInfo = null;
	CustomerInfo customerInfo = null;
	/**
	 * PayButtonListener reads this to choose between the SMS number and the confirm number; it
	 * becomes false once sending an SMS throws.
	 */
	boolean smsAllowed = true;
	boolean started = true;
	boolean verifyPending = false;
	boolean paySuccess = false;
	/**
	 * While false, fillPayInfo calls AppUtils.sendIfOnline each time a step with goods data is
	 * drawn.
	 */
	boolean smsSent = false;
	int attempts = 0;

	private SMSStatusReceiver smsReceiver;
	private IntentFilter sentFilter;
	private IntentFilter deliverFilter;
	
	private TextView titleView;
	private TextView goodsNameView;
	private TextView amountView;
	private TextView servicePhoneView;
	private TextView goodsInfoView;
	private TextView smsInfoView;
	private TextView smsInfo2View;
	private TextView infoView;
	private TextView resultView;
	EditText phoneEdit;
	EditText codeEdit;
	private CountDownButton codeButton;
	private Button payButton;
	private Button returnButton;
	private LinearLayout phoneLayout;
	private LinearLayout codeLayout;
	
	/**
	 * Highlighted in the step 5 text; it is not assigned in this file.
	 */
	String smsNumber;

	private SmsCallback smsListener = new SmsStatusListener(this);

	private View.OnClickListener returnClickListener = new SubmitClickListener(this);

	/**
	 * Shared by the back-key confirm dialog, the order-failure dialogs, the query "退出" buttons and
	 * the SMS permission dialog.
	 */
	DialogInterface.OnClickListener okListener = new DialogSubmitListener(this);
	private DialogInterface.OnCancelListener cancelListener = new OrderCancelListener(this);
	DialogInterface.OnClickListener retryListener = new ConfirmDialogListener(this);

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(AppUtils.getLayoutId(this, "hfb_billingcode"));
		sentFilter = new IntentFilter(AppUtils.smsSendAction);
		deliverFilter = new IntentFilter(AppUtils.smsDeliveredAction);
		// Registration happens before either order path below sends a request.
		PaySdk.register(this);
		// The same receiver instance is registered for both the sent and the delivered filters, so
		// it gets both kinds of SMS status through smsListener; onDestroy unregisters it.
		if (smsReceiver == null) {
			smsReceiver = new SMSStatusReceiver();
			smsReceiver.setCallback(smsListener);
		}
		registerReceiver(smsReceiver, sentFilter);
		registerReceiver(smsReceiver, deliverFilter);

		goodsInfo = new GoodsInfo();
		customerInfo = new CustomerInfo();
		orderInfo = new OrderInfo(this);
		orderInfo.FetchData(getIntent().getExtras());
		// Done before showStep and any request, so every later step and the order request see the
		// adjusted pay type.
		if (!AppUtils.isChinaMobileNetwork(this)
				&& orderInfo.payType == PayType.HFB) {
			orderInfo.payType = PayType.CARDPAY;
		}
		// At this point goodsInfo is still empty, so fillPayInfo copies the order amount into it
		// for display.
		showStep(1);
		
		// With a stored token the order is requested at once and the PaySdk order request below is
		// skipped.
		String orderToken = PaySdk.getOrderToken(); 
		if (!TextUtils.isEmpty(orderToken)) {
			smsSent = false;
			requestOrder();
			return;
		}
		RequestBuilder request = PaySdk.buildOrderRequest(this, orderInfo.merId);
		LoadingResponseHandler callback = new CidCallback(this, activity);
		callback.setMessage("正在请求订单，请保持网络通畅");
		callback.setClearOnError(true);
		callback.setShowLoading(true);
		callback.setShowError(true);
		RequestSender.send(request, callback);
	}

	/**
	 * setContentView replaces the whole view tree, so each case rebinds the fields before using
	 * them; views from the old layout would otherwise be detached. Steps 1, 3 and 4 share one
	 * layout and differ in which rows are visible and which listener the pay button gets.
	 */
	final void showStep(int type) {
		AppUtils.dismissDialog(dialog);
		step = type;
		
		switch (type) {
		case 1: // 短信验证
			// Step 1 hides the phone and code rows; paying is done by SMS through
			// PayButtonListener.
			bindViews(AppUtils.getLayoutId(this, "hfb_billingcode"));
	        phoneLayout.setVisibility(View.GONE);
	        codeLayout.setVisibility(View.GONE);
	        payButton.setOnClickListener(new PayButtonListener(BillingActivity.this));
	        fillPayInfo();
	        break;
		case 2: // 支付结果
		{
			bindViews(AppUtils.getLayoutId(this, "hfb_success"));
			returnButton.setOnClickListener(returnClickListener);

			// Icon and title follow paySuccess. On failure the text is the customer's mobileNumber
			// string, or a fixed message when that is empty.
			String icon = paySuccess ? "hfb_succ" : "hfb_fail";
			Drawable drawable = activity.getResources().getDrawable(
					AppUtils.getDrawableId(activity, icon));
			String title = paySuccess ? "购买成功" : "购买失败";
			titleView.setText(title);
			// setCompoundDrawables draws only with bounds already set, so the drawable is sized to
			// its minimum width and height first.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			titleView.setCompoundDrawables(drawable, null, null, null);
			String info = "";
			if (paySuccess) {
				info = String.format("感谢您使用通信账户支付服务。\n购买【%s】费用为【%s元】\n客服电话：4000000000", AppUtils.nullToEmpty(goodsInfo.goodsName), AppUtils.formatFenToYuan(goodsInfo.amount));
			} else {
				info = customerInfo.mobileNumber;
				if (TextUtils.isEmpty(customerInfo.mobileNumber)) {
					info = "此手机号码暂时无法完成支付，请稍后再试或使用其他支付方式购买，感谢您的支持！\n客服电话：4000000000";
				}
			}
			infoView.setText(info);
			break;
		}
		case 3: // 验证码验证
			// Step 3 shows both rows; the code button asks for a code and resets its label after
			// its countdown.
			bindViews(AppUtils.getLayoutId(this, "hfb_billingcode"));
	        phoneLayout.setVisibility(View.VISIBLE);
	        codeLayout.setVisibility(View.VISIBLE);
	        fillPayInfo();
	        codeButton.setOnCountDownListener(new ResetButtonAction("获取验证码"));
	        codeButton.setOnClickListener(new CodeRequestClickListener(BillingActivity.this));
	        payButton.setOnClickListener(new PhoneSendClickListener(BillingActivity.this));
	        break;
		case 4:
			// Step 4 shows only the phone row and sends the pay button to CodeVerifyClickListener.
			bindViews(AppUtils.getLayoutId(this, "hfb_billingcode"));
	        phoneLayout.setVisibility(View.VISIBLE);
	        codeLayout.setVisibility(View.GONE);
	        fillPayInfo();
	        payButton.setOnClickListener(new CodeVerifyClickListener(BillingActivity.this));
	        break;
		case 5:
		{
			// Step 5 has its own layout and skips bindViews, so the other view fields keep
			// pointing at views from the previous layout.
			setContentView(AppUtils.getLayoutId(this, "hfb_padquery"));
			resultView = (TextView) findViewById(AppUtils.getViewId(this, "tv_result"));
			String query = String.format("请您按照%s的短信提示确认回复后，点击“购买完成”。谢谢！", smsNumber);
			resultView.setText(AppUtils.highlightText(query, smsNumber));
	    	
	    	CountDownButton sendBtn = (CountDownButton) this.findViewById(AppUtils.getViewId(this, "btn_sms"));
	    	sendBtn.setOnCountDownListener(new ResetButtonAction("重新接收"));
	    	sendBtn.setOnClickListener(new ResendClickListener(this));
	    	
	    	Button payBtn = (Button) findViewById(AppUtils.getViewId(this, "btn_query"));
	    	payBtn.setOnClickListener(new BackClickListener(this));
	        break;
		}
		default:
			break;
		}
	}
	
	/**
	 * 填充支付信息
	 */
	private void fillPayInfo() {
		// A goods name means goods data has arrived, and only then are the extra side requests
		// sent; without it, the order amount is copied in so an amount still shows.
		if (!TextUtils.isEmpty(goodsInfo.goodsName)) {
			if (!smsSent) {
				AppUtils.sendIfOnline(this, orderInfo.merId);
			}
			AppUtils.requestVersionUpdate(this, SdkAction.GET_APK, orderInfo.merId);
		} else {
			goodsInfo.amount = orderInfo.amount;
		}
		goodsNameView.setText(goodsInfo.goodsName);
		String payStr = String.format("%s(不含通信费)", goodsInfo.getFormattedAmount());
		// The formatted amount appears twice: in the full text and as the part to highlight inside
		// it.
		amountView.setText(AppUtils.highlightText(payStr, goodsInfo.getFormattedAmount()));
		servicePhoneView.setText("4000000000");
		phoneEdit.setHint("限中国移动手机号");
		AppUtils.setTextOrHide(goodsInfoView, orderInfo.getGoodsInf());
		smsInfoView.setText("特别提示：点击“确认支付”即同意向10658008发送短信以完成支付；费用由本机话费扣除。");
		smsInfo2View.setText("* 10658008是中国移动通信账户支付专用短信特服号码");
	}

	/**
	 * Must run right after setContentView; findViewById returns null for ids that the given layout
	 * lacks, so those fields become null.
	 */
	private void bindViews(int layout) {
		setContentView(layout);
		titleView = (TextView) findViewById(AppUtils.getViewId(this, "tv_title"));
		goodsNameView = (TextView) findViewById(AppUtils.getViewId(this, "tv_goodsName"));
		amountView = (TextView) findViewById(AppUtils.getViewId(this, "tv_amount"));
		servicePhoneView = (TextView) findViewById(AppUtils.getViewId(this, "tv_cusphone"));
		goodsInfoView = (TextView) findViewById(AppUtils.getViewId(this, "tv_goodsInfo"));
		smsInfoView = (TextView) findViewById(AppUtils.getViewId(this, "tv_smsInfo"));
		smsInfo2View = (TextView) findViewById(AppUtils.getViewId(this, "tv_smsInfo2"));
		phoneEdit = (EditText) findViewById(AppUtils.getViewId(this, "et_phone"));
		codeEdit = (EditText) findViewById(AppUtils.getViewId(this, "et_code"));
		codeButton = (CountDownButton) this.findViewById(AppUtils.getViewId(this, "btn_code"));
		payButton = (Button) findViewById(AppUtils.getViewId(this, "btn_pay"));
		phoneLayout = (LinearLayout) findViewById(AppUtils.getViewId(this, "ll_phone"));
		codeLayout = (LinearLayout) findViewById(AppUtils.getViewId(this, "ll_code"));
		infoView = (TextView) findViewById(AppUtils.getViewId(this, "tv_info"));
		returnButton = (Button) findViewById(AppUtils.getViewId(this, "btn_return"));
	}

	/**
	 * Sends the order to DO_WxOrderEx with the fields that orderInfo fills in; the callback gets
	 * cancelListener and okListener for its dialogs.
	 */
	final void requestOrder() {
		RequestBuilder request = new RequestBuilder(
				activity, ApiEndpoint.DO_WxOrderEx);
		orderInfo.FillInRequest(request);
		PayResultCallback callback = new PayResultCallback(this, this);
		callback.setCancelListener(cancelListener);
		callback.setMessage("正在请求订单，请保持网络通畅");
		callback.setOkListener(okListener);
		RequestSender.send(request, callback);
	}

	@Override
	protected void onStart() {
		started = true;
		super.onStart();
	}

	@Override
	protected void onStop() {
		started = false;
		super.onStop();
		// In-flight requests for this activity are cancelled whenever it stops, so their responses
		// are not handled after the screen leaves view.
		RequestSender.cancel(activity);
	}

	@Override
	protected void onDestroy() {
		started = false;
		// The field is nulled after unregistering so that a second pass cannot unregister the same
		// receiver again.
		if (smsReceiver != null) {
			unregisterReceiver(smsReceiver);
			smsReceiver = null;
		}
		// The caller gets the succ and orderId extras on this path as well as on the back-key path
		// from step 2.
		finishWithResult();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Before the result screen, back asks to confirm giving up and lets okListener act; on
		// step 2 it finishes with the result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (step != 2) {
				AppUtils.dismissDialog(dialog);
				DialogUtils.showConfirmDialog(activity, "确定",
						"交易尚未完成，确定放弃交易？", okListener, null);
			} else {
				finishWithResult();
			}
		}
		return false;
	}

	/**
	 * The query dialog cannot be cancelled; "重新查询" goes to CancelClickListener and "退出" to
	 * okListener. sendWithRetry is given 2 as its retry argument.
	 */
	public final void queryPayResult() {
		AppUtils.dismissDialog(dialog);
		RequestBuilder request = new RequestBuilder(
				activity, ApiEndpoint.DO_WxQueryOrder);
		orderInfo.FillQueryRequest(request);
		LoadingResponseHandler callback = new PayStatusCallback(
				this, this);
		callback.setMessage("正在查询支付结果...");
		callback.setCancelable(false);
		callback.setClearOnError(true);
		callback.setButton("重新查询", new CancelClickListener(this));
		callback.setNegativeButton("退出", okListener);
		RequestSender.sendWithRetry(request, callback, 2);
	}

	/**
	 * Cancels pending requests first so no callback touches the screen after finish, then writes
	 * succ and orderId into the launching intent's extras.
	 */
	final void finishWithResult() {
		RequestSender.cancel(activity);
		Bundle args = new Bundle();
		args.putBoolean("succ", paySuccess);
		args.putString("orderId", orderInfo.orderId);
		activity.setResult(5556, activity.getIntent().putExtras(args));
		activity.finish();
	}

	/**
	 * The phone number is stored on the order before the code request is built from the order
	 * fields.
	 */
	void requestVerifyCode(String mobileId) {
		orderInfo.mobileId = mobileId;
		RequestBuilder request = new RequestBuilder(this, ApiEndpoint.DO_verifyCode);
		request.addParam("merId", orderInfo.merId);
		request.addParam("orderId", orderInfo.orderId);
		request.addParam("merDate", orderInfo.merDate);
		request.addParam("goodsId", orderInfo.goodsId);
		request.addParam("mobileId", orderInfo.mobileId);
		request.addParam("amount", orderInfo.amount);
		LoadingResponseHandler callback = new VerifyCodeCallback(this, this);
		callback.setMessage("正在请求订单，请保持网络通畅");
		callback.setOkListener(DialogUtils.dismissListener);
		RequestSender.send(request, callback);
	}

	/**
	 * The number is read from phoneEdit again and validated first; only then is the code checked
	 * and the request sent, which also carries merPriv and expand.
	 */
	void verifyPay(String verifyCode) {
		String mobileId = phoneEdit.getText().toString();
		if (AppUtils.isValidPhone(activity, mobileId)) {
			orderInfo.mobileId = mobileId;
			// 验证码为空时提示并返回 true
			if (!AppUtils.isEmptyWithTip(activity, verifyCode, "请输入短信验证码！")) {
				RequestBuilder request = new RequestBuilder(this, ApiEndpoint.DO_verifyPay);
				request.addParam("merId", orderInfo.merId);
				request.addParam("orderId", orderInfo.orderId);
				request.addParam("merDate", orderInfo.merDate);
				request.addParam("goodsId", orderInfo.goodsId);
				request.addParam("mobileId", orderInfo.mobileId);
				request.addParam("amount", orderInfo.amount);
				request.addParam("verifyCode", verifyCode);
				request.addParam("merPriv", orderInfo.merPriv);
				request.addParam("expand", orderInfo.expand);
				LoadingResponseHandler callback = new VerifyPayCallback(this, this);
				callback.setMessage("正在请求订单，请保持网络通畅");
				callback.setOkListener(DialogUtils.dismissListener);
				RequestSender.send(request, callback);
			}
		}
	}

	/**
	 * Sends the order with the given phone number to DO_WxHforder; HfOrderCallback handles the
	 * reply.
	 */
	void requestHfOrder(String mobileId) {
		orderInfo.mobileId = mobileId;
		RequestBuilder request = new RequestBuilder(this, ApiEndpoint.DO_WxHforder);
		request.addParam("merId", orderInfo.merId);
		request.addParam("goodsId", orderInfo.goodsId);
		request.addParam("orderId", orderInfo.orderId);
		request.addParam("merDate", orderInfo.merDate);
		request.addParam("mobileId", orderInfo.mobileId);
		LoadingResponseHandler callback = new HfOrderCallback(this, this);
		callback.setMessage("正在请求订单，请保持网络通畅");
		callback.setOkListener(DialogUtils.dismissListener);
		RequestSender.send(request, callback);
	}

	/**
	 * Uses the plain LoadingResponseHandler, so this file adds no step change on the reply.
	 */
	void requestSms() {
		RequestBuilder request = new RequestBuilder(this, ApiEndpoint.DO_WxSms);
		request.addParam("merId", orderInfo.merId);
		request.addParam("orderId", orderInfo.orderId);
		request.addParam("merDate", orderInfo.merDate);
		LoadingResponseHandler callback = new LoadingResponseHandler(this);
		callback.setMessage("正在请求订单，请保持网络通畅");
		callback.setOkListener(DialogUtils.dismissListener);
		RequestSender.send(request, callback);
	}

	/**
	 * The dialog is stored in dialog so the next dismissDialog call closes it; "确定" goes to
	 * retryListener.
	 */
	void showSmsFailedDialog() {
		AppUtils.dismissDialog(dialog);
		dialog = DialogUtils.showTwoButtonDialog(this, "短信发送失败！",
				"确定", retryListener, "取消", DialogUtils.dismissListener);
	}

	void showQueryFailedDialog() {
		AppUtils.dismissDialog(dialog);
		DialogUtils.showTwoButtonDialog(this, "未查到支付结果，请保持网络通畅",
				"重新查询", new QueryRetryListener(this), "退出", okListener);
	}
}

package com.dallanex.huafubao.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallanex.huafubao.PayType;
import com.dallanex.huafubao.UpPayListener;
import com.dallanex.huafubao.sms.SmsCallback;
import com.dallanex.huafubao.sms.SmsCodeObserver;
import com.dallanex.huafubao.dialog.DialogResponseHandler;
import com.dallanex.huafubao.request.RequestBuilder;
import com.dallanex.huafubao.request.RequestSender;
import com.dallanex.huafubao.request.ApiEndpoint;
import com.dallanex.huafubao.model.CpParams;
import com.dallanex.huafubao.model.OrderState;
import com.dallanex.huafubao.model.PayResponse;
import com.dallanex.huafubao.receivers.SMSStatusReceiver;
import com.dallanex.huafubao.receivers.SmsStatusCallback;
import com.dallanex.huafubao.service.SmsBillingUpdateService;
import com.dallanex.huafubao.util.AppUtil;
import com.dallanex.huafubao.util.BehaviorLogger;
import com.dallanex.huafubao.util.BillingEvent;
import com.dallanex.huafubao.util.PrefsStore;
import com.dallanex.huafubao.util.ViewFinder;
import com.dallanex.huafubao.view.ConfirmDialog;
import com.dallanex.huafubao.view.CountDownButton;
import com.dallanex.huafubao.view.LoadingDialog;
import com.dallanex.huafubao.view.ResetButtonListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class BillingActivity extends Activity {

    /**
     * This is static, so it is shared by all instances and survives this activity. It must be set
     * before launch, or no result callback is made.
     */
    private static UpPayListener payListener;

    /** 当前状态 */
    int state = StageConstants.READY;

    /** 本上下文 */
    Activity activity = this;

    LoadingDialog loadingDialog = null;
    ConfirmDialog messageDialog = null;
    /** 重下单信息 */
    CpParams payInfo = null;

    /** 本地订单接口查询返回的内容 */
    PayResponse billInfo = null;

    /** 计费状态变量*/
    OrderState orderState = null;

    /** 是否是最初发短信 */
    boolean firstSend = true;

    boolean queryRetried = false;

    /**
     * 计费是否成功标识
     */
    boolean paySuccess = false;

    /** 验证码是否已发送 */
    boolean verifyCodeSent = false;

    /** 发送给开发者的状态，1是话费 2计费****/
    String channel = "1";

    int errorCount = 0;
    int trySendCount = 0;

    /** 短信地址 */
    String smsAddress = "";
    /** 短信内容 */
    String smsBody = "";
    /** 短信响应结果 */
    Map resultParams = new HashMap();
    /** 保存编辑框是否显示标记 */
    boolean flag = false;

    SmsCodeObserver smsObserver;

    /** 请求验证码时收件箱最新短信的_id，只取比它新的验证码短信 */
    String lastSmsId = "";

    /** 短信广播接收receiver相关 */
    private SMSStatusReceiver smsReceiver;
    private IntentFilter sendFilter;
    private IntentFilter deliveredFilter;

    private TextView titleView, goodsNameView, amountView, phoneView,
            goodsInfoView, smsInfoView, infoView;
    EditText phoneEdit, codeEdit;
    /** 获取验证码的倒计时按钮 */
    CountDownButton codeButton;
    private Button payButton, returnButton, queryButton;
    /** 手机号布局 */
    private LinearLayout phoneLayout;
    /** 验证码布局 */
    private LinearLayout codeLayout;

    /** 平台订单号 */
    String platOrderId;
    
    /** 对话框宽度 */
    private int dialogWidth;

    /** 输入的手机号或验证码 */
    String pendingText = "";
    

    /** 重发短信总次数 */
    int maxSendCount;
    /** 查询计费结果总次数 */
    int maxQueryCount;

    /** 应用设置助手 */
    AppUtil appHelper;

    /** 行为日志记录stat记录类 */
    BehaviorLogger statLogger;

    /** 是否由用户主动退出 */
    boolean ownExit = false;

    /**
     * These listeners hold this activity and call back into its package-private methods.
     */
    SmsCallback smsCallback = new SmsCodeListener(this);
    SmsStatusCallback statusListener = new BillingSmsStatusCallback(this);
    View.OnClickListener clickListener = new ExitClickListener(this);
    private DialogInterface.OnClickListener positiveListener = new PositiveDialogListener(this);
    private DialogInterface.OnClickListener negativeListener = new NegativeDialogListener(this);
    private DialogInterface.OnCancelListener cancelListener = new OrderCancelListener(this);

    private String billingLayoutName = "hfb_billingcode";
    private String successLayoutName = "hfb_success";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(
                (WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                        | (WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN));
        billInfo = new PayResponse();
        orderState = new OrderState();
        payInfo = new CpParams(activity);
        // getExtras() is used without a null check, so the caller must always pass the extras.
        Bundle extra = getIntent().getExtras();
        payInfo.merId = extra.getString("merid");
        payInfo.goodsId = extra.getString("goodsid");
        payInfo.orderId = extra.getString("orderid");
        payInfo.merDate = extra.getString("orderdate");
        payInfo.amount = extra.getString("amount");
        payInfo.merPriv = extra.getString("merpriv");
        payInfo.expand = extra.getString("expand");
        payInfo.isNetResult = extra.getBoolean("isNetResult");
        payInfo.goodsInfo = extra.getString("goodsinfo");
        payInfo.channelId = extra.getString("channelid");
        payInfo.appId = extra.getString("appid");
        // feetype must be the exact name of a PayType constant. valueOf throws
        // NullPointerException when the extra is missing and IllegalArgumentException for an
        // unknown name.
        payInfo.payType =PayType.valueOf(extra.getString("feetype"));
        payInfo.skinId = extra.getString("skinid");

        // 获取IMEI、IMSI、ICCID、网络类型等设备信息
        statLogger = BehaviorLogger.getInstance(getBaseContext());
        // This must be called before the first addEvent below.
        statLogger.init(payInfo);

        statLogger.addEvent(BillingEvent.enterBilling);
        // This must come before setContentView because setTheme only affects views inflated after
        // it. It also picks the layout names used below.
        disposeSkin();

        // Fall back to the unskinned layout when the skinned name resolves to no resource (id 0).
        if (AppUtil.getLayoutId(BillingActivity.this, billingLayoutName) == 0) {
            billingLayoutName = "hfb_billingcode";
        }
        // 这个一定要放到disposeSkin之后，因为要根据换肤判断注册什么layout
        setContentView(AppUtil.getLayoutId(activity, billingLayoutName));

        // 解除主线程不能访问网络的限制
        if (android.os.Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        // 初始化短信广播相关
        sendFilter = new IntentFilter(AppUtil.SMS_SEND_ACTION);
        deliveredFilter = new IntentFilter(AppUtil.SMS_DELIVERED_ACTION);

        // 初始化缓存类
        PrefsStore.init(activity);

        if (smsReceiver == null) {
            smsReceiver = new SMSStatusReceiver();
            smsReceiver.setListener(statusListener);
        }
        // One receiver is registered twice, once for each filter. unregisterReceiver removes all
        // of its filters in one call, so it is unregistered once and then set to null.
        getApplicationContext().registerReceiver(smsReceiver, sendFilter);
        getApplicationContext().registerReceiver(smsReceiver, deliveredFilter);

        /* 非移动用户不能走话费宝流程，改为验证码支付 */
        if (AppUtil.isCMCC(activity) == false
                && payInfo.payType == PayType.HFB) {
            // The HFB flow needs a China Mobile user, so others are switched to verify-code
            // payment before any request is built.
            payInfo.payType = PayType.VERIFYCODE;
        }
        /** 获取手机显示屏的信息 */
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        /** 对话框宽度计算 */
        dialogWidth = (int) (metric.widthPixels * 0.88);
        
        /** 判断横竖屏**/
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏时
        } else {
            // 横屏时
            dialogWidth = (int) (metric.heightPixels * 0.88);
        }
        
        

        /** 初始切换到准备状态 */
        maxSendCount = 3;
        maxQueryCount = 3;
        switchStage(StageConstants.READY);

        // Without a merchant order id, an MO fetch is requested first. Otherwise the order is
        // placed directly with the supplied id.
        if (TextUtils.isEmpty(AppUtil.getString(payInfo.orderId))) {
            statLogger.addEvent(BillingEvent.fetchMoReq);
            RequestBuilder params = new RequestBuilder(activity,
                    ApiEndpoint.DO_FETCHMO);
            params.addParam("orderdate", payInfo.merDate);
            params.addParam("merid", payInfo.merId);
            params.addParam("goodsid", payInfo.goodsId);
            params.addParam("mobileid", AppUtil.getMobileNo(activity));
            params.addParam("amount", payInfo.amount);
            params.addParam("merpriv", payInfo.merPriv);
            params.addParam("isDirectPay", "1");
            params.addParam("upnettype", AppUtil.getNetworkOperatorId(activity));
            // 添加渠道
            params.addParam("sdktype", "1");

            DialogResponseHandler handler = new FetchMoTask(BillingActivity.this,
                    activity);
            handler.setCallOnError(true);
            handler.setCancelListener(cancelListener);
            handler.setLoadingText("正在联网提交订单，请保持网络畅通…");

            RequestSender.post(params, handler);
        } else {
            statLogger.addEvent(BillingEvent.orderReq);
            RequestBuilder requestParams = new RequestBuilder(BillingActivity.this,
                    ApiEndpoint.DO_WxOrder);

            requestParams.addParam("merid", payInfo.merId);
            requestParams.addParam("goodsid", payInfo.goodsId);
            requestParams.addParam("orderid", payInfo.orderId);
            requestParams.addParam("orderdate", payInfo.merDate);
            requestParams.addParam("amount", payInfo.amount);
            requestParams.addParam("merpriv", payInfo.getMerPriv());
            requestParams.addParam("expand", payInfo.getExpand());
            requestParams.addParam("channelid", payInfo.channelId);
            requestParams.addParam("appid", payInfo.appId);
            // isDebug is a static flag that is cleared on every SMS failure or timeout, so later
            // orders send "0" here.
            requestParams.addParam("spePwd", CpParams.isDebug ? "1" : "0");
            requestParams.addParam("model", Build.MODEL);
            requestParams.addParam("phoneos", Build.VERSION.RELEASE);
            // 运营商：1 移动（及未知），2 联通，3 电信
            String operatorName = AppUtil.getNetworkOperatorName(BillingActivity.this);
            String upNetType;
            // Chinese names are matched as they are and English names are matched lowercased.
            // operatorName must be non-null, or contains() throws.
            if (operatorName.contains("移动")
                    || operatorName.toLowerCase().contains("mobile")) {
                upNetType = "1";
            } else if (operatorName.contains("联通")
                    || operatorName.toLowerCase().contains("unicom")) {
                upNetType = "2";
            } else if (operatorName.contains("电信")
                    || operatorName.toLowerCase().contains("telecom")) {
                upNetType = "3";
            } else {
                upNetType = "1";
            }
            requestParams.addParam("upnettype", upNetType);
            requestParams.addParam("accessType", AppUtil.getNetType(BillingActivity.this));
            requestParams.addParam("area", "");
            requestParams.addParam("mobileid", AppUtil.getMobileNo(BillingActivity.this));
            requestParams.addParam("sdktype", "1");
            requestParams.addParam("accountid", "sampleco");

            DialogResponseHandler httpHandler = new OrderRequestTask(BillingActivity.this,
                    activity);
            httpHandler.setCancelListener(cancelListener);
            httpHandler.setLoadingText("正在联网提交订单，请保持网络畅通…");
            httpHandler.setCallOnError(true);
            RequestSender.post(requestParams, httpHandler);
        }
        // The dialogs are created last. switchStage(READY) above therefore passes a null
        // loadingDialog to AppUtil.dismiss.
        messageDialog = new ConfirmDialog(this);
        loadingDialog = new LoadingDialog(this);
    }

    private void disposeSkin() {
        // An empty skinId or "1" keeps the default theme and the unsuffixed layout names.
        if (TextUtils.isEmpty(AppUtil.getString(payInfo.skinId))
                || "1".equals(payInfo.skinId)) {
            return;
        }
        // 注册style名称
        // style名称规则为 hfb_theme_dialog_[psi]，如hfb_theme_dialog_1
        String styleName = "hfb_theme_dialog_" + payInfo.skinId;
        int styleId;
        if ((styleId = AppUtil.getStyleId(BillingActivity.this, styleName)) == 0) {
            // 取不到对应style时使用默认值
            styleId = AppUtil.getStyleId(BillingActivity.this, "hfb_theme_dialog");
        }
        // 设置 style
        setTheme(styleId);

        // 注册所有layout名称
        billingLayoutName = "hfb_billingcode_" + payInfo.skinId;
        // 注册支付成功layout名称
        successLayoutName = "hfb_success_" + payInfo.skinId;
    }

    /**
     * 切换状态
     * 
     * @param state
     */
    private void switchStage(int state) {
        // Any loading dialog is closed before the layout is replaced.
        AppUtil.dismiss(activity, loadingDialog);

        this.state = state;

        // Only READY and WAITING_RESULT rebuild the view. Any other value is stored in state but
        // leaves the UI as it is.
        switch (state) {
        case StageConstants.READY:// 准备态

            bindViews(AppUtil.getLayoutId(BillingActivity.this, billingLayoutName));
            phoneLayout.setVisibility(View.GONE);
            codeLayout.setVisibility(View.GONE);
            payButton.setVisibility(View.GONE);
            payButton.setOnClickListener(new ResendClickListener(this));
            refreshView();

            getWindow().setLayout(dialogWidth, LayoutParams.WRAP_CONTENT);
            break;
        case StageConstants.WAITING_RESULT:// 等待计费结果
            bindViews(AppUtil.getLayoutId(BillingActivity.this, billingLayoutName));

            phoneLayout.setVisibility(View.GONE);
            codeLayout.setVisibility(View.GONE);
            payButton.setVisibility(View.VISIBLE);
            amountView.setVisibility(View.VISIBLE);
            payButton.setOnClickListener(new StagePayClickListener(this));

            refreshView();
            getWindow().setLayout(dialogWidth, LayoutParams.WRAP_CONTENT);
            break;

        }
    }

    /**
     * 刷新view上的文本
     */
    private void refreshView() {

        // 如果本地订单获取不到金额，则传入金额
        if (TextUtils.isEmpty(billInfo.amount)) {
            // Fall back to the merchant's amount so the amount line is never blank.
            billInfo.amount = payInfo.amount;
        }

        goodsNameView.setText(billInfo.goodsName);
        String amount = String.format("%s(不含通信费)", billInfo.getAmountText());
        CharSequence amountStr = AppUtil.getColorString(amount, billInfo.getAmountText());
        amountView.setText(amountStr);
        phoneView.setText(billInfo.cusPhone);

        phoneEdit.setHint("限中国移动手机号");

        AppUtil.setText(goodsInfoView, payInfo.getGoodsInfoShort());
        /** 短信提示文案，为空时按业务类型使用默认文案 */
        String smsNote = AppUtil.getString(billInfo.payInfo).replace("###",
                AppUtil.getString(payInfo.goodsName));
        if (TextUtils.isEmpty(smsNote)
                && ("0614".equals(billInfo.businessType) || "0616"
                        .equals(billInfo.businessType))) {
            smsNote = "*感谢使用话费支付服务，支付成功后您将在未来24小时内享受快捷支付服务。";
        } else if (TextUtils.isEmpty(smsNote)
                && ("0621".equals(billInfo.businessType) || "0622"
                        .equals(billInfo.businessType))) {
            smsNote = "本订单通过合作伙伴的联动优势游戏“" + billInfo.serviceName + "”业务代收，请查收运营商通过10086发送的结果短信。如有疑问，请致电4000000000";
        } else if (TextUtils.isEmpty(smsNote) && "0612".equals(billInfo.businessType)) {
            smsNote = "*您将通过10650000接收支付验证码短信，客服电话4000000000。\r\n" + "*感谢使用话费支付服务，支付成功后您将在未来24小时内享受快捷支付服务。";
        } else if (TextUtils.isEmpty(smsNote) && "0611".equals(billInfo.businessType)) {
            smsNote = "*感谢使用话费支付服务，支付成功后您将在未来24小时内享受快捷支付服务。";
        }
        AppUtil.setText(smsInfoView, smsNote);
    }

    /**
     * 绑定所有界面上的控件
     */
    private void bindViews(int id) {
        // Each call inflates a new layout and rebinds every field. Text typed earlier and
        // listeners set on the old views are lost, so listeners must be set after this call.
        setContentView(id);

        titleView = (TextView) ViewFinder.findView(this, "tv_title");
        goodsNameView = (TextView) ViewFinder.findView(this, "tv_goodsName");
        amountView = (TextView) ViewFinder.findView(this, "tv_amount");
        phoneView = (TextView) ViewFinder.findView(this, "tv_cusphone");
        goodsInfoView = (TextView) ViewFinder.findView(this, "tv_goodsInfo");
        smsInfoView = (TextView) ViewFinder.findView(this, "tv_smsInfo");
        phoneEdit = (EditText) ViewFinder.findView(this, "et_phone");
        codeEdit = (EditText) ViewFinder.findView(this, "et_code");
        codeButton = (CountDownButton) ViewFinder.findView(this, "btn_code");
        payButton = (Button) ViewFinder.findView(this, "btn_pay");

        phoneLayout = (LinearLayout) ViewFinder.findView(this, "ll_phone");
        codeLayout = (LinearLayout) ViewFinder.findView(this, "ll_code");

        infoView = (TextView) ViewFinder.findView(this, "tv_info");

        returnButton = (Button) ViewFinder.findView(this, "btn_return");
        queryButton = (Button) ViewFinder.findView(this, "btn_query");

    }

    public static void setPayListener(UpPayListener listener) {
        BillingActivity.payListener = listener;
    }

    /**
     * This returns column 0, the _id of the newest inbox message, or "" when the inbox is empty or
     * the query returns null.
     */
    public final String readLastSmsId() {
        String smsId = "";
        Uri inBoxUri = Uri.parse("content://sms/inbox");
        Cursor cur = activity.managedQuery(inBoxUri, new String[] { "_id",
                "address", "body", "read" },
                null, null, "date desc");
        if (null != cur && cur.getCount() > 0) {
            cur.moveToFirst();
            smsId = cur.getString(0);
            // Below API 14 the cursor is closed here. From API 14 on it is left to the activity,
            // which manages cursors from managedQuery and requeries them on resume.
            if (Integer.parseInt(android.os.Build.VERSION.SDK) < 14) {
                cur.close();
            }
        }
        return smsId;
    }

    /**
     * 订单已拉取，设置界面值
     * 
     * @param json
     */
    final void onOrderFetched(JSONObject json) {
        AppUtil.dismiss(activity, loadingDialog);

        bindViews(AppUtil.getLayoutId(BillingActivity.this, billingLayoutName));

        phoneLayout.setVisibility(View.VISIBLE);
        codeLayout.setVisibility(View.VISIBLE);
        payButton.setVisibility(View.VISIBLE);
        refreshView();

        // The device number is set after the server's mobileid. When both are China Mobile
        // numbers, the device number wins.
        String phoneNum = AppUtil.getMobileNo(activity);
        String mobileId = AppUtil.getString(json, "mobileid");
        if (AppUtil.isCMCCPhone(mobileId)) {
            statLogger.addEvent(BillingEvent.autoMobile, mobileId);
            phoneEdit.setText(mobileId);
        }
        if (AppUtil.isCMCCPhone(phoneNum)) {
            statLogger.addEvent(BillingEvent.autoMobile, phoneNum);
            phoneEdit.setText(phoneNum);
        }

        // 設置获取验证码Button
        codeButton.setOnCountDownListener(new ResetButtonListener("获取验证码"));
        // The order JSON is handed to the code button so that all its fields go into the
        // verify-code request.
        codeButton.setOnClickListener(new CountDownClickListener(this, json));
        payButton.setOnClickListener(new ConfirmPayClickListener(this));

    }

    /**
     * Returns "" for null and otherwise the trimmed toString(), so callers never get null.
     */
    public static String toTrimmedString(Object o) {
        return o != null ? o.toString().trim() : "";
    }

    /**
     * @see {@link Activity#onDestroy()}
     */
    @Override
    protected void onDestroy() {
        // finishPayment may already have unregistered the receiver and nulled it. The null check
        // stops a second unregister, which would throw IllegalArgumentException.
        if (smsReceiver != null) {
            getApplicationContext().unregisterReceiver(smsReceiver);
            smsReceiver = null;
            
        }
        if (smsObserver != null) {
            activity.getContentResolver().unregisterContentObserver(smsObserver);
            smsObserver = null;
        }
        
        AppUtil.dismiss(activity, loadingDialog);
        super.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppUtil.dismiss(activity, loadingDialog);

            statLogger.addEvent(BillingEvent.homeBackBtn);

            messageDialog.setMessage("交易尚未完成，确定放弃交易？");
            messageDialog.setOkButton(" 确  定 ", clickListener);
        }
        return false;
    }

    /**
     * 发短信
     * 
     * @param smsno
     * @param smscontent
     */
    final void sendSmsWithRetry(String smsno, String smscontent) {
        AppUtil.dismiss(activity, loadingDialog);

        smsAddress = smsno;// 短信地址
        smsBody = smscontent;// 短信内容

        if (TextUtils.isEmpty(smsAddress)) {
            AppUtil.toast(activity, "下单失败，请重新操作!");
            finishPayment();
            return;
        }

        // Both branches show the same text. Only the logged event tells a first send from a
        // resend.
        if (firstSend) {
            statLogger.addEvent(BillingEvent.sms1Send);
            loadingDialog.showWithMessage("正在发送短信完成支付...", true, null);
        } else {
            statLogger.addEvent(BillingEvent.sms2Send);
            loadingDialog.showWithMessage("正在发送短信完成支付...", true, null);
        }

        // Each call posts its own 10 s timeout. The timeout and the exception path share
        // trySendCount, so at most three attempts are made in total.
        Handler smsHandler = new Handler();
        smsHandler.postDelayed(new SmsTimeoutTask(this), 10000);

        // 发送短信
        try {
            AppUtil.sendSMS(activity, smsAddress, smsBody);
        } catch (Exception e) {
            // A send error retries at once by recursion until trySendCount reaches 3.
            CpParams.isDebug = false;
            statLogger.addEvent(BillingEvent.smsIntercept);
            firstSend = false;
            trySendCount++;

            if (trySendCount < 3) {
                sendSmsWithRetry(smsAddress, smsBody);
                return;
            } else {
                finishPayment();
            }
        }

    }

    /**
     * 结束支付
     */
    void finishPayment() {
        // 如果网络请求还在跑，结束它
        RequestSender.cancel(activity);

        // 注销短信广播
        if (smsReceiver != null) {
            getApplicationContext().unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }

        // trySendCount only reaches 3 when the send attempts are used up, so this toast appears
        // only in that case.
        if (trySendCount == 3) {
            CpParams.isDebug = false;
            AppUtil.toast(activity, "发送短信失败，请允许使用短信权限，或重新发起支付。");
        }

        // "1111" marks a user-initiated exit. Otherwise the current order state code is logged.
        if (ownExit) {
            statLogger.addEvent(BillingEvent.ownExit, "1111");
        } else {
            statLogger.addEvent(BillingEvent.ownExit, orderState.orderState);
        }

        String message = paySuccess ? "支付成功！" : "支付失败！";
        AppUtil.toast(activity, message);

        Bundle extra = new Bundle();
        extra.putBoolean("succ", paySuccess);
        extra.putString("orderId", payInfo.orderId);

        // The static listener is told first. The launching activity then gets result code 5556
        // with succ and orderId added to the original intent.
        if (payListener != null) {
            // 0 成功，1 失败，2 计费
            String tradeType = paySuccess ? "0" : "1";
            if (channel.equals("2")) {
                tradeType = "2";
            }

            payListener.onResult(tradeType, payInfo.orderId);
        }

        AppUtil.resetExceptionHandler();
        // 开启日志发送服务
        Intent intentService = new Intent(activity, SmsBillingUpdateService.class);
        intentService.putExtra("funId", "stat");
        activity.startService(intentService);

        activity.setResult(AppUtil.RESULTCODE, activity.getIntent().putExtras(extra));
        activity.finish();

    }

    /**
     * 请求短信验证码
     * 
     * @param json 订单返回的参数，全部附加到请求中
     * @param mobileId 手机号
     */
    void requestVerifyCode(JSONObject json, String mobileId) {
        statLogger.addEvent(BillingEvent.codeReq);
        RequestBuilder params = new RequestBuilder(activity, ApiEndpoint.DO_ZhPay);
        params.addParam("merid", payInfo.merId);
        params.addParam("goodsid", payInfo.goodsId);
        params.addParam("orderid", payInfo.orderId);
        params.addParam("orderdate", payInfo.merDate);
        params.addParam("amount", payInfo.amount);
        params.addParam("merpriv", payInfo.getMerPriv());
        params.addParam("expand", payInfo.getExpand());
        params.addParam("appid", payInfo.appId);
        // 运营商判断结果未被使用
        String operatorName = AppUtil.getNetworkOperatorName(activity);
        if (!operatorName.contains("移动")
                && !operatorName.toLowerCase().contains("mobile")
                && !operatorName.contains("联通")
                && !operatorName.toLowerCase().contains("unicom")
                && !operatorName.contains("电信")) {
            operatorName.toLowerCase().contains("telecom");
        }
        params.addParam("mobileid", AppUtil.getMobileNo(activity));
        params.addParam("sdktype", "1");
        if ("WIFI".equalsIgnoreCase(AppUtil.getNetType(activity))) {
            AppUtil.getUserAppList(activity);
        }
        // The order fields are copied after the base parameters. A failure partway stops the copy,
        // but the request is still sent.
        try {
            Iterator iterator = json.keys();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                params.addParam(key, json.get(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // mobileid is added again after the copy, this time with the number passed in.
        params.addParam("mobileid", mobileId);
        params.addParam("accountid", "sampleco");
        params.addParam("clientType", "wap");

        VerifyCodeTask codeTask = new VerifyCodeTask(BillingActivity.this, activity);
        codeTask.setLoadingText("正在联网提交订单，请保持网络畅通…");
        RequestSender.post(params, codeTask);
    }

    /**
     * 使用验证码确认支付
     * 
     * @param verifyCode 短信验证码
     */
    void confirmPay(String verifyCode) {
        String mobile = phoneEdit.getText().toString();
        if (AppUtil.isCMCCPhoneToast(activity, mobile)) {
            payInfo.cusMobile = mobile;
            if (!AppUtil.isEmptyToast(activity, verifyCode, "请输入短信验证码！")) {
                // Only business type 0612 needs exactly 6 characters. Any other type accepts any
                // non-empty code.
                if ("0612".equals(resultParams.get("businesstype")) && verifyCode.length() != 6) {
                    AppUtil.toast(activity, "请输入正确的6位数字验证码！");
                    return;
                }
                statLogger.addEvent(BillingEvent.payReq);
                RequestBuilder params = new RequestBuilder(BillingActivity.this,
                        ApiEndpoint.DO_BSVerifyCodePay);
                // A missing key is sent as an empty string, because toTrimmedString maps null to
                // "".
                params.addParam("merid", toTrimmedString(resultParams.get("merid")));
                params.addParam("goodsid", toTrimmedString(resultParams.get("goodsid")));
                params.addParam("transeq", toTrimmedString(resultParams.get("transeq")));
                params.addParam("amount", toTrimmedString(resultParams.get("amount")));
                params.addParam("verifycode", verifyCode);
                params.addParam("banktrace", toTrimmedString(resultParams.get("banktrace")));
                params.addParam("orderdate", payInfo.merDate);
                params.addParam("mobileid", payInfo.cusMobile);
                params.addParam("merpriv", payInfo.merPriv);
                params.addParam("expand", payInfo.expand);
                params.addParam("businesstype", toTrimmedString(resultParams.get("businesstype")));
                params.addParam("bankid", toTrimmedString(resultParams.get("bankid")));
                params.addParam("platordid", platOrderId);
                params.addParam("orderid", toTrimmedString(resultParams.get("orderid")));
                params.addParam("msgCon", toTrimmedString(resultParams.get("msgCon")));
                params.addParam("porderid", toTrimmedString(resultParams.get("porderid")));
                params.addParam("platseq", toTrimmedString(resultParams.get("platseq")));

                VerifyCodePayTask payTask = new VerifyCodePayTask(BillingActivity.this,
                        BillingActivity.this);
                payTask.setLoadingText("正在请求验证码支付，请稍等...");
                payTask.setCallOnError(true);
                payTask.setExitListener(clickListener);
                RequestSender.post(params, payTask);
            }
        }
    }

    /**
     * 保存验证码请求返回的参数，空的 msgCon、porderid、platseq 不保存
     * 
     * @param json
     */
    void saveResultParams(JSONObject json) {
        try {
            Iterator iterator = json.keys();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                Object value = json.get(key);
                // && binds tighter than ||, so each key is paired with its own blank test. A
                // msgCon, porderid or platseq value that is empty after trimming is skipped, which
                // keeps any earlier non-empty value in resultParams. Every other key overwrites,
                // even with an empty value.
                if ("msgCon".equals(toTrimmedString(key)) && "".equals(toTrimmedString(value))
                        || "porderid".equals(toTrimmedString(key)) && "".equals(toTrimmedString(value))
                        || "platseq".equals(toTrimmedString(key)) && "".equals(toTrimmedString(value))) {
                    continue;
                }
                resultParams.put(key, value);
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * 查询支付结果
     */
    void queryOrder() {
        AppUtil.dismiss(activity, loadingDialog);
        statLogger.addEvent(BillingEvent.queryReq);
        RequestBuilder params = new RequestBuilder(activity, ApiEndpoint.DO_ZhWxQueryOrder);
        params.addParam("platordid", platOrderId);

        DialogResponseHandler queryHandler = new QueryOrderTask(BillingActivity.this,
                BillingActivity.this);
        queryHandler.setLoadingText("正在查询支付结果...");
        queryHandler.setNeedAlert(false);
        queryHandler.setCallOnError(true);
        // "Re-query" queries again and "Exit" goes through the same exit listener as the back-key
        // dialog.
        queryHandler.setPositiveButton("重新查询", new RequeryClickListener(BillingActivity.this));
        queryHandler.setNegativeButton("退出", clickListener);
        RequestSender.post(params, queryHandler, 3);
    }

    /**
     * 短信发送超时，重发或结束支付
     */
    void onSmsTimeout() {
        // This counts as a failed attempt. The third failure ends payment instead of resending.
        CpParams.isDebug = false;
        statLogger.addEvent(BillingEvent.smsTimeout);
        AppUtil.dismiss(activity, loadingDialog);
        trySendCount++;
        if (trySendCount < 3) {
            sendSmsWithRetry(smsAddress, smsBody);
            return;
        }
        finishPayment();
    }

    /**
     * 查询失败时提示用户再查一次或返回应用
     */
    void showQueryFailDialog() {
        AppUtil.dismiss(activity, loadingDialog);
        messageDialog.setMessage("可能原因：1、系统繁忙，支付请求处理中。2、网络不通畅，未获取到支付信息。您可以点击“<font color='#f94110'>再查一次</font>”重新查询，也可以点击“<font color='#f94110'>返回应用</font>”到商户客户端查询购买结果。");
        messageDialog.setOkButton("返回应用", clickListener);
        messageDialog.setCancelButton("再查一次", new QueryAgainClickListener(BillingActivity.this));
    }

}

/*
 * Entry screen for paying by sending a single SMS. onCreate reads the order from intent extras and
 * picks a skin layout and theme. It then registers the SMS send/delivered and network receivers,
 * derives a charging area from the ICCID, and loads the decrypted billing config. The config is
 * checked against the order (merchant ID, price, goods entries) to choose XE or GM billing
 * together with the SMS number and content. sendPaySms sends the SMS with a timeout, sharing a
 * three-attempt counter with retrySend. finishPayment and finishWithMessage both release the SMS
 * receiver, cancel requests, report paySuccess to the static payListener and the activity result,
 * and finish the screen.
 */
package com.dallanex.huafubao.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallanex.huafubao.UpPayListener;
import com.dallanex.huafubao.model.CpParams;
import com.dallanex.huafubao.receivers.NetworkChangeReceiver;
import com.dallanex.huafubao.receivers.SMSStatusReceiver;
import com.dallanex.huafubao.receivers.SmsStatusCallback;
import com.dallanex.huafubao.request.RequestSender;
import com.dallanex.huafubao.security.cipher.CipherUtil;
import com.dallanex.huafubao.util.AppUtil;
import com.dallanex.huafubao.util.PrefsStore;
import com.dallanex.huafubao.view.ConfirmDialog;
import com.dallanex.huafubao.view.LoadingDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 直接发送短信支付的入口界面。
 * 
 *
 */
public class LxBillingActivity extends Activity {
	/**
	 * Alias of this, passed wherever the helper calls and dialogs take an Activity.
	 */
	private Activity activity = this;
	/** loading对话框类 */
	private LoadingDialog loadingDialog = null;
	/** 取消支付确认对话框 */
	private ConfirmDialog cancelDialog = null;
	/** 订单信息结构体 */
	private CpParams orderInfo = null;
	/**
	 * Set to false when AppUtil.sendSMS throws in sendPaySms; the package-visible flags are shared
	 * with this package's listener classes.
	 */
	boolean smsRetryable = true;
	/**
	 * True between onStart and onStop; sendPaySms also sets it to true just before sending.
	 */
	boolean activityVisible = true;
	/**
	 * Reported as the "succ" extra and to payListener by both finish methods; it is false unless a
	 * listener sets it.
	 */
	boolean paySuccess = false;
	private SMSStatusReceiver smsStatusReceiver;
	/**
	 * Created with the instance, registered in onCreate and always unregistered in onDestroy.
	 */
	private NetworkChangeReceiver networkReceiver = new NetworkChangeReceiver();
			private IntentFilter sendFilter;
			private IntentFilter deliveredFilter;
	/** 标题栏 */
	private TextView titleView;
	/** 商品名称 */
	private TextView goodsNameView;
	/** 商品价格 */
	private TextView amountView;
	/** 客服电话 */
	private TextView phoneView;
	/** 商品信息 */
	private TextView goodsInfoView;
	/** 短信说明 */
	private TextView smsInfoView;
	/** 确认支付按钮 */
	private Button payButton;

	/**
	 * Static, so it must be set through setPayListener before this screen starts; it is shared by
	 * every instance and receives paySuccess when the screen finishes.
	 */
	private static UpPayListener payListener; // 支付结果监听器
	/**
	 * Starts as the XE order text from the config, becomes the composed GM text for GM billing,
	 * and may be expanded once in sendPaySms.
	 */
	String smsContent; // 短信内容
	String smsNumber; // 短信上行端口号
	private AppUtil appUtil;

	/** 客服电话 */
	private String customerPhone = "4001234567";
	/** 商品价格(元) */
	private String price = "";
	/** 商品名称 */
	private String goodsName = "";
	/** 游戏名称 */
	private String gameName = "";
	/** 计费类型 */
	private String billingType = "XE";
	/** 商户号 */
	private String merchantId = "";

	/**
	 * Counts send attempts; sendPaySms and retrySend both finish the payment once it reaches 3.
	 */
	int sendAttempts = 0;
	/**
	 * Only read in sendPaySms, where true skips the content expansion.
	 */
	boolean smsSendBlocked = false;
	private String layoutName = "hfb_billingcode";
	// 0代表files中的配置文件，1代表files中的旧配置文件，2代表assets中的
	private int configSource;
	private File configFile = null;
	private File oldConfigFile = null;
	boolean isGameCharge = false;
	private int dialogWidth;
	private LinearLayout phoneLayout;
	private LinearLayout codeLayout;
	Handler handler;
	/**
	 * Posted with a 17000 ms delay each time sendPaySms sends.
	 */
	Runnable timeoutTask = new SmsTimeoutTask(this);
	/**
	 * Attached to smsStatusReceiver in onCreate so that send and delivery broadcasts reach this
	 * screen.
	 */
	SmsStatusCallback smsListener = new SmsStatusListener(this);

	public static void setPayListener(UpPayListener listener) {
		payListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉自带TitleBar
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// 获取订单信息.接收支付请求信息
		orderInfo = new CpParams(this);
		Bundle bundle = this.getIntent().getExtras();
		orderInfo.merId = bundle.getString("merid");
		orderInfo.goodsId = bundle.getString("goodsid");
		orderInfo.goodsName = bundle.getString("goodsname");
		orderInfo.amount = bundle.getString("amount");
		orderInfo.merPriv = bundle.getString("merpriv");
		orderInfo.expand = bundle.getString("expand");
		orderInfo.goodsInfo = bundle.getString("goodsinf");
		orderInfo.skinId = bundle.getString("skinid");

		// 获取皮肤信息
		String version = orderInfo.skinId != null ? orderInfo
				.skinId.trim() : "";
		// Example: skinId "3" selects layout hfb_billingcode_3 and theme hfb_theme_dialog_3,
		// falling back to hfb_theme_dialog when that style id is 0; a null, blank or "1" skinId
		// keeps the default layout and theme.
		if (!"".equals(version) && !"1".equals(orderInfo.skinId)) {
			layoutName = "hfb_billingcode_" + orderInfo.skinId;
			int themeId = AppUtil.getStyleId(this,
					"hfb_theme_dialog_" + orderInfo.skinId);
			if (themeId == 0) {
				themeId = AppUtil.getStyleId(this, "hfb_theme_dialog");
			}
			// 设置皮肤对应的主题
			setTheme(themeId);
		}
		int layoutId = AppUtil.getLayoutId(this, layoutName);
		// A skin without its own layout resource reverts to hfb_billingcode, though a theme set
		// above stays applied.
		if (layoutId == 0) {
			layoutName = "hfb_billingcode";
		}
		setContentView(AppUtil.getLayoutId(this, layoutName));

		sendFilter = new IntentFilter(AppUtil.SMS_SEND_ACTION);
				deliveredFilter = new IntentFilter(AppUtil.SMS_DELIVERED_ACTION);
				// 初始化本地存储
		PrefsStore.init(this);

				if (smsStatusReceiver == null) {
					smsStatusReceiver = new SMSStatusReceiver();
					smsStatusReceiver.listener = smsListener;
				}
				// One receiver instance handles both actions; it is unregistered by whichever of
				// finishWithMessage, finishPayment or onDestroy runs first, and nulling it there
				// prevents a second unregister.
				registerReceiver(smsStatusReceiver, sendFilter);
				registerReceiver(smsStatusReceiver, deliveredFilter);
				// 网络恢复时更新计费配置，商户号取自本界面的intent
				registerReceiver(networkReceiver, new IntentFilter(
						ConnectivityManager.CONNECTIVITY_ACTION));

		String iccid = AppUtil.getICCID(this);
		String chargingArea = "*";
		// The characters at indices 8 and 9 of the ICCID select chargingArea, for example "05"
		// gives "471"; an empty ICCID, one of 10 characters or fewer, or an unlisted pair keeps
		// "*".
		if (!"".equals(iccid)&&iccid.length()>10) {
			String subStr = iccid.substring(8, 10);
			if ("01".equals(subStr)) {
				chargingArea = "010";
			} else if ("02".equals(subStr)) {
				chargingArea = "022";
			} else if ("03".equals(subStr)) {
				chargingArea = "311";
			} else if ("04".equals(subStr)) {
				chargingArea = "351";
			} else if ("05".equals(subStr)) {
				chargingArea = "471";
			} else if ("06".equals(subStr)) {
				chargingArea = "024";
			} else if ("07".equals(subStr)) {
				chargingArea = "431";
			} else if ("08".equals(subStr)) {
				chargingArea = "451";
			} else if ("09".equals(subStr)) {
				chargingArea = "021";
			} else if ("10".equals(subStr)) {
				chargingArea = "025";
			} else if ("11".equals(subStr)) {
				chargingArea = "571";
			} else if ("12".equals(subStr)) {
				chargingArea = "551";
			} else if ("13".equals(subStr)) {
				chargingArea = "591";
			} else if ("14".equals(subStr)) {
				chargingArea = "791";
			} else if ("15".equals(subStr)) {
				chargingArea = "531";
			} else if ("16".equals(subStr)) {
				chargingArea = "371";
			} else if ("17".equals(subStr)) {
				chargingArea = "027";
			} else if ("18".equals(subStr)) {
				chargingArea = "731";
			} else if ("19".equals(subStr)) {
				chargingArea = "020";
			} else if ("20".equals(subStr)) {
				chargingArea = "771";
			} else if ("21".equals(subStr)) {
				chargingArea = "898";
			} else if ("22".equals(subStr)) {
				chargingArea = "028";
			} else if ("23".equals(subStr)) {
				chargingArea = "851";
			} else if ("24".equals(subStr)) {
				chargingArea = "871";
			} else if ("25".equals(subStr)) {
				chargingArea = "891";
			} else if ("26".equals(subStr)) {
				chargingArea = "029";
			} else if ("27".equals(subStr)) {
				chargingArea = "931";
			} else if ("28".equals(subStr)) {
				chargingArea = "971";
			} else if ("29".equals(subStr)) {
				chargingArea = "951";
			} else if ("30".equals(subStr)) {
				chargingArea = "991";
			} else if ("31".equals(subStr)) {
				chargingArea = "023";
			}
		}

		configFile = new File(getFilesDir() + "/smsBilling.txt");
		oldConfigFile = new File(getFilesDir() + "/smsBilling_old.txt");

		// 按优先级读取计费配置文件
		Map<String, String> config = null;
		// Sources are tried in priority order: the files config, then the old copy, then the
		// asset. loadConfig itself moves on to the next source on a parse error, updating
		// configSource as it goes.
		if (configFile.exists()) {// 存在有效的配置文件的情况下
			configSource = 0;
			config = loadConfig(getFilesDir() + File.separator
					+ "smsBilling.txt"); // 读取信息配置
		} else if (!configFile.exists() && oldConfigFile.exists()) {
			configSource = 1;
			config = loadConfig(getFilesDir() + File.separator
					+ "smsBilling_old.txt");
		} else {
			configSource = 2;
			config = loadConfig("smsBilling.txt");
		}
		// 校验商户号
		if (!merchantId.equals(orderInfo.merId)) {
			finishWithMessage("支付失败，提醒：商户传入商户号和配置不一致，校验不通过。");
		}

		customerPhone = config.get("MERTELNO");
		// Goods keys are the goodsId plus a suffix; for goodsId "G01" the lookups are G01.XE,
		// G01.GM, G01.PRICE, G01.NAME, G01.GM.MESSAGE and G01.XE.MESSAGE.
		String goodsXE = config.get(AppUtil.getString(orderInfo.goodsId)
				+ ".XE");
		String goodsGM = config.get(AppUtil.getString(orderInfo.goodsId)
				+ ".GM");
		/** 商品价格(单位元) */
		price = config.get(AppUtil.getString(orderInfo.goodsId) + ".PRICE");
		// PRICE is compared with the order amount converted from cents by convertCent2DollarShort;
		// a missing PRICE skips the check and later displays as "null".
		if (price != null) {
			if (!price
					.equals(AppUtil.convertCent2DollarShort(orderInfo.amount))) {
				finishWithMessage("支付失败，提醒：商品资费有误！");
			}
		}
		/** 商品名称 */
		String goodsNamerAndGamename = config.get(AppUtil
				.getString(orderInfo.goodsId) + ".NAME");// 商品名和游戏名
		// NAME holds "goods;game", for example "Gold;Demo", giving goodsName Gold and gameName
		// Demo; with no ';' only goodsName is set.
		if (goodsNamerAndGamename != null && !"".equals(goodsNamerAndGamename)) {
			String[] goodsNameAndGameNameArray = goodsNamerAndGamename
					.split(";");
			goodsName = goodsNameAndGameNameArray[0];
			if (goodsNameAndGameNameArray.length > 1) {
				gameName = goodsNameAndGameNameArray[1];
			}
		}
		// 游戏计费指令
		String goodsGMMessage = config.get(AppUtil.getString(orderInfo
				.goodsId) + ".GM.MESSAGE");

		String gameOrderNo = "";
		String gameServiceCode = "";
		// XE计费指令
		String goodsXEMessage = config.get(AppUtil.getString(orderInfo
				.goodsId) + ".XE.MESSAGE");

		String orderNo = "";
		String serviceCode = "";

		// XE.MESSAGE has the form "order,serviceCode". smsContent is set to the XE order here even
		// when GM billing is chosen below, where it is overwritten.
		if (goodsXEMessage != null && !"".equals(goodsXEMessage)) {
			String[] goodsXE_ORDER = goodsXEMessage.split(",");
			orderNo = goodsXE_ORDER[0];
			serviceCode = goodsXE_ORDER[1];

			smsContent = orderNo;
		} else {
			finishWithMessage("支付失败，提醒：商品信息配置有误。");
		}

		// XE wins when its area list contains chargingArea as a substring, otherwise GM is tried;
		// with the default "*" a list matches only if it contains a '*'.
		if (goodsXE != null && goodsXE.contains(chargingArea)) {
			smsNumber = serviceCode;
		} else if (goodsGM != null && goodsGM.contains(chargingArea)) {
			if (goodsGMMessage != null && !"".equals(goodsGMMessage)) {
				String[] goodsGM_ORDER = goodsGMMessage.split(",");
				gameOrderNo = goodsGM_ORDER[0];
				gameServiceCode = goodsGM_ORDER[1];
			} else {
				finishWithMessage("支付失败，提醒：商品信息配置有误。");
			}
			// The GM text is the order, a space, 0, a space, then merchantId, goodsId and merPriv
			// joined with no separator; for example order "GX", merchant "M1", goods "G01" and
			// merPriv "p" give "GX 0 M1G01p".
			smsContent = gameOrderNo + " " + 0 + " " + merchantId
					+ AppUtil.getString(orderInfo.goodsId)
					+ orderInfo.merPriv;
			smsNumber = gameServiceCode;
			billingType = "GM";
			isGameCharge = true;
		} else {
			finishWithMessage("支付失败，提醒：商品信息配置不正确。");
		}
		// The content view is set again from the final layoutName before the views are looked up.
		layoutId = AppUtil.getLayoutId(this, layoutName);
		setContentView(layoutId);
		phoneLayout = (LinearLayout) findViewById(AppUtil.getId(this,
				"ll_phone"));
		codeLayout = (LinearLayout) findViewById(AppUtil.getId(this,
				"ll_code"));
		// The phone and code input sections are hidden because this screen only confirms and sends
		// the SMS.
		phoneLayout.setVisibility(View.GONE);
		codeLayout.setVisibility(View.GONE);

		titleView = (TextView) findViewById(AppUtil.getId(this,
				"tv_title"));
		goodsNameView = (TextView) findViewById(AppUtil.getId(this,
				"tv_goodsName"));
		amountView = (TextView) findViewById(AppUtil.getId(this,
				"tv_amount"));
		phoneView = (TextView) findViewById(AppUtil.getId(this,
				"tv_cusphone"));
		goodsInfoView = (TextView) findViewById(AppUtil
				.getId(this, "tv_goodsInfo"));
		smsInfoView = (TextView) findViewById(AppUtil.getId(this,
				"tv_smsInfo"));
		payButton = (Button) findViewById(AppUtil.getId(this, "btn_pay"));

		payButton.setOnClickListener(new ConfirmPayClickListener(this));

		goodsNameView.setText(goodsName);
		String p = price + "元(不含通信费)";
		amountView.setText(AppUtil.getColorString(p, price));
		phoneView.setText(customerPhone);
		AppUtil.setText(goodsInfoView, orderInfo.getGoodsInfoShort());
		if ("GM".equals(billingType)) {
			smsInfoView
					.setText("本订单通过合作伙伴的示例支付游戏“" + gameName
							+ "”业务代收，请查收运营商通过10086发送的结果短信。如有疑问，请致电4001234567");
		} else {
			smsInfoView.setText("*感谢使用话费支付服务，支付成功后您将在未来24小时内享受快捷支付服务。");
		}

		AppUtil.statEx(this, orderInfo);

		// 设置界面宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The dialog is 88% of the screen width in portrait and 88% of the height otherwise; for
		// example, a 1080-pixel portrait width gives 950.
		dialogWidth = (int) (dm.widthPixels * 0.88);

		if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
			// 横屏
			dialogWidth = (int) (dm.heightPixels * 0.88);
		}
		getWindow().setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
		appUtil = new AppUtil();
		handler = new Handler();
				// Both dialogs are created last, after every config check in onCreate.
				cancelDialog = new ConfirmDialog(activity);
		loadingDialog = new LoadingDialog(this);
			}

	/**
	 * 校验失败时提示并退出界面
	 * 
	 * @param msg
	 */
	private void finishWithMessage(String msg) {
		AppUtil.dismiss(activity, loadingDialog);
		// Nulling the field stops onDestroy from unregistering the receiver a second time.
		if (smsStatusReceiver != null) {
			unregisterReceiver(smsStatusReceiver);
			smsStatusReceiver = null;
		}
		RequestSender.cancel(activity);
		AppUtil.toast(activity, msg);
		Bundle bundle = new Bundle();
		// The same result is delivered two ways, through payListener and through setResult with
		// the "succ" extra, so callers using either path see it.
		bundle.putBoolean("succ", paySuccess);
		if (payListener != null) {
			payListener.onResult(paySuccess);
		}
		activity.setResult(
				AppUtil.RESULTCODE,
				activity.getIntent().putExtras(bundle));
		activity.finish();
	}

	/**
	 * 从短信计费配置文件获得配置信息
	 * 
	 */
	private Map<String, String> loadConfig(String fileName) {
		// On success every "key=value" line becomes an entry; on a failure in the last source the
		// map built so far, possibly empty, is returned.
		Map<String, String> config = new HashMap<String, String>();
		try {
			// assets中的文件只以文件名打开，files中的以完整路径打开
			InputStream input = "smsBilling.txt".equals(fileName) ? getResources()
					.getAssets().open(fileName) : new FileInputStream(new File(fileName));
			// The whole file is read in one call into a buffer sized by available() before being
			// decrypted.
			int size = input.available();
			byte[] fbuf = new byte[size];
			input.read(fbuf);

			// 解密
			CipherUtil cu = new CipherUtil();
			String result = cu.decrypt(fbuf);
			// Splitting accepts \n, \r\n or \r line endings.
			String[] lines = result.split("\n|\r\n|\r");
			for (String line : lines) {
				if (line.contains("=")) {
					// "KEY=" stores an empty value, and for "A=b=c" only "b" is kept, because the
					// split parts after index 1 are ignored.
					String[] lineData = line.split("=");
					if (lineData.length < 2) {
						config.put(lineData[0], "");
					} else {
						config.put(lineData[0], lineData[1]);
					}
				}
				// Any line containing MERID, even inside a key or value, sets merchantId to the
				// text after its first '='; the last such line wins.
				if (line.contains("MERID")) {
					// 先取出merchantId
					merchantId = line.split("=")[1];
				}
			}
		} catch (Exception e) {
			// 如果解析配置文件出错,从另一配置文件获取
			if (configSource == 0) {
				// A failure on the files config moves to the old copy if it exists, otherwise to
				// the asset; a failure on the old copy moves to the asset. Failures on the asset
				// (configSource 2) end the chain.
				if (oldConfigFile.exists()) {
					configSource = 1;
					config = loadConfig(getFilesDir() + File.separator
							+ "smsBilling_old.txt");
				} else {
					configSource = 2;
					config = loadConfig("smsBilling.txt");
				}
			} else if (configSource == 1) {
				configSource = 2;
				config = loadConfig("smsBilling.txt");
			}
			e.printStackTrace();
		}
		return config;
	}

		@Override
		protected void onStart() {
				activityVisible = true;
				super.onStart();
			}

		@Override
		protected void onStop() {
				activityVisible = false;
				super.onStop();
				// Pending requests are cancelled whenever the screen leaves view.
				RequestSender.cancel(activity);
			}

		@Override
		protected void onDestroy() {
				activityVisible = false;
				// Unconditional, because onCreate always registers networkReceiver.
				unregisterReceiver(networkReceiver);
				if (smsStatusReceiver != null) {
					unregisterReceiver(smsStatusReceiver);
					smsStatusReceiver = null;
				}
				AppUtil.dismiss(activity, loadingDialog);
				super.onDestroy();
			}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
				// Back prepares the cancel dialog's message and binds its OK button to
				// exitClickListener; the loading dialog is dismissed first.
				if (keyCode == KeyEvent.KEYCODE_BACK) { // 按下返回
				AppUtil.dismiss(activity, loadingDialog);
					cancelDialog.setMessage("交易尚未完成，确定放弃交易？");
					cancelDialog.setOkButton(" 确  定 ",
							exitClickListener);
			}
				return false;
			}

	/**
	 * Listener objects are built at field initialisation with a reference to this screen.
	 */
	private View.OnClickListener exitClickListener = new LxExitClickListener(this);

	private DialogInterface.OnClickListener dialogClickListener = new RetryDialogListener(this);
	private DialogInterface.OnCancelListener cancelListener = new DialogCancelListener(this);
	private DialogInterface.OnClickListener exitListener = new ExitConfirmListener(this);

	/**
	 * 组织并发送支付短信，发送异常时重试
	 * 
	 */
	final void sendPaySms() {
				// 开始发送前关闭loading对话框
				AppUtil.dismiss(activity, loadingDialog);
				// 端口号包含3012时，首次发送前补齐短信内容
				if (smsNumber.contains("3012") && sendAttempts == 0
						&& !smsSendBlocked) {
					// On the first attempt to a number containing "3012", the content becomes
					// "<content>#<getSmsExtra>#<seconds since epoch>" and is passed through
					// getNString. Later attempts have sendAttempts above 0 and send the already
					// expanded text.
					StringBuilder content = new StringBuilder();
					content.append(smsContent).append("#");// 短信指令的分割

					content.append(orderInfo.getSmsExtra()).append("#");

					// 追加秒级时间戳
					content
							.append((int) (System.currentTimeMillis() / 1000));
					smsContent = appUtil.getNString(content.toString());
					// 如果为空重新处理
					if (TextUtils.isEmpty(smsContent)) {
						// An empty result counts as a failed attempt through retrySend.
						retrySend();
						return;
					}
				}
				loadingDialog.showWithMessage(
						"正在发送短信完成支付...", false, null);
				activityVisible = true;
				// Each send posts a new timeout callback 17 seconds ahead, so repeated attempts
				// can leave several pending.
				handler.postDelayed(timeoutTask,
						17000L);

				try {
					AppUtil.sendSMS(activity, smsNumber, smsContent);
				} catch (Exception e) {
					smsRetryable = false;
					// Trace: sendAttempts 0 becomes 1 and sends again, 1 becomes 2 and sends
					// again, and 2 becomes 3 and ends in finishPayment, which matches the limit in
					// retrySend.
					sendAttempts++;
					if (sendAttempts < 3) {
						sendPaySms();
					} else {
						finishPayment();
					}
				}

	}

	/**
	 * 重新发送短信
	 * 
	 */
	final void retrySend() {
				// Shares the sendAttempts counter with the exception path in sendPaySms, so at
				// most three attempts are made across both.
				sendAttempts++;

				if (sendAttempts < 3) {// 最多尝试发送3次
					sendPaySms();
				} else {
			finishPayment();
			}
			}

	final void finishPayment() {
		AppUtil.dismiss(activity, loadingDialog);
		if (smsStatusReceiver != null) {
			unregisterReceiver(smsStatusReceiver);
			smsStatusReceiver = null;
		}
		RequestSender.cancel(activity);
		// The amount shown converts the order's cent value, for example "100" giving the yuan
		// figure from convertCent2DollarShort.
		if (paySuccess) {
			AppUtil.toast(activity, "支付成功，金额"
					+ AppUtil.convertCent2DollarShort(orderInfo.amount)
					+ "元。");
		} else {
			AppUtil.toast(activity, "支付失败，提醒：支付时请允许发送短信。");
		}
		Bundle bundle = new Bundle();
		bundle.putBoolean("succ", paySuccess);
		if (payListener != null) {
			payListener.onResult(paySuccess);
		}
		activity.setResult(
				AppUtil.RESULTCODE,
				activity.getIntent().putExtras(bundle));
		activity.finish();
	}

}

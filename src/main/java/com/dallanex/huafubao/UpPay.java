/*
 * Starts a payment: setUpRequest installs a CrashHandler as the default uncaught-exception
 * handler, starts SmsBillingUpdateService with the merchant id, then routes the request map either
 * to BillingActivity or, through startLxPay, to LxBillingActivity. Each route copies map entries
 * into a CpParams and validates them. Only on success does it hand the listener to the target
 * activity's static setter and start that activity for result with HUAFUBAOREQCODE. The validators
 * differ: checkMerMsg lets the listener's onError decide whether a toast is shown, while
 * checkLxMerMsg always shows one through AppUtil.
 */
package com.dallanex.huafubao;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.dallanex.huafubao.model.CpParams;
import com.dallanex.huafubao.service.SmsBillingUpdateService;
import com.dallanex.huafubao.ui.BillingActivity;
import com.dallanex.huafubao.ui.LxBillingActivity;
import com.dallanex.huafubao.util.AppUtil;
import com.dallanex.huafubao.util.PrefsStore;

import java.util.Map;
import java.util.regex.Pattern;

/**
 * 功能：调用文件，该类用于支付中心进行支付。
 */
public class UpPay
{
	public static final String PACKAGAENAME = "com.dallanex.huafubao";
	/**
	 * Request code for both billing activities, so the caller's onActivityResult sees the same
	 * code whichever route ran.
	 */
	public static final int HUAFUBAOREQCODE = 5554;
	public static final int HUAFUBAORESULTCODE = 5556;
	public static final String SUCC = "succ";
	/**
	 * Package-private because CrashHandler reads it to log the crash and to start the service.
	 */
	Activity activity;
	private UpPayListener listener;
	private String billingActivityName = "com.dallanex.huafubao.ui.BillingActivity";
	private String lxBillingActivityName = "com.dallanex.huafubao.ui.LxBillingActivity";
	/**
	 * Codes passed to UpPayListener.onError together with the matching _STR message.
	 */
	public static final int ERROR_NO_MERID = 1;
	public static final int ERROR_NO_GOODSID = 2;
	public static final int ERROR_NO_ORDERID = 3;
	public static final int ERROR_NO_MERDATE = 4;
	public static final int ERROR_NO_AMOUNT = 5;
	public static final int ERROR_NO_INSTALL = 6;
	public static final int ERROR_NO_NETWORK = 7;
	public static final int ERROR_MERPRIV = 8;
	public static final int ERROR_NO_CMCC = 9;
	public static final String ERROR_NO_MERID_STR = "商户号不能为空！";
	public static final String ERROR_NO_GOODSID_STR = "商品号不能为空！";
	public static final String ERROR_NO_ORDERID_STR = "订单号不能为空或格式不对！";
	public static final String ERROR_NO_MERDATE_STR = "订单日期不能为空！";
	public static final String ERROR_NO_AMOUNT_STR = "商品金额不能为空！";
	public static final String ERROR_NO_NETWORK_STR = "网络连接不可用，请开启后重新购买！";
	public static final String ERROR_MERPRIV_STR = "商户私有信息格式有误！";
	public static final String ERROR_NO_CMCC_STR = "不支持非移动号码支付！";

	/**
	 * UpPay 构造方法
	 * 
	 * @param activity 
	 *            需要SDK获取焦点的activity
	 * @param listener 
	 *            支付回调类的实例
	 */
	public UpPay(Activity activity, UpPayListener listener)
	{
		this.activity = activity;
		this.listener = listener;
		// Sets up PrefsStore with the activity on each construction, before any request is made.
		PrefsStore.init(activity);
	}

	/**
	 * 组装各种请求参数
	 * 
	 * @param map:
	 *            存放客户端发送过来的信息
	 * @param isNetResult：
	 *            是否立即给客户端返回支付结果
	 */
	public void setUpRequest(Map map, boolean isNetResult)
	{
		// 统计代码，异常退出结果上传统计平台
		Thread.UncaughtExceptionHandler handler = Thread
				.getDefaultUncaughtExceptionHandler();
		// A CrashHandler from an earlier call is replaced, not wrapped: the new one keeps the
		// handler that one kept.
		if (handler instanceof CrashHandler)
		{
			handler = ((CrashHandler) handler).previousHandler;
		}
		// The handler keeps a reference to this UpPay, so crash logging uses the activity of the
		// latest setUpRequest call.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, handler));

		String merId = (String) map.get("merid"); // 商户号
		// Started on every call, before routing or validation, so the service receives merid even
		// when the request is then rejected.
		Intent service = new Intent(activity, SmsBillingUpdateService.class);
		service.putExtra("merid", merId);
		activity.startService(service);

		// Routing example: networktype "1" always goes to BillingActivity and "2" always to
		// LxBillingActivity. For any other value, null included, a request with a network and
		// orderid "A1" goes to BillingActivity, while one with no network, an empty orderid or a
		// 33-character orderid goes to LxBillingActivity.
		String networktype=(String) map.get("networktype"); //接入方式
		
		// 网络不可用或订单号无效时接入联行，否则使用华付宝。
		//接入方式为1时，使用华付宝，为2时，使用联行
		if(!"1".equals(networktype) && ("2".equals(networktype) || !AppUtil.checkNetwork(activity) 
					|| TextUtils.isEmpty((String) map.get("orderid"))
					|| !Pattern.compile("^[0-9a-zA-Z-*+_]{1,32}$")
					.matcher((String) map.get("orderid")).matches()))
		{
			// 联行接入
			startLxPay(map);
		}
		else
		{
			// 华付宝接入
			CpParams params = new CpParams();
			params.merId = (String) map.get("merid"); // 商户号
			params.goodsId = (String) map.get("goodsid"); // 商品号
			params.orderId = (String) map.get("orderid"); // 订单号
			params.merDate = (String) map.get("orderdate"); // 订单日期
			params.amount = (String) map.get("amount"); // 金额
			params.merPriv = (String) map.get("merpriv"); // 私访信息
			params.expand = (String) map.get("expand"); // 扩展字段
			params.mobileId = (String) map.get("mobileid"); // 手机号
			params.goodsInfo = (String) map.get("goodsinfo"); // 商品名称等
			params.channelId = (String) map.get("channelid"); // 渠道号
			params.appId = (String) map.get("appid"); // 应用标识
			params.skinId = (String) map.get("skinid"); // 皮肤标识
			params.isNetResult = isNetResult; // 直接给客户端返回支付结果
			params.payType = PayType.HFB; // 支付方式
			billingActivityName = "com.dallanex.huafubao.ui.BillingActivity";
			// On failure checkMerMsg has already reported the error, and no activity starts.
			if (checkMerMsg(params))
			{
				// 跳转页面
				Intent i = new Intent();
				i.setClassName(activity, billingActivityName);
				i.putExtra("merid", params.merId);
				i.putExtra("goodsid", params.goodsId);
				i.putExtra("orderid", params.orderId);
				i.putExtra("orderdate", params.merDate);
				i.putExtra("amount", params.amount);
				i.putExtra("merpriv", params.merPriv);
				i.putExtra("expand", params.expand);
				i.putExtra("goodsinfo", params.goodsInfo);
				i.putExtra("channelid", params.channelId);
				i.putExtra("appid", params.appId);
				i.putExtra("isNetResult", params.isNetResult);
				// Sent as the enum constant's name, here "HFB".
				i.putExtra("feetype", params.payType.name());
				i.putExtra("skinid", params.skinId);
				// 传递支付回调监听器
				BillingActivity.setPayListener(listener);
				// 跳转页面
				activity.startActivityForResult(i, HUAFUBAOREQCODE); 
			}
		}
	}

	/**
	 * 联行支付入口
	 * @param map 传过来的信息
	 */
	private void startLxPay(Map map)
	{
		// 联行接入参数
		CpParams params = new CpParams();
		// This route reads goodsname but not orderid, orderdate, channelid or appid, and sets no
		// payType or isNetResult.
		params.merId = (String) map.get("merid"); // 商户号
		params.goodsId = (String) map.get("goodsid"); // 商品号
		params.goodsName = (String) map.get("goodsname");// 商品名称
		params.amount = (String) map.get("amount"); // 金额
		params.merPriv = (String) map.get("merpriv"); // 私访信息
		params.expand = (String) map.get("expand"); // 扩展字段
		params.goodsInfo = (String) map.get("goodsinfo"); // 商品名称等
		params.skinId = (String) map.get("skinid"); // 皮肤标识
		lxBillingActivityName = "com.dallanex.huafubao.ui.LxBillingActivity";
		// Same failure rule as the other route: checkLxMerMsg has shown a toast and nothing
		// starts.
		if (checkLxMerMsg(params))
		{
			// 跳转页面
			Intent i = new Intent();
			i.setClassName(activity, lxBillingActivityName);
			i.putExtra("merid", params.merId);
			i.putExtra("goodsid", params.goodsId);
			i.putExtra("goodsname", params.goodsName);
			i.putExtra("amount", params.amount);
			i.putExtra("merpriv", params.merPriv);
			i.putExtra("expand", params.expand);
			i.putExtra("goodsinf", params.goodsInfo);
			i.putExtra("skinid", params.skinId);
			// 传递支付回调监听器
			LxBillingActivity.setPayListener(listener);
			// 跳转页面
			activity.startActivityForResult(i, HUAFUBAOREQCODE);
		}
	}

	/**
	 * 联行支付参数校验，商户号须为4位数字
	 */
	private boolean checkLxMerMsg(CpParams params)
	{
		boolean flag = false;
		// Example: merid "1234" passes; "123" fails the length test and "12a4" the digit test, and
		// both reach the merid toast.
		if (TextUtils.isDigitsOnly(AppUtil.getString(params.merId))
				&& AppUtil.getString(params.merId).length() == 4)
		{
			// Checks stop at the first failure. A null or empty amount fails like one with a
			// non-digit.
			if (TextUtils.isEmpty(params.goodsId))
			{
				AppUtil.toast(activity, ERROR_NO_GOODSID_STR);
			}
			else if (TextUtils.isEmpty(params.amount) || !TextUtils.isDigitsOnly(params.amount))
			{
				AppUtil.toast(activity, ERROR_NO_AMOUNT_STR);
			}
			else
			{
				flag = true;
			}
		}
		else
		{
			AppUtil.toast(activity, ERROR_NO_MERID_STR);
		}
		return flag;
	}

	/**
	 * 华付宝支付参数校验
	 */
	private boolean checkMerMsg(CpParams params)
	{
		// Checks run in a fixed order and stop at the first failure, so only one error is reported
		// per call; orderid is not checked here.
		boolean flag = false;
		if (TextUtils.isEmpty(params.merId))
		{
			// A listener returning true has handled the error itself; false makes this method show
			// the message as a toast. Each branch below follows the same rule.
			if (!listener.onError(ERROR_NO_MERID, ERROR_NO_MERID_STR))
			{
				Toast.makeText(activity, ERROR_NO_MERID_STR, Toast.LENGTH_SHORT)
						.show();
			}
		}
		else if (TextUtils.isEmpty(params.goodsId))
		{
			if (!listener.onError(ERROR_NO_GOODSID, ERROR_NO_GOODSID_STR))
			{
				Toast.makeText(activity, ERROR_NO_GOODSID_STR,
						Toast.LENGTH_SHORT).show();
			}
		}
		// 商户私有信息的校验
		else if(!Pattern.compile("[\\w\\.\\_]*").matcher(AppUtil.getString(params.merPriv)).matches())
		{
			// Reached when merpriv has a character other than a letter, digit, '_' or '.'. An
			// empty or null merpriv passes.
			if (!listener.onError(ERROR_MERPRIV, ERROR_MERPRIV_STR))
			{
				Toast.makeText(activity, ERROR_MERPRIV_STR,
						Toast.LENGTH_SHORT).show();
			}
		}
		else if (!AppUtil.validTime(AppUtil.getString(params.merDate), "yyyyMMdd"))
		{
			if (!listener.onError(ERROR_NO_MERDATE, ERROR_NO_MERDATE_STR))
			{
				Toast.makeText(activity, ERROR_NO_MERDATE_STR,
						Toast.LENGTH_SHORT).show();
			}
		}
		else if (TextUtils.isEmpty(params.amount) || !TextUtils.isDigitsOnly(params.amount))
		{
			if (!listener.onError(ERROR_NO_AMOUNT, ERROR_NO_AMOUNT_STR))
			{
				Toast.makeText(activity, ERROR_NO_AMOUNT_STR,
						Toast.LENGTH_SHORT).show();
			}
		}
		else if (!AppUtil.checkNetwork(activity))
		{
			if (!listener.onError(ERROR_NO_NETWORK, ERROR_NO_NETWORK_STR))
			{
				Toast.makeText(activity, ERROR_NO_NETWORK_STR,
						Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			flag = true;
		}
		return flag;
	}
}

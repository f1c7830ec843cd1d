/*
 * Validates a merchant's payment parameters and hands them to a separate billing app through an
 * explicit Intent. When that app is absent, it asks a server for an installer link instead. A
 * setRequest overload builds a PayRequest and calls startPayment, which checks the required
 * fields, then the network, then whether the billing package is installed. Each failure goes to
 * HuafubaoListener.onError, and a Toast is shown when the listener returns false. If the package
 * is installed, launchBilling starts the chosen Activity for a result; otherwise a RequestThread
 * posts its reply to the handler, which closes the progress dialog and offers to download the
 * plugin. activityName is shared state that the PayType overload sets before the call and resets
 * after it.
 */
package com.dallanex.huafubao;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.dallanex.huafubao.model.PayRequest;
import com.dallanex.huafubao.model.PayResponse;
import com.dallanex.huafubao.request.RequestThread;
import com.dallanex.huafubao.update.UpdateDownloader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与话付宝相关的逻辑统一由本类来操作。 调用步骤: 1、声明该类 2、调用setRequest(Map);
 * 
 * @see HuafubaoListener
 */
public class Huafubao {
	/**
	 * Activity中调用Huafubao的请求代码
	 */
	public static final int HUAFUBAOREQCODE = 5554;
	/**
	 * Activity中调用Huafubao的结果代码
	 */
	public static final int HUAFUBAORESULTCODE = 5556;
	public static final String SUCC = "succ";
	/**
	 * 应用包名
	 */
	public static final String PACKAGAENAME = "com.dallanex.huafubao";
	/**
	 * 要启动的Activity类名
	 */
	private String activityName = "com.dallanex.huafubao.ui.BillingActivity";

	/**
	 * 商户号
	 */
	public static final String MERID_STRING = "merId";
	/**
	 * 商品号
	 */
	public static final String GOODSID_STRING = "goodsId";
	/**
	 * 订单号
	 */
	public static final String ORDERID_STRING = "orderId";
	/**
	 * 订单日期
	 */
	public static final String MERDATE_STRING = "merDate";
	/**
	 * 商品金额
	 */
	public static final String AMOUNT_STRING = "amount";
	/**
	 * 扩展字段
	 */
	public static final String EXPAND_STRING = "expand";
	/**
	 * 是否进行网络验证支付结果
	 */
	public static final String ISNETRESULT_STRING = "isNetResult";
	/**
	 * 移动号
	 */
	public static final String MOBILEID_STRING = "mobileId";
	/**
	 * 商品简单描述
	 */
	public static final String GOODSINF_STRING = "goodsInf";
	/**
	 * 商户私有信息
	 */
	public static final String MERPRIV_STRING = "merPriv";
	/**
	 * 商户号为空
	 */
	public static final int ERROR_NO_MERID = 1;
	/**
	 * 商品号为空
	 */
	public static final int ERROR_NO_GOODSID = 2;
	/**
	 * 订单号为空
	 */
	public static final int ERROR_NO_ORDERID = 3;
	/**
	 * 订单日期为空
	 */
	public static final int ERROR_NO_MERDATE = 4;
	/**
	 * 商品金额为空
	 */
	public static final int ERROR_NO_AMOUNT = 5;
	/**
	 * 未安装话付宝安全支付服务
	 */
	public static final int ERROR_NO_INSTALL = 6;
	/**
	 * 无可用的网络
	 */
	public static final int ERROR_NO_NETWORK = 7;
	/**
	 * 不是中国移动的用户
	 */
	public static final int ERROR_NO_CHINA_MOBILE = 8;
	public static final String ERROR_NO_MERID_STR = "商户号不能为空！";
	public static final String ERROR_NO_GOODSID_STR = "商品号不能为空！";
	public static final String ERROR_NO_ORDERID_STR = "定单号不能为空！";
	public static final String ERROR_NO_MERDATE_STR = "定单日期不能为空！";
	public static final String ERROR_NO_AMOUNT_STR = "商品金额不能为空！";
	public static final String ERROR_NO_INSTALL_STR = "没有安装话付宝安全支付服务！";
	public static final String ERROR_NO_NETWORK_STR = "没有可用的网络！";
	public static final String Dialog_Title = "提示";

	/**
	 * Context上下文
	 */
	private Activity activity;
	/**
	 * 状态改变接口
	 */
	private HuafubaoListener listener;
	/**
	 * 提示框
	 */
	private Dialog progressDialog = null;
	/**
	 * 支付服务返回的信息
	 */
	private PayResponse payResponse = null;
	/**
	 * 更新UI
	 */
	private Handler handler = new Handler() {
		// Runs for each message that RequestThread posts. A what of 100 carries an error text,
		// shown as it is; any other what carries the server reply body, which must be a JSON
		// object with retCode and URL keys.
		@Override
		public void handleMessage(Message msg) {
			// Every message ends the check started in startPayment, so the progress dialog shown
			// there is closed first, whatever the outcome.
			progressDialog.dismiss();
			if (msg.what == 100) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(Dialog_Title).setMessage(msg.obj.toString())
						.setPositiveButton("确定", null);
				builder.create().show();
				return;
			} else {
				// The new PayResponse is kept in a field because the dialog's click listener reads
				// payResponse.url later, after this method has returned.
				payResponse = new PayResponse();
				try {
					// A reply that is not JSON, or that lacks either key, throws here. For
					// example, the "9" that RequestThread puts in place of an empty body ends in
					// the parse-error dialog below.
					JSONObject json = new JSONObject(msg.obj.toString());
					payResponse.retCode = json.getString("retCode");
					payResponse.url = json.getString("URL");
				} catch (JSONException e) {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setTitle(Dialog_Title)
							.setMessage("解析服务器数据错误。").setPositiveButton("确定", null);
					builder.create().show();
					e.printStackTrace();
					return;
				}
				// Only reached when both keys parsed. Confirming starts the download of
				// payResponse.url; cancelling just closes the dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(Dialog_Title)
						.setMessage("为保证您的交易安全，需要您安装中国移动话付宝安全支付插件，才能进行付款。点击确定，立即安装。")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										installPlugin(payResponse.url);
									}
								});
				builder.setNegativeButton("取消", null);
				builder.create().show();
			}
			// Reached only on the install-prompt path; the two early returns above skip it.
			super.handleMessage(msg);
		}

	};

	/**
	 * 构造函数
	 * 
	 * @param activity
	 *            上下文
	 * @param listener
	 *            状态改变处理器
	 */
	public Huafubao(Activity activity, HuafubaoListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	/**
	 * 设置接口请求参数，并启动话付宝支付服务模块。可作为话付宝的调用入口。 当然也可以用其他方法。
	 * 
	 * @param params
	 *            商家请求参数
	 * @param isNetResult
	 *            是否进行网络验证支付结果
	 */
	public void setRequest(Map<String, String> params, boolean isNetResult) {
		PayRequest request = new PayRequest();
		request.setParams(params);
		request.isNetResult = isNetResult;
		startPayment(request);
	}

	/**
	 * Same as the two-argument overload, with network verification of the result turned on.
	 */
	public void setRequest(Map<String, String> params) {
		setRequest(params, true);
	}

	/**
	 * 设置接口请求参数，并启动话付宝支付服务模块。可作为话付宝的调用入口。 当然也可以用其他方法。
	 * 
	 * @param params
	 *            商家请求参数
	 * @param isNetResult
	 *            是否进行网络验证支付结果
	 */
	public void setRequest(Map<String, String> params, boolean isNetResult,
			PayType type) {
		// Chooses which Activity of the billing package launchBilling will open. VERIFYCODE has no
		// case of its own, so it falls to the default, the billing screen.
		switch (type) {
		case HFB:
			activityName = "com.dallanex.huafubao.ui.BillingActivity";
			break;
		case CARDPAY:
			activityName = "com.dallanex.huafubao.ui.UPayActivity";
			break;
		default:
			activityName = "com.dallanex.huafubao.ui.BillingActivity";
			break;
		}

		// When the package is installed, launchBilling runs inside this call, so the chosen name
		// is read before the reset below. The not-installed path never reads activityName.
		setRequest(params, isNetResult);
		// the plain overloads open the billing screen again
		activityName = "com.dallanex.huafubao.ui.BillingActivity";
	}

	/**
	 * 设置接口请求参数，并启动话付宝支付服务模块。可作为话付宝的调用入口。 当然也可以用其他方法。
	 * 参数默认进行网络验证支付结果
	 * 
	 * @param params
	 *            商家请求参数
	 */
	public void setRequest(Map<String, String> params, PayType type) {
		setRequest(params, true, type);
	}

	/*
	 * 在适当的时候调用话付宝插件
	 */
	private void startPayment(PayRequest request) {
		// The checks run in this order and stop at the first failure, so at most one error reaches
		// the listener per call.
		if (!checkRequiredFields(request)) {
			// 参数缺失
			return;
		}
		if (!isNetworkAvailable(activity)) {
			// 检查网络
			if (!listener.onError(ERROR_NO_NETWORK, ERROR_NO_NETWORK_STR)) {
				Toast.makeText(activity, ERROR_NO_NETWORK_STR,
						Toast.LENGTH_SHORT).show();
			}
			return;
		}
		// When the package is absent and the listener returns true, nothing more happens here.
		if (isPackageInstalled(PACKAGAENAME)) {
			launchBilling(request);
		} else {
			if (!listener.onError(ERROR_NO_INSTALL, ERROR_NO_INSTALL_STR)) {
				// Dismissed by the handler when RequestThread posts any result, success or
				// failure.
				progressDialog = ProgressDialog.show(activity, Dialog_Title,
						"正在检查安全支付环境....");
				JSONObject json = new JSONObject();
				try {
					json.put("clientName", "RemoteBilling");
					json.put("versionCode", "3");
					json.put("type", "3");
					String value = json.toString();
					// The thread posts to handler, which was created with this object and so runs
					// handleMessage on the thread that constructed Huafubao.
					RequestThread requestThread = new RequestThread(handler,
							RequestThread.REQUEST_CHECK_VERSION, value);
					requestThread.start();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 更新或下载插件
	private void installPlugin(String url) {
		UpdateDownloader downloader = new UpdateDownloader(activity);
		downloader.download(url);
	}

	/**
	 * 打开话付宝插件
	 * 
	 * @param request
	 */
	private void launchBilling(PayRequest request) {
		Intent intent = new Intent();
		System.out.println("ActivityName = " + activityName);
		// An explicit component: the Activity must exist in package PACKAGAENAME, which
		// startPayment has just found among the installed packages.
		intent.setComponent(new ComponentName(PACKAGAENAME, activityName));
		intent.putExtra(MERID_STRING, request.getMerId());
		intent.putExtra(GOODSID_STRING, request.getGoodsId());
		intent.putExtra(ORDERID_STRING, request.getOrderId());
		intent.putExtra(MERDATE_STRING, request.getMerDate());
		intent.putExtra(AMOUNT_STRING, request.getAmount());
		intent.putExtra(EXPAND_STRING, request.getExpand());
		intent.putExtra(MERPRIV_STRING, request.getMerPriv());
		intent.putExtra(MOBILEID_STRING, request.getMobileId());
		intent.putExtra(GOODSINF_STRING, request.getGoodsInf());
		intent.putExtra(ISNETRESULT_STRING, request.isNetResult);
		// The outcome arrives in the calling Activity's onActivityResult with request code
		// HUAFUBAOREQCODE.
		activity.startActivityForResult(intent, HUAFUBAOREQCODE);
	}

	/*
	 * 检查必填参数是否为空
	 */
	private boolean checkRequiredFields(PayRequest request) {
		// A field counts as missing only when it is null or the empty string; a value of only
		// spaces passes.
		if (request.getMerId() == null || "".equals(request.getMerId())) {
			if (!listener.onError(ERROR_NO_MERID, ERROR_NO_MERID_STR)) {
				Toast.makeText(activity, ERROR_NO_MERID_STR, Toast.LENGTH_SHORT)
						.show();
			}
			return false;
		}
		if (request.getGoodsId() == null || "".equals(request.getGoodsId())) {
			if (!listener.onError(ERROR_NO_GOODSID, ERROR_NO_GOODSID_STR)) {
				Toast.makeText(activity, ERROR_NO_GOODSID_STR,
						Toast.LENGTH_SHORT).show();
			}
			return false;
		}
		if (request.getOrderId() == null || "".equals(request.getOrderId())) {
			if (!listener.onError(ERROR_NO_ORDERID, ERROR_NO_ORDERID_STR)) {
				Toast.makeText(activity, ERROR_NO_ORDERID_STR,
						Toast.LENGTH_SHORT).show();
			}
			return false;
		}
		if (request.getMerDate() == null || "".equals(request.getMerDate())) {
			if (!listener.onError(ERROR_NO_MERDATE, ERROR_NO_MERDATE_STR)) {
				Toast.makeText(activity, ERROR_NO_MERDATE_STR,
						Toast.LENGTH_SHORT).show();
			}
			return false;
		}
		if (request.getAmount() == null || "".equals(request.getAmount())) {
			if (!listener.onError(ERROR_NO_AMOUNT, ERROR_NO_AMOUNT_STR)) {
				Toast.makeText(activity, ERROR_NO_AMOUNT_STR,
						Toast.LENGTH_SHORT).show();
			}
			return false;
		}
		return true;
	}

	/*
	 * 检查网络连接
	 */
	private boolean isNetworkAvailable(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connManager.getActiveNetworkInfo();
		// With no active network, this returns false rather than dereferencing null.
		return (info != null ? info.isAvailable() : false);
	}

	/*
	 * 检查安装包是否已安装
	 */
	private boolean isPackageInstalled(String packageName) {
		PackageManager packageManager = activity.getPackageManager();
		// Flag 0 asks only for basic PackageInfo. The loop then collects every installed package
		// name for an exact-match lookup.
		List<PackageInfo> infoList = packageManager.getInstalledPackages(0);
		List<String> pName = new ArrayList<String>();

		if (infoList != null) {
			for (int i = 0; i < infoList.size(); i++) {
				String pn = (infoList.get(i)).packageName;
				pName.add(pn);
			}
		}
		return pName.contains(packageName);
	}

}

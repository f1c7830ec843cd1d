/*
 * Starts a carrier-billing payment from a host Activity by handing order data to a separate
 * payment app. A caller builds a map of order fields and calls setRequest, which validates the
 * fields, checks connectivity and then either starts the payment app's billing screen for a result
 * or, when that app is absent, starts a background request whose reply reaches the handler. Errors
 * go to HuafubaoListener first, and a toast appears only if onError returns true. Construct it on
 * the UI thread, because the handler binds to the constructing thread's looper and shows dialogs.
 */
package com.dallanex.huafubao.plugin.android.intf;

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
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.dallanex.huafubao.plugin.android.b.a;
import com.dallanex.huafubao.plugin.android.b.b;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能 :话费宝插件
 */
public class Huafubao {
	/**
	 * 支付信息提交请求Code
	 * */
	public static final int HUAFUBAOREQCODE = 5554;
	/**
	 * 支付信息提交结果Code
	 * */
	public static final int HUAFUBAORESULTCODE = 5556;
	/**
	 * Package of the payment app; the install check and the explicit launch component both depend
	 * on this value.
	 */
	public static final String PACKAGAENAME = "com.dallanex.huafubao";
	private static final String BILLINGNAME = PACKAGAENAME
			+ ".ui.BillingActivity";
	
	public static final String  SUCC = "succ";
	/**
	 * 商户号
	 */
	public static final String MERID_STRING = "merId";
	/**
	 * 商品号
	 */
	public static final String GOODSID_STRING = "goodsId";
	/**
	 * 定单号
	 */
	public static final String ORDERID_STRING = "orderId";
	/**
	 * 订单日期
	 */
	public static final String MERDATE_STRING = "merDate";
	/**
	 * 定单总金额
	 */
	public static final String AMOUNT_STRING = "amount";
	/**
	 * 商户私有域
	 */
	public static final String MERPRIV_STRING = "merPriv";
	/**
	 * 扩展域
	 */
	public static final String EXPAND_STRING = "expand";
	/**
	 * 是否网络回调
	 */
	public static final String ISNETRESULT_STRING = "isNetResult";

	/**
	 * 商户号为空
	 */
	public static final int ERROR_NO_MERID = 1;
	/**
	 * 商品号为空
	 */
	public static final int ERROR_NO_GOODSID = ERROR_NO_MERID + 1;
	/**
	 * 定单号为空
	 */
	public static final int ERROR_NO_ORDERID = ERROR_NO_GOODSID + 1;
	/**
	 * 定单日期为空
	 */
	public static final int ERROR_NO_MERDATE = ERROR_NO_ORDERID + 1;
	/**
	 * 商品金额为空
	 */
	public static final int ERROR_NO_AMOUNT = ERROR_NO_MERDATE + 1;
	/**
	 * 未安装话费宝
	 */
	public static final int ERROR_NO_INSTALL = ERROR_NO_AMOUNT + 1;
	/**
	 * 没有可用网络
	 */
	public static final int ERROR_NO_NETWORK = ERROR_NO_INSTALL + 1;
	/**
	 * 没有中国移动SIM卡
	 */
	public static final int ERROR_NO_CHINA_MOBILE = ERROR_NO_NETWORK + 1;

	// Error String
	/**
	 * 商户号为空
	 */
	public static final String ERROR_NO_MERID_STR = "商户号不能为空！";
	/**
	 * 商品号为空
	 */
	public static final String ERROR_NO_GOODSID_STR = "商品号不能为空！";
	/**
	 * 定单号为空
	 */
	public static final String ERROR_NO_ORDERID_STR = "定单号不能为空！";
	/**
	 * 定单日期为空
	 */
	public static final String ERROR_NO_MERDATE_STR = "定单日期不能为空！";
	/**
	 * 商品金额为空
	 */
	public static final String ERROR_NO_AMOUNT_STR = "商品金额不能为空！";
	/**
	 * 未安装话费宝
	 */
	public static final String ERROR_NO_INSTALL_STR = "没有安装话付宝安全支付服务！";
	/**
	 * 没有可用网络
	 */
	public static final String ERROR_NO_NETWORK_STR = "没有可用的网络！";
	/**
	 * 提示对话框标题
	 */
	public static final String Dialog_Title = "提示";

	/**
	 * Notified of every validation, network and install error before any toast or dialog is shown.
	 */
	private HuafubaoListener huafubaoListener;
	/**
	 * Set only in the not-installed branch and dismissed by the handler, so the handler assumes
	 * that branch ran first.
	 */
	Dialog dialog = null;
	/**
	 * Holds the parsed reply so the dialog's confirm listener can read the URL after handleMessage
	 * has returned.
	 */
	b versionRetVo = null;
	private Activity activity;

	public Huafubao(Activity activity, HuafubaoListener huafubaoListener) {
		this.activity = activity;
		this.huafubaoListener = huafubaoListener;
	}
	/**
	 * 商品信息设定
	 * */
	public void setRequest(Map<String, String> map, boolean isNetResult) {
		// The flag is set after mapping because map2CP never reads the isNetResult key from the
		// map.
		a tmpCP = map2CP(map);
		tmpCP.h = isNetResult;
		setRequest(tmpCP);
	}
	/**
	 * 商品信息设定
	 * */
	public void setRequest(Map<String, String> map) {
		// Defaults isNetResult to true.
		setRequest(map, true);
	}

	/**
	 * Copies the seven string fields by key; a missing key leaves the field null, and checkCP
	 * rejects that for the five required ones.
	 */
	private a map2CP(Map<String, String> map) {
		a commodityMessage = new a();
		commodityMessage.a = map.get(MERID_STRING);
		commodityMessage.b = map.get(GOODSID_STRING);
		commodityMessage.c = map.get(ORDERID_STRING);
		commodityMessage.d = map.get(MERDATE_STRING);
		commodityMessage.e = map.get(AMOUNT_STRING);
		commodityMessage.f = map.get(MERPRIV_STRING);
		commodityMessage.g = map.get(EXPAND_STRING);
		return commodityMessage;
	}

	/**
	 * Works in a fixed order: field check, network check, then launch or fallback. The first
	 * failure reports once and stops, so at most one error reaches the listener per call.
	 */
	private void setRequest(a commodityMessage) {
		if (!checkCP(commodityMessage)) {
			return;
		}
		if (!checkNetwork(activity)) {
			if (huafubaoListener.onError(ERROR_NO_NETWORK,
					ERROR_NO_NETWORK_STR)) {
				Toast.makeText(activity, ERROR_NO_NETWORK_STR,
						Toast.LENGTH_SHORT).show();
			}
			return;
		}

		// Both outcomes end the call at once; the payment result arrives later in the host's
		// onActivityResult, and the fallback result arrives later in the handler.
		if (isAvilible(PACKAGAENAME)) {
			lauch(commodityMessage);
		} else {
			if (huafubaoListener.onError(ERROR_NO_INSTALL,
					ERROR_NO_INSTALL_STR)) {
				// A listener returning false here skips the progress dialog and the background
				// request, so nothing further happens.
				dialog = ProgressDialog.show(activity, Dialog_Title,
						"正在检查安全支付环境....");
				JSONObject roots = new JSONObject();
				try {
					// The JSON body is fixed, so a JSONException is not expected; if one occurred,
					// the progress dialog would stay open.
					roots.put("clientName", "RemoteBilling");
					roots.put("versionCode", "1.0");
					roots.put("type", "1");
					String infoString = roots.toString();
					// request the download address of the payment service
					new com.dallanex.huafubao.plugin.android.a.a(handler, 3,
							infoString).start();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Dismissed first so every path below, including the parse-error path, clears the
			// progress dialog.
			dialog.dismiss();
			// Code 100 carries a displayable message in obj; any other code is treated as a JSON
			// reply.
			if (msg.what == 100) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(Dialog_Title).setMessage(msg.obj.toString())
						.setPositiveButton("确定", null);
				builder.create().show();
				return;
			} else {
				versionRetVo = new b();
				try {
					JSONObject rootObject = new JSONObject(msg.obj.toString());
					// getString throws if retCode or URL is missing, which sends a reply without
					// either key to the parse-error dialog.
					rootObject.getString("retCode");
					versionRetVo.a = rootObject.getString("URL");
				} catch (JSONException e) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							activity);
					builder.setTitle(Dialog_Title)
							.setMessage("解析服务器数据错误。")
							.setPositiveButton("确定", null);
					builder.create().show();
					e.printStackTrace();
					return;
				}
				// Reached only after a successful parse, so versionRetVo.a is set when the confirm
				// button runs.
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(Dialog_Title)
						.setMessage("您手机上没有安装安全支付服务，是否安装？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Runs on the UI thread after the user taps confirm,
										// reading the URL stored in the field.
										simpleDownload(versionRetVo.a);
									}
								});
				builder.setNegativeButton("取消", null);
				builder.create().show();
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Hands the URL to any app that can view it, usually a browser that performs the download.
	 */
	private void simpleDownload(String url) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		activity.startActivity(intent);
	}

	/**
	 * Uses an explicit component so only the named billing activity receives the order extras.
	 */
	private void lauch(a commodityMessage) {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(PACKAGAENAME, BILLINGNAME));
		intent.putExtra(MERID_STRING, commodityMessage.a);
		intent.putExtra(GOODSID_STRING, commodityMessage.b);
		intent.putExtra(ORDERID_STRING, commodityMessage.c);
		intent.putExtra(MERDATE_STRING, commodityMessage.d);
		intent.putExtra(AMOUNT_STRING, commodityMessage.e);
		intent.putExtra(MERPRIV_STRING, commodityMessage.f);
		intent.putExtra(EXPAND_STRING, commodityMessage.g);
		intent.putExtra(ISNETRESULT_STRING, commodityMessage.h);
		// The host must match HUAFUBAOREQCODE in onActivityResult to pick out this payment's
		// result.
		activity.startActivityForResult(intent, HUAFUBAOREQCODE);
	}

	/**
	 * Checks merId, goodsId, orderId, merDate and amount in that order; merPriv and expand may be
	 * empty. For example, with merId "" and goodsId null, only ERROR_NO_MERID (1) is reported.
	 */
	private boolean checkCP(a commodityMessage) {
		if (commodityMessage.a == null
				|| "".equals(commodityMessage.a)) {
			if (huafubaoListener.onError(ERROR_NO_MERID, ERROR_NO_MERID_STR)) {
				Toast.makeText(activity, ERROR_NO_MERID_STR,
						Toast.LENGTH_SHORT).show();
			}
			return false;
		}
		if (commodityMessage.b == null
				|| "".equals(commodityMessage.b)) {
			if (huafubaoListener.onError(ERROR_NO_GOODSID,
					ERROR_NO_GOODSID_STR)) {
				Toast.makeText(activity, ERROR_NO_GOODSID_STR,
						Toast.LENGTH_SHORT).show();
			}
			return false;
		}
		if (commodityMessage.c == null
				|| "".equals(commodityMessage.c)) {
			if (huafubaoListener.onError(ERROR_NO_ORDERID,
					ERROR_NO_ORDERID_STR)) {
				Toast.makeText(activity, ERROR_NO_ORDERID_STR,
						Toast.LENGTH_SHORT).show();
			}
			return false;
		}
		if (commodityMessage.d == null
				|| "".equals(commodityMessage.d)) {
			if (huafubaoListener.onError(ERROR_NO_MERDATE,
					ERROR_NO_MERDATE_STR)) {
				Toast.makeText(activity, ERROR_NO_MERDATE_STR,
						Toast.LENGTH_SHORT).show();
			}
			return false;
		}
		if (commodityMessage.e == null
				|| "".equals(commodityMessage.e)) {
			if (huafubaoListener.onError(ERROR_NO_AMOUNT, ERROR_NO_AMOUNT_STR)) {
				Toast.makeText(activity, ERROR_NO_AMOUNT_STR,
						Toast.LENGTH_SHORT).show();
			}
			return false;
		}
		return true;
	}

	private boolean checkNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A null result means no active network, and the method returns false in that case rather
		// than throwing.
		return info != null && info.isAvailable();
	}

	/**
	 * check Package packagaeName
	 * */
	public boolean isAvilible(String packageName) {
		// Lists every installed package and compares by exact name; this is a linear scan that
		// runs on each setRequest call.
		final PackageManager packageManager = activity.getPackageManager();
		List<PackageInfo> packageManageInfos = packageManager
				.getInstalledPackages(0);
		List<String> packageNames = new ArrayList<String>();
		if (packageManageInfos != null) {
			for (int i = 0; i < packageManageInfos.size(); i++) {
				packageNames.add(packageManageInfos.get(i).packageName);
			}
		}
		// A null package list yields an empty name list, so the method reports not installed.
		return packageNames.contains(packageName);
	}
}

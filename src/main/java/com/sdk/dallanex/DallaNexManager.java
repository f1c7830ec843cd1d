/*
 * Starts a payment through UpPay. pay() registers a listener that turns UpPay results into
 * DallaNexCallback calls, builds a request map from the order id, amount and merpriv, and submits
 * it with the shared isNetQuery flag. The UpPay instance is kept in a static field, and each call
 * replaces it.
 */
package com.sdk.dallanex;

import android.app.Activity;

import com.dallanex.huafubao.UpPay;
import com.dallanex.huafubao.UpPayListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DallaNexManager {
	public static UpPay upPay = null;
	/**
	 * Passed as the second argument of setUpRequest on every pay() call.
	 */
	public static boolean isNetQuery = false;

	public static void pay(final Activity act, final String orderid,
			String goodsname, int amount, String merpriv,
			final DallaNexCallback callback) {
		if (merpriv == null) {
			merpriv = "";
		}
		System.out.println("DallaNexManager--pay()--orderid="+orderid+",goodsname = "+goodsname+",amount = "+amount+",merpriv = "+merpriv);
		upPay = new UpPay(act, new UpPayListener() {

			@Override
			public void onResult(boolean success) {
			}

			public void onResult(String tradeType, String orderId) {
				String info = "";
				// Trade type "0" goes to sucess, while "1" and "2" go to fail, each as a prefix
				// message plus the order id. Any other value calls neither and prints an empty
				// line.
				if ("0".equals(tradeType)) {
					info = "支付成功，订单号=";
					callback.sucess(info + orderId);
				} else if ("1".equals(tradeType)) {
					info = "支付失败，订单号=";
					callback.fail(info + orderId);
				} else if ("2".equals(tradeType)) {
					info = "支付结果未知，订单号=";
					callback.fail(info + orderId);
				}
				System.out.println(info);
			}

			@Override
			public boolean onError(int errCode, String errDesc) {

				// Passes errDesc on unchanged, with no prefix message.
				callback.fail(errDesc);

				return false;
			}

		});
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddhhmmss");
		String merTime = format.format(new Date());

		Map<String, String> map = new HashMap<String, String>();
		map.put("merid", "9996");
		String goodsid = "";
		// Only amounts 100 and 200 map to a goods id. Any other amount sends an empty one.
		if (amount == 100) {
			goodsid = "001";
		} else if (amount == 200) {
			goodsid = "002";
		}
		map.put("goodsid", goodsid);
		map.put("goodsname", "阅饼200个");
		map.put("orderid", orderid);
		// The first eight characters of the timestamp are its yyyyMMdd date part.
		map.put("orderdate", merTime.substring(0, 8));
		map.put("amount", amount + "");
		map.put("merpriv", merpriv);
		map.put("expand", "expand");
		map.put("goodsinfo", "");
		map.put("channelid", "0001");
		map.put("appid", "appid");
		map.put("networktype", "1");
		map.put("skinid", "1");
		upPay.setUpRequest(map, isNetQuery);
	}
}

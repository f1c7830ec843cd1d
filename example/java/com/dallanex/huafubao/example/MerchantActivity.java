/*
 * Reads the order id, amount, merchant private data and network type from the launching intent's
 * extras and starts a payment with them. With no network type it calls DallaNexManager.pay.
 * Otherwise it builds a request map and passes it to UpPay's setUpRequest. Both paths only print
 * the callbacks they receive.
 */
package com.dallanex.huafubao.example;

import android.app.Activity;
import android.os.Bundle;

import com.dallanex.huafubao.UpPay;
import com.dallanex.huafubao.UpPayListener;
import com.sdk.dallanex.DallaNexCallback;
import com.sdk.dallanex.DallaNexManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The merchant's screen: pays through DallaNexManager, or through UpPay when a networktype is
 * given, and prints what the SDK tells it.
 */
public class MerchantActivity extends Activity {
	/**
	 * Extra keys shared with MerchantExample, which fills the launching intent with them.
	 */
	static final String ORDER_ID = "orderid", AMOUNT = "amount", MERPRIV = "merpriv", NETWORK_TYPE = "networktype";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle values = getIntent().getExtras();
		String orderId = values.getString(ORDER_ID);
		// AMOUNT must be present and hold numeric text; a missing or non-numeric value makes
		// parseInt throw, and onCreate fails.
		int amount = Integer.parseInt(values.getString(AMOUNT));
		String networkType = values.getString(NETWORK_TYPE);
		if (networkType == null || networkType.isEmpty()) {
			DallaNexManager.pay(this, orderId, "阅饼", amount, values.getString(MERPRIV), new DallaNexCallback() {
				public void sucess(String message) {
					System.out.println("callback sucess: " + message);
				}

				public void fail(String message) {
					System.out.println("callback fail: " + message);
				}
			});
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("merid", "9996");
		// goodsid follows the amount: 100 gives "001", 200 gives "002", and any other amount gives
		// an empty id.
		map.put("goodsid", amount == 100 ? "001" : amount == 200 ? "002" : "");
		map.put("goodsname", "阅饼");
		map.put("orderid", orderId);
		// orderdate is today's local date as eight digits: year, then month, then day.
		map.put("orderdate", new SimpleDateFormat("yyyyMMdd").format(new Date()));
		map.put("amount", String.valueOf(amount));
		map.put("merpriv", values.getString(MERPRIV));
		map.put("networktype", networkType);
		new UpPay(this, new UpPayListener() {
			public void onResult(boolean success) {
				System.out.println("listener onResult: " + success);
			}

			public void onResult(String tradeType, String orderId) {
				System.out.println("listener onResult: " + tradeType + ", order " + orderId);
			}

			public boolean onError(int errCode, String errMsg) {
				System.out.println("listener onError: " + errCode + " " + errMsg);
				return false;
			}
		}).setUpRequest(map, false);
	}
}

package com.dallanex.huafubao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.dallanex.huafubao.stubs.GatewayStub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The gateway stand-in on loopback, a China Mobile SIM, and a listener that records. */
public abstract class SdkTestBase {
	protected GatewayStub gateway;
	protected Context context;
	protected final List<String> results = new ArrayList<String>();
	protected final List<String> errors = new ArrayList<String>();
	protected boolean onErrorAnswer = false;

	protected final UpPayListener listener = new UpPayListener() {
		public void onResult(boolean success) {
			results.add(String.valueOf(success));
		}

		public void onResult(String tradeType, String orderId) {
			results.add(tradeType + ":" + orderId);
		}

		public boolean onError(int errCode, String errMsg) {
			errors.add(errCode + ":" + errMsg);
			return onErrorAnswer;
		}
	};

	@Before
	public void startGateway() throws Exception {
		gateway = new GatewayStub();
		gateway.start();
		context = RuntimeEnvironment.getApplication();
		setSim("46000", "中国移动", "89860012345678901234");
	}

	@After
	public void stopGateway() {
		gateway.stop();
	}

	protected void setSim(String operator, String operatorName, String iccid) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setNetworkOperator(operator);
		shadowOf(tm).setSimOperator(operator);
		shadowOf(tm).setNetworkOperatorName(operatorName);
		shadowOf(tm).setSimSerialNumber(iccid);
		shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		shadowOf(tm).setLine1Number("13800138000");
		shadowOf(tm).setDeviceId("867530900000001");
		shadowOf(tm).setSubscriberId("460001234567890");
	}

	/** A merchant's request for goods 001 at 100 fen. */
	protected static Map<String, String> request(String networkType, String orderId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("merid", "9996");
		map.put("goodsid", "001");
		map.put("orderid", orderId);
		map.put("orderdate", "20261215");
		map.put("amount", "100");
		map.put("merpriv", "vip");
		map.put("networktype", networkType);
		return map;
	}

	protected Activity host() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Starts the screen the host asked for, as the system would. */
	protected <T extends Activity> T startRequested(Activity host, Class<T> type) {
		Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		return controller.setup().get();
	}

	/** Runs the main looper until the condition holds, for at most 20 s. */
	protected static void await(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}

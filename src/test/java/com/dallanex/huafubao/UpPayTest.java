package com.dallanex.huafubao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.dallanex.huafubao.stubs.RadioStub;
import com.dallanex.huafubao.ui.BillingActivity;
import com.dallanex.huafubao.util.BehaviorLogger;
import com.sdk.dallanex.DallaNexCallback;
import com.sdk.dallanex.DallaNexManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpPayTest extends SdkTestBase {
	private final List<String> told = new ArrayList<String>();

	private final DallaNexCallback callback = new DallaNexCallback() {
		public void sucess(String orderid) {
			told.add("sucess " + orderid);
		}

		public void fail(String error) {
			told.add("fail " + error);
		}
	};

	/** The cashier UpPay opened for the request, or null. */
	private String route(Map<String, String> map) {
		Activity host = host();
		new UpPay(host, listener).setUpRequest(map, false);
		ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
		return started == null ? null : started.intent.getComponent().getShortClassName();
	}

	@Test
	public void dallaNexManagerTellsTheCallbackTheOutcome() throws Exception {
		final Activity host = host();
		DallaNexManager.pay(host, "D1", "阅饼", 100, null, callback);
		final BillingActivity cashier = startRequested(host, BillingActivity.class);
		await(() -> gateway.orderByOrderId("D1") != null && cashier.getWindow() != null
				&& RadioStub.report(cashier, Activity.RESULT_OK) != null);
		await(() -> !told.isEmpty());
		assertEquals("fail 支付失败，订单号=D1", told.get(0));
		assertEquals("", gateway.bodies("/wxOrder.do").get(0).getString("merpriv"));

		DallaNexManager.pay(host, "D2", "阅饼", 150, "vip", callback);
		assertEquals("fail 商品号不能为空！", told.get(1));
	}

	@Test
	public void eachCashierCheckReportsOnlyItsFirstFailure() {
		String[][] cases = { { "merid", "", "1:商户号不能为空！" }, { "goodsid", "", "2:商品号不能为空！" },
				{ "merpriv", "a-b", "8:商户私有信息格式有误！" }, { "merpriv", null, "5:商品金额不能为空！" },
				{ "orderdate", "2026-12-15", "4:订单日期不能为空！" }, { "orderdate", null, "4:订单日期不能为空！" },
				{ "amount", "1.5", "5:商品金额不能为空！" }, { "amount", "", "5:商品金额不能为空！" },
				{ "amount", null, "5:商品金额不能为空！" } };
		for (String[] c : cases) {
			errors.clear();
			Map<String, String> map = request("1", "C1");
			map.put(c[0], c[1]);
			map.put("amount", c[0].equals("amount") ? c[1] : "x");
			assertNull(route(map));
			assertEquals(c[2], errors.get(0));
			assertEquals(1, errors.size());
		}
		errors.clear();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		assertNull(route(request("1", "C1")));
		assertEquals("[7:网络连接不可用，请开启后重新购买！]", errors.toString());
	}

	@Test
	public void onErrorsAnswerDecidesTheToast() {
		Map<String, String> map = request("1", "C1");
		map.put("goodsid", "");
		route(map);
		assertEquals("商品号不能为空！", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		onErrorAnswer = true;
		route(map);
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void theOfflineCashierNeedsAFourDigitMeridAndAnAmount() {
		Map<String, String> map = request("2", "C1");
		map.put("merid", "99961");
		assertNull(route(map));
		assertEquals("商户号不能为空！", ShadowToast.getTextOfLatestToast());
		map.put("merid", "99a6");
		assertNull(route(map));
		map.put("merid", "9996");
		map.put("amount", "");
		assertNull(route(map));
		assertEquals("商品金额不能为空！", ShadowToast.getTextOfLatestToast());
		map.put("amount", null);
		assertNull(route(map));
		map.put("amount", "100");
		assertEquals(".ui.LxBillingActivity", route(map));
		assertTrue(errors.isEmpty());
	}

	@Test
	public void theOrderIdAndNetworkTypePickTheCashier() {
		assertEquals(".ui.BillingActivity", route(request("", "AZ09-*+_")));
		assertEquals(".ui.LxBillingActivity", route(request("", "A23456789012345678901234567890123")));
		assertEquals(".ui.LxBillingActivity", route(request("", "A 1")));
		assertEquals(".ui.LxBillingActivity", route(request("", "")));
		assertEquals(".ui.BillingActivity", route(request("1", "A 1")));
		assertEquals(".ui.LxBillingActivity", route(request("2", "A1")));
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(".ui.LxBillingActivity", route(request("", "A1")));
	}

	@Test
	public void aCrashIsLoggedAndUploadedAndHandedOn() {
		final List<Throwable> handedOn = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
		try {
			Activity host = host();
			new UpPay(host, listener).setUpRequest(request("2", "C1"), false);
			RuntimeException crash = new IllegalStateException("cashier crashed");
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
			assertEquals(crash, handedOn.get(0));
			assertTrue(BehaviorLogger.getInstance(host).readLog().contains("cashier crashed"));
			boolean statStarted = false;
			for (Intent i; (i = shadowOf(host).getNextStartedService()) != null;) {
				statStarted |= "stat".equals(i.getStringExtra("funId"));
			}
			assertTrue(statStarted);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}
	}
}

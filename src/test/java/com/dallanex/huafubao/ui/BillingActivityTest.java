package com.dallanex.huafubao.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.dallanex.huafubao.SdkTestBase;
import com.dallanex.huafubao.UpPay;
import com.dallanex.huafubao.stubs.GatewayStub;
import com.dallanex.huafubao.stubs.RadioStub;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class BillingActivityTest extends SdkTestBase {

	private Map<String, String> request(String orderId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("merid", "9996");
		map.put("goodsid", "001");
		map.put("orderid", orderId);
		map.put("orderdate", "20261215");
		map.put("amount", "100");
		map.put("merpriv", "vip_1");
		map.put("networktype", "1");
		return map;
	}

	private BillingActivity open(String orderId) {
		Activity host = host();
		new UpPay(host, listener).setUpRequest(request(orderId), false);
		return startRequested(host, BillingActivity.class);
	}

	@Test
	public void hfbOrderSendsTheGatewaysSmsAndAnUnpaidOrderFails() throws Exception {
		final BillingActivity cashier = open("A100");
		await(() -> gateway.orderByOrderId("A100") != null && cashier.smsAddress.length() > 0);
		GatewayStub.Order order = gateway.orderByOrderId("A100");
		ShadowSmsManager.TextSmsParams sms = RadioStub.report(cashier, Activity.RESULT_OK);
		assertNotNull(sms);
		assertEquals(order.port, sms.getDestinationAddress());
		assertEquals(order.command, sms.getText());
		await(() -> cashier.isFinishing());
		assertEquals("1:A100", results.get(0));
		assertEquals(5556, shadowOf(cashier).getResultCode());
		assertFalse(shadowOf(cashier).getResultIntent().getBooleanExtra("succ", true));
	}

	@Test
	public void anOrderMarkedPaidSucceeds() throws Exception {
		final BillingActivity cashier = open("A101");
		await(() -> gateway.orderByOrderId("A101") != null && cashier.smsAddress.length() > 0);
		gateway.markPaid(gateway.orderByOrderId("A101").platOrderId);
		RadioStub.report(cashier, Activity.RESULT_OK);
		await(() -> cashier.isFinishing());
		assertEquals("0:A101", results.get(0));
		assertTrue(shadowOf(cashier).getResultIntent().getBooleanExtra("succ", false));
	}
}

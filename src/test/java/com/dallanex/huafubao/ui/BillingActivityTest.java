/*
 * Drives BillingActivity, the cashier that pays through the gateway. UpPay.setUpRequest from a
 * host activity starts it. It creates an order, through /wxOrder.do or, without an order id,
 * /fetchMo.do. It then sends the order's SMS or takes a phone number and verify code, and finally
 * asks /zhWxQueryOrder.do for the order's state. RadioStub.report plays a radio send result back
 * to the activity and returns the SMS it sent. Each run adds one "code:orderId" entry to results:
 * 0 when the order was paid, 1 when it is unpaid, failed or abandoned, and 2 when its state stays
 * unknown.
 */
package com.dallanex.huafubao.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;
import android.telephony.SmsManager;

import com.dallanex.huafubao.SdkTestBase;
import com.dallanex.huafubao.UpPay;
import com.dallanex.huafubao.stubs.GatewayStub;
import com.dallanex.huafubao.stubs.RadioStub;
import com.dallanex.huafubao.util.ViewFinder;

import java.time.Duration;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BillingActivityTest extends SdkTestBase {

	private BillingActivity open(String orderId) {
		Activity host = host();
		new UpPay(host, listener).setUpRequest(request("1", orderId), false);
		return startRequested(host, BillingActivity.class);
	}

	@Test
	public void hfbOrderSendsTheGatewaysSmsAndAnUnpaidOrderFails() throws Exception {
		final BillingActivity cashier = open("A100");
		// Waiting for a non-empty smsAddress as well as the order means the order reply has
		// reached the activity.
		await(() -> gateway.orderByOrderId("A100") != null && cashier.smsAddress.length() > 0);
		GatewayStub.Order order = gateway.orderByOrderId("A100");
		ShadowSmsManager.TextSmsParams sms = RadioStub.report(cashier, Activity.RESULT_OK);
		assertNotNull(sms);
		assertEquals(order.port, sms.getDestinationAddress());
		assertEquals(order.command, sms.getText());
		// The gateway leaves orders unpaid, so the query after a good send answers orderState 3.
		// The run ends as 1, with result code 5556 and succ false.
		await(() -> cashier.isFinishing());
		assertEquals("1:A100", results.get(0));
		assertEquals(5556, shadowOf(cashier).getResultCode());
		assertFalse(shadowOf(cashier).getResultIntent().getBooleanExtra("succ", true));
	}

	@Test
	public void anOrderMarkedPaidSucceeds() throws Exception {
		final BillingActivity cashier = open("A101");
		await(() -> gateway.orderByOrderId("A101") != null && cashier.smsAddress.length() > 0);
		// markPaid makes the query answer orderState 2, so the run ends as 0 with succ true.
		gateway.markPaid(gateway.orderByOrderId("A101").platOrderId);
		RadioStub.report(cashier, Activity.RESULT_OK);
		await(() -> cashier.isFinishing());
		assertEquals("0:A101", results.get(0));
		assertTrue(shadowOf(cashier).getResultIntent().getBooleanExtra("succ", false));
	}

	@Test
	public void verifyCodePaymentSendsTheTypedPhoneAndCodeAndEndsThroughTheQuery() throws Exception {
		// With this SIM the activity shows the phone and verify code fields instead of sending the
		// SMS itself.
		setSim("46001", "中国联通", "89860112345678901234");
		final BillingActivity cashier = open("A102");
		await(() -> cashier.codeButton != null && cashier.codeButton.isShown());
		final GatewayStub.Order order = gateway.orderByOrderId("A102");
		cashier.phoneEdit.setText("13900139000");
		// The click sends the phone to /zhPay.do, where the gateway stores it together with a
		// fresh verify code. The button then stays disabled.
		cashier.codeButton.performClick();
		await(() -> order.verifyCode != null && !cashier.resultParams.isEmpty());
		assertFalse(cashier.codeButton.isEnabled());

		// Both bad inputs are refused with a toast before any request. The sleep and await below
		// give a stray pay request time to arrive, and none does.
		cashier.codeEdit.setText("");
		ViewFinder.findView(cashier, "btn_pay").performClick();
		assertEquals("请输入短信验证码！", ShadowToast.getTextOfLatestToast());
		cashier.phoneEdit.setText("0123");
		cashier.codeEdit.setText(order.verifyCode);
		ViewFinder.findView(cashier, "btn_pay").performClick();
		assertEquals("请输入正确的中国移动手机号码。", ShadowToast.getTextOfLatestToast());
		Thread.sleep(200);
		await(() -> true);
		assertTrue(gateway.bodies("/bsVerifyCodePay.do").isEmpty());

		// The gateway accepts the pay only when the phone and code match those from /zhPay.do. The
		// following query finds the order unpaid, so the result is 1.
		cashier.phoneEdit.setText("13900139000");
		ViewFinder.findView(cashier, "btn_pay").performClick();
		await(() -> cashier.isFinishing());
		JSONObject pay = gateway.bodies("/bsVerifyCodePay.do").get(0);
		assertEquals("13900139000", pay.getString("mobileid"));
		assertEquals(order.verifyCode, pay.getString("verifycode"));
		assertEquals(order.platOrderId, gateway.bodies("/zhWxQueryOrder.do").get(0).getString("platordid"));
		assertEquals("1:A102", results.get(0));
	}

	@Test
	public void threeFailedSendsEndWithThePermissionToast() throws Exception {
		final BillingActivity cashier = open("A103");
		await(() -> cashier.smsAddress.length() > 0);
		// Each generic failure makes the activity resend the same SMS, so report finds one every
		// time. The third failure ends the run with the permission toast.
		for (int i = 0; i < 3; i++) {
			assertNotNull(RadioStub.report(cashier, SmsManager.RESULT_ERROR_GENERIC_FAILURE));
			await(() -> true);
		}
		assertTrue(cashier.isFinishing());
		assertTrue(ShadowToast.showedToast("发送短信失败，请允许使用短信权限，或重新发起支付。"));
		assertEquals("1:A103", results.get(0));
	}

	@Test
	public void threeTimeoutsEndWithThePermissionToast() throws Exception {
		final BillingActivity cashier = open("A104");
		await(() -> cashier.smsAddress.length() > 0);
		for (int i = 0; i < 3; i++) {
			// No radio report comes, so each ten-second advance of the main looper lets one send
			// wait expire. Three expiries end the run like three failures.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		}
		assertTrue(cashier.isFinishing());
		assertTrue(ShadowToast.showedToast("发送短信失败，请允许使用短信权限，或重新发起支付。"));
		assertEquals("1:A104", results.get(0));
	}

	@Test
	public void theBackKeyAsksAndItsOkEndsThePaymentAsAnOwnExit() throws Exception {
		final BillingActivity cashier = open("A105");
		await(() -> cashier.smsAddress.length() > 0);
		// Back opens messageDialog. Its OK ends the run as 1, sets ownExit and logs retCode 1111
		// in statLogger.
		cashier.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		TextView message = (TextView) ViewFinder.findView(cashier.messageDialog, "tv_content");
		assertEquals("交易尚未完成，确定放弃交易？", message.getText().toString());
		ViewFinder.findView(cashier.messageDialog, "btn_ok").performClick();
		assertTrue(cashier.isFinishing());
		assertTrue(cashier.ownExit);
		assertEquals("1:A105", results.get(0));
		assertTrue(cashier.statLogger.readLog().contains("\"retCode\":\"1111\""));
	}

	@Test
	public void aSkinWithoutItsOwnLayoutFallsBackToThePlainOne() throws Exception {
		Map<String, String> map = request("1", "A106");
		// Skin 9 has no layout of its own, so the plain layout, which has tv_goodsName, is used
		// while payInfo keeps the requested skin id.
		map.put("skinid", "9");
		Activity host = host();
		new UpPay(host, listener).setUpRequest(map, false);
		BillingActivity cashier = startRequested(host, BillingActivity.class);
		assertNotNull(ViewFinder.findView(cashier, "tv_goodsName"));
		assertEquals("9", cashier.payInfo.skinId);
	}

	@Test
	public void withoutAnOrderIdTheFetchedOrderShowsThePhoneAndCodeFields() throws Exception {
		// An empty order id makes the activity call /fetchMo.do with isDirectPay 1, and
		// /wxOrder.do is never called.
		final BillingActivity cashier = open("");
		await(() -> cashier.codeButton != null && cashier.codeButton.isShown());
		JSONObject fetch = gateway.bodies("/fetchMo.do").get(0);
		assertEquals("9996", fetch.getString("merid"));
		assertEquals("1", fetch.getString("isDirectPay"));
		assertTrue(gateway.bodies("/wxOrder.do").isEmpty());
		assertEquals("13800138000", cashier.phoneEdit.getText().toString());
	}

	@Test
	public void anUnansweredQueryOffersOneMoreAndThenEndsAsUnknown() throws Exception {
		final BillingActivity cashier = open("A107");
		await(() -> cashier.smsAddress.length() > 0);
		// A failed query does not end the run: the activity shows messageDialog and stays open.
		gateway.failNext("/zhWxQueryOrder.do", 500);
		RadioStub.report(cashier, Activity.RESULT_OK);
		await(() -> cashier.messageDialog.isShowing());
		assertFalse(cashier.isFinishing());
		gateway.failNext("/zhWxQueryOrder.do", 503);
		// btn_cancel triggers the second query. Because that query fails too, the run ends as 2
		// after exactly two queries.
		ViewFinder.findView(cashier.messageDialog, "btn_cancel").performClick();
		await(() -> cashier.isFinishing());
		assertEquals(2, gateway.bodies("/zhWxQueryOrder.do").size());
		assertEquals("2:A107", results.get(0));
	}
}

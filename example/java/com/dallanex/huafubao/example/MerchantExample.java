/*
 * Drives the merchant screen end to end under Robolectric. It starts GatewayStub, sets the SIM and
 * phone line through the telephony shadow, launches MerchantActivity with extras from system
 * properties, and builds whatever activity it started for a result as the cashier. The loop pumps
 * the main looper and clicks through the cashier once its pay button or an outgoing SMS appears.
 * It reports each recorded SMS through RadioStub until the cashier finishes or 30 seconds pass. It
 * then prints the result and the last toast and stops the gateway.
 */
package com.dallanex.huafubao.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.dallanex.huafubao.stubs.GatewayStub;
import com.dallanex.huafubao.stubs.RadioStub;
import com.dallanex.huafubao.util.ViewFinder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the merchant's screen under Robolectric with the gateway stand-in on loopback, the SIM
 * set through Robolectric's telephony (China Mobile unless -Dexample.sim=other) and the radio
 * stand-in reporting each SMS as sent. Values: -Dexample.orderid, -Dexample.amount,
 * -Dexample.merpriv, -Dexample.networktype (empty: DallaNexManager.pay).
 */
@RunWith(RobolectricTestRunner.class)
public class MerchantExample {

	@Test
	public void run() throws Exception {
		GatewayStub gateway = new GatewayStub();
		gateway.start();
		Context context = RuntimeEnvironment.getApplication();
		// Any value of example.sim except "other", including no value, selects the first set of
		// operator values below.
		boolean cmcc = !"other".equals(System.getProperty("example.sim"));
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setNetworkOperator(cmcc ? "46000" : "46001");
		shadowOf(tm).setNetworkOperatorName(cmcc ? "中国移动" : "中国联通");
		shadowOf(tm).setSimSerialNumber(cmcc ? "89860012345678901234" : "89860112345678901234");
		shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		shadowOf(tm).setLine1Number("13800138000");

		Intent values = new Intent(context, MerchantActivity.class)
				.putExtra(MerchantActivity.ORDER_ID, System.getProperty("example.orderid", "ORDER001"))
				.putExtra(MerchantActivity.AMOUNT, System.getProperty("example.amount", "100"))
				.putExtra(MerchantActivity.MERPRIV, System.getProperty("example.merpriv", ""))
				.putExtra(MerchantActivity.NETWORK_TYPE, System.getProperty("example.networktype", ""));
		// setup() runs create, start and resume, so MerchantActivity's onCreate has already called
		// the SDK when this returns.
		Activity merchant = Robolectric.buildActivity(MerchantActivity.class, values).setup().get();
		ShadowActivity.IntentForResult opened = shadowOf(merchant).getNextStartedActivityForResult();
		// No started-for-result activity means the SDK stopped before opening a cashier, so the
		// latest toast is the only trace printed.
		if (opened == null) {
			System.out.println("no cashier opened; toast: " + ShadowToast.getTextOfLatestToast());
			gateway.stop();
			return;
		}
		// The cashier class is loaded by the name in the captured intent and built with that same
		// intent, so it receives the extras the SDK put there.
		Activity cashier = Robolectric.buildActivity(
				Class.forName(opened.intent.getComponent().getClassName()).asSubclass(Activity.class), opened.intent)
				.setup().get();
		System.out.println("cashier: " + opened.intent.getComponent().getShortClassName());
		long deadline = System.currentTimeMillis() + 30000;
		boolean shown = false;
		// Each pass idles the main looper so posted HTTP callbacks run, then sleeps so worker
		// threads can progress.
		while (!cashier.isFinishing() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
			View payButton = ViewFinder.findView(cashier, "btn_pay");
			boolean smsWaiting = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null;
			// The shown flag makes the summary print and the pay click happen once; an SMS already
			// recorded also counts as the cashier having started.
			if (!shown && (payButton.isShown() || smsWaiting)) {
				shown = true;
				System.out.println("cashier shows: " + text(cashier, "tv_goodsName") + " / " + text(cashier, "tv_amount")
						+ " / " + text(cashier, "tv_smsInfo"));
				if (payButton.isShown()) {
					payOnScreen(cashier, gateway);
				}
			}
			if (smsWaiting) {
				ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
				System.out.println("SMS sent to " + sms.getDestinationAddress() + ": " + sms.getText());
				RadioStub.report(cashier, Activity.RESULT_OK);
			}
		}
		// A last idle runs callbacks posted as the cashier finished, before its result is read.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("cashier result: " + shadowOf(cashier).getResultCode() + " succ="
				+ shadowOf(cashier).getResultIntent().getBooleanExtra("succ", false));
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		gateway.stop();
	}

	/** The offline cashier's "确认支付", or the verify-code steps with the code the gateway issued. */
	private static void payOnScreen(Activity cashier, GatewayStub gateway) throws Exception {
		View codeButton = ViewFinder.findView(cashier, "btn_code");
		// A visible code button selects the verify-code path: request a code, then poll the
		// gateway's recorded requests for it.
		if (codeButton.isShown()) {
			codeButton.performClick();
			String code = null;
			// Up to 200 polls, 50 ms apart, give about 10 seconds. Each /zhPay.do body seen so far
			// is looked up, so the last body's order decides the code.
			for (int i = 0; i < 200 && code == null; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
				for (JSONObject body : gateway.bodies("/zhPay.do")) {
					code = gateway.order(body.getString("platordid")).verifyCode;
				}
			}
			System.out.println("verify code typed: " + code);
			((TextView) ViewFinder.findView(cashier, "et_code")).setText(code);
		}
		// The pay button is clicked on both paths, after the code is entered when one was needed.
		ViewFinder.findView(cashier, "btn_pay").performClick();
	}

	private static String text(Activity activity, String id) {
		return String.valueOf(((TextView) ViewFinder.findView(activity, id)).getText());
	}
}

/*
 * Drives LxBillingActivity, which pays by SMS from a local billing config without creating a
 * gateway order. It reads the encrypted smsBilling.txt from the files dir, or else the config
 * shipped in the assets. It checks the request's merid, goods and amount against that config and
 * builds the SMS text and port for the goods and the SIM. It then sends the SMS and resends it
 * after a failed radio report. Each run adds one boolean to results, and a network change starts
 * SmsBillingUpdateService for the merid.
 */
package com.dallanex.huafubao.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.dallanex.huafubao.SdkTestBase;
import com.dallanex.huafubao.UpPay;
import com.dallanex.huafubao.security.cipher.CipherUtil;
import com.dallanex.huafubao.service.SmsBillingUpdateService;
import com.dallanex.huafubao.stubs.RadioStub;
import com.dallanex.huafubao.util.ViewFinder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LxBillingActivityTest extends SdkTestBase {

	/**
	 * The amount is in hundredths. For example, 100 is shown as 1 元 and matches goods 001's PRICE
	 * of 1, while 200 for that goods fails the price check.
	 */
	private LxBillingActivity open(String merId, String goodsId, String amount) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("merid", merId);
		map.put("goodsid", goodsId);
		map.put("goodsname", "阅饼");
		map.put("amount", amount);
		map.put("merpriv", "vip");
		map.put("orderid", "L1");
		map.put("networktype", "2");
		Activity host = host();
		new UpPay(host, listener).setUpRequest(map, false);
		return startRequested(host, LxBillingActivity.class);
	}

	/**
	 * Clicks pay, reports the radio result for the SMS that click sent, and returns that SMS.
	 */
	private ShadowSmsManager.TextSmsParams pay(LxBillingActivity cashier, int radioResult) {
		ViewFinder.findView(cashier, "btn_pay").performClick();
		return RadioStub.report(cashier, radioResult);
	}

	@Test
	public void theShippedConfigsXeCommandPaysWhenSent() throws Exception {
		LxBillingActivity cashier = open("9996", "001", "100");
		// Goods 001 of the shipped config sends HFB9996001 to 10658008. Once the SMS is reported
		// sent, the run counts as paid, and /clientUser.do is then called with the merid.
		ShadowSmsManager.TextSmsParams sms = pay(cashier, Activity.RESULT_OK);
		assertEquals("10658008", sms.getDestinationAddress());
		assertEquals("HFB9996001", sms.getText());
		assertEquals("[true]", results.toString());
		assertEquals(5556, shadowOf(cashier).getResultCode());
		assertTrue(shadowOf(cashier).getResultIntent().getBooleanExtra("succ", false));
		assertTrue(ShadowToast.showedToast("支付成功，金额1元。"));
		await(() -> !gateway.bodies("/clientUser.do").isEmpty());
		assertEquals("9996", gateway.bodies("/clientUser.do").get(0).getString("merId"));
	}

	@Test
	public void aFailedSendRetriesAndTheThirdFailureEndsUnpaid() throws Exception {
		LxBillingActivity cashier = open("9996", "001", "100");
		// The first two failures each resend the same text and leave results empty. The third
		// failure ends the run with false.
		pay(cashier, SmsManager.RESULT_ERROR_RADIO_OFF);
		assertEquals("HFB9996001", RadioStub.report(cashier, SmsManager.RESULT_ERROR_GENERIC_FAILURE).getText());
		assertTrue(results.isEmpty());
		RadioStub.report(cashier, SmsManager.RESULT_ERROR_NO_SERVICE);
		assertEquals("[false]", results.toString());
		assertTrue(cashier.isFinishing());
	}

	@Test
	public void aConfigInFilesTakesPriorityOverTheAssetsOne() throws Exception {
		// Each line has the form goods.XE.MESSAGE=text,port. The sent SMS takes both its text and
		// its port from this file instead of the shipped config.
		String config = "MERID=9996\n001.PRICE=1\n001.XE=*\n001.XE.MESSAGE=NEW9996001,10658009\n";
		FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), "smsBilling.txt"));
		out.write(new CipherUtil().encrypt(config.getBytes("UTF-8")));
		out.close();
		ShadowSmsManager.TextSmsParams sms = pay(open("9996", "001", "100"), Activity.RESULT_OK);
		assertEquals("10658009", sms.getDestinationAddress());
		assertEquals("NEW9996001", sms.getText());
	}

	@Test
	public void eachFailingConfigCheckEndsWithItsMessage() throws Exception {
		// In the three cases, merid 1234 is not the config's merid, 200 is not goods 001's price,
		// and goods 003 is not configured. Each case fails during open, before any send, with its
		// own toast, false and result code 5556. results is cleared because all the cases share
		// it.
		String[][] cases = { { "1234", "001", "100", "支付失败，提醒：商户传入商户号和配置不一致，校验不通过。" },
				{ "9996", "001", "200", "支付失败，提醒：商品资费有误！" },
				{ "9996", "003", "100", "支付失败，提醒：商品信息配置有误。" } };
		for (String[] c : cases) {
			results.clear();
			LxBillingActivity cashier = open(c[0], c[1], c[2]);
			assertTrue(c[3], ShadowToast.showedToast(c[3]));
			assertEquals("false", results.get(0));
			assertTrue(cashier.isFinishing());
			assertEquals(5556, shadowOf(cashier).getResultCode());
		}
	}

	@Test
	public void aGmAreaSendsTheGameCommandWithMeridGoodsAndMerpriv() throws Exception {
		// With this SIM the text takes the game form, sent to 10669588: GM, merid and goods, a
		// space, 0, a space, then merid, goods and merpriv.
		setSim("46000", "中国移动", "89860000091234567890");
		ShadowSmsManager.TextSmsParams sms = pay(open("9996", "001", "100"), Activity.RESULT_OK);
		assertEquals("10669588", sms.getDestinationAddress());
		assertEquals("GM9996001 0 9996001vip", sms.getText());
	}

	@Test
	public void a3012PortGetsTheExtraAndTimestampThroughTheNativeCall() throws Exception {
		// Goods 002 at amount 200 uses port 106580083012. Its text joins, with #, HFB plus merid
		// and goods, then merid plus goods plus merpriv, then a ten-digit number.
		ShadowSmsManager.TextSmsParams sms = pay(open("9996", "002", "200"), Activity.RESULT_OK);
		assertEquals("106580083012", sms.getDestinationAddress());
		assertTrue(sms.getText(), sms.getText().matches("HFB9996002#9996002vip#\\d{10}"));
	}

	@Test
	public void theNetworkComingBackStartsTheConfigUpdateWithTheMerid() throws Exception {
		LxBillingActivity cashier = open("9996", "001", "100");
		Application application = RuntimeEnvironment.getApplication();
		// Clearing first means the next started service can only be the one started by the
		// broadcast.
		shadowOf(application).clearStartedServices();
		// A device hands a receiver the Activity that registered it.
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		// Every receiver whose filter has CONNECTIVITY_ACTION is called directly with the change.
		for (ShadowApplication.Wrapper wrapper : shadowOf(application).getRegisteredReceivers()) {
			if (wrapper.getIntentFilter().hasAction(change.getAction())) {
				wrapper.getBroadcastReceiver().onReceive(cashier, change);
			}
		}
		Intent started = shadowOf(application).getNextStartedService();
		assertEquals(SmsBillingUpdateService.class.getName(), started.getComponent().getClassName());
		assertEquals("9996", started.getStringExtra("merid"));
	}

	@Test
	public void theBackKeyAsksAndItsOkGivesUp() throws Exception {
		LxBillingActivity cashier = open("9996", "001", "100");
		// Back opens a confirm dialog. Its OK gives up the payment with false and finishes the
		// activity.
		cashier.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		Dialog asked = ShadowDialog.getLatestDialog();
		TextView message = (TextView) ViewFinder.findView(asked, "tv_content");
		assertEquals("交易尚未完成，确定放弃交易？", message.getText().toString());
		ViewFinder.findView(asked, "btn_ok").performClick();
		assertEquals("[false]", results.toString());
		assertTrue(cashier.isFinishing());
	}
}

package com.dallanex.huafubao.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.dallanex.huafubao.SdkTestBase;
import com.dallanex.huafubao.dialog.DialogResponseHandler;
import com.dallanex.huafubao.utils.AppUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RequestSenderTest extends SdkTestBase {
	private final List<JSONObject> replies = new ArrayList<JSONObject>();
	private final List<Boolean> onMainLooper = new ArrayList<Boolean>();

	private DialogResponseHandler dialogHandler(Activity activity) {
		DialogResponseHandler handler = new DialogResponseHandler(activity) {
			@Override
			public void onSuccessData(JSONObject json) {
				replies.add(json);
				onMainLooper.add(Looper.myLooper() == Looper.getMainLooper());
			}
		};
		handler.setCallOnError(true);
		return handler;
	}

	@Test
	public void bothHandlerFamiliesGetTheGatewaysReplyOnTheMainLooper() throws Exception {
		Activity activity = host();
		RequestSender.post(RequestFactory.createDeviceRequest(activity, "9996"), dialogHandler(activity));
		LoadingResponseHandler loading = new LoadingResponseHandler(activity) {
			@Override
			public void onJsonSuccess(JSONObject json) {
				replies.add(json);
				onMainLooper.add(Looper.myLooper() == Looper.getMainLooper());
			}
		};
		RequestSender.post(RequestFactory.createDeviceRequest(activity, "9996"), loading);
		await(() -> replies.size() == 2);
		for (JSONObject reply : replies) {
			assertEquals("0000", reply.getString("retCode"));
			assertTrue(reply.getString("clientid").startsWith("C"));
		}
		assertEquals("[true, true]", onMainLooper.toString());
		assertEquals("9996", gateway.bodies("/clientUser.do").get(0).getString("merId"));
	}

	@Test
	public void aLoadingHandlerSetToShowErrorsShowsOneThatClosesAndNoEmptyReply() throws Exception {
		Activity activity = host();
		gateway.failNext("/clientUser.do", 500);
		LoadingResponseHandler loading = new LoadingResponseHandler(activity) {
			@Override
			public void onJsonSuccess(JSONObject json) {
				replies.add(json);
			}
		};
		loading.setSuppressError(false);
		loading.setCancelable(true);
		loading.setClearOnError(false);
		loading.setOkListener(null);
		RequestSender.post(RequestFactory.createDeviceRequest(activity, "9996"), loading);
		await(() -> ShadowDialog.getShownDialogs().size() == 2);
		assertTrue(shadowOf(ShadowDialog.getShownDialogs().get(0)).isCancelable());
		AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(error.getButton(DialogInterface.BUTTON_POSITIVE).isShown());
		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> true);
		assertFalse(error.isShowing());
		assertTrue(replies.isEmpty());
	}

	@Test
	public void anAddressAsWrittenFindsItsEndpointUnderTheGatewaySetting() throws Exception {
		AppUtils.sendIfOnline(host(), "https://gateway.example/hfwebbusi/wx/clientUser.do");
		await(() -> gateway.bodies("/clientUser.do").size() == 1);
	}

	@Test
	public void anEncryptedEndpointsBodyIsNotPlainJsonButTheGatewayReadsIt() throws Exception {
		Activity activity = host();
		RequestBuilder order = new RequestBuilder(activity, ApiEndpoint.DO_WxOrder);
		order.addParam("merid", "9996");
		order.addParam("orderid", "E1");
		RequestSender.post(order, dialogHandler(activity));
		await(() -> replies.size() == 1);
		String wire = new String(gateway.rawBodies.get("/hfwebbusi/pay/wxOrder.do"), StandardCharsets.ISO_8859_1);
		assertFalse(wire.contains("9996"));
		assertEquals("E1", gateway.bodies("/wxOrder.do").get(0).getString("orderid"));
		assertEquals("E1", replies.get(0).getString("orderid"));
	}

	@Test
	public void aServerErrorReachesTheHandlerAsItsRetCode() throws Exception {
		Activity activity = host();
		gateway.failNext("/clientUser.do", 500);
		RequestSender.post(RequestFactory.createDeviceRequest(activity, "9996"), dialogHandler(activity));
		await(() -> replies.size() == 2);
		assertNull(replies.get(0));
		assertEquals(500, replies.get(1).getInt("retCode"));
	}

	@Test
	public void noServerEndsInTheErrorPath() throws Exception {
		Activity activity = host();
		System.setProperty(ApiEndpoint.GATEWAY_PROPERTY, "http://127.0.0.1:1");
		RequestSender.post(RequestFactory.createDeviceRequest(activity, "9996"), dialogHandler(activity));
		await(() -> replies.size() == 1);
		assertNull(replies.get(0));
	}

	@Test
	public void cancelByContextStopsAPendingRequest() throws Exception {
		Activity activity = host();
		gateway.delay("/clientUser.do", 1500);
		RequestSender.post(RequestFactory.createDeviceRequest(activity, "9996"), dialogHandler(activity));
		Thread.sleep(300);
		RequestSender.cancel(activity);
		Thread.sleep(2000);
		await(() -> true);
		assertTrue(replies.isEmpty());
		RequestSender.post(RequestFactory.createDeviceRequest(activity, "9996"), dialogHandler(activity));
		await(() -> replies.size() == 1);
	}
}

/*
 * Stand-in for the phone's radio: Robolectric records each SMS the SDK sends (RadioSmsManager
 * splits the long ones), and report() answers the last one as the radio would, by delivering
 * its "sent" PendingIntent's broadcast with a result code, run at once on the main looper (Activity.RESULT_OK for sent,
 * SmsManager.RESULT_ERROR_GENERIC_FAILURE for failed).
 */
package com.dallanex.huafubao.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.SmsManager;

import org.robolectric.shadows.ShadowSmsManager;

public final class RadioStub {

	/**
	 * Reports the last SMS sent, if one is waiting, and returns it; null when none was sent.
	 */
	public static ShadowSmsManager.TextSmsParams report(Context context, int resultCode) {
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		// Only single-part sends are read, because Robolectric records multipart sends separately,
		// so those are never reported here.
		ShadowSmsManager.TextSmsParams sent = sms.getLastSentTextMessageParams();
		if (sent == null) {
			return null;
		}
		sms.clearLastSentTextMessageParams();
		context.sendOrderedBroadcast(shadowOf(sent.getSentIntent()).getSavedIntent(), null, null, null,
				resultCode, null, null);
		shadowOf(Looper.getMainLooper()).idle();
		return sent;
	}
}

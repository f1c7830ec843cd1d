/*
 * Part of the radio stand-in: Robolectric's SmsManager with divideMessage, which otherwise asks
 * the phone's SMS service for its subscription. A part holds 160 ASCII characters, or 70 others.
 * Installed for every test and the example by robolectric.properties.
 */
package com.dallanex.huafubao.stubs;

import android.telephony.SmsManager;

import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

@Implements(SmsManager.class)
public class RadioSmsManager extends ShadowSmsManager {

	@Implementation
	protected ArrayList<String> divideMessage(String text) {
		// Parts are always 160 or 70 characters here, unlike Android, which counts GSM-alphabet
		// characters and leaves 153 or 67 per part.
		int size = text.chars().allMatch(c -> c < 128) ? 160 : 70;
		ArrayList<String> parts = new ArrayList<String>();
		for (int start = 0; start < text.length(); start += size) {
			parts.add(text.substring(start, Math.min(text.length(), start + size)));
		}
		return parts;
	}
}

/*
 * Relays one photo from CaputreActivity: on creation it starts the capture screen with request
 * code NjsHello.CTYPE. On any result it hands the returned path to the static
 * Callback.callbackEvent, forwards the raw result to the static callback activity and then
 * finishes itself.
 */
package com.s361.itsms.app.android.hbuilder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import io.dcloud.NjsHello;

import mycapture.CaputreActivity;

/**
 * Opened by Callback and NjsHello: takes a photo with CaputreActivity, hands its path to
 * Callback.callbackEvent and the result to the Callback in callback, and finishes on any result.
 */
public class CallCameraActivity extends Activity {
	public static Callback callback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivityForResult(new Intent(this, CaputreActivity.class), NjsHello.CTYPE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The path is read only on RESULT_OK, so a cancelled capture, which may carry no data,
		// raises no event.
		if (resultCode == RESULT_OK && Callback.callbackEvent != null) {
			Callback.callbackEvent.onEventInvoked(data.getStringExtra("path"));
		}
		// Static and shared by every instance, so whatever activity was last stored here receives
		// the result; null skips forwarding.
		if (callback != null) {
			callback.onActivityResult(requestCode, resultCode, data);
		}
		finish();
	}
}

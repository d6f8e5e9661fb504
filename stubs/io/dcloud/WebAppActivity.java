package io.dcloud;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the host's web-app runtime activity, which can't be had here: a plain Activity
 * with the members that MyPandoraEntryActivity overrides. It loads no web app.
 */
public class WebAppActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public boolean isStreamAppMode() {
		return false;
	}
}

/*
 * An NjsHello subclass that starts CaputreActivity for a result with code CTYPE when created; the
 * result is handled by the inherited onActivityResult.
 */
package mycapture;

import android.content.Intent;
import android.os.Bundle;

import io.dcloud.NjsHello;

/**
 * Opened by NjsHello: takes a photo with CaputreActivity, and NjsHello.onActivityResult hands its
 * path to NjsHello.observer and finishes.
 */
public class MainActivity extends NjsHello {
	public static NjsHello njsHello;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivityForResult(new Intent(this, CaputreActivity.class), CTYPE);
	}
}

/*
 * Robolectric tests for the signature screen that pages open through SignatureActivity's
 * two-argument constructor. Each test opens the screen the way the pages do and collects every
 * string the observer receives in messages. The tests cover saving the drawn stroke as a PNG, the
 * delete, back and close reports, a ready report that arrives late, the error for a pad with no
 * size, FileHelper's save and read, and NjsHello.test.
 */
package com.s361.itsms.app.android.hbuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.s361.itsms.app.android.R;

import elderen.jdbapp.FileHelper;

import io.dcloud.NjsHello;
import io.dcloud.NjsHelloEvent;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

@RunWith(RobolectricTestRunner.class)
public class SignatureActivityTest {
	/**
	 * Thread-safe because one test polls this list while waiting for a message that arrives after
	 * the test thread has moved on.
	 */
	private final List<String> messages = new CopyOnWriteArrayList<String>();

	/** Opens the pad as the pages do, with the pages' observer. */
	private ActivityController<SignatureActivity> open() {
		Activity page = Robolectric.buildActivity(Activity.class).setup().get();
		// Constructing SignatureActivity with a page and an observer makes that page start the
		// screen; the started intent is then taken and used to build the real activity.
		new SignatureActivity(page, (NjsHelloEvent) messages::add);
		return Robolectric.buildActivity(SignatureActivity.class, shadowOf(page).getNextStartedActivity());
	}

	private String lastMessageWith(String text) {
		// Searches newest first, so a repeated message yields its latest copy; if no message
		// matches, it fails and lists them all.
		for (int i = messages.size() - 1; i >= 0; i--) {
			if (messages.get(i).contains(text)) {
				return messages.get(i);
			}
		}
		throw new AssertionError(text + " not in " + messages);
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, with meta state 0.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** The bounds of the path that the pad draws, as its canvas records it. */
	private static RectF drawnStroke(View pad) {
		// Draws the pad onto a fresh bitmap of the pad's own size and reads back the first path
		// recorded by the legacy canvas shadow, checking that it was drawn in black.
		Canvas canvas = new Canvas(Bitmap.createBitmap(pad.getWidth(), pad.getHeight(), Bitmap.Config.ARGB_8888));
		pad.draw(canvas);
		ShadowLegacyCanvas drawn = Shadow.extract(canvas);
		assertEquals(Color.BLACK, drawn.getDrawnPathPaint(0).getColor());
		RectF bounds = new RectF();
		drawn.getDrawnPath(0).computeBounds(bounds, true);
		return bounds;
	}

	@Test
	public void okSavesTheDrawnStrokeAsPng() throws Exception {
		SignatureActivity activity = open().setup().get();
		View pad = activity.findViewById(R.id.view_signature);
		touch(pad, MotionEvent.ACTION_DOWN, 10, 40);
		touch(pad, MotionEvent.ACTION_MOVE, 60, 40);
		touch(pad, MotionEvent.ACTION_UP, 110, 40);
		// A horizontal line from x 10 to 110 at y 40 gives a rectangle of zero height.
		assertEquals(new RectF(10, 40, 110, 40), drawnStroke(pad));
		activity.findViewById(R.id.button_ok).performClick();

		JSONObject ok = new JSONObject(lastMessageWith("\"ok\""));
		String name = ok.getString("name");
		// The name starts with an underscore followed by a 14-digit stamp. Dropping the first
		// character maps _doc/... to the doc folder under the app's JDB directory on external
		// storage.
		assertTrue(name, name.matches("_doc/signature/signature\\d{14}\\.png"));
		File png = new File(Environment.getExternalStorageDirectory(),
				"Android/data/com.s361.itsms.app.android/apps/JDB/" + name.substring(1));
		Bitmap saved = BitmapFactory.decodeFile(png.getPath());
		// The saved PNG keeps the pad's full width and height.
		assertEquals(pad.getWidth(), saved.getWidth());
		assertEquals(pad.getHeight(), saved.getHeight());
		assertTrue("OK clears the pad", drawnStroke(pad).isEmpty());
	}

	@Test
	public void everyActionIsReported() throws Exception {
		SignatureActivity activity = open().setup().get();
		activity.findViewById(R.id.button_delete).performClick();
		assertEquals("{\"signature\":\"delete\"}", lastMessageWith("delete"));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back is reported as back: followed by the key code; KEYCODE_BACK is 4.
		assertEquals("back:4", messages.get(messages.size() - 1));
		activity.findViewById(R.id.button_close).performClick();
		assertTrue(activity.isFinishing());
		assertEquals("{\"signature\":\"close\"}", lastMessageWith("close"));
		// Ready comes in asynchronously, so the test polls up to 50 times at 20 ms, one second in
		// all, before asserting.
		for (int i = 0; i < 50 && !messages.toString().contains("ready"); i++) {
			Thread.sleep(20);
		}
		assertEquals("{\"signature\":\"ready\"}", lastMessageWith("ready"));
	}

	@Test
	public void aPadWithNoSizeReportsTheError() throws Exception {
		// The screen is only created and never laid out, so the pad is 0 by 0 and bitmap creation
		// fails. The failure comes back as an error message whose content names
		// IllegalArgumentException.
		SignatureActivity activity = open().create().get();
		activity.findViewById(R.id.button_ok).performClick();
		JSONObject error = new JSONObject(lastMessageWith("error"));
		assertTrue(error.getString("content").contains("IllegalArgumentException"));
	}

	@Test
	public void fileHelperSavesAndReadsAPrivateFile() throws Exception {
		FileHelper helper = new FileHelper(RuntimeEnvironment.getApplication());
		// After construction, FilePath names an existing directory. Saving takes a full path,
		// while reading takes a name relative to the files directory; a Chinese text must survive
		// the round trip.
		assertTrue(new File(helper.FilePath).isDirectory());
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "note.txt");
		helper.FileSave(file.getPath(), "签字 saved");
		assertEquals("签字 saved", helper.FileRead("note.txt"));
	}

	@Test
	public void njsHelloTestHandsItsNameToTheObserver() {
		NjsHello hello = new NjsHello();
		hello.setEventObserver(messages::add);
		// test() hands the string test to the observer exactly once.
		hello.test();
		assertEquals("[test]", messages.toString());
	}
}

/*
 * Robolectric tests for the photo capture flow. Pages reach MainActivity through NjsHello's
 * observer route, and reach CallCameraActivity through the string route or through Callback; both
 * screens open CaputreActivity with request code CTYPE. The tests press its buttons, fire the
 * camera's autofocus callback, feed the capture's result back to the caller and check that the
 * saved path reaches the observer. They also check saving and downscaling, the sample-size
 * calculation, camera switching, and a camera that fails to open.
 */
package mycapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.s361.itsms.app.android.R;
import com.s361.itsms.app.android.hbuilder.CallCameraActivity;
import com.s361.itsms.app.android.hbuilder.Callback;

import io.dcloud.NjsHello;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {
	/**
	 * Every path an observer receives; a route passes when exactly one path, naming an existing
	 * file, is listed.
	 */
	private final List<String> paths = new ArrayList<String>();

	private static Activity page() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	private static ShadowSurfaceView.FakeSurfaceHolder holder(CaputreActivity capture) {
		SurfaceView surfaceView = capture.findViewById(R.id.surfaceView);
		// Robolectric creates no real surface, so the fake holder's registered callbacks have to
		// be driven by hand.
		return shadowOf(surfaceView).getFakeSurfaceHolder();
	}

	/** Opens the capture screen as the caller asked for it, with its surface created. */
	private static CaputreActivity openCapture(Activity caller) throws Exception {
		// Takes the caller's last startActivityForResult, checks its request code and then builds
		// the capture screen from that same intent.
		IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
		assertEquals(NjsHello.CTYPE, request.requestCode);
		CaputreActivity capture = Robolectric.buildActivity(CaputreActivity.class, request.intent).setup().get();
		ShadowSurfaceView.FakeSurfaceHolder holder = holder(capture);
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			// Fires surfaceCreated on every registered callback, as a real surface appearing
			// would.
			callback.surfaceCreated(holder);
		}
		return capture;
	}

	/** Opens the capture screen straight from a page, as the two camera screens ask for it. */
	private static CaputreActivity openCapture() throws Exception {
		Activity caller = page();
		caller.startActivityForResult(new Intent(caller, CaputreActivity.class), NjsHello.CTYPE);
		return openCapture(caller);
	}

	private static Camera camera(CaputreActivity capture) throws Exception {
		// camera is a private field of the capture screen, so it is read through reflection.
		Field field = CaputreActivity.class.getDeclaredField("camera");
		field.setAccessible(true);
		return (Camera) field.get(capture);
	}

	/** Presses a button of the capture screen, focuses, and hands its result back to the caller. */
	private static void pressAndReturn(Activity caller, int button) throws Exception {
		CaputreActivity capture = openCapture(caller);
		Camera camera = camera(capture);
		((ViewGroup) capture.findViewById(R.id.buttonLayout)).getChildAt(button).performClick();
		if (button == 0) {
			// Shooting waits for autofocus, so the shadow's callback is fired to let the picture
			// be taken and the screen finish.
			shadowOf(camera).invokeAutoFocusCallback(true, camera);
		}
		assertTrue(capture.isFinishing());
		// Delivers the capture's result code and intent to the caller's onActivityResult, matched
		// by the intent that started the capture.
		shadowOf(caller).receiveResult(capture.getIntent(), shadowOf(capture).getResultCode(),
				shadowOf(capture).getResultIntent());
	}

	/** Opens the screen that the page started, checking that it is the expected one. */
	private static <T extends Activity> T startedBy(Activity page, Class<T> screen) {
		// Takes the page's next started intent and checks its target class before building that
		// activity.
		Intent started = shadowOf(page).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(screen, started).setup().get();
	}

	private void assertPhotoPathReached(Activity caller) {
		assertTrue(caller.isFinishing());
		assertEquals(1, paths.size());
		assertTrue(new File(paths.get(0)).isFile());
	}

	@Test
	public void observerRouteOpensMainActivityAndGetsThePath() throws Exception {
		Activity page = page();
		// The observer constructor makes the page start MainActivity, and the photo path ends up
		// in paths.
		new NjsHello(page, (io.dcloud.NjsHelloEvent) paths::add);
		MainActivity main = startedBy(page, MainActivity.class);
		pressAndReturn(main, 0);
		assertPhotoPathReached(main);
	}

	@Test
	public void otherArgumentRouteOpensCallCameraActivity() throws Exception {
		// This route reads the static Callback.callbackEvent and forwards to
		// CallCameraActivity.callback, so both statics are set here because an earlier test may
		// have left values in them.
		Callback.callbackEvent = paths::add;
		CallCameraActivity.callback = null;
		Activity page = page();
		new NjsHello(page, "camera");
		CallCameraActivity call = startedBy(page, CallCameraActivity.class);
		pressAndReturn(call, 0);
		assertPhotoPathReached(call);
	}

	@Test
	public void callbackRouteGetsThePath() throws Exception {
		Activity page = page();
		// An empty camera id opens CallCameraActivity. Afterwards CallCameraActivity.callback
		// holds an activity that the forwarded result has finished.
		new Callback(page, paths::add, "");
		CallCameraActivity call = startedBy(page, CallCameraActivity.class);
		pressAndReturn(call, 0);
		assertPhotoPathReached(call);
		assertTrue(CallCameraActivity.callback.isFinishing());
	}

	@Test
	public void callbackWithACameraIdStartsNothingAndCancelGivesNoPath() throws Exception {
		Callback.callbackEvent = null;
		Activity page = page();
		// With camera id 1 nothing is started and callbackEvent stays null.
		new Callback(page, paths::add, "1");
		assertNull(shadowOf(page).getNextStartedActivity());
		assertNull(Callback.callbackEvent);

		new NjsHello(page, (io.dcloud.NjsHelloEvent) paths::add);
		MainActivity main = startedBy(page, MainActivity.class);
		// Button 2 cancels: the screen finishes and the observer gets no path.
		pressAndReturn(main, 2);
		assertTrue(main.isFinishing());
		assertTrue(paths.isEmpty());
	}

	@Test
	public void shootSavesTheOriginalAndAResizedCopy() throws Exception {
		CaputreActivity capture = openCapture();
		Camera camera = camera(capture);
		// A null view still shoots, and a failed autofocus (false) still yields RESULT_OK with a
		// path and a name.
		capture.btnOnclick(null);
		shadowOf(camera).invokeAutoFocusCallback(false, camera);
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		Intent result = shadowOf(capture).getResultIntent();
		assertTrue(result.getStringExtra("path").endsWith("/apps/JDB/doc/original.jpg"));
		// The name is four underscore-separated numbers followed by .jpg.
		assertTrue(result.getStringExtra("name").matches("\\d+_\\d+_\\d+_\\d+\\.jpg"));

		// The camera shadow hands empty bytes, so a real 2000 x 100 JPEG goes through the same saving code;
		// 2000 / 1500 rounds up to a sample size of 2.
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(2000, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		String original = capture.saveToSDCard(jpeg.toByteArray());
		// saveCompressBitmp reads the saved original back and writes a downsampled copy, returning
		// the copy's path.
		String copy = capture.saveCompressBitmp(original);
		assertEquals(2000, BitmapFactory.decodeFile(original).getWidth());
		assertEquals(1000, BitmapFactory.decodeFile(copy).getWidth());
	}

	@Test
	public void sampleSizeTakesTheSmallerRoundedRatio() throws Exception {
		CaputreActivity capture = new CaputreActivity();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.outWidth = 3264;
		options.outHeight = 2448;
		// 3264 / 480 rounds to 7 and 2448 / 800 rounds to 3, so the smaller value, 3, is used; a
		// picture already at the requested size gives 1.
		assertEquals(3, capture.calculateInSampleSize(options, 480, 800));
		options.outWidth = 480;
		options.outHeight = 800;
		assertEquals(1, capture.calculateInSampleSize(options, 480, 800));
	}

	@Test
	public void switchFlipsBetweenBackAndFrontCameras() throws Exception {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		// Camera 0 faces back and camera 1 front. The switch button opens id 1 and sets the front
		// direction, and switchCamera() returns to id 0.
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamera.addCameraInfo(1, front);
		CaputreActivity capture = openCapture();
		((ViewGroup) capture.findViewById(R.id.buttonLayout)).getChildAt(1).performClick();
		assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, capture.camera_direction);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		capture.switchCamera();
		assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, capture.camera_direction);
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
	}

	/** A camera that another app holds: opening it fails as Camera.open does then. */
	@Implements(Camera.class)
	public static class ShadowHeldCamera extends ShadowCamera {
		@Implementation
		protected static Camera open(int cameraId) {
			throw new RuntimeException("Fail to connect to camera service");
		}
	}

	@Test
	@Config(shadows = ShadowHeldCamera.class)
	public void aCameraHeldElsewhereIsReportedAndTheScreenStillCancels() throws Exception {
		CaputreActivity capture = openCapture();
		// The failure is shown as a toast. The calls that follow check that surface changes,
		// switching, touches and cancel all cope with no open camera, and that cancel still ends
		// with RESULT_CANCELED.
		assertEquals("无法打开摄像头", ShadowToast.getTextOfLatestToast());
		ShadowSurfaceView.FakeSurfaceHolder holder = holder(capture);
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 480, 800);
		}
		capture.switchCamera();
		capture.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		capture.cancleClick(capture.findViewById(R.id.cancle));
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(capture).getResultCode());
	}
}

/*
 * Launches the app's launcher activity the way the system launcher does and checks
 * MyPandoraEntryActivity's start-up. The first instance records the name JDB2, stays open and is
 * hardware accelerated, while a later launch finishes at once. Listed device models lose
 * acceleration, some by model alone and some only on one exact release.
 */
package elderen.jdbapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class AppLaunchTest {
	private static final int HARDWARE_ACCELERATED = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;

	/** Starts the launcher activity that the manifest names, as the launcher does. */
	private static Activity launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The activity is resolved from the manifest's launch intent, so the test follows
		// whichever class the manifest marks as the launcher.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher =
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(launcher, intent).create().get();
	}

	private static boolean accelerated(Activity activity) {
		// True when the window flags include FLAG_HARDWARE_ACCELERATED.
		return (activity.getWindow().getAttributes().flags & HARDWARE_ACCELERATED) != 0;
	}

	@Test
	public void firstLaunchStartsAndALaterInstanceFinishes() throws Exception {
		Activity first = launch();
		assertTrue(first instanceof MyPandoraEntryActivity);
		assertEquals("JDB2", ((JDBApplication) first.getApplication()).getName());
		assertFalse(first.isFinishing());
		assertTrue(accelerated(first));

		// The application and its name persist across both launches in one test, so the second
		// instance finds the name already set and finishes.
		assertTrue(launch().isFinishing());
	}

	@Test
	public void listedModelsGetNoHardwareAcceleration() throws Exception {
		// X900 matches its list entry regardless of case, so the window gets no acceleration.
		ShadowBuild.setModel("X900");
		MyPandoraEntryActivity activity = (MyPandoraEntryActivity) launch();
		assertFalse("a type 1 model matches alone, ignoring case", accelerated(activity));

		ShadowBuild.setModel("x600");
		ShadowBuild.setVersionRelease("5.0.2");
		activity.startH5();
		assertTrue("a type 2 model needs its exact release", accelerated(activity));
		// The flag is still set from the previous startH5 call, so it is cleared before checking
		// that release 5.0.1 does not get it back.
		activity.getWindow().clearFlags(HARDWARE_ACCELERATED);
		ShadowBuild.setVersionRelease("5.0.1");
		activity.startH5();
		assertFalse(accelerated(activity));
	}
}

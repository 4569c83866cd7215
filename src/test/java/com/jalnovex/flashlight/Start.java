/*
 * Drives the app by hand under Robolectric. It builds LeLauncher, prints its text, any toast and
 * each button's label, then clicks the buttons named in the press property in order. After each
 * click runServices does the system's part: it destroys services the screen stopped, creates or
 * reuses those it started, runs one simulated second and prints torch activity for each running
 * service. The map running keeps service controllers across presses, keyed by simple class name,
 * so a restart reaches the same instance. A crash from a click or a service ends the run early.
 */
package com.jalnovex.flashlight;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.Button;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: plays Android's part for the app under Robolectric, and no more. It launches
 * LeLauncher, presses the buttons that -Dpress lists (e.g. -Dpress=5,3,6,2), runs the services
 * that the screen starts and stops, and prints what the screen and the torch show. -Dcamera=false
 * starts it on a device without a camera. Run: mvn -q test -Dtest=Start -Dpress=...
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	/**
	 * Button ids in press-number order, 1 to 7.
	 */
	private static final int[] BUTTONS = { R.id.buttonFLASH1, R.id.buttonFLASH2, R.id.buttonFLASH3,
			R.id.buttonFLASH4, R.id.buttonFLASH5, R.id.buttonFLASH6, R.id.buttonFLASH7 };
	/**
	 * A linked map keeps start order for the per-second report and the final listing.
	 */
	private final Map<String, ServiceController<? extends Service>> running = new LinkedHashMap<>();

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		Application app = RuntimeEnvironment.getApplication();
		// Any value but the exact string false, including no property at all, gives a camera.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA,
				!"false".equals(System.getProperty("camera")));

		ActivityController<LeLauncher> screen = Robolectric.buildActivity(LeLauncher.class).setup();
		LeLauncher launcher = screen.get();
		System.out.println("== LeLauncher\n" + launcher.infoText.getText());
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		for (int n = 1; n <= BUTTONS.length; n++) {
			System.out.println("button " + n + ": " + label(launcher, n));
		}

		// With no press property the empty string splits into one blank entry, which is skipped.
		for (String press : System.getProperty("press", "").split(",")) {
			if (press.isBlank()) {
				continue;
			}
			// A non-number throws NumberFormatException, and a number outside 1..7 throws at the
			// id lookup; neither is caught.
			int n = Integer.parseInt(press.trim());
			System.out.println("\n== press " + n + ": " + label(launcher, n));
			Button button = launcher.findViewById(BUTTONS[n - 1]);
			if (!button.isEnabled()) {
				continue; // a disabled button takes no touch
			}
			// A RuntimeException from the click or a service returns at once, skipping the closing
			// of the screen.
			try {
				button.performClick();
				runServices(shadowOf(app));
			} catch (RuntimeException crash) {
				System.out.println("the app crashed, as it would on the device: " + crash);
				return;
			}
			// Only the text before the first blank line is printed.
			System.out.println(launcher.infoText.getText().toString().split("\n\n")[0]);
		}

		System.out.println("\n== closing the screen");
		// runServices is not called after closing, so the listing shows the map as the last press
		// left it.
		screen.pause().stop().destroy();
		System.out.println("services still running: " + running.keySet());
	}

	private static String label(LeLauncher launcher, int n) {
		Button button = launcher.findViewById(BUTTONS[n - 1]);
		return button.getText() + (button.isEnabled() ? "" : " (disabled)");
	}

	/** What Android does with the screen's startService and stopService calls. */
	private void runServices(ShadowApplication host) throws Exception {
		// The list is shared by every camera, so each service line below reports the same combined
		// count for this press.
		ShadowTorchCamera.torchOnTimes.clear();
		// Stops are handled before starts, so a stop followed by a start of the same service gives
		// a fresh instance.
		for (Intent stop = host.getNextStoppedService(); stop != null; stop = host.getNextStoppedService()) {
			String name = Class.forName(stop.getComponent().getClassName()).getSimpleName();
			// A stop for a service that is not running is ignored.
			ServiceController<? extends Service> service = running.remove(name);
			if (service != null) {
				service.destroy();
				System.out.println("stopped " + name);
			}
		}
		for (Intent start = host.getNextStartedService(); start != null; start = host.getNextStartedService()) {
			Class<? extends Service> type = Class.forName(start.getComponent().getClassName()).asSubclass(Service.class);
			String name = type.getSimpleName();
			ServiceController<? extends Service> service = running.get(name);
			if (service == null) {
				service = Robolectric.buildService(type, start).create();
				running.put(name, service);
			}
			// A start for a running service delivers another onStartCommand with the new intent to
			// the same instance; the start id is always 1.
			service.withIntent(start).startCommand(0, 1);
			System.out.println("started " + name + " totalTimeMilli=" + start.getStringExtra("totalTimeMilli")
					+ " cdTimeMilli=" + start.getStringExtra("cdTimeMilli") + " strobeDIV="
					+ start.getStringExtra("strobeDIV"));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		for (Map.Entry<String, ServiceController<? extends Service>> service : running.entrySet()) {
			// The camera field is read by reflection and is null on a device without a camera.
			Camera camera = ReflectionHelpers.getField(service.getValue().get(), "camera");
			System.out.println(service.getKey() + ": torch switched on " + ShadowTorchCamera.torchOnTimes.size()
					+ " times in 1 s, flash mode now "
					+ (camera == null ? "(no camera)" : camera.getParameters().getFlashMode()));
		}
	}
}

/*
 * Tests the flashlight app under Robolectric. Each test launches LeLauncher with or without the
 * camera feature, clicks its buttons by position and reads the intents the screen queued on the
 * shadow application. It then builds the named service from that intent and advances the main
 * looper's clock to check the torch. ShadowTorchCamera's static list of torch-on times is shared
 * by every test, so setUp empties it first. startedAfterStops expects a click to have stopped
 * FlashServ and then SecondServ before it takes the started intent.
 */
package com.jalnovex.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Button;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FlashlightTest {
	private Application app;
	private ShadowApplication host;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		host = shadowOf(app);
		// The list is static and outlives each test, so it is emptied here before any test counts
		// flashes.
		ShadowTorchCamera.torchOnTimes.clear();
	}

	private LeLauncher launch(boolean hasCamera) {
		// The feature must be set before the activity is built so its setup sees it; with false
		// the tests expect a toast, a null camera and only the strobe button enabled.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, hasCamera);
		return Robolectric.buildActivity(LeLauncher.class).setup().get();
	}

	/**
	 * Turns a 1-based number into the screen's button: 1 flash, 2 off, 3 strobe, 4 less time, 5
	 * more time, 6 slower, 7 faster; a number outside 1..7 throws ArrayIndexOutOfBoundsException.
	 */
	private static Button button(LeLauncher screen, int n) {
		return new Button[] { screen.flashButton, screen.offButton, screen.strobeButton,
				screen.lessTimeButton, screen.moreTimeButton, screen.slowerButton, screen.fasterButton }[n - 1];
	}

	private static String text(LeLauncher screen) {
		return screen.infoText.getText().toString();
	}

	private static ShadowTorchCamera torch(Camera camera) {
		return Shadow.extract(camera);
	}

	/**
	 * Moves the paused main looper's clock forward by ms and runs every message due in that span,
	 * so CountDownTimer ticks fire in simulated time.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The next intent the screen started, after both services were stopped. */
	private Intent startedAfterStops() {
		// If the click stopped no service, getNextStoppedService returns null and this line throws
		// NullPointerException; stops in the other order fail the assertion.
		assertEquals(FlashServ.class.getName(), host.getNextStoppedService().getComponent().getClassName());
		assertEquals(SecondServ.class.getName(), host.getNextStoppedService().getComponent().getClassName());
		// Null when the click stopped both services without starting one, as the off button does.
		return host.getNextStartedService();
	}

	private static void assertExtras(Intent intent, String time, String step) {
		// Extras are strings; the same millisecond time must appear both as total time and as
		// count-down time.
		assertEquals(time, intent.getStringExtra("totalTimeMilli"));
		assertEquals(time, intent.getStringExtra("cdTimeMilli"));
		assertEquals(step, intent.getStringExtra("strobeDIV"));
	}

	@Test
	public void startShowsTheLauncherAndOpensTheCamera() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(LeLauncher.class.getName(), launch.getComponent().getClassName());

		LeLauncher screen = launch(true);
		// Default state is 1 minute and strobe speed 1; the text goes on after these lines, so
		// only the prefix is checked.
		assertTrue(text(screen).startsWith("Minutes Left: 1\nStrobe Speed: 1\n"));
		for (int n = 1; n <= 7; n++) {
			assertTrue(button(screen, n).isEnabled());
			assertFalse(button(screen, n).getText().toString().isEmpty());
		}
		assertFalse(torch(screen.camera).isReleased());
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void withoutCameraTheToastShowsAndMostButtonsAreDisabled() {
		LeLauncher screen = launch(false);
		assertEquals("Your device doesn't have camera!", ShadowToast.getTextOfLatestToast());
		for (int n = 1; n <= 7; n++) {
			// Only button 3, strobe, stays enabled without a camera.
			assertEquals("button " + n, n == 3, button(screen, n).isEnabled());
		}
		assertNull(screen.camera);

		// The strobe stays enabled; its service has no light to drive and must not crash.
		button(screen, 3).performClick();
		Intent intent = startedAfterStops();
		// The test passes if neither the start nor a second of ticks throws.
		Robolectric.buildService(FlashServ.class, intent).create().startCommand(0, 1);
		idle(1000);
	}

	@Test
	public void steadyFlashStartsSecondServWhichLightsTheTorchForItsTime() {
		LeLauncher screen = launch(true);
		button(screen, 1).performClick();
		Intent intent = startedAfterStops();
		assertEquals(SecondServ.class.getName(), intent.getComponent().getClassName());
		// One minute is 60000 ms, and the steady flash sends step "1".
		assertExtras(intent, "60000", "1");

		ServiceController<SecondServ> service = Robolectric.buildService(SecondServ.class, intent).create()
				.startCommand(0, 1);
		Camera camera = service.get().camera;
		// After one second the torch is on; after 61 seconds in all the one-minute timer has
		// finished and turned it off.
		idle(1000);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		assertTrue(torch(camera).isPreviewing());
		idle(60000);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
		assertFalse(torch(camera).isPreviewing());

		service.destroy();
		assertTrue(torch(camera).isReleased());
	}

	@Test
	public void offReleasesTheCameraStopsBothServicesAndStaysOff() {
		LeLauncher screen = launch(true);
		Camera camera = screen.camera;
		button(screen, 2).performClick();
		// Off releases the screen's camera and starts no service.
		assertTrue(torch(camera).isReleased());
		assertNull(startedAfterStops());

		// With the strobe started and then stopped, a slower press must not start it again.
		button(screen, 3).performClick();
		button(screen, 2).performClick();
		host.clearStartedServices();
		button(screen, 6).performClick();
		assertNull(host.getNextStartedService());
	}

	@Test
	public void strobeStartsFlashServWhichFlashesAtEachStep() {
		LeLauncher screen = launch(true);
		Camera screenCamera = screen.camera;
		// A slower press before any strobe only changes the step; the next strobe then carries
		// "101".
		button(screen, 6).performClick();
		assertNull(host.getNextStartedService());
		button(screen, 3).performClick();
		assertTrue(torch(screenCamera).isReleased());
		Intent intent = startedAfterStops();
		assertEquals(FlashServ.class.getName(), intent.getComponent().getClassName());
		assertExtras(intent, "60000", "101");

		ServiceController<FlashServ> service = Robolectric.buildService(FlashServ.class, intent).create()
				.startCommand(0, 1);
		Camera camera = service.get().camera;
		// The 60000 ms run ends at this clock time, so end minus a flash time is the time left at
		// that tick.
		long end = SystemClock.elapsedRealtime() + 60000;
		idle(61000);
		// Flashes fall where the time left is a multiple of 101 below 60000: 101 up to 59994,
		// which is 594 of them, and 60000 / 101 is 594 in integer division.
		assertEquals(60000 / 101, ShadowTorchCamera.torchOnTimes.size());
		for (long at : ShadowTorchCamera.torchOnTimes) {
			assertEquals(0, (end - at) % 101);
		}
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
		assertFalse(torch(camera).isPreviewing());

		service.destroy();
		assertTrue(torch(camera).isReleased());
	}

	@Test
	public void strobeStepGoesUpAndDownBy100NeverBelow1AndRestartsTheStrobe() {
		LeLauncher screen = launch(true);
		button(screen, 3).performClick();
		startedAfterStops();

		// While the strobe runs, each slower press adds 100 to the shown speed and restarts it:
		// shown 100 sends "101", shown 200 sends "201".
		button(screen, 6).performClick();
		assertTrue(text(screen).contains("Strobe Speed: 100\n"));
		assertExtras(startedAfterStops(), "60000", "101");
		button(screen, 6).performClick();
		assertTrue(text(screen).contains("Strobe Speed: 200\n"));
		assertExtras(startedAfterStops(), "60000", "201");
		// Two faster presses take the shown speed from 200 down to 1, each restarting the strobe;
		// the first restart is skipped and the second must carry "1".
		button(screen, 7).performClick();
		button(screen, 7).performClick();
		assertTrue(text(screen).contains("Strobe Speed: 1\n"));
		startedAfterStops();
		assertExtras(startedAfterStops(), "60000", "1");

		// At 1 a further faster press leaves the step at 1 and starts nothing.
		button(screen, 7).performClick();
		assertEquals(1, screen.strobeDIV);
		assertNull(host.getNextStartedService());
	}

	@Test
	public void timeButtonsStepThroughTheDurationsAndWrap() {
		LeLauncher screen = launch(true);
		// From 1 minute, less gives 0, then wraps to 60, then 30; more gives 60, wraps to 1, then
		// 3; less gives 1 and 0; more wraps to 60.
		int[] presses = { 4, 4, 4, 5, 5, 5, 4, 4, 5 };
		int[] minutes = { 0, 60, 30, 60, 1, 3, 1, 0, 60 };
		Pattern shown = Pattern.compile("^Minutes Left: (\\d+)\n");
		for (int i = 0; i < presses.length; i++) {
			button(screen, presses[i]).performClick();
			Matcher m = shown.matcher(text(screen));
			assertTrue(m.find());
			assertEquals("press " + i, minutes[i], Integer.parseInt(m.group(1)));
		}
		button(screen, 1).performClick();
		// 60 minutes is 60 × 60000 = 3600000 ms.
		assertExtras(startedAfterStops(), "3600000", "1");
	}

	@Test
	public void fixedStrobesRunFromAnExplicitIntentForTwentyAndSixtyMinutes() {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		// Each service is started only by an explicit intent, which must resolve through the
		// manifest.
		Class<?>[] services = { SixthServ.class, SeventhServ.class };
		long[] minutes = { 20, 60 };
		for (int i = 0; i < services.length; i++) {
			Intent intent = new Intent(app, services[i]);
			assertNotNull(app.getPackageManager().resolveService(intent, 0));
			ShadowTorchCamera.torchOnTimes.clear();
			ServiceController<? extends Service> service = Robolectric
					.buildService(services[i].asSubclass(Service.class), intent).create().startCommand(0, 1);
			// One extra second past the end lets the finish run and shows that no tick follows it.
			idle(minutes[i] * 60000 + 1000);
			// One flash every millisecond of the run, and none after it.
			assertEquals(minutes[i] * 60000, ShadowTorchCamera.torchOnTimes.size());
			// The service is typed only as Service here, so its camera field is read by
			// reflection.
			Camera camera = ReflectionHelpers.getField(service.get(), "camera");
			assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
			service.destroy();
			assertTrue(torch(camera).isReleased());

			// Started twice, then stopped: no tick of either timer may reach the released camera.
			service = Robolectric.buildService(services[i].asSubclass(Service.class), intent).create()
					.startCommand(0, 1).startCommand(0, 2);
			service.destroy();
			// Cleared after destroy, so only ticks that fire later, from either timer, are
			// counted.
			ShadowTorchCamera.torchOnTimes.clear();
			idle(1000);
			assertTrue(ShadowTorchCamera.torchOnTimes.isEmpty());
		}

		// Without a camera there is nothing to strobe, and no crash.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
		for (Class<?> type : services) {
			ServiceController<? extends Service> service = Robolectric
					.buildService(type.asSubclass(Service.class), new Intent(app, type)).create().startCommand(0, 1);
			idle(1000);
			service.destroy();
		}
	}
}

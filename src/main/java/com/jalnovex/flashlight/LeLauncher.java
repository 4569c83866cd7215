/*
 * Lets the user drive the camera light from seven buttons, while the timed light work runs in
 * services. The flash button stops both services and starts SecondServ, and the strobe button
 * stops both and starts FlashServ; each start passes totalMilli and strobeDIV as string extras.
 * The duration buttons step numCounter through durations and recompute totalMilli, and the speed
 * buttons change strobeDIV in steps of 100, restarting the strobe service while isStrobeOn is set.
 * The activity also holds its own camera handle, opened in onCreate and released before a strobe
 * start, on off and in onStop.
 */
package com.jalnovex.flashlight;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.revmob.RevMob;

import java.util.ArrayList;

public class LeLauncher extends Activity {
	/**
	 * Looked up in onCreate before getCamera runs, because getCamera disables most of them when
	 * the device has no camera.
	 */
	Button flashButton, offButton, strobeButton, lessTimeButton, moreTimeButton, slowerButton, fasterButton;
	TextView infoText;
	RevMob revmob;
	CountDownTimer superStrobe;
	Camera camera;
	Camera.Parameters p;
	LinearLayout ll;
	Boolean isFlashOn = false;
	/**
	 * String forms of totalMilli and strobeDIV, rebuilt just before each service start and sent as
	 * extras.
	 */
	String totalMS, cdMS, strobeDIVString;
	boolean logicFlash, logicStrobe;
	/**
	 * totalMilli is the chosen duration in milliseconds, cdMilli the milliseconds per second,
	 * numCounter the index into durations, and strobeDIV the strobe divisor, which starts at 1 and
	 * moves in steps of 100, so it takes the values 1, 101, 201 and so on.
	 */
	int totalMilli, cdMilli = 1000, numCounter = 1, strobeDIV = 1;
	/**
	 * Durations in seconds, from 10 seconds up to one hour, read by the index numCounter.
	 */
	String[] durations = { "10", "60", "180", "300", "600", "1200", "1800",
			"3600" };
	/**
	 * Field initialisers run in order: numCounter is 1, so whichNum is "60" and seconds is 60
	 * before onCreate runs.
	 */
	String whichNum = durations[numCounter];
	int seconds = Integer.parseInt(whichNum);
	/**
	 * Set only by the strobe button and cleared by the flash and off buttons; the speed buttons
	 * restart the strobe service only while it is true.
	 */
	boolean isStrobeOn = false;

	/**
	 * Stops both services first so the new start does not run beside an old one, releases the
	 * activity's camera, then starts FlashServ with the current duration and divisor. The two try
	 * blocks catch separately, so a failure while stopping still lets the start run.
	 */
	public void startStrobe() {

		try {
			Intent strobeIntent = new Intent(this, FlashServ.class);
			stopService(strobeIntent);

			Intent flashIntent = new Intent(this,
					SecondServ.class);
			stopService(flashIntent);

		} catch (Exception ex) {
			ex.printStackTrace();

		}

		logicStrobe = true;
		logicFlash = false;

		if (camera != null) {
			camera.release();
			camera = null;

		}

		try {
			Intent strobeIntent = new Intent(this,
					FlashServ.class);

			Bundle b = new Bundle();

			// Both the total and the countdown extra carry totalMilli, so with the default 60
			// second entry both are "60000".
			totalMS = String.valueOf(totalMilli);
			cdMS = String.valueOf(totalMilli);
			strobeDIVString = String.valueOf(strobeDIV);

			b.putString("totalTimeMilli", totalMS);
			b.putString("cdTimeMilli", cdMS);
			b.putString("strobeDIV", strobeDIVString);

			strobeIntent.putExtras(b);
			startService(strobeIntent);

		} catch (Exception ex) {
			ex.printStackTrace();

		}

	}

	/**
	 * Minutes come from integer division, so 600000 ms gives 10 and a 10 second duration gives 0.
	 * Above 1 the speed shown is strobeDIV minus 1, so 101 reads 100; at 1 it reads 1. Because
	 * strobeDIV only takes 1, 101, 201 and so on, one of the two branches always runs.
	 */
	public void updateLightsInfo() {
		if (strobeDIV > 1) {
			infoText
					.setText("Minutes Left: "
							+ ((totalMilli / cdMilli) / 60)
							+ "\nStrobe Speed: "
							+ (strobeDIV - 1)
							+ "\nmillisecond intervals\n\n\nYou're able to use the app while using others. Try using the stobe light while playing your favorite music!\n\nPlease remember to turn off the lights when you're done using them. You won't be able to use your camera. \ufffd\u043c");
		} else if (strobeDIV == 1) {

			infoText
					.setText("Minutes Left: "
							+ ((totalMilli / cdMilli) / 60)
							+ "\nStrobe Speed: "
							+ strobeDIV
							+ "\nmillisecond intervals\n\n\nYou're able to use the app while using others. Try using the stobe light while playing your favorite music!\n\nPlease remember to turn off the lights when you're done using them. You won't be able to use your camera. \ufffd\u043c");
		}

	}

	/**
	 * Drops the current handle and opens a fresh one through getCamera, which also reloads p.
	 */
	public void cancelCamera() {
		if (camera != null) {
			camera.release();
			camera = null;

		}
		getCamera();
	}

	/**
	 * Runs right after numCounter++. The clamp keeps the index valid before durations[numCounter]
	 * is read.
	 */
	public void nextDuration() {

		// keep the index inside the list
		if (numCounter > durations.length - 1) {
			// Example: after the less-time button wraps, numCounter is 8, so the increment gives 9
			// and it is pulled back to 7, the 3600 second entry.
			numCounter = durations.length - 1;
		}

		whichNum = durations[numCounter];
		seconds = Integer.parseInt(whichNum);

		totalMilli = cdMilli * seconds;

		// At the last entry the counter resets to 0, so the next increment lands on index 1: one
		// press past 3600 seconds shows 60 seconds.
		if (numCounter >= durations.length - 1) {
			numCounter = 0;
			totalMilli = cdMilli * seconds;
			updateLightsInfo();

		} else {
			if (numCounter < 1) {

				numCounter = durations.length;
				totalMilli = cdMilli * seconds;
				updateLightsInfo();

			} else {

				totalMilli = cdMilli * seconds;
				updateLightsInfo();
			}
		}

	}

	/**
	 * Runs right after numCounter--. A negative index is raised to 0 before durations[numCounter]
	 * is read.
	 */
	public void previousDuration() {

		// keep the index inside the list
		if (numCounter < 0) {
			numCounter = 0;
		}

		whichNum = durations[numCounter];
		seconds = Integer.parseInt(whichNum);

		totalMilli = cdMilli * seconds;

		if (numCounter == durations.length - 1) {

			totalMilli = cdMilli * seconds;
			updateLightsInfo();

		} else if (numCounter < 1) {

			// From index 0, the 10 second entry, the counter is set to 8 so the next decrement
			// lands on 7: one press below 10 seconds shows 3600 seconds. Until then totalMilli
			// stays at 10000.
			numCounter = durations.length;
			totalMilli = cdMilli * seconds;
			updateLightsInfo();

		} else {

			totalMilli = cdMilli * seconds;
			updateLightsInfo();

		}

	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flashout);
		// Starts the RevMob session and shows a fullscreen ad right after the layout is set.
		revmob = RevMob.start(this);
		revmob.showFullscreen(this);

		ArrayList<String> interests = new ArrayList<String>();
		interests.add("casino");
		interests.add("cards");
		interests.add("social");

		flashButton = findViewById(R.id.buttonFLASH1);
		offButton = findViewById(R.id.buttonFLASH2);
		strobeButton = findViewById(R.id.buttonFLASH3);
		lessTimeButton = findViewById(R.id.buttonFLASH4);
		moreTimeButton = findViewById(R.id.buttonFLASH5);
		slowerButton = findViewById(R.id.buttonFLASH6);
		fasterButton = findViewById(R.id.buttonFLASH7);

		infoText = findViewById(R.id.tvfiller);
		infoText
				.setText("Minutes Left: 1\nStrobe Speed: "
						+ strobeDIV
						+ "\nmillisecond intervals\n\n\nYou're able to use the app while using others. Try using the stobe light while playing your favorite music!\n\nPlease remember to turn off the lights when you're done using them. You won't be able to use your camera. \ufffd\u043c");

		ll = findViewById(R.id.llayout);
		// Runs only after every button is found, because getCamera disables them when there is no
		// camera; the strobe button is not among those it disables.
		getCamera();

		// With seconds at 60 this is 60000 ms, which matches the "Minutes Left: 1" text set above.
		totalMilli = cdMilli * seconds;

		// On Clicks---------------------------------------------------------

		flashButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Clearing isStrobeOn keeps the speed buttons from restarting the strobe service
				// while the flash service runs.
				isStrobeOn = false;

				// Stopping both services first leaves only the SecondServ started below running.
				try {
					Intent strobeIntent = new Intent(
							LeLauncher.this, FlashServ.class);
					stopService(strobeIntent);

					Intent flashIntent = new Intent(
							LeLauncher.this, SecondServ.class);
					stopService(flashIntent);

				} catch (Exception ex) {
					ex.printStackTrace();

				}

				logicFlash = true;
				logicStrobe = false;

				// The same extras as a strobe start: totalMilli twice and strobeDIV, all as
				// strings.
				try {
					Intent flashIntent = new Intent(
							LeLauncher.this, SecondServ.class);

					Bundle b = new Bundle();

					totalMS = String.valueOf(totalMilli);
					cdMS = String.valueOf(totalMilli);
					strobeDIVString = String.valueOf(strobeDIV);

					b.putString("totalTimeMilli", totalMS);
					b.putString("cdTimeMilli", cdMS);
					b.putString("strobeDIV", strobeDIVString);

					flashIntent.putExtras(b);
					startService(flashIntent);

				} catch (Exception ex) {
					ex.printStackTrace();

				}

			}
		});

		offButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Off: drops the camera, stops both services and disarms the strobe restart of
				// buttons 6 and 7.
				isStrobeOn = false;
				logicStrobe = false;
				logicFlash = true;

				if (camera != null) {
					camera.release();
					camera = null;

				}

				try {
					Intent strobeIntent = new Intent(
							LeLauncher.this, FlashServ.class);
					stopService(strobeIntent);

					Intent flashIntent = new Intent(
							LeLauncher.this, SecondServ.class);
					stopService(flashIntent);

				} catch (Exception ex) {
					ex.printStackTrace();

				}

			}

		});

		strobeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Set before the start, so later speed changes restart the strobe with the new
				// divisor.
				isStrobeOn = true;
				startStrobe();
			}
		});

		lessTimeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The decrement comes first and previousDuration then repairs the index, so these
				// two calls must stay in this order.
				numCounter--;
				previousDuration();
			}
		});

		moreTimeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The increment comes first and nextDuration then clamps or wraps the index before
				// reading durations.
				numCounter++;
				nextDuration();

			}
		});

		slowerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Example: from 1 one press gives 101, shown as a speed of 100; a running strobe
				// is restarted so FlashServ receives the new divisor.
				strobeDIV = strobeDIV + 100;

				updateLightsInfo();

				if (isStrobeOn) {
					startStrobe();
				}

			}
		});

		fasterButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The guard keeps the divisor at 1 or above: 101 drops to 1, and at 1 the press
				// does nothing.
				if (strobeDIV >= 2) {
					strobeDIV = strobeDIV - 100;

					updateLightsInfo();

					if (isStrobeOn) {
						startStrobe();
					}

				}
			}

		});

// END of On Clicks-----------------------------------------------------------
	}

	/**
	 * Camera.open with no argument opens the first back-facing camera, and p takes its parameters;
	 * without the camera feature both are left unset.
	 */
	public void getCamera() {
		if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			camera = Camera.open();
			p = camera.getParameters();

		} else {
			Log.e("err", "Device has no camera!");

			Toast.makeText(getApplicationContext(),
					"Your device doesn't have camera!", Toast.LENGTH_SHORT)
					.show();

			flashButton.setEnabled(false);
			offButton.setEnabled(false);
			lessTimeButton.setEnabled(false);
			moreTimeButton.setEnabled(false);
			slowerButton.setEnabled(false);
			fasterButton.setEnabled(false);
		}
	}

	/**
	 * Needs camera and p from getCamera. It runs a CountDownTimer for totalMilli with a 1 ms
	 * interval, and each tick turns the torch on and straight off again, whatever the parity of
	 * the remaining time.
	 */
	public void strobeTimer() {

		superStrobe = new CountDownTimer(totalMilli, 1) {

			@Override
			public void onTick(long millisUntilFinished) {

				// every 1 millisecond check if odd or not
				if (millisUntilFinished % 2 == 0) {
					p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
					camera.setParameters(p);
					camera.startPreview();

					p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					camera.setParameters(p);
					camera.stopPreview();

				} else {
					p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
					camera.setParameters(p);
					camera.startPreview();

					p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					camera.setParameters(p);
					camera.stopPreview();
				}

				if (millisUntilFinished == 0) {
					p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
					camera.setParameters(p);
					camera.startPreview();

					p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					camera.setParameters(p);
					camera.stopPreview();
				}

			}

			@Override
			public void onFinish() {
			}
		}.start();
		// onFinish here is empty, so this call leaves the timer started above untouched.
		superStrobe.onFinish();

	}

	/**
	 * Starts the local timer only when isFlashOn is true.
	 */
	public final void strobeIfFlashOn() {
		if (isFlashOn) {
			strobeTimer();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (isFlashOn) {
		}
	}

	/**
	 * Takes a Bundle, so it overloads rather than overrides onResume(); the system does not call
	 * it, and a direct call swaps in the whoa layout and shows another fullscreen ad.
	 */
	public void onResume(Bundle savedInstanceState) {
		super.onResume();
		setContentView(R.layout.whoa);

		revmob = RevMob.start(this);
		revmob.showFullscreen(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The analytics session opened here is closed in onStop.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);

		// After this the activity holds no camera while stopped; onStart does not reopen it.
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	/**
	 * Re-inflates the main layout and rewrites the info text from the current duration and
	 * divisor.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setContentView(R.layout.flashout);

		updateLightsInfo();
	}
}

/*
 * Strobes the torch for a fixed hour and ignores any intent extras. onCreate opens the camera,
 * each start cancels the previous timer and starts a new one when a camera exists, and onDestroy
 * cancels the timer before releasing the camera. START_STICKY lets the system recreate the service
 * after it is killed, and since onStartCommand never reads its intent, a redelivered null intent
 * is not touched.
 */
package com.jalnovex.flashlight;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

public class SeventhServ extends Service {
	CountDownTimer superStrobe;
	Camera camera;
	Camera.Parameters p;
	MediaPlayer mp;
	int totalMilli, totalTime, cdTime, strobeDIV;
	Boolean isFlashOn = false;
	String totalTimeMilli, cdTimeMilli, strobeDIVstring;

	/**
	 * The null check keeps a repeated call from opening the camera a second time.
	 */
	public void getCamera() {
		if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			if (camera == null) {
				camera = Camera.open();
				p = camera.getParameters();
			}
		} else {
			Log.e("err", "Device has no camera!");

			Toast.makeText(getApplicationContext(),
					"Your device doesn't have camera!", Toast.LENGTH_SHORT)
					.show();

		}
	}

	public void strobeTimer() {
		// Timers for 60 mins ------------------------------------------------

		int durationMilli = 1000 * 60 * 60;

		// 1000 * 60 * 60 is 3,600,000 ms, and the 1 ms interval requests a tick each millisecond.
		superStrobe = new CountDownTimer(durationMilli, 1) {

			@Override
			public void onTick(long millisUntilFinished) {

				// every 1 millisecond check if odd or not
				if (millisUntilFinished % 2 == 0) {
					// Both parity branches give the same on-then-off pulse, so each tick ends with
					// the torch off.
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

			// Empty, so when the hour ends the torch stays as the last tick left it, which is off.
			@Override
			public void onFinish() {

			}
		}.start();
		// onFinish is empty, so this call has no effect.
		superStrobe.onFinish();

	}

	public final void strobeIfFlashOn() {
		if (isFlashOn) {
			strobeTimer();

		}
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// A freshly created instance has no camera yet, so this only releases a handle that
		// already exists.
		if (camera != null) {
			camera.release();
			camera = null;
		}

		getCamera();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Cancel before release, so no later tick touches a released camera. There is no timer
		// when no camera was found.
		if (superStrobe != null) {
			superStrobe.cancel();
		}

		if (camera != null) {
			camera.release();
			camera = null;
			superStrobe = null;

		}

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// A second start replaces the running timer, which is cancelled first. Without a camera
		// there is nothing to strobe.
		if (superStrobe != null) {
			superStrobe.cancel();
		}
		if (camera != null) {
			strobeTimer();
		}

		// START_STICKY asks the system to recreate the service after it is killed, which runs a
		// fresh hour-long timer.
		return START_STICKY;

	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}

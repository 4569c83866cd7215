/*
 * Runs the timed flash: each start reads the duration and divisor from the intent extras and runs
 * a 1 ms CountDownTimer that turns the torch on whenever the remaining milliseconds divide evenly
 * by strobeDIV. The camera is opened once in onCreate, each new start cancels the previous timer,
 * and onDestroy cancels the timer before releasing the camera.
 */
package com.jalnovex.flashlight;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

public class SecondServ extends Service {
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

		superStrobe = new CountDownTimer(totalTime, 1) {

			@Override
			public void onTick(long millisUntilFinished) {

				// Example: with strobeDIV 101 the torch is set on when the remaining time is a
				// multiple of 101, such as 202 or 101; with 1 it is set on every tick. A divisor
				// of 0 would throw here.
				if (millisUntilFinished % strobeDIV == 0) {// turn the flash on every strobeDIV
															// milliseconds
					p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
					camera.setParameters(p);
					camera.startPreview();
				}

				if (millisUntilFinished == 0) {
					p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					camera.setParameters(p);
					camera.stopPreview();
				}

			}

			@Override
			public void onFinish() {

				p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				camera.setParameters(p);
				camera.stopPreview();

			}
		}.start();
		// Calling onFinish right after start turns the torch off once straight away; the timer
		// keeps running.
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

		getCamera();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Cancel first, so no later tick reaches the camera after release. There is no timer when
		// no camera was found.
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

		Bundle extras = intent.getExtras();
		// The extras must hold all three values as decimal strings: the fallback is the field,
		// which is null here, and parseInt(null) throws NumberFormatException.
		totalTime = Integer.parseInt(extras.getString("totalTimeMilli", totalTimeMilli));
		cdTime = Integer.parseInt(extras.getString("cdTimeMilli", cdTimeMilli));
		strobeDIV = Integer.parseInt(extras.getString("strobeDIV", strobeDIVstring));

		// A second start replaces the running timer, which is cancelled first. Without a camera
		// there is no light to drive.
		if (superStrobe != null) {
			superStrobe.cancel();
		}
		if (camera != null) {
			strobeTimer();
		}

		// With START_NOT_STICKY the system does not recreate the service after killing it unless
		// starts are pending, so no null intent reaches the extras read above.
		return START_NOT_STICKY;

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

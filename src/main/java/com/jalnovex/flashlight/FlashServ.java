package com.jalnovex.flashlight;

import android.hardware.Camera;
import android.os.CountDownTimer;

/**
 * Strobe service. It takes the same extras and camera as SecondServ, and on every tick where the
 * time left is a multiple of strobeDIV it flashes the torch: on, then off.
 */
public class FlashServ extends SecondServ {

	@Override
	public void strobeTimer() {

		superStrobe = new CountDownTimer(totalTime, 1) {

			@Override
			public void onTick(long millisUntilFinished) {

				if (millisUntilFinished % strobeDIV == 0) {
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

				// The torch stays off when the time is up.
				p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				camera.setParameters(p);
				camera.stopPreview();

			}
		}.start();

	}
}

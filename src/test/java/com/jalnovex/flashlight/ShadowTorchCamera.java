package com.jalnovex.flashlight;

import android.hardware.Camera;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/**
 * Robolectric's camera shadow that also notes the clock time whenever the torch is switched on,
 * since a strobe switches it on and off within one tick. Set in robolectric.properties.
 */
@Implements(Camera.class)
public class ShadowTorchCamera extends ShadowCamera {
	static final List<Long> torchOnTimes = new ArrayList<Long>();

	@Implementation
	@Override
	protected void setParameters(Camera.Parameters params) {
		super.setParameters(params);
		if (Camera.Parameters.FLASH_MODE_TORCH.equals(params.getFlashMode())) {
			torchOnTimes.add(SystemClock.elapsedRealtime());
		}
	}
}

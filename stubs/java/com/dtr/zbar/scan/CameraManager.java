package com.dtr.zbar.scan;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;

import java.io.IOException;

/**
 * Stand-in for the ZBar sample's CameraManager: opens the device's back camera. When the device
 * has no camera, openDriver throws IOException and getCamera stays null; a camera that cannot be
 * opened (e.g. permission refused) throws RuntimeException, as Camera.open does.
 */
public class CameraManager {

	private Camera camera;

	public CameraManager(Context context) {
	}

	public synchronized void openDriver() throws IOException {
		if (camera != null) {
			return;
		}
		if (Camera.getNumberOfCameras() == 0) {
			throw new IOException("This device has no camera");
		}
		Camera opened = Camera.open();
		if (opened == null) {
			throw new IOException("No back-facing camera");
		}
		camera = opened;
	}

	public Camera getCamera() {
		return camera;
	}

	/** The preview size (x = width, y = height, camera landscape), or null without a camera. */
	public Point getCameraResolution() {
		if (camera == null) {
			return null;
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		return new Point(size.width, size.height);
	}
}

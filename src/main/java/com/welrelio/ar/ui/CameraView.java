/*
 * Shows the live camera preview on this surface and ties the camera's life to the surface's.
 * surfaceCreated opens the camera and starts the preview. surfaceChanged stops it, turns it to
 * match the display rotation and restarts it. surfaceDestroyed stops and releases it. Each of the
 * three callbacks checks the shared camera field for null, so a failed open leaves the view blank
 * instead of throwing.
 */
package com.welrelio.ar.ui;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.io.IOException;

public class CameraView extends SurfaceView implements SurfaceHolder.Callback {
	
	public Context context;
	public SurfaceHolder holder;
	public Camera camera;

	public CameraView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		holder = getHolder();
		holder.addCallback(this);
	}

	public CameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		holder = getHolder();
		holder.addCallback(this);
	}

	/**
	 * Needs camera to be non-null and reads the info of camera id 0. For a back camera the result
	 * is (orientation - rotation + 360) % 360, e.g. orientation 90 at ROTATION_90 gives 0. For a
	 * front camera the sum is negated to undo mirroring: orientation 270 at ROTATION_0 gives 270,
	 * then 90.
	 */
	public void updateDisplayOrientation() {
		// See android.hardware.Camera.setDisplayOrientation
		int rotation = 0;
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(0, info);

		WindowManager wManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		int rot = wManager.getDefaultDisplay().getRotation();

		switch(rot) {
		case Surface.ROTATION_0: 
			rotation = 0;   
			break;

		case Surface.ROTATION_90:
			rotation = 90;  
			break;

		case Surface.ROTATION_180: 
			rotation = 180; 
			break;

		case Surface.ROTATION_270:
			rotation = 270; 
			break;
		}
		int result;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			result = (info.orientation + rotation) % 360;
			result = (360 - result) % 360;  // compensate the mirror
		} else {  // back-facing
			result = (info.orientation - rotation + 360) % 360;
		}
		camera.setDisplayOrientation(result);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		if (this.holder.getSurface() == null) return;
		if(camera == null) return;

		try {
			// The preview is stopped before being turned and restarted; if none was running, the
			// exception is ignored.
			camera.stopPreview();
		} catch (Exception e) {

		}

		updateDisplayOrientation();

		try {
			camera.setPreviewDisplay(this.holder);
			camera.startPreview();
		} catch (Exception e){
			Log.d("CameraView", "Error starting camera preview: " + e.getMessage());
		}

	}

	public void surfaceCreated(SurfaceHolder holder) {
		// Releases any camera still held so that only one instance stays open.
		if(camera != null) {
			camera.release();
			camera = null;
		}

		try {
			// Opens the first back-facing camera; on failure camera stays null and the rest is
			// skipped.
			camera = Camera.open();
		} catch (Exception e) {
			
		}


		if (camera != null) {
			updateDisplayOrientation();
			try {
				camera.setPreviewDisplay(holder);
				camera.startPreview();
			} catch (IOException e) {
				Log.d("CameraView", "Error setting camera preview: " + e.getMessage());
			}
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		if(camera != null) {
			camera.stopPreview();
			if(camera != null) {
				camera.release();
				camera = null;
			}
		}
	}
}

/*
 * A SurfaceView that ties the given camera's preview to its surface: it starts the preview when
 * the surface is created and stops and restarts it when the surface changes, while the camera
 * itself is opened and released elsewhere.
 */
package org.elvoza.android.glitchit.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows the open camera's preview on its surface while the surface exists.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private final Camera mCamera;

    public CameraPreview(Context in_context, Camera in_camera) {
        super(in_context);
        mCamera = in_camera;
        getHolder().addCallback(this);
    }

    //////////////////////////////////////////////////////////
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        StartPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Without a surface there is nothing to restart the preview on.
        if (holder.getSurface() == null) {
            return;
        }
        mCamera.stopPreview();
        StartPreview(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The activity releases the camera (CameraUtils.Release) when it leaves the foreground.
    }

    /**
     * On an IOException the error is only logged and the preview stays off.
     */
    private void StartPreview(SurfaceHolder holder) {
        try {
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (IOException e) {
            Log.e("CameraError", "Error setting the camera preview: " + e);
        }
    }
}

/*
 * Keeps one process-wide Camera handle and the bytes of the last captured picture in static fields
 * behind a singleton. getCameraInstance opens a camera only when none is held, so Release must be
 * called before another index can be opened. The picture callback stores whatever bytes it
 * receives, and GetPictureDataArray returns null until it has run once.
 */
package org.elvoza.android.glitchit.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.widget.Toast;

public class CameraUtils {

    private static CameraUtils ourInstance = new CameraUtils();
    private static Camera mCamera;

    public static CameraUtils GetInstance() {return ourInstance;}

    //////////////////////////////////////////////////////////
    private CameraUtils() {
        //Constructor
        mCamera = null;
    }

    //////////////////////////////////////////////////////////
    public Camera getCameraInstance(int in_index, Context in_context) {
        // While a camera is held, the index passed in is ignored and the open camera is returned.
        if (mCamera == null) {
            try {
                mCamera = Camera.open(in_index);

            } catch (Exception e) {

                // On failure mCamera stays null, so the next call tries to open the camera again.
                Log.e("CameraError", "Error trying to open the camera at index, " + in_index + ". With Exception: " + e);

                //Make a toast and let the user know the camera failed.
                Toast.makeText(in_context, "Camera Error: Something went wrong connecting to the camera", Toast.LENGTH_LONG).show();
            }
        }
        return mCamera; // returns null if camera is unavailable
    }

    public Camera.PictureCallback GetPictureCallbackInstance() { return mPicture; }
    public byte[] GetPictureDataArray() { return mPictureData; }

    public void Release()
    {
        if(mCamera != null)
        {
            // The preview is stopped and the preview callback cleared before release.
            mCamera.stopPreview();
            mCamera.setPreviewCallback(null);
            mCamera.release();
        }
        mCamera = null;
    }

    private static byte[] mPictureData;

    private static Camera.PictureCallback mPicture = new Camera.PictureCallback() {
        public void onPictureTaken(byte[] data, Camera camera) {
            mPictureData = data;
        }
    };
}

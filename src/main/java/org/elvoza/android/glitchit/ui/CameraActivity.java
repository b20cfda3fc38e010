/*
 * Camera screen that shows the live preview, takes a picture on the shutter and hands the saved
 * file to PictureViewerActivity. The preview fragment's onCreateViewCallback triggers the first
 * OpenCamera; after that onPause releases the camera and onResume reopens it, each time putting a
 * fresh CameraPreview into the fragment. A long press moves to the next camera id and reopens, and
 * a failure to get a camera sends the user to ForceCloseActivity and finishes. The purchase flags
 * read by BaseActivity go to both fragments and, after a capture, to the editor.
 */
package org.elvoza.android.glitchit.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.elvoza.android.glitchit.BaseClasses.BaseActivity;
import org.elvoza.android.glitchit.R;
import org.elvoza.android.glitchit.camera.CameraPreview;
import org.elvoza.android.glitchit.camera.CameraUtils;
import org.elvoza.android.glitchit.io.FileIO;

/**
 * The launcher: previews the camera, takes the picture and opens it in the editor.
 */
public class CameraActivity extends BaseActivity implements
        CameraViewFragment.OnCameraViewFragmentInteractionListener,
        CameraFragment.CameraFragListener {

    private final CameraViewFragment mCameraViewFragment = new CameraViewFragment();
    private final CameraFragment mCameraFragment = new CameraFragment();

    private Camera mCamera;
    private CameraPreview mCameraPreview;
    /**
     * Index of the open camera, from 0 to Camera.getNumberOfCameras() - 1; sent to the editor as
     * CameraID.
     */
    private int mCameraID = 0;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        whoAmI(Children.CAMERA);

        // super.onCreate has already read the purchase flags, so both fragments get the current
        // values in one shared Bundle.
        Bundle args = new Bundle();
        args.putBoolean("hideAds", mHideAds);
        args.putBoolean("BlenderContent", mBlenderContentAvailable);
        mCameraViewFragment.setArguments(args);
        mCameraFragment.setArguments(args);

        getFragmentManager().beginTransaction()
                .add(R.id.camera_view_frame, mCameraViewFragment)
                .add(R.id.camera_button_frame, mCameraFragment)
                .commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first time, the preview fragment opens the camera through onCreateViewCallback.
        if (mCameraViewFragment.IsSetup() && mCamera == null && !isFinishing()) {
            OpenCamera();
        }
    }

    @Override
    protected void onPause() {
        // Nulling mCamera is what lets onResume open the camera again.
        CameraUtils.GetInstance().Release();
        mCamera = null;
        super.onPause();
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        // A touch anywhere brings the faded shutter back.
        mCameraFragment.OnTouchEventDetected();
        return super.dispatchTouchEvent(ev);
    }

    ////////////////////////////////////////////////////
    private void OpenCamera() {
        mCamera = CameraUtils.GetInstance().getCameraInstance(mCameraID, this);
        if (mCamera == null) {
            // No camera, no app: CameraUtils has told the user with a toast.
            startActivity(new Intent(this, ForceCloseActivity.class));
            finish();
            return;
        }
        // Drops the previous preview from its parent so only the new one stays in the fragment's
        // frame.
        if (mCameraPreview != null) {
            ((ViewGroup) mCameraPreview.getParent()).removeView(mCameraPreview);
        }
        mCameraPreview = new CameraPreview(this, mCamera);
        mCameraViewFragment.onSetupCameraPreview(mCameraPreview);

        // The fragment gets the camera's preview size and the screen size in pixels to size the
        // preview view.
        Camera.Size previewSize = mCamera.getParameters().getPreviewSize();
        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        mCameraViewFragment.setPreviewSize(previewSize.width, previewSize.height, screenSize.x, screenSize.y);
    }

    private void SavePicture(final byte[] in_data) {
        File pictureFile = FileIO.GetOutputMediaFile(this);
        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            fos.write(in_data);
            fos.close();
        } catch (IOException e) {
            Log.e("CameraError", "Error writing the picture: " + e);
            // Without a saved file the editor is not opened.
            return;
        }

        Bundle purchaseArgs = new Bundle();
        purchaseArgs.putBoolean("hideAds", mHideAds);
        purchaseArgs.putBoolean("BlenderContent", mBlenderContentAvailable);
        // false marks a fresh capture; the gallery grid sends true for a picked file.
        purchaseArgs.putBoolean("ImageLoading", false);

        Intent intent = new Intent(this, PictureViewerActivity.class);
        intent.putExtra("CameraID", mCameraID);
        intent.putExtra("ImageFileLocation", pictureFile);
        intent.putExtra("PurchaseArguments", purchaseArgs);
        startActivity(intent);
    }

    ////////////////////////////////////////////////////
    @Override
    public void onCreateViewCallback() {
        OpenCamera();
    }

    @Override
    public void onCameraButtonPressed() {
        // The picture bytes go first through CameraUtils' own callback, and SavePicture then
        // writes the array CameraUtils returns, not the raw data.
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(final byte[] data, final Camera camera) {
                CameraUtils.GetInstance().GetPictureCallbackInstance().onPictureTaken(data, camera);
                SavePicture(CameraUtils.GetInstance().GetPictureDataArray());
            }
        });
    }

    @Override
    public void onCameraLongClickDetected() {
        // Switches to the next camera, e.g. from the back one (id 0) to the front one.
        mCameraID = (mCameraID + 1) % Camera.getNumberOfCameras();
        CameraUtils.GetInstance().Release();
        // OpenCamera also replaces the preview with one bound to the new camera.
        OpenCamera();
    }

    @Override
    public void onCameraButtonPressed(final Uri uri) {
    }

    @Override
    public void onCameraFragmentInteraction(final Uri uri) {
    }
}

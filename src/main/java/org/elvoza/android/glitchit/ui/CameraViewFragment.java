package org.elvoza.android.glitchit.ui;

import android.app.Activity;
import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.elvoza.android.glitchit.R;
import org.elvoza.android.glitchit.camera.CameraPreview;

////////////////////////////////////////////////////
public class CameraViewFragment extends Fragment {
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;
    /////////////////////////////////////////

    //ads
    private boolean mHideAds;
    private boolean mBlenderContentAvailable;

    private FrameLayout mCamerPreviewFrame;

    private OnCameraViewFragmentInteractionListener mListener;

    /**
     * Becomes true only after onCreateView has run. The host can check IsSetup before adding a
     * preview.
     */
    private boolean mIsSetup = false;

    ////////////////////////////////////////////
    // TODO: Rename and change types and number of parameters
    public static CameraViewFragment newInstance(String param1, String param2) {
        CameraViewFragment fragment = new CameraViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public boolean IsSetup(){ return mIsSetup; }

    ////////////////////////////////////////////
    public CameraViewFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            mHideAds = getArguments().getBoolean("hideAds", false);
            mBlenderContentAvailable = getArguments().getBoolean("BlenderContent", false);
        }
    }

    ///////////////////////////////////////////////////
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_camera_view, container, false);

        mCamerPreviewFrame = (FrameLayout) v.findViewById(R.id.camera_preview_view);

        // The frame is looked up first, so the host may call onSetupCameraPreview from inside this
        // callback. mIsSetup is still false during the call.
        mListener.onCreateViewCallback();
        mIsSetup = true;
        return v;
    }

    ////////////////////////////////////////////////////
    @Override
    public void onStart() {
        super.onStart();
    }

    ////////////////////////////////////////////////////
    @Override
    public void onStop() {
        super.onStop();
    }

    //////////////////////////////////////////////////////
    public void onSetupCameraPreview(CameraPreview in_cameraPrev) {
        // Needs onCreateView to have run, since the frame is looked up there.
        mCamerPreviewFrame.addView(in_cameraPrev);
    }

    public void setPreviewSize(int previewwidth, int previewheight, int screenwidth, int screenheight){

        //This code should find out if the height is less than the width and swap them if so.
        if(previewwidth > previewheight){
            int temp = previewheight;
            previewheight = previewwidth;
            previewwidth = temp;
        }

        // A 1920x1080 preview is swapped to 1080x1920, giving 0.5625. On a 1080-wide screen the
        // height becomes 1080/0.5625 = 1920.
        float newProportion = (float)previewwidth/(float)previewheight;
        ViewGroup.LayoutParams lp = mCamerPreviewFrame.getLayoutParams();
        lp.width = screenwidth;
        // The height follows the preview's aspect ratio and may exceed the screen height.
        lp.height = (int)(screenwidth/newProportion);
        mCamerPreviewFrame.setLayoutParams(lp);
    }

    ///////////////////////////////////////////////////////
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onCameraButtonPressed(uri);
        }
    }

    ////////////////////////////////////////////////////
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnCameraViewFragmentInteractionListener.
            mListener = (OnCameraViewFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnCameraViewFragmentInteractionListener");
        }
    }

    ////////////////////////////////////////////////////
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p/>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnCameraViewFragmentInteractionListener {
        // TODO: Update argument type and name
        void onCameraButtonPressed(Uri uri);
        void onCreateViewCallback();
    }

}

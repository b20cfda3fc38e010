package org.elvoza.android.glitchit.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import org.elvoza.android.glitchit.R;

/**
 * Shows a shutter button that fades out when idle and fades back in on touch. Taps and long
 * presses are forwarded to the host activity.
 */
public class CameraFragment extends Fragment {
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
    private Bundle purchaseArgs;
    private boolean mBlenderContentAvailable;

    private GestureDetector mDetector;
    private AlphaAnimation mAniFadeOut;
    private AlphaAnimation mAniFadeIn;

    private ImageView mBtnCapture;
    private ImageView mBtnCaptureRing;

    private CameraFragListener mListener;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /////////////////////////////////////////
    private class CameraShutterBtnOnClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            mListener.onCameraButtonPressed();
        }
    }

    /////////////////////////////////////////
    private class CameraShutterBtnGestureDectector extends GestureDetector.SimpleOnGestureListener{
        @Override
        public boolean onDown(MotionEvent e) {
            super.onDown(e);
            // Returning true here keeps the detector receiving the rest of the gesture. Without
            // it, taps and long presses would not be reported.
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // The touch listener consumes the events, so the view's own click sound never plays
            // and is played here instead.
            mBtnCapture.playSoundEffect(SoundEffectConstants.CLICK);
            // Single-tap-confirmed waits out the double-tap timeout, so a double tap does not fire
            // the shutter twice.
            mListener.onCameraButtonPressed();
            super.onSingleTapConfirmed(e);
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            Vibrator v = (Vibrator) getActivity().getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrate for 25 milliseconds
            v.vibrate(25);
            mListener.onCameraLongClickDetected();
            super.onLongPress(e);
        }
    }

    private class CameraShutterBtnOnTouchListener implements View.OnTouchListener{
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The button and its ring feed the same detector, so a touch on either counts as the
            // shutter.
            return mDetector.onTouchEvent(event);
        }
    }

    // TODO: Rename and change types and number of parameters
    public static CameraFragment newInstance(String param1, String param2) {
        CameraFragment fragment = new CameraFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    public CameraFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            // Both flags default to false when absent from the arguments.
            mHideAds = getArguments().getBoolean("hideAds", false);
            mBlenderContentAvailable = getArguments().getBoolean("BlenderContent", false);
            purchaseArgs = getArguments();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_camera, container, false);


        mBtnCapture = (ImageView) v.findViewById(R.id.button_capture);
        mBtnCaptureRing = (ImageView) v.findViewById(R.id.button_ring_capture);

        mAniFadeIn = new AlphaAnimation(0.0f, 1.0f);
        mAniFadeIn.setDuration(10);         //Fade in over 10 milliseconds.

        mAniFadeOut = new AlphaAnimation(1.0f, 0.0f);
        mAniFadeOut.setDuration(1000);      //Fade out over 1 second.
        // The button stays fully visible for 5 seconds and then fades over 1 second.
        mAniFadeOut.setStartOffset(5000);   //5 seconds after button is visible and not pressed, fade out.

        //Set touch listeners for these buttons.
        mBtnCapture.setOnTouchListener(new CameraShutterBtnOnTouchListener());
        mBtnCaptureRing.setOnTouchListener(new CameraShutterBtnOnTouchListener());

        //Create the gesture detector
        mDetector = new GestureDetector(getActivity(), new CameraShutterBtnGestureDectector());

        mAniFadeOut.setAnimationListener(new Animation.AnimationListener(){
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) { mBtnCapture.setAlpha(0.0f); }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        mAniFadeIn.setAnimationListener(new Animation.AnimationListener(){
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {

                // Makes the button visible again and restarts the idle countdown.
                mBtnCapture.setAlpha(1.0f);
                mBtnCapture.setAnimation(mAniFadeOut);
                mAniFadeOut.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        // The idle countdown starts as soon as the view is created.
        mBtnCapture.setAnimation(mAniFadeOut);
        mAniFadeOut.start();

        return v;
    }

    /**
     * Needs onCreateView to have run, since mBtnCapture is set there.
     */
    public void OnTouchEventDetected()
    {
        // Fades in only when the button is hidden. Touches while it is visible do not restart the
        // countdown.
        if(mBtnCapture.getAlpha() < 0.5f)
        {
            mBtnCapture.startAnimation(mAniFadeIn);
        }
    }

    // TODO: Rename method, update argument and hook method into UI event
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onCameraFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement CameraFragListener.
            mListener = (CameraFragListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement CameraFragListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, which is why onButtonPressed checks for null.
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
    public interface CameraFragListener {
        // TODO: Update argument type and name
        void onCameraFragmentInteraction(Uri uri);
        void onCameraButtonPressed();
        void onCameraLongClickDetected();
    }

}

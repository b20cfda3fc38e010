/*
 * Turns the rotation of an on-screen glitch button into amounts for four glitch types (degrade,
 * burn, push and pull) and reports every change to the host activity through
 * OnButtonFragmentListener. Drags rotate the button by the change in touch angle, and flings post
 * a decaying FlingGestureRunnable. Double taps randomize all amounts, and long presses slide an
 * advanced panel in or out; the panel's buttons pick which type the dial drives.
 * GetAnglePercentage maps rotation since the last anchor onto the active type's limit,
 * InvokeGlitchListener redraws that type's progress circle, and InvokeGlitchFactory stores the
 * amount and notifies the listener. Limits for burn, push and pull come from shared preferences
 * and are reloaded in onResume, and displayMetrics must be filled in onCreateView before any dp
 * conversion or drawing.
 */
package org.elvoza.android.glitchit.ui;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Property;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Random;

import org.elvoza.android.glitchit.R;

/**
 * The host activity must implement OnButtonFragmentListener; every amount change, menu press and
 * share press is handed to it.
 */
public class GlitchControlsFragment extends Fragment {

    /**
     * Bundle keys for the two strings newInstance stores; onCreate also reads screenWidth,
     * screenHeight, hideAds and BlenderContent from the same bundle.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private ImageView mShareBtn, mGlitchBtnView, mImageBlockView, mHamburgerMenu;
    private FrameLayout mAdvancedControls;
    private ImageView mDegradeBtn, mBurnBtn, mPushBtn, mPullBtn;
    private TextView mDegradeTView, mBurnTView, mPushTView, mPullTView;
    private ImageView mdDegradeCircleProgressIView, mBurnCircleProgressIView, mPushCircleProgressIView, mPullCircleProgressIView;

    /**
     * Last touch point in the coordinates of GetXRelative and GetYRelative; mLastX also tells the
     * limit checks which way the finger is moving horizontally.
     */
    private float mLastX = 0, mLastY = 0;
    /**
     * Angle in degrees, from GetAngle, of the previous touch point; each move rotates the button
     * by the difference and then replaces it.
     */
    private double mStartAngle = 0;
    private DisplayMetrics displayMetrics;
    /**
     * mAllowRotating is false while a finger is down, which halts any running fling. mAControlUp
     * is true while the advanced panel is retracted, and AdvancedControlButtonSwitch flips it.
     */
    private boolean mAllowRotating = true, mAControlUp = true;
    /**
     * Index 0 to 3 into MAX_LIMITT_ARRAY and mGlitchaBtnMemory: 0 degrade, 1 burn, 2 push, 3 pull.
     */
    private int mGlitchEngineType = 1; // Default Burn
    private int MAX_BURN = 100;
    private final int MAX_DEGRADE = 100;
    private int MAX_PULL = 100, MAX_PUSH = 100;
    /**
     * Upper limit per type, with the same indexing. Index 0 stays 100 to match MAX_DEGRADE, while
     * 1 to 3 are derived from preferences as stored * 1.85 + 15, so a stored 0 gives 15, 50 gives
     * 107 and 100 gives 200.
     */
    private int [] MAX_LIMITT_ARRAY = {100, 100, 100, 100};
    /**
     * Current amount per type, with the same indexing; these are the values sent to the listener,
     * with push and pull divided by 100.
     */
    private int [] mGlitchaBtnMemory = {30, 10, 3, 25};
    private Random mRand;
    /**
     * Push and pull skip the listener when the new amount differs from the stored one by less than
     * this; with integer amounts and a value of 1, that means only when they are equal.
     */
    private final int EPSILON = 1;
    private float mScreenWidth, mScreenHeight;
    /**
     * Button rotation in degrees at the last re-anchor; GetAnglePercentage measures turning from
     * here, and type switches and randomizing reset it.
     */
    private double mCurrentPrecentageBound = 0;
    /**
     * Amount of the active type at that same anchor; GetAnglePercentage adds it back so the dial
     * resumes from it rather than from zero.
     */
    private int mCurrentGlitchAmount = 0;
    /**
     * Stays false until the first onResume ends, so onCreateView seeds limits only before then and
     * onResume randomizes only on later resumes.
     */
    private boolean mOnResumeRNGSwitch = false; // Detect first time start

    private String mParam1;
    private String mParam2;
    private OnButtonFragmentListener mListener;
    private GestureDetector mDetector;
    private boolean mHamburgerSwitchUp = false, mHideAds, mBlenderContentAvailable;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1    Parameter 1.
     * @param param2    Parameter 2.
     * @return A new instance of fragment GlitchControlsFragment.
     */
    public static GlitchControlsFragment newInstance(String param1, String param2) {
        // Values kept in the arguments Bundle survive recreation of the fragment, unlike
        // constructor parameters; onCreate reads them back.
        GlitchControlsFragment fragment = new GlitchControlsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    public GlitchControlsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screen size defaults to 0 when the keys are missing; GetXRelative and GetYRelative then
        // measure from near the top-left corner instead of the bottom centre.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);

            mScreenWidth =  getArguments().getInt("screenWidth", 0);
            mScreenHeight =  getArguments().getInt("screenHeight", 0);
            mHideAds = getArguments().getBoolean("hideAds", false);
            mBlenderContentAvailable = getArguments().getBoolean("BlenderContent", false);
        }
    }

    @Override
    public void onResume() {
        // Refresh the Advanced Controls max values
            SharedPreferences settings = getActivity().getSharedPreferences(getString(R.string.GLOABL_APP_SHARED_PREFERENCES), Context.MODE_PRIVATE);
            // Same mapping as in onCreateView: a stored 50 becomes (int)(50 * 1.85 + 15) = 107.
            int maxBurn = (int) (settings.getInt("BurnProgress", 50) * 1.85 + 15);
            int maxPull = (int) (settings.getInt("PullProgress", 50) * 1.85 + 15);
            int maxPush = (int) (settings.getInt("PushProgress", 50) * 1.85 + 15);
        // The first resume only sets the flag. Later ones randomize all amounts only when a limit
        // changed, so the new amounts are drawn below the new limits; this needs the views from
        // onCreateView and an attached listener.
        if(mOnResumeRNGSwitch && (MAX_LIMITT_ARRAY[1] != maxBurn || MAX_LIMITT_ARRAY[2] != maxPush || MAX_LIMITT_ARRAY[3] != maxPull)) {
            MAX_LIMITT_ARRAY[1] = maxBurn;
            MAX_LIMITT_ARRAY[2] = maxPush;
            MAX_LIMITT_ARRAY[3] = maxPull;
            GenerateRandomImageGlitch();
        }
        mOnResumeRNGSwitch = true;
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_glitchcontrols, container, false);
        // Metrics and Random are created once per fragment and kept across view recreations; the
        // metrics are refreshed just below, before StartAnimation and circularImageBar convert dp
        // with them.
        if (displayMetrics == null)
            displayMetrics = new DisplayMetrics();
        if (mRand == null)
            mRand = new Random();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        mAdvancedControls = (FrameLayout) v.findViewById(R.id.AdvancedOptionsControlView);
        // The panel starts pushed down to the screen height; AdvancedControlButtonSwitch later
        // animates its translation.
        mAdvancedControls.setY(mScreenHeight);
        mGlitchBtnView = (ImageView) v.findViewById(R.id.glitchbuttonui);
        mImageBlockView = (ImageView) v.findViewById(R.id.imageblockUI);
        mHamburgerMenu = (ImageView) v.findViewById(R.id.hamburgerMenuUI);
        mShareBtn = (ImageView) v.findViewById(R.id.share_button);

        // Advanced controls Binding
        mDegradeBtn = (ImageView) v.findViewById(R.id.ACDegradeButton);
        mBurnBtn = (ImageView) v.findViewById(R.id.ACBurnButton);
        mPushBtn = (ImageView) v.findViewById(R.id.ACPushButton);
        mPullBtn = (ImageView) v.findViewById(R.id.ACPullButton);
        mDegradeTView = (TextView) v.findViewById(R.id.degradeTextView);
        mBurnTView = (TextView) v.findViewById(R.id.burnTextView);
        mPushTView = (TextView) v.findViewById(R.id.pushTextView);
        mPullTView = (TextView) v.findViewById(R.id.pullTextView);
        mdDegradeCircleProgressIView = (ImageView) v.findViewById(R.id.degradeProgress);
        mBurnCircleProgressIView = (ImageView) v.findViewById(R.id.burnProgress);
        mPushCircleProgressIView = (ImageView) v.findViewById(R.id.pushProgress);
        mPullCircleProgressIView = (ImageView) v.findViewById(R.id.pullProgress);

        ///////////////////////////////////////////////////////////////////////////////////////////////////
        //////////////////////// BINDINGS TO SETS
        ///////////////////////////////////////////////////////////////////////////////////////////////////
        mGlitchBtnView.setOnTouchListener(new GlitchBtnImplOnTouchListener());
        mHamburgerMenu.setOnClickListener(new HamburgerMenuImplOnClickListener());
        mShareBtn.setOnClickListener(new SocialMediaImplOnClickListener());
        // Glitch Button Start
        StartAnimation(new FastOutSlowInInterpolator(), 2000);
        mDegradeBtn.setOnClickListener(new OnClickDegrade());
        mBurnBtn.setOnClickListener(new OnClickBurn());
        mPushBtn.setOnClickListener(new OnClickPush());
        mPullBtn.setOnClickListener(new OnClickPull());

        ///////////////////////////////////////////////////////////////////////////////////////////////////
        //////////////////////// Onclick Values
        ///////////////////////////////////////////////////////////////////////////////////////////////////

        // The intro animation above leaves the button at 260 degrees, so turns count from there.
        mCurrentPrecentageBound = 260f;
        // The engine type below starts as burn, so the dial continues from the stored burn.
        mCurrentGlitchAmount = mGlitchaBtnMemory[1];
        // Kept in step with the burn amount read above; a later type switch restores this type's
        // normal drawable first.
        mGlitchEngineType = 1;

        ///////////////////////////////////////////////////////////////////////////////////////////////////
        //////////////////////// Gestures for control
        ///////////////////////////////////////////////////////////////////////////////////////////////////
        mDetector = new GestureDetector(getActivity(), new GestureDetectorGlitchBtn());
        int maxBurn = 0, maxPull = 0, maxPush = 0;

        // Refresh the Advanced Controls max values
        SharedPreferences settings = getActivity().getSharedPreferences(getString(R.string.GLOABL_APP_SHARED_PREFERENCES), Context.MODE_PRIVATE);
        maxBurn = (int) (settings.getInt("BurnProgress", 50) * 1.85 + 15);
        maxPull = (int) (settings.getInt("PullProgress", 50) * 1.85 + 15);
        maxPush = (int) (settings.getInt("PushProgress", 50) * 1.85 + 15);

        // Limits are seeded only before the first onResume. Afterwards onResume keeps them
        // current. The progress circles are drawn for every new view.
        if (!mOnResumeRNGSwitch) {
            MAX_LIMITT_ARRAY[1] = maxBurn;
            MAX_LIMITT_ARRAY[2] = maxPush;
            MAX_LIMITT_ARRAY[3] = maxPull;
        }
        // Degrade uses the fixed MAX_DEGRADE and the others use the loaded limits; for example,
        // burn 10 of 107 draws a 33-degree arc.
        circularImageBar(mdDegradeCircleProgressIView, mDegradeTView, mGlitchaBtnMemory[0], MAX_DEGRADE);
        circularImageBar(mBurnCircleProgressIView, mBurnTView, mGlitchaBtnMemory[1], MAX_LIMITT_ARRAY[1]);
        circularImageBar(mPushCircleProgressIView, mPushTView, mGlitchaBtnMemory[2], MAX_LIMITT_ARRAY[2]);
        circularImageBar(mPullCircleProgressIView, mPullTView, mGlitchaBtnMemory[3], MAX_LIMITT_ARRAY[3]);
        if (Build.VERSION.SDK_INT >= 21) {
        }
        return v;
    }

    /**
     * Intro animation for the glitch button, image block and top buttons
     * @param interpol
     * @param duration
     */
    private void StartAnimation(TimeInterpolator interpol, long duration){
        // Pixel relative measurements
        float xdpi = displayMetrics.xdpi;
        float ydpi = displayMetrics.ydpi;

       // Rotation ends at 260 degrees, the value onCreateView stores as the first anchor. The
       // button also grows 2.8 times and drops 103 dp while the image block rises from 300 px to
       // -2 dp.
       BuildObjectAnimator(mGlitchBtnView, View.ROTATION, interpol, 0f, 260f, duration);
       BuildObjectAnimator(mGlitchBtnView, View.SCALE_X, interpol, 1f, 2.8f, duration);
       BuildObjectAnimator(mGlitchBtnView, View.SCALE_Y, interpol, 1f, 2.8f, duration);
       BuildObjectAnimator(mImageBlockView, View.TRANSLATION_Y, interpol, 300f, ConvertDPtoPX(-2f), duration);
       BuildObjectAnimator(mGlitchBtnView, View.TRANSLATION_Y, interpol, 0f, ConvertDPtoPX(103),  duration);
       // One animation is shared by both top buttons. It waits duration - 800 ms (1200 ms for the
       // 2000 ms intro) and then fades them in over 450 ms.
       AlphaAnimation fadeIn = new AlphaAnimation( 0f, 1f );
        fadeIn.setDuration(450);
        fadeIn.setStartOffset(duration - 800);
        mHamburgerMenu.setAnimation(fadeIn);
        mShareBtn.setAnimation(fadeIn);
        fadeIn.start();
    }

    /**
     * Returns a touch angle in degrees from 0 to 270. atan2 takes x first here, and the shift by
     * pi, the minus 270 and abs give 0 on the positive x axis, 90 straight up, 180 on the negative
     * x axis and 225 toward lower left. Lower right folds back, so (1, -1) gives 45 like (1, 1).
     */
    private double GetAngle(double x, double y) { // Both are relative inputs
        return Math.abs(Math.toDegrees(Math.PI + Math.atan2(x, y) ) - 270) ;
    }

    // Convert to relative value to center of the screen
    private float GetXRelative(float touchX) {
        // Positive to the right of the horizontal screen centre.
        return touchX - (mScreenWidth / 2);
    }

    private float GetYRelative(float touchY) {
        // Positive upward, measured from 20 above the bottom edge, so the origin sits near the
        // bottom centre.
        return (mScreenHeight - 20) - touchY;
    }

    /**
     * Points on an axis count as positive: (0, 0) is quadrant 1, (-1, 0) quadrant 2 and (0, -1)
     * quadrant 4.
     */
    private int GetQuadrant(float x, float y) {
        if (x >= 0)
            return (y >= 0 ) ? 1 : 4;
        else
            return (y >= 0) ? 2 : 3;
    }

    private <T> void BuildObjectAnimator(T target, Property<T, Float> property,
                                     TimeInterpolator interpol, float start, float end, long duration){


        // Starts at once; callers fire several in a row so they run in parallel with the same
        // interpolator.
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, property, start, end);
        animator.setDuration(duration);
        animator.setInterpolator(interpol);
        animator.start();
    }

    private float ConvertDPtoPX(float dip){
        // densityDpi over the 160 baseline: at 480 dpi, 20 dp becomes 60 px. This is only valid
        // after getMetrics has filled displayMetrics.
        return (displayMetrics.densityDpi / 160F) * dip;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the host activity does not implement OnButtonFragmentListener, attaching fails
            // with a ClassCastException carrying activity.toString().
            mListener = (OnButtonFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement CameraFragListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference releases the detached activity; listener calls after this point
        // have no target.
        mListener = null;
    }

    public void SocialMediaHelperClick(){
        // Restores full opacity after a share press dimmed the button.
        mShareBtn.setAlpha(1.0f);
    }

    private void AdvancedControlButtonSwitch(){

        // Panel retracted: slide it to 20 dp almost at once (10 ms) and raise all four buttons and
        // their circles from 100 dp to 0, burn and push over 500 ms and pull and degrade over 650
        // ms.
        if (mAControlUp){
            mAControlUp = false;
            Interpolator interop = new FastOutSlowInInterpolator();
            ObjectAnimator advancedControlsY = ObjectAnimator.ofFloat(mAdvancedControls, View.TRANSLATION_Y, mAdvancedControls.getHeight() + ConvertDPtoPX(50f), ConvertDPtoPX(20f));
            advancedControlsY.setInterpolator(interop);
            advancedControlsY.setDuration(10);
            advancedControlsY.start();

            buildGlitchBtnAnimation(mBurnCircleProgressIView, 100f, 0f, 500, interop, 0);
            buildGlitchBtnAnimation(mBurnBtn, 100f, 0f, 500, interop, 0);
            buildGlitchBtnAnimation(mPullCircleProgressIView, 100f, 0f, 650, interop, 0);
            buildGlitchBtnAnimation(mPullBtn, 100f, 0f, 650, interop, 0);
            buildGlitchBtnAnimation(mPushCircleProgressIView, 100f, 0f, 500, interop, 0);
            buildGlitchBtnAnimation(mPushBtn, 100f, 0f, 500, interop, 0);
            buildGlitchBtnAnimation(mdDegradeCircleProgressIView, 100f, 0f, 650, interop, 0);
            buildGlitchBtnAnimation(mDegradeBtn, 100f, 0f, 650, interop, 0);
        }
        else{
            // Panel out: the buttons drop back to 100 dp first, with pull and degrade 70 ms late.
            // The panel leaves only after a 770 ms delay, just after the longest button animation
            // (70 + 650 = 720 ms) ends.
            mAControlUp = true;
            Interpolator interop = new LinearOutSlowInInterpolator();

            ObjectAnimator advancedControlsY = ObjectAnimator.ofFloat(mAdvancedControls, View.TRANSLATION_Y, ConvertDPtoPX(20f), mAdvancedControls.getHeight() + ConvertDPtoPX(50f));
            advancedControlsY.setInterpolator(interop);
            advancedControlsY.setDuration(10);
            advancedControlsY.setStartDelay(770);
            advancedControlsY.start();

            buildGlitchBtnAnimation(mBurnCircleProgressIView, 0f, 100f, 500, interop, 0);
            buildGlitchBtnAnimation(mBurnBtn, 0f, 100f, 500, interop, 0);
            buildGlitchBtnAnimation(mPullCircleProgressIView, 0f, 100f, 650, interop, 70);
            buildGlitchBtnAnimation(mPullBtn, 0f, 100f, 650, interop, 70);
            buildGlitchBtnAnimation(mPushCircleProgressIView, 0f, 100f, 500, interop, 0);
            buildGlitchBtnAnimation(mPushBtn, 0f, 100f, 500, interop, 0);
            buildGlitchBtnAnimation(mdDegradeCircleProgressIView, 0f, 100f, 650, interop, 70);
            buildGlitchBtnAnimation(mDegradeBtn, 0f, 100f, 650, interop, 70);
        }
    }

    private void buildGlitchBtnAnimation(ImageView iv, float startpos, float endpos, int duration, Interpolator interop, int startdelay){
        // Both positions are in dp and converted here; the start delay lets the closing sequence
        // stagger the pairs.
        ObjectAnimator buttonY = ObjectAnimator.ofFloat(iv, View.TRANSLATION_Y, ConvertDPtoPX(startpos), ConvertDPtoPX(endpos));
        buttonY.setInterpolator(interop);
        buttonY.setDuration(duration);
        buttonY.setStartDelay(startdelay);
        buttonY.start();
    }

    public void animateHamburgerMenu() {

        // Alternates on each call: the first dims the icon to half and slides it from x -40 to
        // -20, and the next restores full opacity and slides it back.
        if (!mHamburgerSwitchUp){
            mHamburgerMenu.setAlpha(0.5f);
            ObjectAnimator hamburgerMenuX = ObjectAnimator.ofFloat(mHamburgerMenu, View.X, -40, -20);
            hamburgerMenuX.setInterpolator(new FastOutSlowInInterpolator());
            hamburgerMenuX.setDuration(100);
            hamburgerMenuX.start();
        }
        else{
            mHamburgerMenu.setAlpha(1.0f);
            ObjectAnimator hamburgerMenuX = ObjectAnimator.ofFloat(mHamburgerMenu, View.X, -20, -40);
            hamburgerMenuX.setInterpolator(new FastOutSlowInInterpolator());
            hamburgerMenuX.setDuration(100);
            hamburgerMenuX.start();
        }
        mHamburgerSwitchUp = !mHamburgerSwitchUp;
    }

    /**
     * Check if value with delta currX position is within the delta of the MaxLimit and the minimum
     * @param currX
     */
    private boolean AreValuesWithinSetParamswithDelta(double currX){
        // This detects if we are moving to the left, and if it is left or right
        return (mGlitchaBtnMemory[mGlitchEngineType] >= MAX_LIMITT_ARRAY[mGlitchEngineType] && mLastX - currX < 0) ? false : (mGlitchaBtnMemory[mGlitchEngineType] <= 0 && mLastX - currX > 0) ? false : true;
    }

    /**
     * Check if value is withing the current limmit set
     */
    private boolean AreValuesWithinSetParams(){
        // Stricter check used by flings. It returns false whenever the active amount is at 0 or at
        // or beyond its limit, whatever the direction, so a fling run while the amount is 0 does
        // nothing.
        return (mGlitchaBtnMemory[mGlitchEngineType] >= MAX_LIMITT_ARRAY[mGlitchEngineType] || mGlitchaBtnMemory[mGlitchEngineType] <= 0) ? false : true;
    }

    /**
     * Switches the highlighted advanced control button and keeps track of the current bound
     * so that rotation continues from the stored value of the next glitch type.
     * @param nextbtn
     */
    private void AdvancedGlitchAnimation(int nextbtn) {
        // sumop, existsop, forallop, productop
        switch (mGlitchEngineType) {
        // First restore the drawable of the type being left. This reads mGlitchEngineType, so
        // callers must call this method before updating the type.
        case 0: mDegradeBtn.setBackgroundResource(R.drawable.sumop);
            break;
        case 1: mBurnBtn.setBackgroundResource(R.drawable.existsop);
            break;
        case 2: mPushBtn.setBackgroundResource(R.drawable.forallop);
            break;
        case 3: mPullBtn.setBackgroundResource(R.drawable.productop);
        }

        switch (nextbtn) {
            // Then show the highlighted drawable variant for the chosen type.
            case 0: mDegradeBtn.setBackgroundResource(R.drawable.sumopds);
                break;
            case 1: mBurnBtn.setBackgroundResource(R.drawable.existsopds);
                break;
            case 2: mPushBtn.setBackgroundResource(R.drawable.forallopds);
                break;
            case 3: mPullBtn.setBackgroundResource(R.drawable.productopds);
        }
        // Re-anchor at the current rotation with the chosen type's stored amount, so the next turn
        // continues from, for example, push 3 rather than from burn's value.
        mCurrentPrecentageBound = mGlitchBtnView.getRotation();
        mCurrentGlitchAmount = mGlitchaBtnMemory[nextbtn];
    }

    private void InvokeGlitchListener(){
        // Each branch scales the clamped fraction to its limit, redraws that circle, then stores
        // and reports the amount; for example, 0.3435 of burn limit 107 floors to 36.
        double percentage = GetAnglePercentage();
        int degrade, burn, pull, push;
        switch (mGlitchEngineType) {
            case 0:
                degrade = (int) Math.floor(MAX_DEGRADE * percentage);
                circularImageBar(mdDegradeCircleProgressIView, mDegradeTView, degrade, MAX_DEGRADE);
                // Degrade and burn report only when the amount changed, which also means a
                // repeated 0 is not reported.
                if (mGlitchaBtnMemory[mGlitchEngineType] != degrade )
                    InvokeGlitchFactory(degrade);
                break;
            case 1: // BURN
                burn = (int) Math.floor(MAX_LIMITT_ARRAY[mGlitchEngineType] * percentage);
                circularImageBar(mBurnCircleProgressIView, mBurnTView, burn, MAX_LIMITT_ARRAY[mGlitchEngineType]);
                if (mGlitchaBtnMemory[mGlitchEngineType] != burn)
                    InvokeGlitchFactory(burn);
                break;
            case 2: // PUSH
                push = (int) Math.floor(MAX_LIMITT_ARRAY[mGlitchEngineType] * percentage);
                circularImageBar(mPushCircleProgressIView, mPushTView, push, MAX_LIMITT_ARRAY[mGlitchEngineType]);
                // Integer amounts that differ by less than EPSILON are equal; unlike degrade and
                // burn, an equal amount of 0 is still reported.
                if (Math.abs(mGlitchaBtnMemory[mGlitchEngineType] - push) < EPSILON && mGlitchaBtnMemory[mGlitchEngineType] != 0)
                    break;
                InvokeGlitchFactory(push);
                break;
            case 3: // PULL
                pull = (int) Math.floor(MAX_LIMITT_ARRAY[mGlitchEngineType] * percentage);
                circularImageBar(mPullCircleProgressIView, mPullTView, pull, MAX_LIMITT_ARRAY[mGlitchEngineType]);
                if (Math.abs(mGlitchaBtnMemory[mGlitchEngineType] - pull) < EPSILON && mGlitchaBtnMemory[mGlitchEngineType] != 0)
                    break;
                InvokeGlitchFactory(pull);
        }
    }

    /**
     * The string is scaled at a ratio of 100. ie. 59/100 ->  0.59.
     * @param imageView
     * @param txtV
     * @param progress
     */
    private void circularImageBar (ImageView imageView, TextView txtV, int progress, int max_limit) {
        // Draws a 44 by 42 dp bitmap: a disc of radius 21 dp with a 20 dp stroke arc on the 10 to
        // 30 dp square, starting at the top. max_limit must be non-zero for the integer sweep; for
        // example, 36 * 360 / 107 = 121 degrees.
        Bitmap b = Bitmap.createBitmap((int)ConvertDPtoPX(44f), (int)ConvertDPtoPX(42f), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        Paint staticPaint = new Paint();
        staticPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        staticPaint.setColor(Color.parseColor("#1b1b1b"));
        canvas.drawCircle(ConvertDPtoPX(21f),ConvertDPtoPX(21f), ConvertDPtoPX(21f), staticPaint);

        Paint paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#00feff"));
        paint.setStrokeWidth((int)ConvertDPtoPX(20f));
        paint.setStyle(Paint.Style.FILL);
        RectF oval = new RectF();
        // This later STROKE style replaces the FILL set above, so drawArc draws a ring segment,
        // not a wedge.
        paint.setStyle(Paint.Style.STROKE);
        oval.set((int)ConvertDPtoPX(10f),(int)ConvertDPtoPX(10f), (int)ConvertDPtoPX(30f), (int)ConvertDPtoPX(30f));  // set a X and Y coordinates,left,top, right, bottom of the oval //
        // The progress value is based on the max limit amount
        canvas.drawArc(oval, 270, progress * 360 / max_limit , false, paint); // Start angle at the top of the circle
        imageView.setImageBitmap(b);
        imageView.setAlpha(1.0f);
        // The text is progress / 100 regardless of max_limit, so 36 shows 0.36 and 150 of 200
        // shows 1.50.
        txtV.setText(String.format("%.2f", (float) progress / 100));
    }

    private void InvokeGlitchFactory(int amount){
        // Only the active type's slot changes. The listener still receives all four amounts:
        // degrade and burn as integers, and push and pull as fractions, so push 25 becomes 0.25.
        mGlitchaBtnMemory[mGlitchEngineType] = amount;
        mListener.OnGlitchInvoked(mGlitchaBtnMemory[0], mGlitchaBtnMemory[1], (mGlitchaBtnMemory[2]/100f), (mGlitchaBtnMemory[3]/100f));
    }

    private void GenerateRandomImageGlitch(){

        // nextInt(bound) returns 0 to bound - 1, so each amount stays below its limit; every bound
        // must be positive.
        mGlitchaBtnMemory[0] = mRand.nextInt(MAX_DEGRADE);
        mGlitchaBtnMemory[1] = mRand.nextInt(MAX_LIMITT_ARRAY[1]);
        mGlitchaBtnMemory[2] = mRand.nextInt(MAX_LIMITT_ARRAY[2]);
        mGlitchaBtnMemory[3] = mRand.nextInt(MAX_LIMITT_ARRAY[3]);
        circularImageBar(mdDegradeCircleProgressIView, mDegradeTView, mGlitchaBtnMemory[0], MAX_DEGRADE);
        circularImageBar(mBurnCircleProgressIView, mBurnTView, mGlitchaBtnMemory[1], MAX_LIMITT_ARRAY[1]);
        circularImageBar(mPushCircleProgressIView, mPushTView, mGlitchaBtnMemory[2], MAX_LIMITT_ARRAY[2]);
        circularImageBar(mPullCircleProgressIView, mPullTView, mGlitchaBtnMemory[3], MAX_LIMITT_ARRAY[3]);

        // Re-anchor at the current rotation so the dial continues from the active type's new
        // random amount.
        mCurrentGlitchAmount = mGlitchaBtnMemory[mGlitchEngineType];
        mCurrentPrecentageBound = mGlitchBtnView.getRotation();
        mListener.OnGlitchInvoked(mGlitchaBtnMemory[0], mGlitchaBtnMemory[1], (mGlitchaBtnMemory[2]/100f), (mGlitchaBtnMemory[3]/100f));
    }

    private double GetAnglePercentage(){
        // 2160 degrees, six full turns, spans the whole range from 0 to the limit. For example,
        // with anchor 260, rotation 800 and amount 10 of 107: 540 / 2160 = 0.25, plus 0.0935,
        // gives 0.3435. Results clamp to 0 to 1.
        int MAX = 2160;
        double deltaAngle = (mGlitchBtnView.getRotation() - mCurrentPrecentageBound ) / MAX;
        double actualAngle = deltaAngle + ((double)mCurrentGlitchAmount / MAX_LIMITT_ARRAY[mGlitchEngineType]);
        Log.i("GlitchRotationDelta", "Delta angle: " + deltaAngle + "\tActual Angle: " + actualAngle);
        return ((actualAngle >= 1) ? 1 : ((actualAngle < 0) ? 0 : actualAngle));
    }

    /**
     * OnGlitchInvoked receives all four amounts after any change, and the other two methods report
     * menu and share presses; onShareButtonInteraction's result sets the share button's opacity.
     */
    public interface OnButtonFragmentListener {
        /**
         *
         * @param degrade
         * @param burn
         * @param push
         * @param pull
         */
        public void OnGlitchInvoked(int degrade, int burn, double push, double pull);
        public void OnHamburgerMenuClicked();
        public boolean onShareButtonInteraction();
    }

    private class GlitchBtnImplOnTouchListener implements View.OnTouchListener{
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The return also feeds every event to the gesture detector, so flings, long presses
            // and double taps are recognized alongside manual rotation.
            boolean eventOccured = false;
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    mLastX = GetXRelative(event.getRawX());
                    mLastY = GetYRelative(event.getRawY());
                    mStartAngle = GetAngle(mLastX, mLastY);
                    eventOccured = true;
                    // Stops any running FlingGestureRunnable, which checks this flag on each step.
                    mAllowRotating = false;
                    break;
                case MotionEvent.ACTION_UP:
                    // Set before the detector sees this UP event in the return, so a fling it
                    // detects can start spinning.
                    mAllowRotating = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float currX = GetXRelative(event.getRawX());
                    float currY = GetYRelative(event.getRawY());
                    // Skipped when the amount is at its limit and the finger moves right, or at 0
                    // and the finger moves left; mLastX is then left unchanged.
                    if (AreValuesWithinSetParamswithDelta(currX)) {
                        double currentAngle = GetAngle(currX, currY);
                        // Rotation follows the angle change: moving from 90 to 80 degrees adds 10
                        // to the rotation.
                        double deltaAngle = mStartAngle - currentAngle;
                        double actualAngle = mGlitchBtnView.getRotation();
                        // Rotate the glitch button
                        mGlitchBtnView.setRotation((float) actualAngle + (float) deltaAngle);
                        // Moving the reference point means each move adds only its own increment.
                        mStartAngle = currentAngle;
                        mLastX = currX;
                        mLastY = currY;
                        eventOccured = true;
                        InvokeGlitchListener();
                    }
                    break;
            }
            return mDetector.onTouchEvent(event) || eventOccured;
        }
    }

    private class GestureDetectorGlitchBtn extends GestureDetector.SimpleOnGestureListener {
        @Override
        public void onShowPress(MotionEvent e) {
            super.onShowPress(e);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on down lets the detector keep tracking the gesture so fling and long
            // press can fire.
            return true;
        }
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

            ((Vibrator)getActivity().getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(25);
            // A 25 ms vibration confirms the long press before the panel toggles.
            AdvancedControlButtonSwitch();

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, final float velocityX, float velocityY) {
            // Spin the button and let the velocity decay
                    float x1 = GetXRelative(e1.getRawX());
                    float x2 = GetXRelative(e2.getRawX());
                    float y1 = GetYRelative(e1.getRawY());
                    float y2 = GetYRelative(e2.getRawY());
                    int q1 = GetQuadrant(x1, y1);
                    int q2 = GetQuadrant(x2, y2);
                    float absVelocityX = Math.abs(velocityX);
                    float absVelocityY = Math.abs(velocityY);
                    // Uses mLastX from the last move, so the same limit-and-direction rule as
                    // dragging applies.
                    if (AreValuesWithinSetParamswithDelta(x2)) {
                        // Leftward motion, or crossing from quadrant 1 into 2, spins with negative
                        // velocity, and anything else spins positive; the speed is |vx| + |vy|.
                        if ((q1 == 1 && q2 == 2) || x2 - x1 < 0) {
                            // post returns whether the runnable was queued, and that becomes the
                            // fling's handled result.
                            return mGlitchBtnView.post(new FlingGestureRunnable(-1 * (absVelocityX + absVelocityY)));
                        }
                        return mGlitchBtnView.post(new FlingGestureRunnable(Math.abs(velocityX) + Math.abs(velocityY)));
                    }
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Randomize all amounts on a double tap.
            GenerateRandomImageGlitch();
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return super.onSingleTapConfirmed(e);
        }
    }

    private class FlingGestureRunnable implements Runnable {
        /**
         * Degrees per unit of velocity on each step; a velocity of 3000 turns 60 degrees on the
         * first step.
         */
        private float mMultiplier = 0.02f;
        private float mVelocity;

        public FlingGestureRunnable(float totalVelocity) {
            mVelocity = totalVelocity;
        }

        @Override
        public void run() {
            // Stops once the velocity is within plus or minus 1, when a new touch clears
            // mAllowRotating, or when the active amount reaches 0 or its limit.
            if ((mVelocity > 1 || mVelocity < -1) && mAllowRotating && AreValuesWithinSetParams()) {
                float currentAngle = mGlitchBtnView.getRotation();
                float angleVelocity = mVelocity * mMultiplier;
                mGlitchBtnView.setRotation(currentAngle + angleVelocity); // Add to the current rotation value
                // Each step keeps about 93.8% of the velocity. From 3000, about 124 steps run and
                // the button turns about 961 degrees in total, under half of the 2160-degree
                // range.
                mVelocity = mVelocity / 1.0666F; // Depreceate motion divide by a constant
                InvokeGlitchListener();
                // Reposting schedules the next step as a new message on the UI thread.
                mGlitchBtnView.post(this);
            }
        }
    }

    private class OnClickDegrade implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Must come before setting the type, because AdvancedGlitchAnimation resets the old
            // type's button from mGlitchEngineType.
            AdvancedGlitchAnimation(0);
            mGlitchEngineType = 0;
        }
    }

    private class OnClickBurn implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Same order as for degrade: highlight and re-anchor first, then switch.
            AdvancedGlitchAnimation(1);
            mGlitchEngineType = 1;
        }
    }

    private class OnClickPush implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Same order as for degrade: highlight and re-anchor first, then switch.
            AdvancedGlitchAnimation(2);
            mGlitchEngineType = 2;
        }
    }

    private class OnClickPull implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Same order as for degrade: highlight and re-anchor first, then switch.
            AdvancedGlitchAnimation(3);
            mGlitchEngineType = 3;
        }
    }

    private class HamburgerMenuImplOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Menu handling is left entirely to the host.
            mListener.OnHamburgerMenuClicked();
        }
    }

    private class SocialMediaImplOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // A true result dims the share button to half opacity, and false keeps it at full.
            if (mListener.onShareButtonInteraction()) {
                mShareBtn.setAlpha(0.5f);
            } else {
                mShareBtn.setAlpha(1.0f);
            }
        }
    }
}

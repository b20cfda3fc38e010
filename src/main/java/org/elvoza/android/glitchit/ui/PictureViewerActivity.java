package org.elvoza.android.glitchit.ui;

import android.animation.ObjectAnimator;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.elvoza.android.glitchit.BaseClasses.BaseActivity;
import org.elvoza.android.glitchit.R;
import org.elvoza.android.glitchit.glitchEngine.GlitchEngine;
import org.elvoza.android.glitchit.io.FileIO;
import org.elvoza.android.glitchit.utils.AnalyticsApplication;
import org.elvoza.android.glitchit.utils.ImageAdaptor;
import org.elvoza.android.glitchit.utils.RotationGestureDetector;
import org.elvoza.android.glitchit.utils_bitmap.ImageCache;
import org.elvoza.android.glitchit.utils_bitmap.ImageFetcher;

/**
 * Enables the user to manipulate the phases of the glitches and rotate the photo before saving and sharing with people.
 */
public class PictureViewerActivity extends BaseActivity implements
        GlitchControlsFragment.OnButtonFragmentListener,
        RotationGestureDetector.OnRotationGestureListener {

    private static final String IMAGE_CACHE_DIR = "image_cache";

    // Analytics Tracker
    private Tracker mTracker;

    // Glitch engine Object
    private GlitchEngine mGlitchEngine;
    private boolean mViewFinishedLoading;

    // Top Level Image Container
    private ImageView mPicturePreviewImageView;
    private ImageFetcher mImageFetcher;

    // Bottom Fragment
    private GlitchControlsFragment mGlitchControlsFragment;
    private FragmentManager mFragmentManager;
    private int mScreenHeight;
    private int mScreenWidth;

    // Top Dir Layout and functions
    private ListView mSolcialMediaListView;
    private ImageAdaptor mAdaptor;
    private boolean mShareBtnSwtich;

    // Rotation Detector
    private RotationGestureDetector mRotationDetector;

    // Variable that contains the file that will be saved to disk and shared
    private File mImageFileLocation;
    private File mImageSaveLocation;

    // DisplayMetric object (needed ofr xDpi and yDpi to calculate dpi-px on android
    private DisplayMetrics mDisplayMetrics;
    private int mCamerID = 0;
    private boolean mIsLoadedFromGrid = false;

    /**
     * The controls fragment is created once per activity instance. mShareBtnSwtich starts true,
     * meaning the share list sits off-screen at the right edge.
     */
    public PictureViewerActivity() {
        mGlitchControlsFragment = new GlitchControlsFragment();
        mShareBtnSwtich = true;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mViewFinishedLoading = false;

        setContentView(R.layout.activity_picture_viewer);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        whoAmI(Children.IMAGEVIEWER);

        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();

        mRotationDetector = new RotationGestureDetector(this);

        // Get reference to the here holding stuff
        mPicturePreviewImageView = (ImageView) findViewById(R.id.tempImageView);
        mPicturePreviewImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector only watches the touch stream. Returning false leaves the event
                // unconsumed, so the view's normal handling still runs.
                mRotationDetector.onTouchEvent(event);
                return false;
            }
        });

        // Metrics are read once per instance. InitImageData and the dp-to-px conversion depend on
        // them, so this has to run before the extras are processed below.
        if (null == mDisplayMetrics) {
            mDisplayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        }

        mPurchaseUtils.CreateCallback(this);
        if (!mHideAds) {
            mPurchaseUtils.checkForPuchases();
        }

        // Get drawer layout
        mSolcialMediaListView = (ListView) findViewById(R.id.social_media_lists);
        // The icon order in this array fixes the item positions 0 to 4 that ShareDrawerOnClick
        // switches on.
        mAdaptor = new ImageAdaptor(this, getResources().getStringArray(R.array.SocialMedia_Icons));
        // Add the images to the array list
        mSolcialMediaListView.setAdapter(mAdaptor);
        mSolcialMediaListView.setOnItemClickListener(new ShareDrawerOnClick());

        mFragmentManager = getFragmentManager();

        // Get Screen Size
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        mScreenHeight = size.y;
        mScreenWidth = size.x;

        Bundle args = new Bundle();
        args.putInt("screenWidth", mScreenWidth);
        args.putInt("screenHeight", mScreenHeight);
        args.putBoolean("hideAds", mHideAds);
        args.putBoolean("BlenderContent", mBlenderContentAvailable);

        // Add fragment into frame layout
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        // Replace, so a fragment restored from saved state does not stay beside the new one.
        fragmentTransaction.replace(R.id.button_fargment_frame, mGlitchControlsFragment);
        // Arguments are attached before commit runs, while the fragment is not yet attached. They
        // carry the screen size and purchase flags.
        mGlitchControlsFragment.setArguments(args);
        fragmentTransaction.commit();

        /** Setup the Drawer thinkg */
        super.onCreateDrawer();

        // The image is loaded only when the launching intent carries extras. Without them
        // mImageFetcher and mGlitchEngine stay null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Get data if loading from grid view
            Bundle purchArgs = (Bundle) extras.get("PurchaseArguments");
            mIsLoadedFromGrid = purchArgs.getBoolean("ImageLoading", false);
            mCamerID = extras.getInt("CameraID", 0);
            mImageFileLocation = (File) extras.get("ImageFileLocation");

            // A grid pick saves to a fresh output file, so the chosen photo is not overwritten. A
            // camera capture saves its glitched result over the captured file.
            if (mIsLoadedFromGrid) {
                mImageSaveLocation = FileIO.GetOutputMediaFile(this);
            } else {
                mImageSaveLocation = mImageFileLocation;
            }
            InitImageData();
        }
    }

    @Override
    protected void onResume() {
        mTracker.setScreenName("GLITCHIT-GLITCHVIEW");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onResume();
    }

    private void ShareWithOther() {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("image/jpeg");
        i.putExtra(Intent.EXTRA_TEXT, getString(R.string.sharing_msg_text)); //Add the caption
        i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(mImageSaveLocation));
        startActivity(i);
    }

    private void ShareWithWeChat() {
        // With no matching app installed, this opens the website instead. A failure to start it is
        // only printed.
        if (!InitShareIntent("tencent")) {
            // Bring user to the market or let them choose an app?
            try {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("http://www.wechat.com/"));
                startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void ShareWithFacebook() {
        if (!InitShareIntent("facebook.katana")) {
            // Bring user to the market or let them choose an app?
            try {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://m.facebook.com/sharer.php?u=http%3A%2F%2Fwww.maker.example"));
                i.putExtra(Intent.EXTRA_TEXT, getString(R.string.sharing_msg_text)); //Add the caption
                i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(mImageSaveLocation));
                startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void ShareWithTwitter() {
        if (!InitShareIntent("twitter")) {
            try {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://twitter.com/intent/tweet?url=http://www.appsite.example&via=ExampleApp&text=~From%20GLITCHiT%20on%20Android&hashtags=glitchit,glitchmyphoto"));
                i.putExtra(Intent.EXTRA_TEXT, getString(R.string.sharing_msg_text)); //Add the caption
                i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(mImageSaveLocation));
                startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Helper method for Initializing the call to share the photo with the specific app interface for the user
     *
     * @param type is teh unique identifyer for the type of app we are looling to share with
     * @return true if a matching app was found and the chooser was started
     */
    private boolean InitShareIntent(final String type) {
        // Lists every app that accepts a JPEG send, then keeps the first whose lowercased package
        // or activity name contains type. The chooser is then limited to that package. It returns
        // false when nothing matches so the caller can fall back to a web page.
        boolean found = false;
        Intent sharePhoto = new Intent(Intent.ACTION_SEND);
        sharePhoto.setType("image/jpeg");
        List<ResolveInfo> resolveInfoList = getPackageManager().queryIntentActivities(sharePhoto, 0);

        if (!resolveInfoList.isEmpty()) {
            for (final ResolveInfo info : resolveInfoList) {
                if (info.activityInfo.packageName.toLowerCase().contains(type) || info.activityInfo.name.toLowerCase().contains(type)) {
                    sharePhoto.putExtra(Intent.EXTRA_TEXT, getString(R.string.sharing_msg_text)); //Add the caption
                    sharePhoto.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(mImageSaveLocation));
                    sharePhoto.setPackage(info.activityInfo.packageName);
                    found = true;
                    break;
                }
            }
        }

        if (found) {
            startActivity(Intent.createChooser(sharePhoto, "Select"));
        }
        return found;
    }

    /**
     * This saves an image to the share temp file to disk
     * @return true when the glitched image was written
     */
    private boolean SaveGLitchedImageToDisk(final boolean showMesg) {

        // Overwrites mImageSaveLocation with the full glitched byte array. Nothing is written
        // before the first glitch pass has finished. The "saved" toast is optional, and a failure
        // always shows a toast.
        byte[] glitched = mViewFinishedLoading ? mGlitchEngine.GetGlitchedByteArray() : null;
        try {
            if (null == glitched)
                throw new IOException("No glitched image yet");
            FileOutputStream fos = new FileOutputStream(mImageSaveLocation);
            try {
                fos.write(glitched);
            } finally {
                fos.close();
            }

            if (showMesg) {
                Toast.makeText(getApplicationContext(), "Image saved.", Toast.LENGTH_SHORT).show();
            }
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Toast.makeText(getApplicationContext(), "Image not saved.", Toast.LENGTH_SHORT).show();
        return false;
    }

    private void InitImageData() {

        // The longer screen side becomes the fetcher's target size, so the image fits in either
        // orientation. For example, 1080x1920 gives 1920.
        int height = mDisplayMetrics.heightPixels;
        int width = mDisplayMetrics.widthPixels;

        int longest = (height < width) ? width : height;

        // Init the image manager
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
        cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory

        // The engine exists only once the decoded bitmap arrives on the GUI thread.
        // mViewFinishedLoading then opens OnGlitchInvoked, and an initial crush with 30, 10, 0.03
        // and 0.25 is applied.
        mImageFetcher = new ImageFetcher(this, longest) {
            @Override
            public void callbackToGUIThread() {
                super.callbackToGUIThread();
                mGlitchEngine = new GlitchEngine(mImageFetcher.getImageFromCache(mImageFileLocation.getAbsolutePath()), mPicturePreviewImageView);
                mViewFinishedLoading = true;
                mGlitchEngine.CrushImage(30, 10, 0.03d, 0.25d);
            }
        };

        mImageFetcher.addImageCache(getFragmentManager(), cacheParams);
        mImageFetcher.setImageFadeIn(false);

        mImageFetcher.setLoadingImage(R.drawable.empty_photo);

        // Only camera captures are rotated: camera id 0 by 90 degrees, any other id by -90. Grid
        // images load as stored.
        if (!mIsLoadedFromGrid) {
            if (0 == mCamerID) {
                mImageFetcher.setRotation(90.0f);
            } else {
                mImageFetcher.setRotation(-90.0f);
            }
        }

        mImageFetcher.loadImage(mImageFileLocation, mPicturePreviewImageView);
    }

    public ImageFetcher GetImageFetcher() {
        return mImageFetcher;
    }

    @Override
    public void OnRotation(final float degree) {
        // Like glitch requests, rotations before the first decode finishes are dropped.
        if (mViewFinishedLoading)
            mGlitchEngine.RotateImage(degree);
    }

    @Override
    public void OnEndRotation(final float in_delta, final float in_goal) {
        if (mViewFinishedLoading)
            mGlitchEngine.RotateImageFinal(in_delta, in_goal);
    }

    @Override
    public void OnDetectGestureRotate(final boolean positive) {

    }

    @Override
    public boolean onShareButtonInteraction() {
        // The share list is 100dp wide. For example, at xdpi 320 that is 200px.
        float widthinPX = ConvertDPtoPX(100.f, mDisplayMetrics.xdpi);
        // True means the list is off-screen. It then slides in over 30ms; otherwise it slides out
        // over 500ms after a 100ms delay. The return value is true when the list ends up shown.
        if (mShareBtnSwtich) {
            ObjectAnimator shareViewX = ObjectAnimator.ofFloat(mSolcialMediaListView,
                    View.X,
                    mScreenWidth, mScreenWidth - widthinPX);
            shareViewX.setDuration(30);
            shareViewX.setInterpolator(new FastOutSlowInInterpolator());
            shareViewX.start();
            mAdaptor.notifyDataSetChanged();
            mShareBtnSwtich = false;
        } else {
            ObjectAnimator shareViewX = ObjectAnimator.ofFloat(mSolcialMediaListView,
                    View.X, (mScreenWidth - widthinPX), mScreenWidth);
            shareViewX.setStartDelay(100);
            shareViewX.setDuration(500);
            shareViewX.setInterpolator(new FastOutSlowInInterpolator());
            shareViewX.start();
            mShareBtnSwtich = true;
        }
        return (!mShareBtnSwtich);
    }

    @Override
    public void OnGlitchInvoked(final int in_degrade, final int in_burn, final double in_pull, final double in_push) {
        // Glitch requests that arrive before the first decode finishes are dropped, because
        // mGlitchEngine does not exist yet.
        if (mViewFinishedLoading) {
            mGlitchEngine.CrushImage(in_degrade, in_burn, in_pull, in_push);
        }
    }

    @Override
    public void OnHamburgerMenuClicked() {
        openDrawer();
    }

    private float ConvertDPtoPX(final float dip, final float dpi) {
        // Android's baseline density is 160 dpi, so px = dp * dpi / 160. For example, 100dp at 480
        // dpi gives 300px.
        return (dip * dpi) / 160.f;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_picture_viewer, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here with no action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void OnPurchaseSuccess() {
        super.OnPurchaseSuccess();
    }

    @Override
    public void OnPurchaseFail() {
        super.OnPurchaseFail();
    }

    /******* Inner Class for the listener to the drawer click for sharing *********/
    private class ShareDrawerOnClick implements android.widget.AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(final android.widget.AdapterView<?> parent, final View view, final int position, final long id) {
            // Each share first rewrites the save file, so the shared file holds the current
            // glitch; when that fails nothing is shared. Position 4 only saves and shows the toast.
            Animation buttonPress = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_press);
            view.setAnimation(buttonPress);

            switch (position) {
                case 0:
                    if (SaveGLitchedImageToDisk(false))
                        ShareWithFacebook();
                    break;
                case 1:
                    if (SaveGLitchedImageToDisk(false))
                        ShareWithTwitter();
                    break;
                case 2:
                    if (SaveGLitchedImageToDisk(false))
                        ShareWithWeChat();
                    break;
                case 3:
                    if (SaveGLitchedImageToDisk(false))
                        ShareWithOther();
                    break;
                case 4:
                    SaveGLitchedImageToDisk(true);
                    break;
                default:
                    break;
            }
            // Toggles the share list and tells the controls fragment a share item was used,
            // whatever the position.
            onShareButtonInteraction();
            mGlitchControlsFragment.SocialMediaHelperClick();

            // A new output file is chosen after every click, so the next save does not overwrite
            // the image just saved or shared.
            mImageSaveLocation = FileIO.GetOutputMediaFile(getApplicationContext());
        }
    }
}

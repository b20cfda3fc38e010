package org.elvoza.android.glitchit.utils_bitmap;

import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import java.io.File;

/**
 * Loads image files into ImageViews: decodes them in the background, scaled down to fit the
 * fetcher's size and turned by its rotation, and keeps them in the memory cache under the file's
 * absolute path.
 */
public class ImageFetcher {

    private static final int FADE_IN_TIME = 200;

    private final Context mContext;
    private final int mImageSize;
    private ImageCache mImageCache;
    private Bitmap mLoadingBitmap;
    private boolean mFadeInBitmap = true;
    private float mRotation = 0.0f;

    public ImageFetcher(final Context in_context, final int in_imageSize) {
        mContext = in_context;
        mImageSize = in_imageSize;
    }

    /**
     * The screens are locked to portrait, so the cache lives with the fetcher and is not kept in
     * a retained fragment.
     */
    public void addImageCache(final FragmentManager in_fragmentManager, final ImageCache.ImageCacheParams in_cacheParams) {
        mImageCache = new ImageCache(in_cacheParams);
    }

    public void setImageFadeIn(final boolean in_fadeIn) {
        mFadeInBitmap = in_fadeIn;
    }

    public void setLoadingImage(final int in_resId) {
        mLoadingBitmap = BitmapFactory.decodeResource(mContext.getResources(), in_resId);
    }

    public void setRotation(final float in_degrees) {
        mRotation = in_degrees;
    }

    public Bitmap getImageFromCache(final String in_key) {
        return mImageCache.getBitmapFromMemCache(in_key);
    }

    /**
     * Called on the UI thread once a loaded bitmap is shown.
     */
    public void callbackToGUIThread() {
    }

    ////////////////////////////////////////////////////////////
    public void loadImage(final Object in_data, final ImageView in_imageView) {
        final String key = ((File) in_data).getAbsolutePath();
        // The tag marks the latest request, so a recycled view only shows its own image.
        in_imageView.setTag(key);
        in_imageView.setImageBitmap(mLoadingBitmap);
        new BitmapWorkerTask(key, in_imageView).execute();
    }

    private Bitmap DecodeSampledBitmap(final String in_path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(in_path, options);
        // Halve until the longer side fits, e.g. 4000px into 1920 gives a sample size of 4.
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > mImageSize) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(in_path, options);
        if (bitmap == null || mRotation == 0.0f) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(mRotation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    ////////////////////////////////////////////////////////////
    private class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {

        private final String mKey;
        private final ImageView mImageView;

        BitmapWorkerTask(final String in_key, final ImageView in_imageView) {
            mKey = in_key;
            mImageView = in_imageView;
        }

        @Override
        protected Bitmap doInBackground(final Void... params) {
            Bitmap bitmap = DecodeSampledBitmap(mKey);
            if (bitmap != null) {
                mImageCache.addBitmapToCache(mKey, bitmap);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(final Bitmap bitmap) {
            if (bitmap == null || !mKey.equals(mImageView.getTag())) {
                return;
            }
            if (mFadeInBitmap) {
                TransitionDrawable fade = new TransitionDrawable(new Drawable[]{
                        new ColorDrawable(Color.TRANSPARENT),
                        new BitmapDrawable(mContext.getResources(), bitmap)});
                mImageView.setImageDrawable(fade);
                fade.startTransition(FADE_IN_TIME);
            } else {
                mImageView.setImageBitmap(bitmap);
            }
            callbackToGUIThread();
        }
    }
}

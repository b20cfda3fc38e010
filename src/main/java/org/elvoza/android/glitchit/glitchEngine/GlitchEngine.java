package org.elvoza.android.glitchit.glitchEngine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;

import org.elvoza.android.glitchit.utils.Base64;
import org.elvoza.android.glitchit.utils_bitmap.AsyncTask;

/**
 * Re-encodes a bitmap as JPEG, overwrites bytes after the JPEG header, decodes the result and
 * shows it in the ImageView. Rotation and glitching run on background tasks.
 */
public class GlitchEngine{

    /**
     * The image that is sent into the engine to process.
     */
    private Bitmap mBmp;

    /**
     * The byte array that mBmp creates.
     */
    private byte[] mBmpByteArray;

    /**
     * The temp byte array that is used in a Worker Thread to keep mBmpByteArray clean.
     */
    private byte[] mBmpByteArrayTemp;

    private StringBuilder mBmpString;

    private Bitmap mPreviewBmp;

    private int mWidth, mHeight;

    private int mDegrade;

    private int[] mPixels;

    private boolean mFinished = true, mFinishedRotate = true;
    private boolean mImageRotated = false;
    private Object LOCK;
    private Object LOCK_ROTATE;
    private float mAngle = 0.0f;

    private Double[] paramsMem;

    final private WeakReference<ImageView> mImageView;

    public GlitchEngine(Bitmap in_bitmap, ImageView iView){

        LOCK = new Object();
        LOCK_ROTATE = new Object();
        //Get the size of the input bitmap
        mWidth = in_bitmap.getWidth();
        mHeight = in_bitmap.getHeight();

        mBmp = in_bitmap;

        mImageView = new WeakReference<ImageView>(iView);
        mFinished = true;
    }

    ////////////////////////////////////////////////////////////
    public void RotateImage(float in_degree)
    {
        // The angle is negated before rotating, e.g. 30 becomes -30.
        float degree = (in_degree * -1.0f);


        // A rotate request that arrives while another is running is dropped, not queued. So is
        // one that arrives while there is no preview yet.
        if(mPreviewBmp != null && ReadFinishedRotate())
        {
            SetFinishedRotate(false);
            synchronized (LOCK_ROTATE)
            {
                // Rotates mPreviewBmp, which stays null until a glitch pass has produced a
                // preview that decodes.
                new ImageRotate().execute(degree);
            }
        }

    }

    ////////////////////////////////////////////////////////////
    public void RotateImageFinal(float in_delta, float in_goal)
    {
        float delta = (in_delta * -1.0f);
        float goal = (in_goal * -1.0f);
        synchronized (LOCK_ROTATE)
        {
            // Not gated by mFinishedRotate, so this runs even while a preview rotation is in
            // flight. With no preview to rotate yet the gesture is dropped.
            if (mPreviewBmp != null)
                new ImageRotateFinal().execute(delta, goal);
        }
    }

    ////////////////////////////////////////////////////////////
    private synchronized boolean ReadFinishedRotate() {
        return mFinishedRotate;
    }

    ////////////////////////////////////////////////////////////
    private synchronized void SetFinishedRotate(final boolean in_bool)
    {
        mFinishedRotate = in_bool;
    }

    ////////////////////////////////////////////////////////////
    //Main Image Processing algorithm inputs.
    public void CrushImage(int in_degrade, int in_burn, double in_pull, double in_push){

        // The parameters are kept so a final rotation can rerun the same glitch on the rotated
        // bitmap.
        paramsMem = new Double[4];
        paramsMem[0] = (double)in_degrade;
        paramsMem[1] = (double)in_burn;
        paramsMem[2] = in_pull;
        paramsMem[3] = in_push;

        // A request that arrives while a pass is running is dropped, but its parameters are still
        // kept in paramsMem.
        if(mFinished) {
            synchronized (LOCK) {
                mFinished = false;
            }
            new GlitchAsync().execute(paramsMem);
        }
    }

    /**
     * The glitched JPEG bytes from the latest pass, or null before the first pass.
     */
    public byte[] GetGlitchedByteArray(){ return mBmpByteArrayTemp; }

    //////////////////////////////////////////////////////////////////////////////////
    private void SetImageView(final Bitmap bitmap) {
        // The view is held weakly, so get() returns null once it has been collected; the
        // result is then dropped.
        ImageView imageView = mImageView.get();
        if (imageView != null)
            imageView.setImageBitmap(bitmap);
    }

    //////////////////////////////////////////////////////////////////////////////
    private class ImageRotateFinal extends AsyncTask<Float, Bitmap, Bitmap>
    {
        @Override
        protected Bitmap doInBackground(Float... params) {
            int goal = Math.round(params[1]);

            Matrix matrix = new Matrix();
            // The full bitmap and the preview are both rotated by the goal angle.
            matrix.postRotate(goal);

            Bitmap RotatedBitmap = Bitmap.createBitmap(mBmp, 0, 0, mBmp.getWidth(), mBmp.getHeight(), matrix, true);

            Bitmap PreviewBmp = Bitmap.createBitmap(mPreviewBmp, 0, 0, mPreviewBmp.getWidth(), mPreviewBmp.getHeight(), matrix, true);

            // Replaces mPreviewBmp here, on the worker thread.
            onProgressUpdate(PreviewBmp);

            return RotatedBitmap;
        }

        @Override
        protected void onProgressUpdate(Bitmap... values) {
            mPreviewBmp = values[0];
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {

            SetImageView(mPreviewBmp);
            mBmp = bitmap;
            // Forces the next glitch pass to re-encode mBmp, because the cached JPEG bytes are of
            // the unrotated image.
            mImageRotated = true;
            // Reruns the last glitch on the rotated bitmap. This needs CrushImage to have been
            // called at least once, or paramsMem is null.
            CrushImage((int)Math.floor(paramsMem[0]), (int)Math.floor(paramsMem[1]), paramsMem[2], paramsMem[3]);
            super.onPostExecute(bitmap);
            // Cleared last, so no preview rotation starts before mBmp has been replaced.
            SetFinishedRotate(true);
        }
    }

    //////////////////////////////////////////////////////////////////////////////
    private class ImageRotate extends AsyncTask<Float, Void, Bitmap>
    {
        @Override
        protected Bitmap doInBackground(Float... params) {
            float degree = params[0];

            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            return Bitmap.createBitmap(mPreviewBmp, 0, 0, mPreviewBmp.getWidth(), mPreviewBmp.getHeight(), matrix, true);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            SetImageView(bitmap);
            super.onPostExecute(bitmap);
            SetFinishedRotate(true);
        }
    }

    //////////////////////////////////////////////////////////////////////////////
    private class GlitchAsync extends AsyncTask<Double, Bitmap, Bitmap> {

        /**
         * Writes one burn into slice in_iter of iter_size, using the same arithmetic as the loop
         * in doInBackground.
         */
        private void glitchImage(final int in_JpegHeaderLen, final double in_pull, final double in_push, final int in_iter, final int iter_size){
            //Step 1:
            //Get the max index allowed to change
            final int MAX_INDEX = (mBmpByteArrayTemp.length-in_JpegHeaderLen-4);

            //Step 2:
            //Get the start and end positions for this iteration
            final double px_start =  (MAX_INDEX/iter_size)*in_iter;
            final double px_end =  (MAX_INDEX/iter_size)*(in_iter+1);
            final double px_delta = px_end-px_start;

            //Step 3:
            //Figure out the position as a double between px_start and px_end
            double px_i = px_start + (px_delta*in_push);


            //Check:
            //Make sure that px_i is not beyond the maximum index.
            if(px_i > MAX_INDEX){ px_i = MAX_INDEX; }

            //Step 4:
            //Figure out where in mBmpByteArrayTemp to place the byte of color, skipping the jpeg header.
            int index = (int) Math.floor((in_JpegHeaderLen)+px_i);

            mBmpByteArrayTemp[index] = (byte) Math.floor(256.0 * in_pull);
        }

        @Override
        protected Bitmap doInBackground(Double... params) {

            //Take the input parameters and translate them into usable varibales.
            int in_degrade = (int)Math.round(params[0]);             //Amount of degradation from original bitmap down to jpeg
            int in_burn = (int)Math.round(params[1]);                //The number of overwrites
            double in_pull = params[2];                         //The new color byte to overwrite it with.
            double in_push = params[3];

                // JPEG encoding is costly, so it is redone only when nothing is cached yet, the
                // quality changes or the image was rotated. Otherwise the cached bytes are reused.
                if(mBmpByteArray == null || mDegrade != in_degrade || mImageRotated)
                {

                    mImageRotated = false;
                    mBmpByteArray = convertBitmapToByteArray(in_degrade);
                    mDegrade = in_degrade;
                }

                //Make the deep copy of the original, unmodded bitmap byte array (mem inefficient :( )
                mBmpByteArrayTemp = mBmpByteArray.clone();

                //Find the size of the precompiled jpeg file format header
                int header_length = findJPEGHeaderSize(mBmpByteArrayTemp);

                //Burn-in changes to the image data after the jpeg header

                //Step 1:
                //Get the max index allowed to change
                final int MAX_INDEX = (mBmpByteArrayTemp.length-header_length-4);

                // With 10000 bytes and a 600-byte header, MAX_INDEX is 9396. With 4 burns each
                // slice is 9396/4 = 2349 (integer division). With push 0.5, burn 1 lands at
                // floor(600 + 2349 + 1174.5) = 4123. A burn of 0 writes nothing.
                for(int i = 0; i < in_burn; i++) {
                    //Step 2:
                    //Get the start and end positions for this iteration
                    final double px_start = (MAX_INDEX / in_burn) * i;
                    final double px_end = (MAX_INDEX / in_burn) * (i + 1);
                    final double px_delta = px_end - px_start;

                    //Step 3:
                    //Figure out the position as a double between px_start and px_end
                    double px_i = px_start + (px_delta * in_push);


                    //Check:
                    //Make sure that px_i is not beyond the maximum index.
                    if (px_i > MAX_INDEX) {
                        px_i = MAX_INDEX;
                    }

                    //Step 4:
                    //Figure out where in mBmpByteArrayTemp to place the byte of color, skipping the jpeg header.
                    int index = (int) Math.floor((header_length) + px_i);

                    // Pull 0.5 gives 128, which is stored as the byte -128. Pull 1.0 gives 256,
                    // which wraps to 0.
                    mBmpByteArrayTemp[index] = (byte) Math.floor(256.0 * in_pull);
                }

            //ProgressUpdate stuff
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The preview is decoded at 1/4 width and height, so it has 1/16 of the pixels.
            options.inSampleSize = 4;
            Bitmap pBitmap = BitmapFactory.decodeByteArray(mBmpByteArrayTemp, 0, mBmpByteArrayTemp.length, options);
            onProgressUpdate(pBitmap);

            // Full-size decode. Returns null if the altered bytes no longer decode.
            return convertByteArrayToBitmap(mBmpByteArrayTemp);
        }

        @Override
        protected void onProgressUpdate(Bitmap... values) {
            mPreviewBmp = values[0];
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            SetImageView(bitmap);
            synchronized (LOCK) {
                mFinished = true;
            }
            super.onPostExecute(bitmap);
        }
    }

    private int findJPEGHeaderSize(byte[] in_jpegBmpByteArray){
        //Find out the size of the jpeg header.
        boolean found_image = false;
        // 417 is returned when no 0xFF 0xDA marker is found within the scanned bytes.
        int jpg_image_header_length=417;
        for(int i =0; i < jpg_image_header_length*2;i++){
            if(!found_image){
                //"0xFF 0xDA" string means the start of the image
                if(in_jpegBmpByteArray[i]==-1 && in_jpegBmpByteArray[i+1]==-38){
                    // Only the first marker counts. The length runs just past it, e.g. a marker at
                    // 600 gives 602.
                    jpg_image_header_length=i+2;
                    found_image = true;
                }
            }
        }
        return jpg_image_header_length;
    }

    private byte[] convertBitmapToByteArray(int in_degrade) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // in_degrade is the JPEG quality, 0 to 100. Lower values give heavier artifacts.
        mBmp.compress(Bitmap.CompressFormat.JPEG, in_degrade, baos);
        return baos.toByteArray();
    }

    private Bitmap convertByteArrayToBitmap(byte[] inByte) {
        Bitmap bmp = null;

        try {
            bmp = BitmapFactory.decodeByteArray(inByte, 0, inByte.length);
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
        return bmp;
    }

    private Bitmap convertStringToBitmap(String string) {
        Bitmap BitMapImage = null;

        try{
            byte[] byteArray = Base64.decode(string);
            BitMapImage = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
        } catch(Exception e){
            e.getMessage();
            return null;
        }

        return BitMapImage;
    }
}

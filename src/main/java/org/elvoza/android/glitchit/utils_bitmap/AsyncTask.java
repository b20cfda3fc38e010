package org.elvoza.android.glitchit.utils_bitmap;

/**
 * The framework's android.os.AsyncTask under the name the bitmap code imports.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}

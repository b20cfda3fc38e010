/*
 * Adapter that turns each name in the given array into a row showing the drawable resource of that
 * name in the app's package.
 */
package org.elvoza.android.glitchit.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * One row per icon name, each row showing the drawable that the name gives.
 */
public class ImageAdaptor extends BaseAdapter {

    private final Context mContext;
    private final String[] mIconNames;

    public ImageAdaptor(final Context in_context, final String[] in_iconNames) {
        mContext = in_context;
        mIconNames = in_iconNames;
    }

    @Override
    public int getCount() {
        return mIconNames.length;
    }

    @Override
    public Object getItem(final int position) {
        return mIconNames[position];
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // Reuses convertView only when it is an ImageView, which also covers a null convertView.
        ImageView imageView = (convertView instanceof ImageView) ? (ImageView) convertView : new ImageView(mContext);
        // Looked up by name on every call; getIdentifier yields 0 when no drawable has that name.
        imageView.setImageResource(mContext.getResources().getIdentifier(
                mIconNames[position], "drawable", mContext.getPackageName()));
        return imageView;
    }
}

/*
 * Fragment that lists the .jpg files of the camera folder in a grid of square thumbnails, newest
 * first, and opens a tapped file in PictureViewerActivity. onCreateView reads and sorts the file
 * array once; the adapter and the click listener both index that same array, so a grid position is
 * always the file at that index. Thumbnails are decoded through an ImageFetcher backed by a memory
 * cache of a quarter of the app's maximum memory.
 */
package org.elvoza.android.glitchit.ui;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import org.elvoza.android.glitchit.R;
import org.elvoza.android.glitchit.io.FileIO;
import org.elvoza.android.glitchit.utils_bitmap.ImageCache;
import org.elvoza.android.glitchit.utils_bitmap.ImageFetcher;

/**
 * A grid of the JPEG photos in the camera folder, newest first. A tap opens the photo in the
 * editor, which then saves to a new file.
 */
public class ImageGridViewActivityFragment extends Fragment {

    private static final String IMAGE_CACHE_DIR = "thumbs";

    /**
     * Filled in onCreateView and never null after it; empty when the folder holds no photos.
     */
    private File[] mImageFiles;
    private ImageFetcher mImageFetcher;
    private int mThumbSize;

    public ImageGridViewActivityFragment() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_image_grid_view, container, false);

        mImageFiles = FileIO.GetGlitchItCameraDir().listFiles(new FilenameFilter() {
            @Override
            public boolean accept(final File dir, final String name) {
                // Matches the extension in any case, e.g. IMG_1.JPG as well as img_1.jpg.
                return name.toLowerCase().endsWith(".jpg");
            }
        });
        // listFiles returns null when the folder is missing or cannot be read; an empty array then
        // gives an empty grid.
        if (mImageFiles == null) {
            mImageFiles = new File[0];
        }
        // The comparator orders by lastModified ascending and reverseOrder flips it, so the newest
        // photo is at index 0.
        Arrays.sort(mImageFiles, Collections.reverseOrder(new Comparator<File>() {
            @Override
            public int compare(final File a, final File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        }));

        // 100dp in pixels, e.g. 200 on a screen with density 2.0; used both as the cell size and
        // as the fetcher's decode size.
        mThumbSize = (int) (100 * getResources().getDisplayMetrics().density);
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(), IMAGE_CACHE_DIR);
        cacheParams.setMemCacheSizePercent(0.25f);
        mImageFetcher = new ImageFetcher(getActivity(), mThumbSize);
        mImageFetcher.addImageCache(getFragmentManager(), cacheParams);
        mImageFetcher.setLoadingImage(R.drawable.empty_photo);

        GridView grid = (GridView) v.findViewById(R.id.image_grid);
        grid.setAdapter(new ImageGridAdapter());
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                OpenInEditor(mImageFiles[position]);
            }
        });
        return v;
    }

    private void OpenInEditor(final File in_imageFile) {
        // The flags are read from preferences at tap time, so a purchase made since the grid
        // opened is included.
        SharedPreferences settings = getActivity().getSharedPreferences(getString(R.string.GLOABL_APP_SHARED_PREFERENCES), Context.MODE_PRIVATE);
        Bundle purchaseArgs = new Bundle();
        purchaseArgs.putBoolean("hideAds", settings.getBoolean("hideAds", false));
        purchaseArgs.putBoolean("BlenderContent", settings.getBoolean("BlenderContent", false));
        // true tells the editor the file was picked from the gallery; no CameraID is sent on this
        // path.
        purchaseArgs.putBoolean("ImageLoading", true);

        Intent intent = new Intent(getActivity(), PictureViewerActivity.class);
        intent.putExtra("ImageFileLocation", in_imageFile);
        intent.putExtra("PurchaseArguments", purchaseArgs);
        startActivity(intent);
    }

    ////////////////////////////////////////////////////////////
    private class ImageGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mImageFiles.length;
        }

        @Override
        public Object getItem(final int position) {
            return mImageFiles[position];
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            // A recycled cell keeps its size and scale type, so only new views are set up.
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = new ImageView(getActivity());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setLayoutParams(new AbsListView.LayoutParams(mThumbSize, mThumbSize));
            }
            // Each call retags the view with the new file's path, so a late result for the cell's
            // old file is dropped.
            mImageFetcher.loadImage(mImageFiles[position], imageView);
            return imageView;
        }
    }
}

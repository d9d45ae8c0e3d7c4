/*
 * Supplies one ImageView page per picture path, loading remote URLs directly and local paths as
 * file URIs, and removes each page's view when the pager discards it.
 */
package com.talsania.cuotiben.ui.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talsania.cuotiben.R;
import com.obbelix.images.UImageLoader;

import java.util.ArrayList;

/**
 * Pages of pictures. Entries are http(s) URLs or local file paths; the list is kept by reference.
 */
public class PicturePagerAdapter extends PagerAdapter {

    private ArrayList<String> mImgPaths;

    public PicturePagerAdapter(ArrayList<String> imgPaths) {
        mImgPaths = imgPaths;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return mImgPaths == null ? 0 : mImgPaths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so identity is the match.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        String picturePath = mImgPaths.get(position);
        ImageView view = new ImageView(container.getContext());
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        UImageLoader.INSTANCE.displayImage(picturePath.startsWith("http") ? picturePath : "file://" + picturePath,
                                           R.drawable.img_pre_load, view);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages are rebuilt on notifyDataSetChanged, so a removed picture disappears.
        return POSITION_NONE;
    }
}

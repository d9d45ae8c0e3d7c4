/*
 * Supplies a ViewPager with one page per photo in the given list; each page is an inflated gallery
 * layout whose image view Picasso fills from the photo's local path. instantiateItem returns the
 * page view itself as the key object. That lets isViewFromObject compare by identity and
 * destroyItem cast the key back to a View to detach it. A registered listener is told when a
 * removal is requested while only one photo remains.
 */
package com.talsania.cuotiben.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talsania.cuotiben.R;
import com.talsania.cuotiben.entity.PhotoItem;
import com.talsania.cuotiben.tools.AsyncImageLoaderByPath;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MyPagerAdapter extends PagerAdapter {

	private Context mContext;
	/**
	 * Held by reference as passed in; getCount reads its size on each call and reports 0 when it
	 * is null.
	 */
	private List<PhotoItem> mPhotos;
	private LayoutInflater mLayoutInflater;
	private OnItemChangeListener mListener;
	private AsyncImageLoaderByPath mAsyncImageLoaderByPath = new AsyncImageLoaderByPath();

	public MyPagerAdapter(Context context, List<PhotoItem> photos) {
		this.mContext = context;
		this.mLayoutInflater = LayoutInflater.from(context);
		this.mPhotos = photos;
	}

	public OnItemChangeListener getmListener() {
		return mListener;
	}

	public void setmListener(OnItemChangeListener mListener) {
		this.mListener = mListener;
	}

	public interface OnItemChangeListener {
		void onLastItemDelete();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View v = (View) object;
		container.removeView(v);
	}

	// 判断是否由对象生成界面
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getCount() {
		if (mPhotos != null) {
			return mPhotos.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mLayoutInflater.inflate(R.layout.item_gallery, container,
				false);
		ImageView imageView = (ImageView) view
				.findViewById(R.id.item_gallery_iv);
		
		imageView.setTag(mPhotos.get(position).getImageUri());
		Uri imgUri = Uri.parse("file://"+ mPhotos.get(position).getImageUri());
		Picasso.with(mContext).load(imgUri).into(imageView);
		container.addView(view);
		return view;
	}

	public void removeItemview(ViewPager mViewPager, int position) {

		// Fires only when the list holds exactly one photo and a listener is set; the list is left
		// unchanged here.
		if (mPhotos.size() == 1 && mListener != null) {
			mListener.onLastItemDelete();
		}
	}

}

/*
 * Camera screen built on TakePictureActivity that adds a tips view, reports resume and pause to
 * UMeng under the class name, and shows two guide images in turn.
 */
package com.talsania.cuotiben.ui.activities;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.talsania.cuotiben.R;
import com.talsania.cuotiben.helpers.GuideHelper;
import com.talsania.cuotiben.storages.ConstantsPS;
import com.wellazo.camera.global.CameraGlobalParams;
import com.wellazo.camera.ui.activities.TakePictureActivity;
import com.umeng.UMengManager;
import com.obbelix.utils.ResourceUtils;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class MyCameraActivity extends TakePictureActivity {

	@ViewById(R.id.camera_tips)
	protected View mCameraTips;
	private String className = getClass().getSimpleName();

	@Override
	protected void initView() {
		super.initView();
		// The tips view joins the holder's list of views to animate.
		mHolder.doAnimaViews.add(mCameraTips);
	}

	@Override
	public void onResume() {
		super.onResume();
		UMengManager.INSTANCE.onResume(this, className);
	}

	@Override
	public void onPause() {
		super.onPause();
		UMengManager.INSTANCE.onPause(this, className);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_mycamera;
	}

	@Override
	protected void onNewIntent(Intent intent) {

		super.onNewIntent(intent);
		// When exactly one picture info event is recorded, the next unseen guide is shown.
		if (CameraGlobalParams.gPictureInfoEvent.size() == 1) {
			handleGuidePage(findViewById(R.id.camera_guide_imageview));
		}

	}

	@Click(R.id.camera_guide_imageview)
	protected void handleGuidePage(View view) {

		ImageView imageView = (ImageView) view;
		String drawableId;
		if (!GuideHelper.INSTANCE.checkGuidePageNo(ConstantsPS.GUIDE_NO_1)) {
			imageView.setVisibility(View.VISIBLE);
			drawableId = "guide_1";
			imageView.setImageResource(ResourceUtils.getDrawableId(this, drawableId));
			GuideHelper.INSTANCE.setGuidePageNo(ConstantsPS.GUIDE_NO_1);
		} else if (!GuideHelper.INSTANCE.checkGuidePageNo(ConstantsPS.GUIDE_NO_2)) {
			imageView.setVisibility(View.VISIBLE);
			drawableId = "guide_2";
			imageView.setImageResource(ResourceUtils.getDrawableId(this, drawableId));
			GuideHelper.INSTANCE.setGuidePageNo(ConstantsPS.GUIDE_NO_2);
		} else {
			imageView.setVisibility(View.GONE);
		}

	}

}

/*
 * Adds analytics session reporting and a guide overlay that shows only once to the inherited crop
 * screen. onResume and onPause pass this screen's name to UMengManager. initView calls
 * handleGuidePage once with the guide image view. That call shows guide 3 if it has not been
 * recorded yet and records it, so any later call, including a tap on the image, hides it.
 */
package com.talsania.cuotiben.ui.activities;

import android.view.View;
import android.widget.ImageView;

import com.talsania.cuotiben.R;
import com.talsania.cuotiben.helpers.GuideHelper;
import com.talsania.cuotiben.storages.ConstantsPS;
import com.wellazo.camera.ui.activities.CropPictureActivity;
import com.umeng.UMengManager;
import com.obbelix.utils.ResourceUtils;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

@EActivity
public class MyCropActivity extends CropPictureActivity {

    /**
     * getClass() gives the runtime class, so if a subclass is what runs, its simple name is what
     * gets reported.
     */
    private String className = this.getClass().getSimpleName();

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
        return R.layout.activity_mycrop;
    }

    @Override
    protected void initView() {
        super.initView();
        // The first call shows the guide and marks it seen, so the next launch takes the hide
        // branch.
        handleGuidePage(findViewById(R.id.crop_guide_imageview));
    }

    // Shows the guide image once; tapping it hides it again
    @Click(R.id.crop_guide_imageview)
    protected void handleGuidePage(View view) {
        ImageView imageView = (ImageView) view;
        if (!GuideHelper.INSTANCE.checkGuidePageNo(ConstantsPS.GUIDE_NO_3)) {
            imageView.setVisibility(View.VISIBLE);
            String imgName = "guide_3";
            // The drawable is looked up by name at runtime, so renaming the resource breaks the
            // lookup without any compile error.
            imageView.setImageResource(ResourceUtils.getDrawableId(this, imgName));
            GuideHelper.INSTANCE.setGuidePageNo(ConstantsPS.GUIDE_NO_3);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

}

/*
 * Pages through a list of image paths passed in as extras, with a header title of the form
 * "current of total" and a delete button unless the caller turns it off. A delete tap disables the
 * button and plays a shrink, fade and move animation on the pager. When it ends, the path at the
 * current page is removed, the adapter and title are refreshed, and the button is enabled again.
 * The screen closes once the list is empty. finish hands the list back to the caller as the
 * result, so the caller sees any deletions.
 */
package com.talsania.cuotiben.ui.activities;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.talsania.cuotiben.R;
import com.talsania.cuotiben.common.Constants;
import com.talsania.cuotiben.ui.adapters.PicturePagerAdapter;
import com.obbelix.utils.ScreenUtils;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_picturepager)
public class PicturePagerActivity extends BaseActivity {

    /**
     * position is zero-based, so page index 2 of a 5-item list shows 3 and 5 in the title.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            mTitleView.setText(getString(R.string.app_title_pictruepager, position + 1, mImgPaths.size()));
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    @Extra(Constants.EXTRA_IMG_PATHS)
    protected ArrayList<String> mImgPaths;
    @Extra(Constants.EXTRA_CURRENT_POSTION)
    protected int mCurrentPostion;// 当前选中的图片位置
    /**
     * Defaults to false when the extra is absent, so the delete button is shown unless the caller
     * passes true.
     */
    @Extra(Constants.EXTRA_NO_DELETE)
    protected boolean isNoDeleteBtn;

    @ViewById(R.id.picturepager_vp)
    protected ViewPager mViewPager;

    private PicturePagerAdapter mPicturePagerAdapter;

    @AfterViews
    protected void afterViews() {
        mTitleView.setText(getString(R.string.app_title_pictruepager, mCurrentPostion + 1, mImgPaths.size()));
        if (!isNoDeleteBtn) {
            mRightView.setVisibility(View.VISIBLE);
            mRightView.setImageResource(R.drawable.icon_delete);
        }

        initViewPager();
    }

    private void initViewPager() {
        // The list given to the adapter is the same field that removePicturePagerItem edits before
        // calling notifyDataSetChanged.
        mPicturePagerAdapter = new PicturePagerAdapter(mImgPaths);
        mViewPager.setAdapter(mPicturePagerAdapter);
        mViewPager.setCurrentItem(mCurrentPostion);
        // Clearing first keeps repeated calls from stacking several title-updating listeners on
        // the pager.
        mViewPager.clearOnPageChangeListeners();
        mViewPager.addOnPageChangeListener(new MyOnPageChangeListener());
    }

    @Override
    protected void onHeaderRightClick() {
        super.onHeaderRightClick();

        // 执行 飞入 逻辑
        mRightView.setEnabled(false);
        // The animation and its listener are built on the first delete tap and then reused. Screen
        // and button sizes are therefore read only once. The button disabled just above stays
        // disabled until onAnimationEnd, so a second tap cannot start another removal mid-flight.
        if (mAnimation == null) {
            mAnimation = flyToTheTopRight(mRightView, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    removePicturePagerItem();
                    mRightView.setEnabled(true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

        mViewPager.startAnimation(mAnimation);
    }

    private Animation mAnimation;

    /**
     * Builds a 400 ms set: fade to 0.4 alpha and shrink to 10% around the pager's centre over the
     * whole time, plus two moves. On a 1080x1920 screen with a 120x120 button, the first move goes
     * right 180 and down 320 between 100 and 200 ms. The second goes right 300 (360 minus 60) and
     * up 1160 (1280 minus 120) between 200 and 400 ms, aiming toward the top-right header button.
     * Integer division truncates each offset.
     */
    private Animation flyToTheTopRight(View view, Animation.AnimationListener animationListener) {
        final int DURATION = 400;
        int screenWidth = ScreenUtils.getScreenWidth(view.getContext());
        int screenHeight = ScreenUtils.getScreenHeight(view.getContext());

        // true makes every child use the set's interpolator, which is assigned just before
        // returning.
        AnimationSet mAnimationSet = new AnimationSet(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F, 0.4f);
        alphaAnimation.setDuration(DURATION);
        alphaAnimation.setFillAfter(true);
        mAnimationSet.addAnimation(alphaAnimation);

//		pivotXType：为动画相对于物件的X坐标的类型 。典型值是RELATIVE_TO_SELF;除此之外还有Animation.ABSOLUTE和Animation.RELATIVE_TO_PARENT.
//		pivotXValue:X坐标的伸缩值，0.5表示在组件X坐标的一半位置伸缩。等于1的时候表示在组件的右侧，小于一的时候表示在组件的左侧，大于1一般不这么用，因为超出去了，动画将看不见；
//		pivotYType：为动画相对于物件的Y坐标的类型
//		pivotYValue：Y坐标的伸缩值，0.5表示在组件Y坐标的一半位置伸缩。等于1的时候表示在组件的底边，小于一的时候表示在组件的顶部；
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0F, 0.1F, 1.0F, 0.1F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(DURATION);
        scaleAnimation.setFillAfter(true);
        mAnimationSet.addAnimation(scaleAnimation);

        TranslateAnimation translateAnimation = new TranslateAnimation(0, screenWidth / 6, 0, screenHeight / 6);
        translateAnimation.setStartOffset(100);
        translateAnimation.setDuration(100);
        translateAnimation.setFillAfter(true);
        mAnimationSet.addAnimation(translateAnimation);

        TranslateAnimation translateAnimation02 = new TranslateAnimation(0, screenWidth / 3 - view.getWidth() / 2, 0, -screenHeight * 2 / 3 + view.getHeight());
        translateAnimation02.setStartOffset(200);
        translateAnimation02.setDuration(200);
        translateAnimation02.setFillAfter(true);
        mAnimationSet.addAnimation(translateAnimation02);

        mAnimationSet.setInterpolator(new AccelerateDecelerateInterpolator());
        mAnimationSet.setAnimationListener(animationListener);
        return mAnimationSet;
    }

    /**
     * The generated subclass overrides this to post the body to the main thread.
     */
    @UiThread
    protected void removePicturePagerItem() {
        // remove(int) drops the entry by index. For example, deleting index 2 of 3 leaves 2 paths,
        // and the title is rebuilt from whichever page the pager now reports as current.
        if (mImgPaths.get(mViewPager.getCurrentItem()) != null) {
            mImgPaths.remove(mViewPager.getCurrentItem());
            mPicturePagerAdapter.notifyDataSetChanged();
            // 刷新标题
            mTitleView.setText(mImgPaths.size() == 0 ? getString(R.string.app_title_pictruepager_none)
                    : getString(R.string.app_title_pictruepager, mViewPager.getCurrentItem() + 1, mImgPaths.size()));
        }
        // Checked outside the branch above, so an already-empty list also closes the screen.
        if (mImgPaths.isEmpty()) {
            PicturePagerActivity.this.finish();
        }
    }

    /**
     * Any path that finishes this activity, including the empty-list case above, sends the
     * remaining paths back under ACTIVITY_RESULTT_PICPAGER_CODE instead of a standard result code.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra(Constants.EXTRA_IMG_PATHS, mImgPaths);
        setResult(Constants.ACTIVITY_RESULTT_PICPAGER_CODE, intent);
        super.finish();
    }

}

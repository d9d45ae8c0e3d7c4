/*
 * Shows a picture in a crop view, lets the user crop it, optionally rates its quality in the
 * background, then writes the crop to a cache path, records it and hands control back to the
 * camera engine. The picture comes from the shared global bitmap or, failing that, from a URL or
 * path decoded off the main thread by cropPic; with neither, the activity returns to the camera at
 * once. A crop tap runs prepare, process, publish, uploadBitmap, upload and
 * addPictureInfoAndTakePicture in that order. The shared mStatus flag blocks clicks while it is
 * BUSY: while paused, for 300 ms after each rotation animation, and after a crop has been taken.
 */
package com.wellazo.camera.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.wellazo.camera.R;
import com.wellazo.camera.bean.ImEvalIFAsyncTask;
import com.wellazo.camera.bean.ImEvalResult;
import com.wellazo.camera.bean.PictureInfoEvent;
import com.wellazo.camera.callback.ImEvalIFCallback;
import com.wellazo.camera.common.CameraEngine;
import com.wellazo.camera.common.CameraSetting;
import com.wellazo.camera.global.CameraGlobalParams;
import com.wellazo.camera.ui.others.OperationStatus;
import com.wellazo.camera.ui.others.SensorDetector;
import com.wellazo.camera.ui.views.CropView;
import com.wellazo.camera.utils.CacheStoreUtil;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.obbelix.dialogs.ObbelixDialog;
import com.obbelix.utils.BitmapUtils;
import com.obbelix.utils.ScreenUtils;
import com.obbelix.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：图片裁剪界面
 */
public class CropPictureActivity extends BaseCameraActivity implements View.OnClickListener,
        CropView.CropBoxChangedListener {

    /**
     * Key for the picture location; used both for the launching intent's extra and for the saved
     * instance state.
     */
    public static final String PIC_URL = "pic_url";
    public static final String PIC_TYPE = "pic_type";
    protected Bitmap mBmp;
    protected Bitmap mCroppedBmp;
    /**
     * Starts BUSY so clicks and rotation animations are ignored until onResume sets IDLE.
     */
    protected OperationStatus mStatus = OperationStatus.BUSY;
    protected CameraSetting mSetting;
    /**
     * Copy of newOrient taken at the moment the crop button is accepted.
     */
    protected int mSubmitOrient;
    protected int newOrient;
    protected String picURL = null;
    protected int picType = CameraEngine.GO_TYPE_OBBELIX_CAMERA;
    protected ViewHolder mHolder;
    /**
     * -1 matches none of the orientation cases, so the first sensor event always counts as a
     * change and its animation starts from 0 degrees.
     */
    protected int lastOrient = -1;
    /**
     * Registered in onResume and removed in onPause, so orientation events only arrive while the
     * activity is in the foreground.
     */
    protected SensorDetector.OrientationChangedListener orientationChangedListener = new SensorDetector.OrientationChangedListener() {
        @Override
        public void onOrientationChanged(int orient) {
            if (lastOrient != orient) {
                showOrientationChangeAnim(orient);
                lastOrient = orient;
            }
        }

        /**
         * 显示旋转动画
         *
         * @param orient
         */
        private void showOrientationChangeAnim(int orient) {
            if (lastOrient != orient) {
                newOrient = orient;
                // Orientations are mapped to angles: portrait 0, counter-clockwise 90, clockwise
                // -90; any other value leaves the angle at 0. For example, going from clockwise to
                // counter-clockwise rotates from -90 to 90.
                int from = 0, to = 0;
                switch (lastOrient) {
                    case SensorDetector.ORIENT_PORTRAIT:
                        from = 0;
                        break;
                    case SensorDetector.ORIENT_COUNTER_CLOCKWISE:
                        from = 90;
                        break;
                    case SensorDetector.ORIENT_CLOCKWISE:
                        from = -90;
                        break;
                    default:
                        break;
                }
                switch (orient) {
                    case SensorDetector.ORIENT_PORTRAIT:
                        to = 0;
                        break;
                    case SensorDetector.ORIENT_COUNTER_CLOCKWISE:
                        to = 90;
                        break;
                    case SensorDetector.ORIENT_CLOCKWISE:
                        to = -90;
                        break;
                    default:
                        break;
                }
                // While BUSY the views are not rotated and the crop view's orientation is not
                // updated, although lastOrient still records the new value in the caller.
                if (mStatus != OperationStatus.BUSY) {
                    for (View view : mHolder.doAnimaViews) {
                        doRotateAnimation(view, from, to);
                    }
                    // The crop view is given its new orientation in a posted runnable, so the call
                    // runs later on the main thread's message queue rather than inside the sensor
                    // callback.
                    mHolder.cropView.post(new Runnable() {
                        @Override
                        public void run() {
                            mHolder.cropView.setOrientation(orient);
                        }
                    });
                }
            }
        }
    };

    /**
     * 使画面或控件做纯旋转动画
     *
     * @param view
     * @param from
     * @param to
     */
    protected void doRotateAnimation(View view, int from, int to) {
        // Pivot is the centre of the view (0.5 of its own width and height), so the view turns in
        // place.
        RotateAnimation animation = new RotateAnimation(from, to, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(300);
        animation.setInterpolator(new AnticipateOvershootInterpolator());
        //不回弹
        animation.setFillAfter(true);
        view.startAnimation(animation);
        // Marks the activity BUSY for the animation's length so a tap cannot start work mid-turn;
        // the posted runnable sets IDLE after the same 300 ms. Each animated view posts its own
        // reset.
        mStatus = OperationStatus.BUSY;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mStatus = OperationStatus.IDLE;
            }
        }, 300);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_crop;
    }

    @Override
    protected void initData(final Bundle savedInstanceState) {
        // mBmp refers to the shared global bitmap. onDestroy recycles mBmp, so that bitmap is
        // recycled too when this activity is destroyed, unless it is made anew for a
        // configuration change.
        mBmp = CameraGlobalParams.gBitmap;
        mSetting = CameraGlobalParams.gCameraSetting;
        mCameraEngine = CameraGlobalParams.gCameraEngine;
        picURL = getIntent().getStringExtra(PIC_URL);
        picType = getIntent().getIntExtra(PIC_TYPE, CameraEngine.GO_TYPE_OBBELIX_CAMERA);
        // A URL in the intent takes priority; the saved state is only consulted when the intent
        // carries none.
        if (TextUtils.isEmpty(picURL) && savedInstanceState != null) {
            picURL = savedInstanceState.getString(PIC_URL);
        }
    }


    @Override
    protected void initView() {

        // ViewHolder looks up its views when constructed, so it can only be built once the layout
        // is in place.
        mHolder = new ViewHolder();

        /* init view */
        mHolder.cropBtn.setClickable(false);
        // Both buttons start unclickable; showBitmapView enables them once a picture is actually
        // shown.
        mHolder.backView.setClickable(false);

        mHolder.cropView.setShowCrop(false);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mHolder.cropView.getLayoutParams();
        params.rightMargin = 0;
        mHolder.cropView.setLayoutParams(params);
        // Source order: the in-memory bitmap first, then the URL, which is decoded asynchronously
        // and reaches showBitmapView later.
        if (mBmp != null) {
            showBitmapView(mBmp);
        } else if (!TextUtils.isEmpty(picURL)) {
            cropPic(picURL);
        } else {
            //异常情况回退到拍照
            takePicture();
        }
    }


    @Override
    protected void setListener() {
        mHolder.cropView.setCropBoxChangedListener(this);
        mHolder.cropBtn.setOnClickListener(this);
        mHolder.backView.setOnClickListener(this);
    }

    /**
     * Holds the activity's views, found by id when the holder is created.
     */
    public class ViewHolder {
        public View bottomBar = findViewById(R.id.bottom_bar);
        public CropView cropView = (CropView) findViewById(R.id.crop_view);
        public View cropBtn = findViewById(R.id.crop_btn);
        public View cropIcon = findViewById(R.id.crop_icon);
        public View backView = findViewById(R.id.crop_back_view);

        //保存效果的ImageView
        public ImageView cropAnimatorImgView = (ImageView) findViewById(R.id.crop_animator_imgview);
        /**
         * The views in this list are the ones rotated on each orientation change: the crop icon
         * and the back view.
         */
        public List<View> doAnimaViews = new ArrayList<View>();

        public ViewHolder() {
            doAnimaViews.add(cropIcon);
            doAnimaViews.add(backView);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the new one; initData's reads of
        // PIC_URL and PIC_TYPE only reflect the intent present when it ran.
        setIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming makes the screen accept taps again and starts listening for orientation
        // changes.
        mStatus = OperationStatus.IDLE;
        SensorDetector.getInstance(getApplicationContext()).addOrientationListener(orientationChangedListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        mStatus = OperationStatus.BUSY;
        SensorDetector.getInstance(getApplicationContext()).removeOrientationListener(orientationChangedListener);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets initData recover the picture location when the intent carries no URL.
        outState.putString(PIC_URL, picURL);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reloads the picture from picURL. With no URL, the in-memory picture is shown again.
        if (TextUtils.isEmpty(picURL)) {
            // mBmp is passed even if null, in which case showBitmapView shows an error and returns
            // to the camera.
            showBitmapView(mBmp);
        } else {
            cropPic(picURL);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // The cropped bitmap below is recycled in every case, unlike mBmp, which is kept across a
        // configuration change.
        if (null != mBmp && !mBmp.isRecycled() && !isChangingConfigurations()) {
            mBmp.recycle();
        }
        mBmp = null;
        if (null != mCroppedBmp && !mCroppedBmp.isRecycled()) {
            mCroppedBmp.recycle();
        }
        mCroppedBmp = null;
        mStatus = OperationStatus.IDLE;
    }

    @Override
    public void finish() {
        // Open dialogs are closed before the activity finishes.
        cancelDialog(false);
        cancelLoadingDialog();
        super.finish();
    }

    @Override
    public void onBackPressed() {
        //进入拍照界面
        takePicture();
    }

    @Override
    public void onClick(View v) {
        // Any tap while BUSY is dropped, which also stops a second crop while one is being
        // processed.
        if (mStatus == OperationStatus.BUSY) {
            return;
        }
        int id = v.getId();
        if (id == R.id.crop_btn) {
            // 旋转动画未执行完不能做下一步操作
            if (!mHolder.cropView.isInAnimation()) {
                mSubmitOrient = newOrient;
                prepare();
            }
        } else if (id == R.id.crop_back_view) {
            takePicture();
        }
    }

    /**
     * 描述:预处理
     */
    public void prepare() {
        // With no source picture there is nothing to crop, so the user is told and the activity
        // finishes.
        if (mBmp != null) {
            mCroppedBmp = mHolder.cropView.getResultBitmap();
            if (mCroppedBmp != null) {
                // BUSY from here on keeps further taps out until the flow either ends in
                // takePicture or uploadBitmap resets it after a failed save.
                mStatus = OperationStatus.BUSY;
                // 图片计算模糊度
                process(mCroppedBmp);
            } else {
                // On a failed crop mStatus stays as it was, so the user can tap again; System.gc
                // is requested after the message.
                ToastUtils.show(R.string.crop_image_error);
                System.gc();
            }
        } else {
            ToastUtils.show(R.string.crop_image_null);
            finish();
        }
    }

    /**
     * 是否需要异步计算模糊度，根据需求来这么处理
     *
     * @param bitmap
     */
    private void process(final Bitmap bitmap) {
        // When blur checking is enabled, ImEvalIFAsyncTask rates the crop and its callbacks show
        // the loading dialog before and publish the result after.
        if (mSetting.isNeedBlur) {
            ImEvalIFAsyncTask task = new ImEvalIFAsyncTask(new ImEvalIFCallback() {

                @Override
                public void preCallback() {
                    // The loading dialog is not shown if the activity is already finishing.
                    if (!isFinishing()) {
                        showLoadingDialog();
                    }
                }

                @Override
                public void blurCallback(ImEvalResult result) {
                    cancelLoadingDialog();
                    mHolder.cropBtn.setClickable(true);
                    publish(bitmap, result);
                }
            }, bitmap);
            task.execute();
        } else {
            // Without blur checking a fixed result is used: imageQuality 0 sends publish straight
            // to uploadBitmap, with compress value 70 and scale rate 1 passed to the compressor.
            ImEvalResult result = new ImEvalResult();
            result.compressValue = 70;
            result.imageQuality = 0;
            result.scaleRate = 1f;
            result.serverOcrTime = 0;
            publish(bitmap, result);
        }
    }

    private void publish(Bitmap bitmap, ImEvalResult result) {
        // Only a quality value of exactly 0 is saved; any other value leads to the re-take dialog
        // instead.
        if (result.imageQuality == 0) {
            uploadBitmap(bitmap, result);
        } else {
            // 图片未达到质量要求，提示用户重拍
            showBlurDialog(bitmap, result);
        }
    }

    /**
     * 异步保存图片并做上传服务
     *
     * @param src
     */
    private void uploadBitmap(final Bitmap src, final ImEvalResult result) {
        // The bitmap is compressed to the cache path on a background thread; a non-zero code from
        // compressByPath makes the result null.
        AsyncTask<Bitmap, Void, String> task = new AsyncTask<Bitmap, Void, String>() {
            @Override
            protected String doInBackground(Bitmap... params) {
                String path = CacheStoreUtil.getCropPicPath(getApplicationContext());
                int code = BitmapUtils.compressByPath(params[0], path, result.compressValue, result.scaleRate);
                return (code == 0) ? path : null;
            }

            @Override
            protected void onPostExecute(String path) {
                // onPostExecute runs on the main thread, so the views and status can be changed
                // here.
                mHolder.cropBtn.setClickable(true);
                if (path == null) {
                    // The crop can be tapped again.
                    mStatus = OperationStatus.IDLE;
                    ToastUtils.show(R.string.crop_image_path_null);
                } else {
                    upload(path, result);
                }
            }
        };
        task.execute(src);
    }

    public void upload(final String imgPath, final ImEvalResult result) {
        // The shrink animation needs the cropped bitmap for its size and image; without it, or
        // when the setting is off, the picture is recorded at once.
        if (mSetting.isNeedCropDoneAnimator && mCroppedBmp != null) {
            // The target sits near the bottom-right corner of the parent: e.g. a 1080-wide parent
            // and a 120-wide back view give 1080 - 60 - 50 = 970.
            float targetLeftMargin = mParentView.getWidth() - mHolder.backView.getWidth() / 2 - 50;
            float targetTopMargin = mParentView.getHeight() - mHolder.backView.getHeight() / 2 - 50;
            doScaleAnimator(600, 100, 100, targetLeftMargin, targetTopMargin, new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator paramAnimator) {
                }

                @Override
                public void onAnimationEnd(Animator paramAnimator) {
                    // The picture is recorded and the camera reopened only after the animation
                    // ends, so it is not cut short.
                    addPictureInfoAndTakePicture(imgPath, result);
                }

                @Override
                public void onAnimationCancel(Animator paramAnimator) {
                }

                @Override
                public void onAnimationRepeat(Animator paramAnimator) {
                }
            });
        } else {
            addPictureInfoAndTakePicture(imgPath, result);
        }
    }

    private void addPictureInfoAndTakePicture(String imgPath, ImEvalResult result) {
        PictureInfoEvent event = new PictureInfoEvent(imgPath, result);
        //保存一份到内存，第一个位置
        CameraGlobalParams.gPictureInfoEvent.add(0, event);
        takePicture();
    }

    /**
     * Moves and shrinks an image copy of the crop from the crop rectangle to the target point
     * while the parent fades to 0.6 alpha; the width and height animators run together for the
     * same duration.
     */
    private void doScaleAnimator(final int duration, final float finalWidth, final float finalHeight,
            final float targetLeftMargin, final float targetTopMargin, Animator.AnimatorListener animatorListener) {
        //初始化宽度高度
        final float width = mCroppedBmp.getWidth();
        final float height = mCroppedBmp.getHeight();
        //图片起始位置，若crop显示的图片和实值不符，计算方法需要修改
        final float leftMargin = mHolder.cropView.getCropRect().left;
        final float topMargin = mHolder.cropView.getCropRect().top;

        final float comparingLeftMargin = targetLeftMargin - leftMargin;
        final float comparingTopMargin = targetTopMargin - topMargin;

        // The crop view is hidden and the animated image view is shown in its place.
        mHolder.cropView.setVisibility(View.INVISIBLE);
        mHolder.cropAnimatorImgView.setVisibility(View.VISIBLE);


        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) width, (int) height);
        layoutParams.leftMargin = (int) leftMargin;
        layoutParams.topMargin = (int) topMargin;

        mHolder.cropAnimatorImgView.setLayoutParams(layoutParams);
        mHolder.cropAnimatorImgView.setImageBitmap(mCroppedBmp);

        // The listeners below write into this same params object and call requestLayout, so each
        // frame moves the view without new params.
        final RelativeLayout.LayoutParams finalLayoutParams = (RelativeLayout.LayoutParams) mHolder.cropAnimatorImgView.getLayoutParams();

        ValueAnimator widthValueAnimator = ValueAnimator.ofFloat(width, finalWidth);
        widthValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float tempWidth = (float) valueAnimator.getAnimatedValue();
                finalLayoutParams.width = (int) tempWidth;

                // scale is how far the width has shrunk, from 0 to 1. With width 500, final 100
                // and a current value of 300, scale is 200/400 = 0.5, so the left margin is
                // halfway between start and target.
                float scale = (width - tempWidth) / (width - finalWidth);
                finalLayoutParams.leftMargin = (int) (leftMargin + comparingLeftMargin * scale);
                mHolder.cropAnimatorImgView.requestLayout();
            }
        });
        ValueAnimator heightValueAnimator = ValueAnimator.ofFloat(height, finalHeight);
        heightValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float tempHeight = (float) valueAnimator.getAnimatedValue();
                finalLayoutParams.height = (int) tempHeight;

                // Same progress measure as for the width, applied to height and top margin, so the
                // image reaches the target point as it reaches its final size.
                float scale = (height - tempHeight) / (height - finalHeight);
                finalLayoutParams.topMargin = (int) (topMargin + comparingTopMargin * scale);
                mHolder.cropAnimatorImgView.requestLayout();
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(widthValueAnimator, heightValueAnimator,
                ObjectAnimator.ofFloat(mParentView, "alpha", 1f, 0.6f));

        animatorSet.addListener(animatorListener);
        animatorSet.setDuration(duration);
        animatorSet.start();
    }

    /**
     * 描述:拍照
     */
    protected void takePicture() {
        // Every exit path from this screen goes through here: the camera engine is called with
        // this activity, and then the activity finishes.
        mCameraEngine.takePicture(this);
        finish();
    }

    @Override
    public void cropBoxChanged() {
    }

    /**
     * 描述:图片模糊，提示用户重拍
     */
    private void showBlurDialog(final Bitmap bitmap, final ImEvalResult result) {
        // The dialog is not shown once the activity is finishing; any earlier dialog is closed
        // first so only one is open.
        if (!isFinishing()) {
            cancelDialog(false);
            obbelixDialog = new ObbelixDialog(this, null, getString(R.string.tips_rephoto_title));
            // The dialog cannot be dismissed by back or outside taps, so its single button is the
            // only way out.
            obbelixDialog.setCancelable(false);
            obbelixDialog.setSingleButtonText(getString(R.string.tips_rephoto));
            obbelixDialog.setUnCanBack();
            obbelixDialog.setSingleBtnListener(new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface v, int arg1) {
                    v.dismiss();
                    // The camera is reopened 300 ms after the dialog is dismissed.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            takePicture();
                        }
                    }, 300);
                }
            });
            obbelixDialog.show();
        }
    }

    //以下为打开本地文件或Uri图片进行截取
    private void cropPic(String uri) {
        // Decodes the picture off the main thread, with the loading dialog shown before and closed
        // after.
        AsyncTask<String, Void, Bitmap> getBmpFromNetTask = new AsyncTask<String, Void, Bitmap>() {
            @Override
            protected void onPreExecute() {
                if (!isFinishing()) {
                    showLoadingDialog();
                }
            }

            @Override
            protected Bitmap doInBackground(String... params) {
                Bitmap bitmap = null;
                if (params != null && params[0] != null) {
                    String filePathString = params[0];
                    // Strings containing a content or file scheme are parsed as a Uri; anything
                    // else is read as a file path. Both decodes are bounded by the screen's width
                    // and height.
                    if (filePathString.contains("content://") || filePathString.contains("file://")) {
                        bitmap = BitmapUtils.getBmpFromUriSafely(getApplicationContext(), Uri.parse(params[0]),
                                ScreenUtils.getScreenWidth(getApplicationContext()),
                                ScreenUtils.getScreenHeight(getApplicationContext()));
                    } else {
                        bitmap = BitmapUtils.getBmpFromFileSafely(getApplicationContext(), filePathString,
                                ScreenUtils.getScreenWidth(getApplicationContext()),
                                ScreenUtils.getScreenHeight(getApplicationContext()));
                    }
                }
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                cancelLoadingDialog();
                //解析图片成功否，然后开启控件点击事件
                showBitmapView(result);
            }
        };
        getBmpFromNetTask.execute(uri);
    }

    private void showBitmapView(Bitmap bitmap) {
        // A missing picture cannot be cropped, so the user is told and the camera is reopened.
        if (bitmap == null) {
            ToastUtils.show(R.string.crop_image_path_null);
            takePicture();
        } else {
            mBmp = bitmap;
            // Album pictures are shown without tilt correction; all other picture types have it
            // turned on.
            if (picType == CameraEngine.GO_TYPE_PHOTO_ALBUM) {
                mHolder.cropView.setTiltCorrection(false);
            } else {
                mHolder.cropView.setTiltCorrection(true);
            }
            mHolder.cropView.setImageBitmap(mBmp);
            // The buttons disabled in initView become usable only once a picture is shown.
            mHolder.cropBtn.setClickable(true);
            mHolder.backView.setClickable(true);
        }
    }

}

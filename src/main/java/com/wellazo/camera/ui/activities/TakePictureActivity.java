/*
 * Runs a camera capture screen. The lifecycle methods start and stop the CameraView and register
 * the orientation listener, clicks go to the flash, shutter, back and done actions, and the
 * CameraView reports focus, shutter, flash and open failures back through OnCameraActionCallback.
 * A taken picture is decoded off the main thread, rotated to the display orientation, stored in
 * CameraGlobalParams.gBitmap and handed to the engine's crop step. mStatus gates every click: it
 * is BUSY while paused and during each 300 ms rotation animation, and IDLE after resume. The size
 * of CameraGlobalParams.gPictureInfoEvent drives the done badge and the exit confirmation.
 */
package com.wellazo.camera.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellazo.camera.R;
import com.wellazo.camera.callback.ShuffleCallback;
import com.wellazo.camera.common.CameraEngine;
import com.wellazo.camera.global.CameraGlobalParams;
import com.wellazo.camera.ui.others.OperationStatus;
import com.wellazo.camera.ui.others.SensorDetector;
import com.wellazo.camera.ui.views.CameraView;
import com.wellazo.camera.ui.views.FocusStatusView;
import com.wellazo.camera.ui.views.ShuffleView;
import com.obbelix.dialogs.ObbelixDialog;
import com.obbelix.utils.LogUtils;
import com.obbelix.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class TakePictureActivity extends BaseCameraActivity implements View.OnClickListener, CameraView.OnCameraActionCallback {

    /**
     * Starts as BUSY so that clicks are ignored until onResume sets it to IDLE; doRotateAnimation
     * also sets it to BUSY for 300 ms.
     */
    protected OperationStatus mStatus = OperationStatus.BUSY;
    protected ViewHolder mHolder;
    /**
     * Last orientation reported by SensorDetector. New readings are compared with it so that
     * animations run only on a change; it starts at portrait, which maps to 0 degrees.
     */
    protected int lastOrient = SensorDetector.ORIENT_PORTRAIT;
    /**
     * Target angle of the latest rotation: 90, -90 or 0. notifyCameraDoneView applies it again to
     * the count text after clearing that view's animation.
     */
    protected int currentAngle = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_camera;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mSetting = CameraGlobalParams.gCameraSetting;
        mCameraEngine = CameraGlobalParams.gCameraEngine;
    }

    @Override
    protected void initView() {
        // ViewHolder resolves its views with findViewById in its field initializers, so it must be
        // built after the content view holds R.layout.activity_camera.
        mHolder = new ViewHolder();
        mHolder.cameraView.setCameraCallback(this);
        mHolder.cameraView.setCameraType(CameraView.CAMERA_TYPE_BACK);
    }

    @Override
    protected void setListener() {
        // Only ACTION_UP starts a focus, at the finger's coordinates. Returning true for every
        // event consumes the gesture from ACTION_DOWN on, so the UP event is delivered to this
        // listener.
        mHolder.focusStatusView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    mHolder.cameraView.startAutoFocus((int) event.getX(), (int) event.getY());
                }
                return true;
            }
        });
        mHolder.flashBtn.setOnClickListener(this);
        mHolder.takepicBtn.setOnClickListener(this);
        mHolder.doneView.setOnClickListener(this);
        mHolder.backView.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes later getIntent calls return the newest intent instead of the one that started the
        // activity.
        setIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The picture list may have changed while the activity was paused, so the badge is
        // refreshed first.
        notifyCameraDoneView();
        if (mHolder.cameraView != null) {
            mHolder.cameraView.resetCamera();
        }
        // IDLE is set only after the camera reset, so clicks are accepted only from this point.
        mStatus = OperationStatus.IDLE;
        // Registered here and removed in onPause, so orientation events arrive only while the
        // activity is in the foreground.
        SensorDetector.getInstance(getApplicationContext())
                .addOrientationListener(orientationChangedListener);
    }

    /**
     * Example: with 3 collected pictures the badge reads "3" and the done view is shown; with 0 it
     * is GONE and cannot be clicked. If the device is held sideways (currentAngle 90), the badge
     * is rotated from 0 to 90 again so it matches the other views.
     */
    protected void notifyCameraDoneView() {
        mHolder.donePicCountView.setText("" + CameraGlobalParams.gPictureInfoEvent.size());
        if (currentAngle != 0) {
            mHolder.donePicCountView.clearAnimation();
            doRotateAnimation(mHolder.donePicCountView, 0, currentAngle);
        }
        if (CameraGlobalParams.gPictureInfoEvent.size() == 0) {
            mHolder.doneView.setVisibility(View.GONE);
        } else {
            mHolder.doneView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mHolder.cameraView != null) {
            mHolder.cameraView.stopCamera();
        }
        // Blocks every click while the activity is paused.
        mStatus = OperationStatus.BUSY;
        SensorDetector.getInstance(getApplicationContext())
                .removeOrientationListener(orientationChangedListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHolder.shuffleView != null) {
            mHolder.shuffleView.endAnimation();
        }
        mStatus = OperationStatus.IDLE;
    }

    @Override
    public void finish() {
        // Every exit path runs through here, including onCameraOpenFailed and the back flow, so
        // the camera is released on each of them.
        super.finish();
        if (mHolder.cameraView != null) {
            mHolder.cameraView.release();
        }
    }

    @Override
    public void onClick(View v) {
        // While BUSY, either paused or within 300 ms of an orientation animation, all four buttons
        // are ignored.
        if (mStatus == OperationStatus.BUSY) return;
        int id = v.getId();
        if (id == R.id.camera_flash_btn) {
            mHolder.cameraView.toggleTorchOpen();
        } else if (id == R.id.camera_tackpic_btn) {
            mHolder.cameraView.takePicture(mPictureCallback);
        } else if (id == R.id.camera_back_view) {
            // Back and done act only while cameraView.isStateIdle() is true. The hardware back key
            // goes straight to doBack and skips both this check and mStatus.
            if (mHolder.cameraView.isStateIdle()) {
                doBack();
            }
        } else if (id == R.id.camera_done_view){
            if (mHolder.cameraView.isStateIdle()){
                completed();
            }
        }
    }

    @Override
    public void onBackPressed() {
        doBack();
    }

    protected void superOnBackPressed() {
        // The shared picture list is emptied before the engine exits, so pictures discarded here
        // do not carry over to the next session.
        CameraGlobalParams.gPictureInfoEvent.clear();
        mCameraEngine.exitCameraLib(this);
        super.onBackPressed();
    }

    protected void doBack() {
        // With the exit check on and at least one picture, a dialog that shows the count asks for
        // confirmation. The left button discards the pictures and exits, and the right button only
        // dismisses the dialog. With no pictures, or with the check off, the activity exits
        // directly.
        if (mSetting.isNeedExitCheckPicture) {
            // No dialog is shown on an activity that is already finishing.
            if (isFinishing()) return;
            if (CameraGlobalParams.gPictureInfoEvent.size() == 0) {
                superOnBackPressed();
            } else {
                cancelDialog(false);
                obbelixDialog = new ObbelixDialog(this, null, getString(R.string.tips_exit_title,
                        CameraGlobalParams.gPictureInfoEvent.size()));
                // Not cancelable, so the user must pick one of the two buttons.
                obbelixDialog.setCancelable(false);
                obbelixDialog.setLeftButtonText(getString(R.string.tips_exit_ok));
                obbelixDialog.setLeftListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        superOnBackPressed();
                    }
                });
                obbelixDialog.setRightButtonText(getString(R.string.tips_exit_cancel));
                obbelixDialog.setRightListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                obbelixDialog.show();
            }
        } else {
            superOnBackPressed();
        }
    }

    @Override
    public void onFocusStarted() {
        mHolder.focusStatusView.startFocus();
    }

    @Override
    public void onFocusStarted(int x, int y) {
        mHolder.focusStatusView.startFocus(x, y);
    }

    @Override
    public void onFocusEnd(boolean isSuccess) {
        mHolder.focusStatusView.setFocusResult(isSuccess);
    }

    @Override
    public void onTakePictureStarted() {
        // The shutter animation ends itself once ShuffleView reports opened; nothing needs to
        // happen when it closes.
        mHolder.shuffleView.startAnimation(new ShuffleCallback() {

            @Override
            public void opened() {
                mHolder.shuffleView.endAnimation();
            }

            @Override
            public void closed() {
            }
        });
    }

    @Override
    public void onCameraOpenFailed() {
        ToastUtils.show(R.string.camera_permission_error);
        // The toast is shown first; finish then also releases the camera through the override
        // above.
        finish();
    }

    @Override
    public void onCameraMoving() {
        // The old focus point no longer applies once the camera moves, so the indicator is hidden.
        mHolder.focusStatusView.hide();
    }

    @Override
    public void onPreviewChanged(byte[] data, Camera camera) {
    }

    @Override
    public void onCameraFlashModeChanged(boolean isOpen) {
        mHolder.flashBtn.setImageResource(isOpen ? R.drawable.icon_cam_flash_open : R.drawable.icon_cam_flash_defult);
    }

    /**
     * The jpeg bytes are decoded in doInBackground off the main thread. Rotation, the error toast
     * and the hand-off run in onPostExecute on the main thread.
     */
    protected Camera.PictureCallback mPictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(final byte[] data, Camera camera) {
            AsyncTask<byte[], Void, Bitmap> task = new AsyncTask<byte[], Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(byte[]... params) {
                    Bitmap bm = null;
                    if (params == null || params.length == 0) return null;
                    byte[] cameraDatas = params[0];
                    if (cameraDatas != null) {
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888. Example: a
                        // 4000x3000 image takes 24 MB instead of 48 MB.
                        opts.inPreferredConfig = Bitmap.Config.RGB_565;
                        // decodeByteArray returns null for data it cannot decode, and
                        // onPostExecute then takes the failure branch.
                        bm = BitmapFactory.decodeByteArray(cameraDatas, 0, cameraDatas.length, opts);
                    }
                    return bm;
                }

                @Override
                protected void onPostExecute(Bitmap bm) {
                    try {
                        // A rotation of 90 turns a 4000x3000 bitmap into 3000x4000. If bm is null,
                        // bm.getWidth throws a NullPointerException, which is caught here; bm
                        // stays null and the failure branch below runs.
                        if (mHolder.cameraView.getCameraDisplayOrientation() != 0) {
                            Matrix matrix = new Matrix();
                            matrix.setRotate(mHolder.cameraView.getCameraDisplayOrientation());
                            bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix,
                                    true);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        LogUtils.e(ex.getMessage());
                    }
                    if (bm == null) {
                        ToastUtils.show(R.string.camera_takepic_fail);
                        // Resets the camera so that the user can try again after the toast.
                        mHolder.cameraView.resetCamera();
                    } else {
                        // cropPicture receives no bitmap argument, so the result is passed through
                        // the global field.
                        CameraGlobalParams.gBitmap = bm;
                        mCameraEngine.cropPicture(TakePictureActivity.this, null, CameraEngine.GO_TYPE_OBBELIX_CAMERA);
                    }
                }
            };
            // data arrives in doInBackground as params[0].
            task.execute(data);
        }
    };

    protected SensorDetector.OrientationChangedListener orientationChangedListener = new SensorDetector.OrientationChangedListener() {
        @Override
        public void onOrientationChanged(int orient) {
            if (lastOrient != orient) {
                showOrientationChangeAnim(orient);
                lastOrient = orient;
            }
        }

        private void showOrientationChangeAnim(int newOrient) {
            // Angles: counter-clockwise is 90, clockwise is -90 and portrait is 0; any other value
            // leaves 0. Example: going from clockwise to counter-clockwise rotates from -90 to 90,
            // a 180-degree swing.
            if (lastOrient != newOrient) {
                int fromDegrees = 0;
                int toDegrees = 0;
                switch (lastOrient) {
                    case SensorDetector.ORIENT_COUNTER_CLOCKWISE:
                        fromDegrees = 90;
                        break;
                    case SensorDetector.ORIENT_CLOCKWISE:
                        fromDegrees = -90;
                        break;
                    case SensorDetector.ORIENT_PORTRAIT:
                        fromDegrees = 0;
                        break;
                    default:
                        break;
                }
                switch (newOrient) {
                    case SensorDetector.ORIENT_COUNTER_CLOCKWISE:
                        toDegrees = 90;
                        break;
                    case SensorDetector.ORIENT_CLOCKWISE:
                        toDegrees = -90;
                        break;
                    case SensorDetector.ORIENT_PORTRAIT:
                        toDegrees = 0;
                        break;
                    default:
                        break;
                }
                // Stored so that notifyCameraDoneView can rotate the count badge again after it
                // refreshes it.
                currentAngle = toDegrees;
                for (View view : mHolder.doAnimaViews) {
                    doRotateAnimation(view, fromDegrees, toDegrees);
                }
            }
        }
    };

    /**
     * The views rotate around their own centre. Fill-after keeps each view at the final angle once
     * the animation ends, and AnticipateOvershootInterpolator first swings back slightly, then
     * past the target before settling.
     */
    protected void doRotateAnimation(View view, int fromDegrees, int toDegrees) {
        RotateAnimation rotate = new RotateAnimation(fromDegrees, toDegrees,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(300);
        rotate.setInterpolator(new AnticipateOvershootInterpolator());
        rotate.setFillAfter(true);
        view.startAnimation(rotate);
        // Block clicks until the rotation has finished
        mStatus = OperationStatus.BUSY;
        // new Handler() binds to the calling thread's looper, which here is the main thread, so
        // the reset to IDLE runs on the UI thread after the same 300 ms as the animation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mStatus = OperationStatus.IDLE;
            }
        }, 300);
    }

    /**
     * Field initializers run before the constructor body, so every view is already looked up when
     * doAnimaViews is filled.
     */
    protected class ViewHolder {
        public CameraView cameraView = (CameraView) findViewById(R.id.camera_view);
        public FocusStatusView focusStatusView = (FocusStatusView) findViewById(R.id.camera_focus_view);
        public ShuffleView shuffleView = (ShuffleView) findViewById(R.id.camera_shuffle_view);

        public ImageView flashBtn = (ImageView) findViewById(R.id.camera_flash_btn);
        public View takepicBtn = findViewById(R.id.camera_tackpic_btn);
        public View takepicIcon = findViewById(R.id.camera_tackpic_icon);
        public View doneView = findViewById(R.id.camera_done_view);
        public TextView donePicCountView = (TextView) findViewById(R.id.camera_done_pic_count);
        public TextView doneTextView = (TextView) findViewById(R.id.camera_done_textview);
        public View backView = findViewById(R.id.camera_back_view);

        /**
         * The views rotated on an orientation change. The shutter's icon is rotated rather than
         * the shutter button itself, and the camera preview is never rotated.
         */
        public List<View> doAnimaViews = new ArrayList<>();

        public ViewHolder() {
            doAnimaViews.add(flashBtn);
            doAnimaViews.add(backView);
            doAnimaViews.add(takepicIcon);
            doAnimaViews.add(doneTextView);
            doAnimaViews.add(donePicCountView);
        }
    }
}

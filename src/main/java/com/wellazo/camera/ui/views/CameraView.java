/*
 * Drives an android.hardware.Camera preview on a SurfaceView and turns touches and device motion
 * into autofocus runs. resetCamera opens the camera through openCamera and then calls
 * startPreview, which runs only when both a camera and a surface exist, so whichever of
 * resetCamera or surfaceCreated comes second starts the preview. The flags isPreviewing,
 * isFocusing and isCapturing are shared by the public calls, the camera callbacks and the
 * accelerometer listener; canFocus and isStateIdle read them to refuse overlapping work. Camera
 * callbacks compare the Camera they captured with mCamera, so results from a released camera are
 * dropped.
 */
package com.wellazo.camera.ui.views;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:相机预览view（android.hardware.Camera）
 * <p>
 * The camera is opened by resetCamera and previews once the surface exists. stopCamera releases
 * it (resetCamera opens it again), release also drops the callback. Focus runs on a touch
 * (startAutoFocus) and on its own once the device is still again after moving; every
 * onFocusStarted is followed by exactly one onFocusEnd. All callbacks come on the main thread.
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * setCameraType: 1 the back camera, 2 the front camera.
     */
    public static final int CAMERA_TYPE_BACK = 1;
    public static final int CAMERA_TYPE_FRONT = 2;

    /**
     * Half size of a touch focus area, in the camera's -1000..1000 coordinates.
     */
    private static final int FOCUS_AREA_HALF = 100;
    /**
     * Acceleration change (m/s²) between two readings that counts as moving.
     */
    private static final float MOVE_THRESHOLD = 1.2f;
    /**
     * Still time after a move before the view focuses on its own.
     */
    private static final long SETTLE_MILLIS = 600;

    /**
     * deliverPicture posts through this handler, so picture results change state and reach the
     * caller on the main thread whatever thread the camera calls back on.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final SensorManager mSensorManager;

    private OnCameraActionCallback mCallback;
    private int mCameraType = CAMERA_TYPE_BACK;
    /**
     * Null while closed; openCamera sets it, and only stopCamera clears it.
     */
    private Camera mCamera;
    /**
     * Stays -1 until openCamera finds a camera of the wanted facing; startPreview reads it to
     * refresh the orientation.
     */
    private int mCameraId = -1;
    /**
     * Recomputed on each open and each startPreview, so a display rotation is picked up when the
     * preview restarts.
     */
    private int mDisplayOrientation = 0;

    /**
     * Set by the surface callbacks; startPreview waits for it.
     */
    private boolean isSurfaceReady = false;
    private boolean isPreviewing = false;
    private boolean isFocusing = false;
    /**
     * Set by takePicture and cleared by deliverPicture, resetCamera or stopCamera; while set,
     * focus, capture and surfaceChanged restarts are refused.
     */
    private boolean isCapturing = false;
    /**
     * Survives preview restarts because setupParameters applies it again.
     */
    private boolean isTorchOpen = false;

    private boolean isSensorRegistered = false;
    /**
     * Set on a large acceleration change and cleared only when the settle focus starts.
     */
    private boolean isMoving = false;
    private long mLastMoveTime = 0;
    /**
     * Null means no earlier reading, so the first event after registration is only stored.
     */
    private float[] mLastAccel;

    /**
     * 相机动作回调，均在主线程
     */
    public interface OnCameraActionCallback {
        /**
         * 自动对焦开始（画面中心）
         */
        void onFocusStarted();

        /**
         * 点击对焦开始，x、y为view内坐标
         */
        void onFocusStarted(int x, int y);

        void onFocusEnd(boolean success);

        void onTakePictureStarted();

        void onCameraOpenFailed();

        /**
         * 设备移动中
         */
        void onCameraMoving();

        void onPreviewChanged(byte[] data, Camera camera);

        void onCameraFlashModeChanged(boolean isOpen);
    }

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Registers this view for surfaceCreated, surfaceChanged and surfaceDestroyed.
        getHolder().addCallback(this);
    }

    public void setCameraCallback(OnCameraActionCallback callback) {
        mCallback = callback;
    }

    /**
     * openCamera reads this only when opening, while toCameraArea reads it on each touch; any
     * value other than CAMERA_TYPE_FRONT selects the back camera.
     */
    public void setCameraType(int cameraType) {
        mCameraType = cameraType;
    }

    /**
     * Opens the camera if needed and (re)starts the preview once the surface exists; back to
     * idle. Reports onCameraOpenFailed when no camera can be opened.
     */
    public void resetCamera() {
        // openCamera runs only when no camera is held, so a second resetCamera reuses the open
        // camera and just restarts the preview.
        if (mCamera == null && !openCamera()) {
            if (mCallback != null) {
                mCallback.onCameraOpenFailed();
            }
            return;
        }
        // Clearing this ends the stopped state that takePicture leaves, so focus and capture are
        // accepted again.
        isCapturing = false;
        startPreview();
    }

    /**
     * Stops the preview and frees the camera and the motion sensor.
     */
    public void stopCamera() {
        // The sensor goes first so the motion listener cannot start a focus on a camera being
        // released.
        unregisterSensor();
        if (mCamera != null) {
            // Cancelling here still gives an onFocusEnd(false) for a focus run that was under way.
            cancelFocus();
            try {
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();
            } catch (RuntimeException ignored) {
            }
            // Reached even when stopPreview threw, so the camera is released in both cases.
            mCamera.release();
            mCamera = null;
        }
        isPreviewing = false;
        isCapturing = false;
        // The torch goes off with the camera; the callback is told only when it was on.
        if (isTorchOpen) {
            isTorchOpen = false;
            if (mCallback != null) {
                mCallback.onCameraFlashModeChanged(false);
            }
        }
    }

    public void release() {
        stopCamera();
        mCallback = null;
    }

    /**
     * Does not look at isPreviewing; canFocus and takePicture add their own camera and preview
     * checks.
     */
    public boolean isStateIdle() {
        return !isFocusing && !isCapturing;
    }

    /**
     * Degrees the sensor image is turned to show upright on this display; the same value the
     * preview is set to.
     */
    public int getCameraDisplayOrientation() {
        return mDisplayOrientation;
    }

    public void startAutoFocus(int x, int y) {
        if (!canFocus()) {
            return;
        }
        // toCameraArea gives null for a view with no size, which sets the camera's default area
        // back.
        setFocusArea(toCameraArea(x, y));
        if (mCallback != null) {
            mCallback.onFocusStarted(x, y);
        }
        doAutoFocus();
    }

    public void toggleTorchOpen() {
        if (mCamera == null || !isPreviewing) {
            return;
        }
        try {
            Camera.Parameters params = mCamera.getParameters();
            List<String> modes = params.getSupportedFlashModes();
            // Without torch support nothing changes and no callback is made.
            if (modes == null || !modes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                return;
            }
            boolean open = !isTorchOpen;
            params.setFlashMode(open ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(params);
            // Set only after setParameters succeeded; a thrown exception leaves the torch state as
            // it was.
            isTorchOpen = open;
            if (mCallback != null) {
                mCallback.onCameraFlashModeChanged(isTorchOpen);
            }
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * Takes a picture when idle and previewing, else does nothing. The JPEG (null when the camera
     * fails) is handed to the callback on the main thread; the preview then stays stopped until
     * resetCamera.
     */
    public void takePicture(final Camera.PictureCallback callback) {
        if (!isStateIdle() || mCamera == null || !isPreviewing) {
            return;
        }
        // Set before the camera call, so isStateIdle is false for the whole capture.
        isCapturing = true;
        if (mCallback != null) {
            mCallback.onTakePictureStarted();
        }
        // Kept so deliverPicture can tell whether stopCamera replaced mCamera in the meantime.
        final Camera camera = mCamera;
        try {
            // Stops frames from reaching onPreviewChanged while the picture is taken.
            camera.setPreviewCallback(null);
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera cam) {
                    deliverPicture(callback, data, camera);
                }
            });
        } catch (RuntimeException e) {
            // A failed capture still goes through deliverPicture, so the caller gets null data and
            // the capturing state is cleared.
            deliverPicture(callback, null, camera);
        }
    }

    private void deliverPicture(final Camera.PictureCallback callback, final byte[] data, final Camera camera) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A camera released by stopCamera means that call has already reset the flags; the
                // result is dropped and the caller is not called.
                if (camera != mCamera) {
                    return;
                }
                // The camera has stopped its preview after takePicture, so only resetCamera starts
                // it again.
                isPreviewing = false;
                isCapturing = false;
                callback.onPictureTaken(data, camera);
            }
        });
    }

    /**
     * The first camera with the wanted facing wins; with none, or when opening throws, it returns
     * false and mCamera stays null, so resetCamera reports onCameraOpenFailed.
     */
    private boolean openCamera() {
        int facing = mCameraType == CAMERA_TYPE_FRONT ? Camera.CameraInfo.CAMERA_FACING_FRONT
                : Camera.CameraInfo.CAMERA_FACING_BACK;
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == facing) {
                    mCamera = Camera.open(i);
                    mCameraId = i;
                    mDisplayOrientation = calcDisplayOrientation(info);
                    return mCamera != null;
                }
            }
        } catch (RuntimeException e) {
            mCamera = null;
        }
        return false;
    }

    /**
     * Turns the sensor's mounting angle into the preview rotation for the current display
     * rotation; the front formula also undoes the mirroring of the front preview.
     */
    private int calcDisplayOrientation(Camera.CameraInfo info) {
        int degrees = 0;
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        switch (wm.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Example: front camera mounted at 270 on a display at rotation 0 gives (360 - 270) %
            // 360 = 90.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // Example: back camera mounted at 90 on a display at rotation 90 gives (90 - 90 + 360) %
        // 360 = 0.
        return (info.orientation - degrees + 360) % 360;
    }

    private void startPreview() {
        if (mCamera == null || !isSurfaceReady) {
            return;
        }
        try {
            // A running preview is stopped first, since the preview size cannot be changed while
            // it runs; any focus under way is ended with onFocusEnd(false).
            if (isPreviewing) {
                cancelFocus();
                mCamera.stopPreview();
                isPreviewing = false;
            }
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(mCameraId, info);
            mDisplayOrientation = calcDisplayOrientation(info);
            mCamera.setDisplayOrientation(mDisplayOrientation);
            setupParameters();
            mCamera.setPreviewDisplay(getHolder());
            // One frame buffer is reused: it goes back to the camera after each frame.
            Camera.Parameters params = mCamera.getParameters();
            Camera.Size size = params.getPreviewSize();
            // Sized from the chosen preview: 1280×720 in a 12-bit format needs 1280 * 720 * 12 / 8
            // = 1,382,400 bytes.
            mCamera.addCallbackBuffer(new byte[size.width * size.height
                    * ImageFormat.getBitsPerPixel(params.getPreviewFormat()) / 8]);
            mCamera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    if (mCallback != null) {
                        mCallback.onPreviewChanged(data, camera);
                    }
                    // The buffer must go back to the camera, or no further frames are delivered.
                    camera.addCallbackBuffer(data);
                }
            });
            mCamera.startPreview();
            isPreviewing = true;
            // Motion is watched only while a preview runs.
            registerSensor();
        } catch (Exception e) {
            // Any failure leaves isPreviewing false, so focus, torch and capture are refused until
            // the next successful start.
            isPreviewing = false;
        }
    }

    private void setupParameters() {
        Camera.Parameters params = mCamera.getParameters();
        // Preview sizes are in sensor orientation, so the view is measured turned the same way.
        boolean turned = mDisplayOrientation % 180 != 0;
        // Example: a 1080×1920 view with orientation 90 is measured as 1920×1080, a ratio of about
        // 1.78 to match landscape preview sizes.
        int viewW = turned ? getHeight() : getWidth();
        int viewH = turned ? getWidth() : getHeight();
        Camera.Size preview = chooseSize(params.getSupportedPreviewSizes(), viewW, viewH);
        if (preview != null) {
            params.setPreviewSize(preview.width, preview.height);
        }
        // The picture size is matched to the preview's ratio, so the photo frames what the preview
        // showed; with no preview size the camera keeps its own picture size.
        Camera.Size picture = preview == null ? null
                : chooseSize(params.getSupportedPictureSizes(), preview.width, preview.height);
        if (picture != null) {
            params.setPictureSize(picture.width, picture.height);
        }
        params.setPictureFormat(ImageFormat.JPEG);
        List<String> focusModes = params.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        List<String> flashModes = params.getSupportedFlashModes();
        if (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            params.setFlashMode(isTorchOpen ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        }
        // All settings go to the camera in one setParameters call.
        mCamera.setParameters(params);
    }

    /**
     * The largest size whose aspect ratio is closest to w:h (any size when w or h is 0).
     */
    private static Camera.Size chooseSize(List<Camera.Size> sizes, int w, int h) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        // A target of 0 when the view has no size yet makes every diff 0, so the largest size
        // wins.
        double target = (w > 0 && h > 0) ? (double) w / h : 0;
        Camera.Size best = null;
        double bestDiff = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            double diff = target == 0 ? 0 : Math.abs((double) size.width / size.height - target);
            // Ratios within 0.05 count as equal, then the larger size wins.
            if (best == null || diff < bestDiff - 0.05
                    || (Math.abs(diff - bestDiff) <= 0.05 && size.width * size.height > best.width * best.height)) {
                best = size;
                // Keeping the smaller diff stops a slightly worse but larger size from moving the
                // 0.05 window away from the best ratio.
                bestDiff = Math.min(diff, bestDiff);
            }
        }
        return best;
    }

    private boolean canFocus() {
        return mCamera != null && isPreviewing && isStateIdle();
    }

    private void doAutoFocus() {
        // Set before the camera call so endFocus in the catch finds it set and reports the end.
        isFocusing = true;
        final Camera camera = mCamera;
        try {
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera cam) {
                    // A callback from a camera that has since been released is ignored.
                    if (camera == mCamera) {
                        endFocus(success);
                    }
                }
            });
        } catch (RuntimeException e) {
            endFocus(false);
        }
    }

    /**
     * Reports onFocusEnd(false) at once; a late camera callback then finds isFocusing false and
     * endFocus does nothing.
     */
    private void cancelFocus() {
        if (isFocusing) {
            try {
                mCamera.cancelAutoFocus();
            } catch (RuntimeException ignored) {
            }
            endFocus(false);
        }
    }

    private void endFocus(boolean success) {
        // This guard makes endFocus run once per focus run, however many paths call it.
        if (!isFocusing) {
            return;
        }
        isFocusing = false;
        if (mCallback != null) {
            mCallback.onFocusEnd(success);
        }
    }

    /**
     * Maps a point of this view to a focus area in the camera's -1000..1000 coordinates.
     */
    private Rect toCameraArea(int x, int y) {
        if (getWidth() == 0 || getHeight() == 0) {
            return null;
        }
        // The matrix takes camera coordinates to view pixels: mirror for the front camera, rotate
        // like the preview, scale 2000 units to the view size, move the origin to the view centre;
        // its inverse maps the touch back.
        Matrix matrix = new Matrix();
        // The front camera's picture is shown mirrored.
        matrix.setScale(mCameraType == CAMERA_TYPE_FRONT ? -1 : 1, 1);
        matrix.postRotate(mDisplayOrientation);
        matrix.postScale(getWidth() / 2000f, getHeight() / 2000f);
        matrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return null;
        }
        float[] point = {x, y};
        // Example: a 1080×1920 view, back camera at orientation 90, touched at (540, 0) maps to
        // (-1000, 0).
        inverse.mapPoints(point);
        // Clamping the centre keeps the whole 200-unit area inside -1000..1000, so (-1000, 0)
        // becomes the area -1000..-800 by -100..100.
        int cx = clamp(Math.round(point[0]), -1000 + FOCUS_AREA_HALF, 1000 - FOCUS_AREA_HALF);
        int cy = clamp(Math.round(point[1]), -1000 + FOCUS_AREA_HALF, 1000 - FOCUS_AREA_HALF);
        return new Rect(cx - FOCUS_AREA_HALF, cy - FOCUS_AREA_HALF, cx + FOCUS_AREA_HALF, cy + FOCUS_AREA_HALF);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Sets the focus and metering area; null goes back to the camera's own (centre) area.
     */
    private void setFocusArea(Rect area) {
        try {
            Camera.Parameters params = mCamera.getParameters();
            List<Camera.Area> areas = null;
            if (area != null) {
                areas = new ArrayList<>();
                // 1000 is the highest weight the camera accepts for an area.
                areas.add(new Camera.Area(area, 1000));
            }
            boolean changed = false;
            // Each list is set only when the camera supports that kind of area.
            if (params.getMaxNumFocusAreas() > 0) {
                params.setFocusAreas(areas);
                changed = true;
            }
            if (params.getMaxNumMeteringAreas() > 0) {
                params.setMeteringAreas(areas);
                changed = true;
            }
            if (changed) {
                mCamera.setParameters(params);
            }
        } catch (RuntimeException ignored) {
        }
    }

    private void registerSensor() {
        if (isSensorRegistered) {
            return;
        }
        Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            // Reset so the first reading after a restart is not compared with one from before.
            mLastAccel = null;
            isMoving = false;
            // The flag follows registerListener's result, so a failed registration is tried again
            // on the next startPreview.
            isSensorRegistered = mSensorManager.registerListener(mMotionListener, sensor,
                    SensorManager.SENSOR_DELAY_UI);
        }
    }

    private void unregisterSensor() {
        if (isSensorRegistered) {
            mSensorManager.unregisterListener(mMotionListener);
            isSensorRegistered = false;
        }
    }

    /**
     * A change in acceleration reports moving; once still for SETTLE_MILLIS the view focuses on
     * the centre of the picture.
     */
    private final SensorEventListener mMotionListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            float[] accel = {event.values[0], event.values[1], event.values[2]};
            long now = SystemClock.uptimeMillis();
            if (mLastAccel != null) {
                // Sum of the absolute changes on the three axes: 0.5 + 0.4 + 0.4 = 1.3 is above
                // 1.2 and counts as moving.
                float delta = Math.abs(accel[0] - mLastAccel[0]) + Math.abs(accel[1] - mLastAccel[1])
                        + Math.abs(accel[2] - mLastAccel[2]);
                if (delta > MOVE_THRESHOLD) {
                    // Each moving reading pushes the settle deadline back.
                    mLastMoveTime = now;
                    if (!isMoving) {
                        isMoving = true;
                        if (mCallback != null) {
                            mCallback.onCameraMoving();
                        }
                    }
                } else if (isMoving && now - mLastMoveTime > SETTLE_MILLIS && canFocus()) {
                    isMoving = false;
                    // A null area lets the camera focus on its default centre area.
                    setFocusArea(null);
                    if (mCallback != null) {
                        mCallback.onFocusStarted();
                    }
                    doAutoFocus();
                }
            }
            mLastAccel = accel;
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        isSurfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The surface can change size without being recreated, so the flag is set here as well.
        isSurfaceReady = true;
        // A new size needs new preview parameters, unless a capture is under way.
        if (!isCapturing && !isFocusing) {
            startPreview();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the preview stops; the camera stays open and surfaceCreated restarts the preview
        // through startPreview.
        isSurfaceReady = false;
        if (mCamera != null && isPreviewing) {
            // Ends a focus run under way so its onFocusEnd(false) is still reported.
            cancelFocus();
            try {
                mCamera.stopPreview();
            } catch (RuntimeException ignored) {
            }
            isPreviewing = false;
        }
    }
}

package com.wellazo.camera.ui.others;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:设备方向检测，单例
 * <p>
 * Orientation codes: 1 portrait (and upside down), 2 device turned counter-clockwise (top edge
 * to the left), 3 device turned clockwise (top edge to the right). The accelerometer is
 * registered only while at least one listener is added; listeners are called on the thread that
 * registered it (the main thread), and only when the code changes.
 */
public class SensorDetector implements SensorEventListener {

    public static final int ORIENT_PORTRAIT = 1;
    public static final int ORIENT_COUNTER_CLOCKWISE = 2;
    public static final int ORIENT_CLOCKWISE = 3;

    /**
     * A code changes only once the tilt is this many degrees past its own centre (45 + 10), so
     * the code does not flicker around the 45° boundaries.
     */
    private static final float SWITCH_DEGREES = 55f;
    /**
     * Below this share of gravity in the screen plane the device lies flat and the code is kept.
     */
    private static final float MIN_PLANE_GRAVITY = SensorManager.GRAVITY_EARTH * 0.4f;

    private static SensorDetector sInstance;

    private final SensorManager mSensorManager;
    private final List<OrientationChangedListener> mListeners = new ArrayList<>();
    private boolean isRegistered = false;
    private int mOrient = 0;

    public interface OrientationChangedListener {
        void onOrientationChanged(int orient);
    }

    private SensorDetector(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public static synchronized SensorDetector getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SensorDetector(context.getApplicationContext());
        }
        return sInstance;
    }

    public void addOrientationListener(OrientationChangedListener listener) {
        mListeners.add(listener);
        if (mOrient != 0) {
            listener.onOrientationChanged(mOrient);
        }
        register();
    }

    public void removeOrientationListener(OrientationChangedListener listener) {
        mListeners.remove(listener);
        if (mListeners.isEmpty()) {
            unregister();
        }
    }

    private void register() {
        if (isRegistered) {
            return;
        }
        Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            isRegistered = mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    private void unregister() {
        if (isRegistered) {
            mSensorManager.unregisterListener(this);
            isRegistered = false;
        }
        // The next registration starts without a known code, so its first reading is reported.
        mOrient = 0;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        if (Math.sqrt(x * x + y * y) < MIN_PLANE_GRAVITY) {
            return;
        }
        // 0° upright, +90° top edge to the left (x axis points up), -90° top edge to the right.
        float angle = (float) Math.toDegrees(Math.atan2(x, y));
        int orient;
        if (angle >= 45 && angle < 135) {
            orient = ORIENT_COUNTER_CLOCKWISE;
        } else if (angle <= -45 && angle > -135) {
            orient = ORIENT_CLOCKWISE;
        } else {
            orient = ORIENT_PORTRAIT;
        }
        if (orient == mOrient) {
            return;
        }
        if (mOrient != 0 && Math.abs(angle - centreOf(mOrient)) < SWITCH_DEGREES) {
            return;
        }
        mOrient = orient;
        for (OrientationChangedListener listener : new ArrayList<>(mListeners)) {
            listener.onOrientationChanged(orient);
        }
    }

    /**
     * The angle an orientation code stands for, in degrees: 0 for portrait, 90 turned
     * counter-clockwise, -90 turned clockwise; other codes count as portrait.
     */
    public static int centreOf(int orient) {
        switch (orient) {
            case ORIENT_COUNTER_CLOCKWISE:
                return 90;
            case ORIENT_CLOCKWISE:
                return -90;
            default:
                return 0;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}

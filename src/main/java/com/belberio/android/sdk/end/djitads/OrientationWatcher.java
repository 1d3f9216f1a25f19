package com.belberio.android.sdk.end.djitads;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Watches the accelerometer for a movement of the device. Each start() reports at most one
 * movement: the watcher stops itself before it calls the listener.
 */
class OrientationWatcher implements SensorEventListener {

    interface OrientationListener {
        void onMotionChanged(boolean detectMotion);
    }

    private final SensorManager sensorManager;
    private final Sensor accelerometer;
    private final float threshold;
    private final int readings;
    private final OrientationListener listener;
    private int count;

    /**
     * @param threshold acceleration beyond gravity, in m/s², that counts as moving.
     * @param readings  number of readings in a row beyond the threshold that make a movement.
     */
    OrientationWatcher(Context context, int threshold, int readings, OrientationListener listener) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        this.threshold = threshold;
        this.readings = readings;
        this.listener = listener;
    }

    boolean isAvailable() {
        return accelerometer != null;
    }

    void start() {
        count = 0;
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
    }

    void stop() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        double acceleration = Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH;
        count = Math.abs(acceleration) > threshold ? count + 1 : 0;
        if (count >= readings) {
            sensorManager.unregisterListener(this);
            listener.onMotionChanged(true);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}

package me.torrenor.mobileedu.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Tells from the proximity sensor whether the phone is held to the ear ("picked up"), so a call
 * can move its sound from the speaker to the earpiece. The last state seen by any detector is
 * kept for isPickingUp.
 */
public class PickupDetector implements SensorEventListener {

    public interface PickupDetectListener {
        void onPickupDetected(boolean isPickingUp);
    }

    private static volatile boolean pickingUp;

    private final SensorManager sensorManager;
    private final Sensor proximity;
    private final PickupDetectListener listener;

    /**
     * Starts listening at once; a device without a proximity sensor never reports a pick-up.
     */
    public PickupDetector(Context context, PickupDetectListener listener) {
        this.listener = listener;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        proximity = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        if (proximity != null) {
            sensorManager.registerListener(this, proximity, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public static boolean isPickingUp() {
        return pickingUp;
    }

    /**
     * Stops listening; the phone then counts as not picked up.
     */
    public void unRegister() {
        if (proximity != null) {
            sensorManager.unregisterListener(this);
        }
        pickingUp = false;
    }

    /**
     * Near means picked up: a distance below the sensor's range (many sensors only report 0 or
     * their maximum).
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        boolean near = event.values[0] < Math.min(event.sensor.getMaximumRange(), 5f);
        if (near != pickingUp) {
            pickingUp = near;
            if (listener != null) {
                listener.onPickupDetected(near);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}

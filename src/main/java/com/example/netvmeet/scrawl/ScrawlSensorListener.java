/*
 * Adapts a SensorEventListener to a single callback. Each reading goes to the callback set last,
 * readings that arrive while none is set are dropped, and accuracy changes are ignored.
 */
package com.example.netvmeet.scrawl;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/** Passes sensor readings to the callback set with setListener. */
public class ScrawlSensorListener implements SensorEventListener {

    public interface SensorCallback {
        void onSensorEvent(SensorEvent event);
    }

    private SensorCallback callback;

    public void setListener(SensorCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (callback != null)
            callback.onSensorEvent(event);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}

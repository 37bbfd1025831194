/*
 * Turns accelerometer and magnetometer readings into a smoothed compass heading in whole degrees,
 * kept in mAzimuth for other code to read. One shared instance is created by the first getInstance
 * call, using that call's context. startSensor registers it for both sensors, optionally also
 * registering a MainFragment as a second listener. Each event replaces the latest gravity or
 * magnetic vector. When a rotation matrix can be built, the azimuth goes into a Rolling average
 * that is folded into 0..359.
 */
package com.mimenia.procharts.manager;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import com.mimenia.procharts.fragments.map.MainFragment;
import com.mimenia.procharts.utils.Rolling;

public class SensorUtils implements SensorEventListener {

    private SensorManager sensorManager;
    private Context mContext;
    private static SensorUtils instance;
    /**
     * Created with 15. Each new azimuth is passed to add, and getAverage supplies the smoothed
     * heading.
     */
    private Rolling rolling;

    public int mAzimuth = 0;
    /**
     * Latest accelerometer and magnetometer vectors. They start as zeros, so no heading is
     * produced until both sensors have reported.
     */
    float[] gData = new float[3];
    float[] mData = new float[3];
    /**
     * Scratch buffers refilled on every update. iMat is required by getRotationMatrix but not read
     * afterwards.
     */
    float[] rMat = new float[9];
    float[] iMat = new float[9];
    float[] orientation = new float[3];


    public SensorUtils(Context context) {
        mContext = context;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        rolling = new Rolling(15);
    }

    /**
     * Not synchronized and keeps the first caller's context; later calls return the same instance
     * whatever context they pass.
     */
    public static SensorUtils getInstance(Context context) {
        if (instance == null) {
            instance = new SensorUtils(context);
        }
        return instance;
    }

    public void startSensor() {
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * MainFragment is registered as its own listener for the same two sensors, so it receives raw
     * events separately from this class. Pair this call with stopSensor(MainFragment), because
     * stopSensor() leaves the fragment registered.
     */
    public void startSensor(MainFragment fragment) {
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(fragment, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(fragment, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void stopSensor() {
        sensorManager.unregisterListener(this);
    }

    public void stopSensor(MainFragment fragment) {
        sensorManager.unregisterListener(this);
        sensorManager.unregisterListener(fragment);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_MAGNETIC_FIELD:
                // The values are copied because the framework may reuse the event's array for
                // later events.
                mData = event.values.clone();
                break;
            case Sensor.TYPE_ACCELEROMETER:
                gData = event.values.clone();
                break;
            // Other sensor types leave the stored vectors and the heading unchanged.
            default:
                return;
        }
        // getRotationMatrix returns false when the gravity vector is too small, as with the
        // initial zeros or free fall. In that case the update is skipped and mAzimuth keeps its
        // last value.
        if (SensorManager.getRotationMatrix(rMat, iMat, gData, mData)) {
            double azimuth = Math.toDegrees(SensorManager.getOrientation(rMat, orientation)[0]);
            // The azimuth arrives as -180..180 degrees and is added as its equivalent within 180 of
            // the average, so 179 and -179 average to 180, not 0.
            rolling.add(azimuth - 360 * Math.round((azimuth - rolling.getAverage()) / 360));
            // After full turns the average may lie beyond 360. The cast truncates toward zero, and
            // floorMod maps it into 0..359, e.g. -90.7 becomes 270.
            mAzimuth = Math.floorMod((int) rolling.getAverage(), 360);

            // Logs on every accepted reading, which happens at SENSOR_DELAY_NORMAL frequency for
            // each of the two sensors.
            Log.i("Azimuth -- ", Integer.toString(mAzimuth));
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}

/*
 * Fuses accelerometer and magnetometer readings into a device azimuth and rotates five image views
 * from it. start registers for both sensors at game rate and stop unregisters them. Each reading
 * is low-pass filtered into gravity or geomagnetic, and once both have arrived, a rotation matrix
 * yields the azimuth. The view fields and qiblaAngle must be assigned before start, because
 * onSensorChanged uses them without checks.
 */
package com.nortatec.app.Libraries;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.ImageView;

/** Turns the compass and Qibla needles by the azimuth worked out from the accelerometer and magnetometer. */
public class Compass implements SensorEventListener {
    /**
     * Weight kept from the previous filtered value, so each new reading contributes the remaining
     * 0.2.
     */
    private static final float SMOOTHING = 0.8f;
    /**
     * Degrees either side of north within which the lit north arrow is shown.
     */
    private static final float NORTH_TOLERANCE = 5;

    public float qiblaAngle;
    public ImageView qiblaNeedle;
    public ImageView compassNeedle;
    public ImageView compassNumber;
    public ImageView northArrowOn;
    public ImageView northArrowOff;

    private final SensorManager sensorManager;
    private final Sensor accelerometer;
    private final Sensor magnetometer;
    private final float[] gravity = new float[3];
    private final float[] geomagnetic = new float[3];
    private boolean hasGravity;
    private boolean hasGeomagnetic;
    private boolean started;

    public Compass(Context context) {
        sensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null on devices without that sensor. start then skips it, and
        // no azimuth is ever produced.
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    public void start() {
        // Guards against registering twice, and the flag also lets stop be called at any time.
        if (started) {
            return;
        }
        started = true;
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
        if (magnetometer != null) {
            sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            smooth(event.values, gravity, hasGravity);
            hasGravity = true;
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            smooth(event.values, geomagnetic, hasGeomagnetic);
            hasGeomagnetic = true;
        }
        float[] rotation = new float[9];
        // Nothing is drawn until both sensors have reported at least once. getRotationMatrix also
        // returns false when the readings cannot define an orientation, such as in free fall.
        if (!hasGravity || !hasGeomagnetic || !SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
            return;
        }
        float[] orientation = new float[3];
        SensorManager.getOrientation(rotation, orientation);
        // orientation[0] is in radians from -π to π, so the azimuth runs from -180 to 180 degrees,
        // with 0 at magnetic north.
        float azimuth = (float) Math.toDegrees(orientation[0]);
        compassNeedle.setRotation(-azimuth);
        compassNumber.setRotation(-azimuth);
        // Rotating by the negative azimuth keeps the dial fixed to north, and the Qibla needle
        // adds its bearing. With qiblaAngle 120 and azimuth 30, the needle turns 90 degrees.
        qiblaNeedle.setRotation(qiblaAngle - azimuth);
        // An azimuth of -4 or 5 counts as facing north, while 6 or -179 does not.
        boolean facingNorth = Math.abs(azimuth) <= NORTH_TOLERANCE;
        northArrowOn.setVisibility(facingNorth ? View.VISIBLE : View.INVISIBLE);
        northArrowOff.setVisibility(facingNorth ? View.INVISIBLE : View.VISIBLE);
    }

    private static void smooth(float[] values, float[] target, boolean hasPrevious) {
        for (int i = 0; i < 3; i++) {
            // The first reading is copied as is and later ones are blended. An old value of 10 and
            // a new one of 20 give 0.8*10 + 0.2*20 = 12.
            target[i] = hasPrevious ? SMOOTHING * target[i] + (1 - SMOOTHING) * values[i] : values[i];
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}

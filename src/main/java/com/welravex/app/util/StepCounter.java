/*
 * Detects steps from accelerometer events. Each event's x, y and z values become a magnitude, and
 * onStep fires when a local peak rises above the last valley by at least the threshold, 250 ms or
 * more after the previous accepted peak. isPeak tracks rising and falling runs to mark peaks and
 * valleys. Peak-to-valley gaps of at least 1.7 feed a five-entry history whose average sets the
 * next threshold, from 1.7 to 4.3.
 */
package com.welravex.app.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * 基于加速度传感器的计步检测
 */
public class StepCounter implements SensorEventListener {

    /**
     * 上次检测时间
     */
    private long lastStepTime = 0;
    private long previousStepTime = 0;
    private long currentTime = 0;

    private float lastMagnitude = 0;

    /**
     * 当前加速度大小
     */
    float magnitude = 0;
    private float threshold = 2.0f;
    private float[] magnitudeHistory = new float[5];//波峰波谷差值历史
    private int historySize = 0;

    private boolean above = false;
    private boolean previousAbove = false;//上一个状态

    private int streak = 0;
    private int lastStreak = 0;

    private float peakValue = 0;
    private float valleyValue = 0;

    float[] axisValues = new float[3];


    private synchronized void readSensorValues(SensorEvent event) {
        float[] values = event.values;
        for (int i = 0; i < 3; i++) {
            axisValues[i] = values[i];
        }
        // The magnitude includes gravity, so a device at rest reads about 9.8 m/s².
        magnitude = (float) Math.sqrt(
                (axisValues[0] * axisValues[0])
                        + (axisValues[1] * axisValues[1])
                        + (axisValues[2] * axisValues[2]));
        detectStep(magnitude);
    }


    private void detectStep(float value) {
        if (lastMagnitude == 0) {
            lastMagnitude = value;
        } else if (isPeak(value, lastMagnitude)) {
            previousStepTime = lastStepTime;
            currentTime = System.currentTimeMillis();
            // Both checks compare against previousStepTime, so accepting a step here does not
            // block the threshold update below. With the threshold at 2.0, a gap of 1.8 updates
            // the history but counts no step.
            if (currentTime - previousStepTime >= 250 && peakValue - valleyValue >= threshold) {
                lastStepTime = currentTime;
                if (listener != null) {
                    listener.onStep();
                }
            }
            if (currentTime - previousStepTime >= 250 && peakValue - valleyValue >= 1.7f) {
                lastStepTime = currentTime;
                threshold = updateThreshold(peakValue - valleyValue);
            }
        }
        lastMagnitude = value;
    }


    @Override
    public void onSensorChanged(SensorEvent event) {
        Sensor sensor = event.sensor;
        synchronized (this) {
            if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                readSensorValues(event);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public interface StepListener {
        public void onStep();
    }

    StepListener listener;

    public void setOnSensorChangeListener(StepListener listener) {
        this.listener = listener;
    }


    public StepCounter(Context context) {
    }

    /**
     * 检测波峰
     *
     * @param newValue  new value
     * @param oldValue  old value
     * @return 是否为波峰
     */
    public boolean isPeak(float newValue, float oldValue) {
        // streak counts consecutive non-falling samples. Example: 9.8, 10.5 and 11.2 build a
        // streak of 2, so a following 10.9 marks 11.2 as a peak. A single rise counts only if the
        // peak is at least 20.
        previousAbove = above;
        if (newValue >= oldValue) {
            above = true;
            streak++;
        } else {
            lastStreak = streak;
            streak = 0;
            above = false;
        }

        if (!above && previousAbove && (lastStreak >= 2 || oldValue >= 20)) {
            peakValue = oldValue;
            return true;
        } else if (!previousAbove && above) {
            // A switch from falling to rising records the lowest sample as the valley.
            valleyValue = oldValue;
        }

        return false;
    }

    /**
     * 更新阈值，求数组均值
     *
     * @param newValue
     * @return 新阈值
     */
    public float updateThreshold(float newValue) {
        // Until five gaps are stored, the current threshold is kept. After that, the average is
        // taken before the newest gap is shifted in, so that gap first affects the next call.
        float average = threshold;
        if (historySize < 5) {
            magnitudeHistory[historySize++] = newValue;
        } else {
            average = computeThreshold(magnitudeHistory, 5);
            for (int j = 1; j < 5; j++) {
                magnitudeHistory[j - 1] = magnitudeHistory[j];
            }
            magnitudeHistory[5 - 1] = newValue;
        }
        return average;
    }

    /**
     * 根据历史均值计算阈值
     *
     * @param mHistory
     * @param historySize
     * @return
     */
    public float computeThreshold(float[] mHistory, int historySize) {
        float average = 0f;
        for (int i = 0; i < historySize; i++) {
            average += mHistory[i];
        }
        // Example: a history of 3, 3, 4, 4 and 5 averages 3.8, which selects 2.0.
        average = average / 5.0f;

        if (average >= 8) {
            return 4.3f;
        } else if (average >= 7 && average < 8) {
            return 3.3f;
        } else if (average >= 4 && average < 7) {
            return 2.3f;
        } else if (average >= 3 && average < 4) {
            return 2.0f;
        } else {
            return 1.7f;
        }
    }
}

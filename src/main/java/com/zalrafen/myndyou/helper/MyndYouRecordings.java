/*
 * Names the four sensor streams that MyndYouPreferences uses to pick per-activity sampling
 * intervals.
 */
package com.zalrafen.myndyou.helper;

public enum  MyndYouRecordings {
    GPS, GYRO, ACCELEROMETER, MAGNET
}

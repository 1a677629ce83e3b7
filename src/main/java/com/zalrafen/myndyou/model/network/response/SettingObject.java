/*
 * Holds one mode's settings as plain public fields: an overall on/off flag, gyroscope,
 * accelerometer and GPS flags, and a frequency.
 */
package com.zalrafen.myndyou.model.network.response;

public class SettingObject {

    public boolean status;
    public boolean gyroStatus;
    public boolean accelerometerStatus;
    public boolean gpsStatus;
    /**
     * The frequency is kept as text, and nothing here parses it or checks its format.
     */
    public String frequency;

    public SettingObject(boolean status, boolean gyroStatus, boolean accelerometerStatus, boolean gpsStatus, String frequency) {
        this.status = status;
        this.gyroStatus = gyroStatus;
        this.accelerometerStatus = accelerometerStatus;
        this.gpsStatus = gpsStatus;
        this.frequency = frequency;
    }
}

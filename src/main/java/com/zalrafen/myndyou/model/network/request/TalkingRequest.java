/*
 * Holds on/off flags for status, the sensors and audio, plus a frequency string, all set by the
 * one constructor. No field has SerializedName, so a Gson converter would use the Java names as
 * keys.
 */
package com.zalrafen.myndyou.model.network.request;

public class TalkingRequest {

    public boolean status;
    public boolean gyroStatus;
    public boolean accelerometerStatus;
    public boolean gpsStatus;

    public String frequency;
    public boolean audioStatus;
    /**
     * The constructor always overwrites this default with its argument.
     */
    public boolean magnetometerStatus = true;

    public TalkingRequest(boolean status, boolean gyroStatus, boolean accelerometerStatus, boolean gpsStatus, String frequency, boolean audioStatus, boolean magnetometerStatus) {
        this.status = status;
        this.gyroStatus = gyroStatus;
        this.accelerometerStatus = accelerometerStatus;
        this.gpsStatus = gpsStatus;
        this.frequency = frequency;
        this.audioStatus = audioStatus;
        this.magnetometerStatus = magnetometerStatus;
    }
}

/*
 * Persists one sensor configuration per activity in Realm, keyed by an activity id string, with
 * on/off flags for each sensor and a frequency string. createRequest turns a query result into a
 * SettingsResponse, sending each row by its id to create for walking and driving or to createTalk
 * for talking. parse and parseTalking go the other way, building new Setting objects from network
 * objects. Only talking settings carry the audio and magnetometer flags across the network.
 */
package com.zalrafen.myndyou.model.models;

import com.zalrafen.myndyou.model.network.request.TalkingRequest;
import com.zalrafen.myndyou.model.network.response.SettingObject;
import com.zalrafen.myndyou.model.network.response.SettingsResponse;
import com.zalrafen.myndyou.util.MyndYouActivity;

import io.realm.RealmObject;
import io.realm.SettingRealmProxyInterface;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;

public class Setting extends RealmObject implements SettingRealmProxyInterface {
    /**
     * createRequest passes each id to MyndYouActivity.Type.valueOf, so a stored id must equal a
     * Type constant name exactly, as these three strings are meant to.
     */
    public static final String DRIVING = "DRIVING";
    public static final String WALKING = "WALKING";
    public static final String TALKING = "TALKING";

    public static final String PRIMARY_KEY = "id";

    /**
     * Primary key, so each activity id has at most one stored row.
     */
    @PrimaryKey
    String id;
    boolean gyroStatus;
    boolean accelerometerStatus;
    boolean gpsStatus;
    String frequency;
    boolean status;
    boolean audioStatus;
    boolean magnetometerStatus;

    /**
     * Audio starts off and magnetometer on; the other flags are false and frequency is null.
     */
    public Setting() {
        audioStatus = false;
        magnetometerStatus = true;
    }

    /**
     * The magnetometer default is overwritten by the argument, while audioStatus always ends up
     * false here and needs setAudioStatus afterwards.
     */
    public Setting(String id, boolean status, boolean gyroStatus, boolean accelerometerStatus, boolean gpsStatus, boolean magnetometerStatus, String frequency) {
        this.audioStatus = false;
        this.magnetometerStatus = true;
        this.id = id;
        this.status = status;
        this.gyroStatus = gyroStatus;
        this.accelerometerStatus = accelerometerStatus;
        this.gpsStatus = gpsStatus;
        this.magnetometerStatus = magnetometerStatus;
        this.frequency = frequency;
    }

    public boolean isMagnetometerStatus() {
        return magnetometerStatus;
    }

    public void setMagnetometerStatus(boolean magnetometerStatus) {
        this.magnetometerStatus = magnetometerStatus;
    }

    public boolean isAudioStatus() {
        return audioStatus;
    }

    public void setAudioStatus(boolean audioStatus) {
        this.audioStatus = audioStatus;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public boolean isGyroStatus() {
        return gyroStatus;
    }

    public void setGyroStatus(boolean gyroStatus) {
        this.gyroStatus = gyroStatus;
    }

    public boolean isAccelerometerStatus() {
        return accelerometerStatus;
    }

    public void setAccelerometerStatus(boolean accelerometerStatus) {
        this.accelerometerStatus = accelerometerStatus;
    }

    public boolean isGpsStatus() {
        return gpsStatus;
    }

    public void setGpsStatus(boolean gpsStatus) {
        this.gpsStatus = gpsStatus;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    /**
     * Enum.valueOf throws IllegalArgumentException for an id that matches no Type name and
     * NullPointerException for a null id. A Type with no case here is skipped without error.
     * Because id is the primary key, each of walking, driving and talking is filled by at most one
     * row.
     */
    public static SettingsResponse createRequest(RealmResults<Setting> result) {
        SettingsResponse request = new SettingsResponse();
        for (Setting setting : result) {
            switch (MyndYouActivity.Type.valueOf(setting.getId())) {
                case WALKING:
                    request.walking = Setting.create(setting);
                    break;
                case DRIVING:
                    request.driving = Setting.create(setting);
                    break;
                case TALKING:
                    request.talking = Setting.createTalk(setting);
                    break;
            }
        }
        return request;
    }


    /**
     * Copies five values: status, the gyro, accelerometer and GPS flags, and frequency. The audio
     * and magnetometer flags are not sent for walking or driving.
     */
    public static SettingObject create(Setting setting) {
        return new SettingObject(setting.isStatus(),
                setting.isGyroStatus(),
                setting.isAccelerometerStatus(),
                setting.isGpsStatus(),
                setting.getFrequency());
    }

    /**
     * Copies the same five values as create, plus the audio and magnetometer flags.
     */
    public static TalkingRequest createTalk(Setting setting) {
        return new TalkingRequest(setting.isStatus(),
                setting.isGyroStatus(),
                setting.isAccelerometerStatus(),
                setting.isGpsStatus(),
                setting.getFrequency(),
                setting.isAudioStatus(),
                setting.isMagnetometerStatus());
    }

    /**
     * Returns a new object that is not yet in Realm, so the caller must store it. Audio and
     * magnetometer keep the no-arg constructor's defaults of false and true, because SettingObject
     * supplies only the five shared values.
     */
    public static Setting parse(SettingObject settingObject, String type) {
        Setting setting = new Setting();
        setting.setId(type);
        setting.setAccelerometerStatus(settingObject.accelerometerStatus);
        setting.setFrequency(settingObject.frequency);
        setting.setGpsStatus(settingObject.gpsStatus);
        setting.setGyroStatus(settingObject.gyroStatus);
        setting.setStatus(settingObject.status);
        return setting;
    }

    /**
     * Copies all seven flags and the frequency from the request, so none of the no-arg
     * constructor's defaults survive.
     */
    public static Setting parseTalking(TalkingRequest settingObject, String type) {
        Setting setting = new Setting();
        setting.setId(type);
        // Taken from the incoming request.
        setting.setMagnetometerStatus(settingObject.magnetometerStatus);
        setting.setAccelerometerStatus(settingObject.accelerometerStatus);
        setting.setFrequency(settingObject.frequency);
        setting.setGpsStatus(settingObject.gpsStatus);
        setting.setGyroStatus(settingObject.gyroStatus);
        setting.setStatus(settingObject.status);
        setting.setAudioStatus(settingObject.audioStatus);
        return setting;
    }

    /**
     * Realm accessors read and write the fields directly.
     */
    @Override public String realmGet$frequency() { return frequency; }
    @Override public boolean realmGet$audioStatus() { return audioStatus; }
    @Override public boolean realmGet$gpsStatus() { return gpsStatus; }
    @Override public boolean realmGet$accelerometerStatus() { return accelerometerStatus; }
    @Override public boolean realmGet$magnetometerStatus() { return magnetometerStatus; }
    @Override public boolean realmGet$gyroStatus() { return gyroStatus; }
    @Override public String realmGet$id() { return id; }
    @Override public boolean realmGet$status() { return status; }
    @Override public void realmSet$frequency(String value) { frequency = value; }
    @Override public void realmSet$audioStatus(boolean value) { audioStatus = value; }
    @Override public void realmSet$gpsStatus(boolean value) { gpsStatus = value; }
    @Override public void realmSet$accelerometerStatus(boolean value) { accelerometerStatus = value; }
    @Override public void realmSet$magnetometerStatus(boolean value) { magnetometerStatus = value; }
    @Override public void realmSet$gyroStatus(boolean value) { gyroStatus = value; }
    @Override public void realmSet$id(String value) { id = value; }
    @Override public void realmSet$status(boolean value) { status = value; }
}

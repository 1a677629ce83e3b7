/*
 * Declares a realmGet$ and realmSet$ pair with matching types for each of eight setting fields: a
 * String id, a String frequency and six boolean flags, one overall status and one each for audio,
 * gps, accelerometer, magnetometer and gyro.
 */
package io.realm;

public interface SettingRealmProxyInterface {
    /**
     * The frequency is stored as text, not as a number.
     */
    public String realmGet$frequency();
    public boolean realmGet$audioStatus();
    public boolean realmGet$gpsStatus();
    public boolean realmGet$accelerometerStatus();
    public boolean realmGet$magnetometerStatus();
    public boolean realmGet$gyroStatus();
    public String realmGet$id();
    public boolean realmGet$status();
    public void realmSet$frequency(String value);
    public void realmSet$audioStatus(boolean value);
    public void realmSet$gpsStatus(boolean value);
    public void realmSet$accelerometerStatus(boolean value);
    public void realmSet$magnetometerStatus(boolean value);
    public void realmSet$gyroStatus(boolean value);
    public void realmSet$id(String value);
    public void realmSet$status(boolean value);
}

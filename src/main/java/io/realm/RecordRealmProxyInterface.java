/*
 * Declares a realmGet$ and realmSet$ pair with matching types for each of seventeen fields of one
 * record: a start date, latitude and longitude, an activity type, accuracy, time and speed, three
 * numbered values each for acc, magnet and gyro, and a myndYouRecording string.
 */
package io.realm;

import java.util.Date;

public interface RecordRealmProxyInterface {
    public Date realmGet$startDate();
    /**
     * Position, accuracy, time, speed and the numbered sensor values use the boxed Double, Float
     * and Long types, so each can be null, while activityType is a primitive int and always holds
     * a number.
     */
    public Double realmGet$latitude();
    public Double realmGet$longitude();
    public int realmGet$activityType();
    public Float realmGet$accuracy();
    public Long realmGet$time();
    public Float realmGet$speed();
    public Float realmGet$acc1();
    public Float realmGet$acc2();
    public Float realmGet$acc3();
    public Float realmGet$magnet1();
    public Float realmGet$magnet2();
    public Float realmGet$magnet3();
    public Float realmGet$gyro1();
    public Float realmGet$gyro2();
    public Float realmGet$gyro3();
    /**
     * myndYouRecording is held as a plain String, not as a reference to another model type.
     */
    public String realmGet$myndYouRecording();
    public void realmSet$startDate(Date value);
    public void realmSet$latitude(Double value);
    public void realmSet$longitude(Double value);
    public void realmSet$activityType(int value);
    public void realmSet$accuracy(Float value);
    public void realmSet$time(Long value);
    public void realmSet$speed(Float value);
    public void realmSet$acc1(Float value);
    public void realmSet$acc2(Float value);
    public void realmSet$acc3(Float value);
    public void realmSet$magnet1(Float value);
    public void realmSet$magnet2(Float value);
    public void realmSet$magnet3(Float value);
    public void realmSet$gyro1(Float value);
    public void realmSet$gyro2(Float value);
    public void realmSet$gyro3(Float value);
    public void realmSet$myndYouRecording(String value);
}

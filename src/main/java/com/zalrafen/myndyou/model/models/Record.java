/*
 * Stores one sensor sample as a Realm object keyed by its timestamp. A sample holds location,
 * speed and accuracy, three-axis accelerometer, gyroscope and magnetometer readings, the
 * recording's start date and name, and an activity type. toCsv flattens the sample into one
 * comma-separated line in which each missing reading becomes an empty column. The
 * realmGet$/realmSet$ methods read and write the public fields directly to satisfy the Realm proxy
 * interface.
 */
package com.zalrafen.myndyou.model.models;

import io.realm.RealmObject;
import io.realm.RecordRealmProxyInterface;
import io.realm.annotations.PrimaryKey;

import java.util.Date;
import java.util.Locale;

public class Record  extends RealmObject implements RecordRealmProxyInterface {

    /**
     * Holds the exact name of the time field, as START_DATE and ACTIVITY_TYPE do for theirs, so
     * renaming a field means changing its constant too.
     */
    public static final String TIME = "time";

    public static final String START_DATE = "startDate";
    public static final String ACTIVITY_TYPE = "activityType";

    /**
     * Primary key, so two samples with the same time value cannot be kept as separate records.
     */
    @PrimaryKey
    public Long time;

    /**
     * Boxed types let an absent reading stay null, and toCsv writes null as an empty column rather
     * than 0.
     */
    public Float speed;
    public Float accuracy;

    public Float acc1;
    public Float acc2;
    public Float acc3;

    public Float gyro1;
    public Float gyro2;
    public Float gyro3;


    public Float magnet1;
    public Float magnet2;
    public Float magnet3;

    public Date startDate;
    public String myndYouRecording;

    public Double latitude;
    public Double longitude;

    /**
     * A primitive int, so it defaults to 0; toCsv does not write it, nor myndYouRecording.
     */
    public int activityType;

    public Record() {
    }

    /**
     * Sets only the key; every reading stays null until assigned.
     */
    public Record(Long time) {
        this.time = time;
    }

    /**
     * Columns run startDate, time, latitude, longitude, speed, accuracy, acc1-3, gyro1-3,
     * magnet1-3. startDate must be non-null because toString is called on it directly. Numbers go
     * through String.valueOf, so decimals always use a dot whatever the default locale. Every
     * "null" text is then stripped: time 1000 with latitude null gives
     * "...,1000,,<longitude>,...".
     */
    public String toCsv() {
        return String.format(Locale.getDefault(), "%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s",
                startDate.toString(),
                String.valueOf(time),
                String.valueOf(latitude),
                String.valueOf(longitude),
                String.valueOf(speed),
                String.valueOf(accuracy),
                String.valueOf(acc1),
                String.valueOf(acc2),
                String.valueOf(acc3),
                String.valueOf(gyro1),
                String.valueOf(gyro2),
                String.valueOf(gyro3),
                String.valueOf(magnet1),
                String.valueOf(magnet2),
                String.valueOf(magnet3)
        ).replaceAll("null","");
    }

    /**
     * Realm accessors bypass any logic and read or write the fields as they stand.
     */
    @Override public Date realmGet$startDate() { return startDate; }
    @Override public Double realmGet$latitude() { return latitude; }
    @Override public Double realmGet$longitude() { return longitude; }
    @Override public int realmGet$activityType() { return activityType; }
    @Override public Float realmGet$accuracy() { return accuracy; }
    @Override public Long realmGet$time() { return time; }
    @Override public Float realmGet$speed() { return speed; }
    @Override public Float realmGet$acc1() { return acc1; }
    @Override public Float realmGet$acc2() { return acc2; }
    @Override public Float realmGet$acc3() { return acc3; }
    @Override public Float realmGet$magnet1() { return magnet1; }
    @Override public Float realmGet$magnet2() { return magnet2; }
    @Override public Float realmGet$magnet3() { return magnet3; }
    @Override public Float realmGet$gyro1() { return gyro1; }
    @Override public Float realmGet$gyro2() { return gyro2; }
    @Override public Float realmGet$gyro3() { return gyro3; }
    @Override public String realmGet$myndYouRecording() { return myndYouRecording; }
    @Override public void realmSet$startDate(Date value) { startDate = value; }
    @Override public void realmSet$latitude(Double value) { latitude = value; }
    @Override public void realmSet$longitude(Double value) { longitude = value; }
    @Override public void realmSet$activityType(int value) { activityType = value; }
    @Override public void realmSet$accuracy(Float value) { accuracy = value; }
    @Override public void realmSet$time(Long value) { time = value; }
    @Override public void realmSet$speed(Float value) { speed = value; }
    @Override public void realmSet$acc1(Float value) { acc1 = value; }
    @Override public void realmSet$acc2(Float value) { acc2 = value; }
    @Override public void realmSet$acc3(Float value) { acc3 = value; }
    @Override public void realmSet$magnet1(Float value) { magnet1 = value; }
    @Override public void realmSet$magnet2(Float value) { magnet2 = value; }
    @Override public void realmSet$magnet3(Float value) { magnet3 = value; }
    @Override public void realmSet$gyro1(Float value) { gyro1 = value; }
    @Override public void realmSet$gyro2(Float value) { gyro2 = value; }
    @Override public void realmSet$gyro3(Float value) { gyro3 = value; }
    @Override public void realmSet$myndYouRecording(String value) { myndYouRecording = value; }
}

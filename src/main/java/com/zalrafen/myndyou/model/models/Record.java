package com.zalrafen.myndyou.model.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;
import java.util.Locale;

public class Record  extends RealmObject {

    public static final String TIME = "time";

    public static final String START_DATE = "startDate";
    public static final String ACTIVITY_TYPE = "activityType";

    /**
     * Keyed by time, so each timestamp maps to at most one stored row.
     */
    @PrimaryKey
    public Long time;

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

    public int activityType;

    public Record() {
    }

    public Record(Long time) {
        this.time = time;
    }

    /**
     * Writes 15 columns: startDate, time, latitude, longitude, speed, accuracy, then the acc, gyro
     * and magnet triples. activityType and myndYouRecording are not written. A null startDate
     * throws here.
     */
    public String toCsv() {
        // Null fields print as "null" and are then removed, so they become empty cells, e.g.
        // "…,1.5,,2.0".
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
}

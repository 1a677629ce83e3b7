/*
 * Turns a list of Records into CSV lines under a fixed header, hands them to FileUtils.writeCsv,
 * and reports the outcome as one of three int codes.
 */
package com.zalrafen.myndyou.helper;

import com.zalrafen.myndyou.model.models.Record;
import com.zalrafen.myndyou.util.FileUtils;

import io.realm.internal.IOException;

import java.util.ArrayList;
import java.util.List;

public class MyndYouWriter {

    public static final int RESULT_NO_DATA = 1;
    public static final int RESULT_SUCCESS = 2;
    public static final int RESULT_NOT_WRITTEN = 3;

    /**
     * An empty list returns RESULT_NO_DATA without writing anything, and a null list throws
     * NullPointerException. When writeCsv returns false, the failure goes to Logger.crashlytics
     * and the method returns RESULT_NOT_WRITTEN.
     */
    public int writeFile(String filename, List<Record> records) {

        if (records.size() > 0) {
            ArrayList<String> csv = new ArrayList<>();
            for (Record record : records) {
                csv.add(record.toCsv());
            }
            String header = "Date,Time,Latitude,Longitude,Speed,Accuracy,Acc1,Acc2,Acc3,Gyro1,Gyro2,Gyro3,Magnet1,Magnet2,Magnet3";
            boolean created = FileUtils.writeCsv(header, csv, filename);

            if (!created) {
                Logger.crashlytics(new IOException("Csv file not created"));
                return RESULT_NOT_WRITTEN;
            }
            return RESULT_SUCCESS;
        }
        return RESULT_NO_DATA;
    }
}

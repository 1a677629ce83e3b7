/*
 * Keeps a Realm record per file name holding a status code and an analytic id. One constructor
 * pairs a file name with a status, the other with an analytic id, and getters and setters change
 * either afterwards.
 */
package com.zalrafen.myndyou.model.models;

import io.realm.RealmObject;
import io.realm.StatusFilesRealmProxyInterface;
import io.realm.annotations.PrimaryKey;

public class StatusFiles extends RealmObject implements StatusFilesRealmProxyInterface {
    /**
     * Holds the exact name of the fileName field.
     */
    public static final String FILE_NAME = "fileName";

    /**
     * Primary key, so each file name has at most one status row.
     */
    @PrimaryKey
    String fileName;

    int analyticId;
    /**
     * Defaults to -1 unless the (fileName, status) constructor or setStatus sets it; analyticId
     * defaults to 0.
     */
    int status = -1;

    public  StatusFiles() {

    }

    public  StatusFiles(String fileName, int status) {
        this.fileName = fileName;
        this.status = status;
    }

    /**
     * Leaves status at its -1 default.
     */
    public  StatusFiles(int analyticId, String fileName) {
        this.analyticId = analyticId;
        this.fileName = fileName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getAnalyticId() {
        return analyticId;
    }

    public void setAnalyticId(int analyticId) {
        this.analyticId = analyticId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override public String realmGet$fileName() { return fileName; }
    @Override public int realmGet$status() { return status; }
    @Override public int realmGet$analyticId() { return analyticId; }
    @Override public void realmSet$fileName(String value) { fileName = value; }
    @Override public void realmSet$status(int value) { status = value; }
    @Override public void realmSet$analyticId(int value) { analyticId = value; }
}

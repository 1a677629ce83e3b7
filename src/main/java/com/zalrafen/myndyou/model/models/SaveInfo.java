/*
 * Mutable holder that bundles the inputs and outcome of one save: file type, activity type and
 * name, a shouldAsk flag, a uuid string, a start date and the current file name. It also carries
 * the resulting MyndYouFile and an integer result code. Every member is a plain getter or setter
 * with no validation.
 */
package com.zalrafen.myndyou.model.models;

import java.util.Date;

public class SaveInfo {


    /**
     * Not set by the constructor, so it stays null until setMyndYouFile is called.
     */
    MyndYouFile myndYouFile;
    MyndYouFile.FileType type;
    int activityType;
    boolean shouldAsk;
    String uuid;
    String activityName;
    /**
     * Starts at -1 and changes only through setResult.
     */
    int result = -1;
    Date start;
    /**
     * The "" initializer is always overwritten by the only constructor, so this field holds
     * whatever was passed in, null included.
     */
    String currentFileName = "";



    /**
     * Stores the given Date reference itself, so later changes to that Date object show through
     * getStart.
     */
    public SaveInfo(MyndYouFile.FileType type, int activityType, boolean shouldAsk, String uuid, String activityName, Date start, String currentFileName) {
        this.type = type;
        this.activityType = activityType;
        this.shouldAsk = shouldAsk;
        this.uuid = uuid;
        this.activityName = activityName;
        this.start = start;
        this.currentFileName = currentFileName;
    }

    public MyndYouFile getMyndYouFile() {
        return myndYouFile;
    }

    public void setMyndYouFile(MyndYouFile myndYouFile) {
        this.myndYouFile = myndYouFile;
    }

    public MyndYouFile.FileType getType() {
        return type;
    }

    public void setType(MyndYouFile.FileType type) {
        this.type = type;
    }

    public int getActivityType() {
        return activityType;
    }

    public void setActivityType(int activityType) {
        this.activityType = activityType;
    }

    public boolean isShouldAsk() {
        return shouldAsk;
    }

    public void setShouldAsk(boolean shouldAsk) {
        this.shouldAsk = shouldAsk;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getCurrentFileName() {
        return currentFileName;
    }

    public void setCurrentFileName(String currentFileName) {
        this.currentFileName = currentFileName;
    }

    public Date getStart() {
        return start;
    }

    public void setStart(Date start) {
        this.start = start;
    }
}

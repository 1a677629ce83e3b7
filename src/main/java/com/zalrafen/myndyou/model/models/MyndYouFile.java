package com.zalrafen.myndyou.model.models;

import android.content.Context;
import android.os.Environment;

import com.zalrafen.myndyou.MyndYouApplication;
import com.zalrafen.myndyou.manager.MyndYouPreferences;
import com.zalrafen.myndyou.util.FileUtils;

import io.realm.MyndYouFileRealmProxyInterface;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.File;
import java.util.Date;

import net.grandcentrix.tray.core.ItemNotFoundException;

/**
 * A recorded CSV file in the recordings folder and its place in the upload queue. type, state and
 * audioType hold enum names.
 */
public class MyndYouFile extends RealmObject implements MyndYouFileRealmProxyInterface {

    public static final String VOICE_EXTENSION = ".3gp";

    @PrimaryKey
    String name;
    String type;
    String absolutePath;
    Date dateCreated;
    boolean ready;
    String state;
    /**
     * The driver's answer for a drive: 1 yes, 0 no, -1 not answered (as StatusFiles).
     */
    int confirmed = -1;
    String audioType;
    String uniquePhoneCallId;

    public enum FileType {
        DRIVE,
        WALK,
        PHONE
    }

    public enum FileState {
        PENDING,
        UPLOADING
    }

    /**
     * Where the call's sound went, as AudioManagerUtil reads it.
     */
    public enum AudioType {
        PHONE,
        SPEAKER,
        HEADSET,
        BLUETOOTH
    }

    public MyndYouFile() {
    }

    public MyndYouFile(String name, Date dateCreated, FileType type) {
        this(name, dateCreated, type, "");
    }

    public MyndYouFile(String name, Date dateCreated, FileType type, String uniquePhoneCallId) {
        this.name = name;
        this.dateCreated = dateCreated;
        this.type = type.name();
        this.uniquePhoneCallId = uniquePhoneCallId;
        this.absolutePath = new File(getDirectory(), name).getAbsolutePath();
        this.state = FileState.PENDING.name();
    }

    public static File getDirectory() {
        return new File(Environment.getExternalStorageDirectory() + MyndYouApplication.APP_DIRECTORY);
    }

    public File getFile() {
        return absolutePath != null ? new File(absolutePath) : new File(getDirectory(), name);
    }

    public File getZip() {
        return FileUtils.getZip(getFile());
    }

    /**
     * The call's voice recording, named after the call id; null for files that are not calls.
     */
    public File getVoiceFile() {
        if (uniquePhoneCallId == null || uniquePhoneCallId.isEmpty()) {
            return null;
        }
        return new File(getDirectory(), uniquePhoneCallId + VOICE_EXTENSION);
    }

    public FileType getType() {
        return FileType.valueOf(type);
    }

    /**
     * Stored objects are changed in place, so the caller runs this inside a transaction for a
     * managed file.
     */
    public void setState(FileState state) {
        this.state = state.name();
    }

    public String getAudioType() {
        return audioType;
    }

    public void setAudioType(String audioType) {
        this.audioType = audioType;
    }

    public String getNameWithoutExtension() {
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public String getStatusPretty() {
        if (state == null) {
            return "";
        }
        return state.substring(0, 1) + state.substring(1).toLowerCase();
    }

    /**
     * Removes the CSV, its zip and the call's voice file, the Record rows of the recording and the
     * file's own row. For a managed file it runs inside the caller's transaction.
     */
    public void delete(Context context) {
        FileUtils.delete(getFile());
        FileUtils.delete(getZip());
        File voice = getVoiceFile();
        if (voice != null) {
            FileUtils.delete(voice);
        }
        if (isManaged()) {
            String fileName = name;
            try (Realm realm = Realm.getDefaultInstance()) {
                try {
                    Date startDate = MyndYouPreferences.getInstance(context).getFileDate(fileName);
                    realm.where(Record.class).equalTo(Record.START_DATE, startDate).findAll().deleteAllFromRealm();
                } catch (ItemNotFoundException e) {
                    e.printStackTrace();
                }
                realm.where(MyndYouFile.class).equalTo("name", fileName).findAll().deleteAllFromRealm();
            }
        }
    }

    /**
     * A recording is kept when it lasted at least the minimum recording time of the preferences.
     */
    public static boolean shouldSave(Date start, Context context) {
        long duration = new Date().getTime() - start.getTime();
        return duration >= MyndYouPreferences.getInstance(context).getMinRecordingTime();
    }

    /**
     * Stores the written file as a pending upload, unless a row of that name is already stored.
     */
    public static void saveMyndYouFilesToLocalDbIfNeeded(MyndYouFile file, Date start, Date end, Context context) {
        try (Realm realm = Realm.getDefaultInstance()) {
            if (realm.where(MyndYouFile.class).equalTo("name", file.name).findFirst() != null) {
                return;
            }
            file.dateCreated = start;
            file.ready = file.getFile().exists();
            file.state = FileState.PENDING.name();
            realm.executeTransaction(r -> r.copyToRealmOrUpdate(file));
        }
    }

    public static void deleteRecordsFromRealm(Date startDate, Context context) {
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> r.where(Record.class).equalTo(Record.START_DATE, startDate).findAll().deleteAllFromRealm());
        }
    }

    @Override public String realmGet$name() { return name; }
    @Override public String realmGet$type() { return type; }
    @Override public String realmGet$absolutePath() { return absolutePath; }
    @Override public Date realmGet$dateCreated() { return dateCreated; }
    @Override public boolean realmGet$ready() { return ready; }
    @Override public String realmGet$state() { return state; }
    @Override public int realmGet$confirmed() { return confirmed; }
    @Override public String realmGet$audioType() { return audioType; }
    @Override public String realmGet$uniquePhoneCallId() { return uniquePhoneCallId; }
    @Override public void realmSet$name(String value) { name = value; }
    @Override public void realmSet$type(String value) { type = value; }
    @Override public void realmSet$absolutePath(String value) { absolutePath = value; }
    @Override public void realmSet$dateCreated(Date value) { dateCreated = value; }
    @Override public void realmSet$ready(boolean value) { ready = value; }
    @Override public void realmSet$state(String value) { state = value; }
    @Override public void realmSet$confirmed(int value) { confirmed = value; }
    @Override public void realmSet$audioType(String value) { audioType = value; }
    @Override public void realmSet$uniquePhoneCallId(String value) { uniquePhoneCallId = value; }
}

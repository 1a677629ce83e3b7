/*
 * Wraps one log message as a single LogEntry inside a list, next to fixed application fields, for
 * a JSON log request. The constructor builds the entry and replaces its default DEBUG severity
 * with the given level. The entry's timestamp is taken when the entry is created.
 */
package com.zalrafen.myndyou.model.network.logs.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MessageLogRequest {
    @Expose
    @SerializedName("privateKey")
    public String privateKey = "YOUR_PRIVATE_KEY";

    @Expose
    @SerializedName("applicationName")
    public String applicationName = "Android App Version 1.69";

    @Expose
    @SerializedName("subsystemName")
    public String subsystemName = "release";

    @Expose
    @SerializedName("logEntries")
    public List<LogEntry> logEntries = new ArrayList<>();

    @Expose
    @SerializedName("computerName")
    public String computerName;

    public MessageLogRequest(String message, int severity, String applicationName, String subsystemName, long deviceId) {
        // The device id becomes its decimal text, so 42 becomes "42".
        this.computerName = "" + deviceId;
        LogEntry logEntry = new LogEntry();
        logEntry.text = message;
        logEntry.severity = severity;
        logEntries.add(logEntry);
    }

    /**
     * Severity levels rise from DEBUG = 1 to CRITICAL = 6, and LogEntry.severity holds one of
     * them.
     */
    public static final int CRITICAL = 6;
    public static final int ERROR = 5;
    public static final int WARN = 4;
    public static final int INFO = 3;
    public static final int VERBOSE = 2;
    public static final int DEBUG = 1;


    public class LogEntry {

        public LogEntry() {
            this.severity = DEBUG;
            this.category = "Android";
        }

        public String notificationId;

        @Expose
        @SerializedName("text")
        public String text;

        @Expose
        @SerializedName("timestamp")
        public long timestamp = System.currentTimeMillis();

        @Expose
        @SerializedName("severity")
        public Integer severity;

        @Expose
        @SerializedName("category")
        public String category;
    }
}

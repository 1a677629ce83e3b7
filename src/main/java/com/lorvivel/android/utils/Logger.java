/*
 * Builds log records from a level, category, type, caller names and message, keeps only those
 * allowed by a level threshold and a force flag read from PreferenceStore, and stores the accepted
 * ones through LogTableHandler on one background thread. The static and instance log methods fill
 * a LogEntry, whose dispatch applies the filter and passes the entry's text to logAsync on the
 * shared Logger. That Logger is a lazily created static singleton whose single-thread executor
 * writes entries in the order they were submitted.
 */
package com.lorvivel.android.utils;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.lorvivel.internal.LogTableHandler;
import com.lorvivel.internal.PreferenceStore;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class Logger {
    /**
     * One worker thread with a queue of at most 500 pending tasks, so stored entries keep their
     * submission order.
     */
    public ThreadPoolExecutor executor;
    public Context context;
    public String logDirectory;
    public static Logger instance;

    public Logger(Context appContext) {
        // Keeps the application context rather than the caller's, so the long-lived singleton does
        // not hold on to a shorter-lived context.
        this.context = appContext.getApplicationContext();
        this.logDirectory = appContext.getFilesDir().getAbsolutePath() + "/logs/";
        PreferenceManager.getDefaultSharedPreferences(context);

        executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
                new ArrayBlockingQueue<Runnable>(500), new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable runnable, ThreadPoolExecutor threadPoolExecutor) {
                // Entries that do not fit in the queue are dropped.
            }
        });
    }

    /**
     * The first caller's context creates the Logger, and later calls return that same object
     * whatever context they pass.
     */
    public static Logger getInstance(Context c) {
        if (instance == null) {
            instance = new Logger(c);
        }

        return instance;
    }

    /**
     * Runs on the executor thread. Dispatch passes the level name as methodName and the entry's
     * toString as messageGood, and a null category is stored as DEFAULT.
     */
    public final void logAsync(final String methodName, final String messageGood, final Category category) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String timeStamp = getTimestamp();
                // Prefixes the wall-clock time, so a stored message reads like "yyyy-MM-dd
                // HH:mm:ss, 12 : 345-1 : ERROR : …".
                final String message = timeStamp + ", " + messageGood;
                LogTableHandler.getInstance().addLog(context, category == null ? Category.DEFAULT : category, methodName, message);
            }
        });
    }

    public final String getTimestamp() {
        String timeStamp;

        Calendar cal = Calendar.getInstance();
        // A new formatter on each call, because SimpleDateFormat is not thread-safe and this may
        // run on the worker and caller threads at once.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        timeStamp = sdf.format(cal.getTime());

        return timeStamp;
    }

    public synchronized void log(Level level, Category category, Type type, String className, String methodName, String msg) {
        LogEntry logEntry = new LogEntry();
        logEntry.level = level;
        logEntry.category = category;
        logEntry.type = type;
        logEntry.className = className;
        logEntry.methodName = methodName;
        logEntry.message = msg;

        logEntry.dispatch(this.context);
    }

    public synchronized static void log(Context context, Level level, Category category, Type type, String className, String methodName, String msg) {
        LogEntry logEntry = new LogEntry();
        logEntry.level = level;
        logEntry.category = category;
        logEntry.type = type;
        logEntry.className = className;
        logEntry.methodName = methodName;
        logEntry.message = msg;
        logEntry.dispatch(context.getApplicationContext());
    }

    /**
     * Joins e.toString() with one "\tat frame" segment per stack frame, with no line breaks
     * between them, and logs the result as Type.EXCEPTION.
     */
    public synchronized static void logException(Context context, Level level, Category category, String className, String methodName, Throwable e) {
        StringBuilder sb = new StringBuilder(e.toString());
        for (StackTraceElement element : e.getStackTrace()) {
            sb.append("").append("\tat ").append(element);
        }

        Logger.log(context, level, category, Type.EXCEPTION, className, methodName, sb.toString());
    }

    public void logException(Level level, Category category, String className, String methodName, Throwable e) {
        logException(this.context, level, category, className, methodName, e);
    }

    /**
     * Ordered from most to least severe; dispatch compares ordinals, so ASSERT is 0 and VERBOSE is
     * 5.
     */
    public enum Level {
        ASSERT, ERROR, WARNING, INFO, DEBUG, VERBOSE;

        Level() {
        }
    }

    public enum Category {
        DEFAULT, SERVICE, JOB_SERVICE, COMMAND, RECEIVER, AUTHENTICATION, DATABASE, DATA, SUBSCRIPTION,
        GEOFENCE, UTILS, EXECUTOR, NETWORK, ENGAGEMENT, SYNC_MANAGER, SYSTEM, EXTERNALS, ENCRYPTION, CREDENTIALS;

        Category() {
        }
    }

    public enum Type {
        DEFAULT, CALLBACK, LOCATION, EXCEPTION, SCAN, SYNC, PENDING_COMMAND, WAKEUP,
        AR, STORAGE, SENSOR, STATE, LORVIVEL, NETWORK, MONITORING, TAPPI;

        Type() {
        }
    }

    public static class LogEntry {
        public final Object lock = new Object();
        /**
         * Per-thread guard that stops a bad "log_level" value from being reported again by the
         * logging its own report triggers.
         */
        private static final ThreadLocal<Boolean> reportingLevelError = new ThreadLocal<Boolean>();
        public Level level = Level.VERBOSE;
        public Category category = Category.DEFAULT;
        public Type type = Type.DEFAULT;

        public String className;
        public String methodName;
        public String message;
        public long timestamp;
        public int processId;
        public long threadId;

        public LogEntry() {
            // Stored in whole seconds, e.g. 12345 ms becomes 12.
            this.timestamp = Calendar.getInstance().getTimeInMillis() / 1000L;
            // Process and thread are taken from the thread that creates the entry, not from the
            // executor thread that later writes it.
            this.processId = android.os.Process.myPid();
            this.threadId = Thread.currentThread().getId();
        }


        public void dispatch(Context c) {
            try {
                synchronized (lock) {

                    // A null category throws here; the outer catch prints it and the entry is not
                    // logged.
                    category.name();
                    Logger logger = Logger.getInstance(c);
                    PreferenceStore p = PreferenceStore.getInstance(c);
                    String levelName = p.preferences.getString("log_level", null);
                    Level currentLevel;
                    // A missing or empty "log_level" means WARNING.
                    if (TextUtils.isEmpty(levelName)) {
                        currentLevel = Level.WARNING;
                    } else {
                        try {
                            currentLevel = Level.valueOf(levelName);
                        } catch (IllegalArgumentException e) {
                            currentLevel = Level.WARNING;
                            // Reporting the bad value runs back through dispatch, which reads the
                            // same bad value; the flag set here makes that nested call skip
                            // reporting, ending the recursion.
                            if (reportingLevelError.get() == null) {
                                reportingLevelError.set(Boolean.TRUE);
                                try {
                                    Logger.logException(p.appContext, Level.ERROR, Category.DEFAULT, "Preferences", "getLogLevel()", e);
                                } finally {
                                    reportingLevelError.remove();
                                }
                            }
                        }
                    }
                    boolean shouldSendBackgroundLogForce = PreferenceStore.getInstance(c).shouldSendBackgroundLogForce();
                    // The entry passes only if it is at least as severe as the threshold and the
                    // force flag is set. With the WARNING default, ERROR (1 ≤ 2) passes and INFO
                    // (3 > 2) does not.
                    if ((this.level.ordinal() <= currentLevel.ordinal()) && shouldSendBackgroundLogForce) {
                        logger.logAsync(this.level.name(), toString(), category);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }



        @Override
        public String toString() {
            // Produces "timestamp : pid-tid : LEVEL : CATEGORY : TYPE : " and then class, method
            // and message, leaving out the empty ones, e.g. "12 : 345-1 : ERROR : DATA : DEFAULT :
            // Foo : bar() : boom".
            StringBuilder sb = new StringBuilder(String.valueOf(timestamp));
            sb.append(" : ").append(String.valueOf(processId)).append("-").append(String.valueOf(threadId));
            sb.append(" : ").append(level);
            sb.append(" : ").append(category);
            sb.append(" : ").append(type);
            sb.append(" : ");

            if (!TextUtils.isEmpty(className)) {
                sb.append(className).append(" : ");
            }
            if (!TextUtils.isEmpty(methodName)) {
                sb.append(methodName).append(" : ");
            }
            if (!TextUtils.isEmpty(message)) {
                sb.append(message);
            }
            return sb.toString();
        }
    }
}

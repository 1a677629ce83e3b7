package com.lorvivel.internal;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Process-wide pool that runs work off the calling thread. Each task runs under the thread name
 * its caller gives.
 */
public class BackgroundExecutor {

    public static BackgroundExecutor instance;
    public final ExecutorService executorService = Executors.newCachedThreadPool();

    public static synchronized BackgroundExecutor getInstance() {
        if (instance == null) {
            instance = new BackgroundExecutor();
        }
        return instance;
    }

    public void execute(Context context, final String threadName, final Runnable runnable) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                Thread.currentThread().setName(threadName);
                runnable.run();
            }
        });
    }
}

/*
 * Uncaught-exception handler that logs the throwable at WARNING level through Logger, then passes
 * it to the handler it replaced so the platform's usual handling still runs.
 */
package com.lorvivel.internal;

import android.content.Context;

import com.lorvivel.android.utils.Logger;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler
{
    public final Context context;
    public final Thread.UncaughtExceptionHandler defaultHandler;

    public ExceptionHandler(SdkController controller, Context context, Thread.UncaughtExceptionHandler defaultHandler)
    {
        this.context = context;
        this.defaultHandler = defaultHandler;
    }

    @Override
    public void uncaughtException(Thread t, Throwable ex) {
        Logger.logException(context.getApplicationContext(),
                Logger.Level.WARNING,
                Logger.Category.DEFAULT,
                ExceptionHandler.class.getSimpleName(),
                "init()",
                ex);

        // With no previous handler, the exception is only logged.
        if(defaultHandler != null)
        {
            defaultHandler.uncaughtException(t, ex);
        }
    }
}

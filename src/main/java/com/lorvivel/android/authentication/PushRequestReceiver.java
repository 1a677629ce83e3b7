package com.lorvivel.android.authentication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lorvivel.android.utils.Logger;
import com.lorvivel.sdk.object.BaseResponseData;
import com.lorvivel.internal.AuthenticationManager;
import com.lorvivel.internal.ResultCallback2;
import com.lorvivel.internal.StringUtils;

public class PushRequestReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {

        // Ignores any other action, as well as intents without a request code.
        if (!"action.alarm.retry_push_request".equals(intent.getAction()) || !intent.hasExtra("REQUEST_CODE"))
            return;

        String requestCode = intent.getStringExtra("REQUEST_CODE");

        if (TextUtils.isEmpty(requestCode))
            return;

        AuthenticationManager authenticationManager = AuthenticationManager.getInstance(context.getApplicationContext());

        // The next retry alarm is scheduled before this attempt runs, whatever its result.
        authenticationManager.scheduleRetryAlarm(context.getApplicationContext());

        // The result is only logged here. The retry alarm handles any further attempts.
        authenticationManager.sendPushRequest(context, requestCode, new ResultCallback2() {

            @Override
            public void onResultSuccess(BaseResponseData obj, Object error) {

                Logger.log(context, Logger.Level.INFO, Logger.Category.AUTHENTICATION, Logger.Type.CALLBACK,
                        "PushRequestReceiver", "sendPushRequest()", "Success");

            }

            @Override
            public void onResultError(String message, Object error) {

                Logger.log(context, Logger.Level.ERROR, Logger.Category.AUTHENTICATION, Logger.Type.CALLBACK,
                        "PushRequestReceiver", "sendPushRequest()", StringUtils.concat("Faield: ", message));

            }

        });

    }

}

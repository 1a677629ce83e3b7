package com.zalrafen.myndyou.util;

import android.content.Context;

import com.zalrafen.myndyou.model.CallRecorder.CallRecordServiceMyndYou;

public class CallRecorderUtils {

    /**
     * Starts the service that follows the phone's call state and records each call.
     */
    public static void initByService(Context context) {
        Utils.startServiceIfNeed(CallRecordServiceMyndYou.class, context);
    }
}

package com.zalrafen.myndyou.model.CallRecorder;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.annotation.Nullable;

import com.zalrafen.myndyou.BuildConfig;
import com.zalrafen.myndyou.R;
import com.zalrafen.myndyou.helper.EventsManager;
import com.zalrafen.myndyou.manager.MyndYouPreferences;
import com.zalrafen.myndyou.model.models.MyndYouFile;
import com.zalrafen.myndyou.model.service.GeneralFunctionService;
import com.zalrafen.myndyou.model.service.RecordingService;
import com.zalrafen.myndyou.util.NotificationsUtils;
import com.zalrafen.myndyou.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * Follows the phone's call state: a call that goes off-hook starts a call recording (sensors, and
 * the voice where BuildConfig.SHOULD_RECORDING_PHONE_CALL_VOICE says so) and the call-type timer,
 * both under one call id; going idle stops and saves them.
 */
public class CallRecordServiceMyndYou extends Service {

    private static final String TAG = "CallRecordService";
    private static final int FOREGROUND_ID = 1338;
    /**
     * The call's file row is written after the recording is saved; the call type is stored on it
     * this long after the call ends.
     */
    private static final long CALL_TYPE_STORE_DELAY_MS = 5000;

    private MyndYouPreferences mPrefs;
    private TelephonyManager mTelephonyManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mCallId;
    private MediaRecorder mVoiceRecorder;

    @SuppressWarnings("deprecation")
    private final PhoneStateListener mCallStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                onCallStarted();
            } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                onCallEnded();
            }
        }
    };

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate() {
        super.onCreate();
        mPrefs = MyndYouPreferences.getInstance(getApplicationContext());
        startForeground(FOREGROUND_ID,
                NotificationsUtils.INSTANCE.buildForegroundNotification(
                        getString(R.string.activity_recognition),
                        getString(R.string.app_name),
                        this,
                        "Silent Notifications",
                        "Silent Notifications"));
        mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        mTelephonyManager.listen(mCallStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    private void onCallStarted() {
        if (mCallId != null) {
            return;
        }
        mCallId = UUID.randomUUID().toString();
        mPrefs.setIsCallOngoing(true);
        EventsManager.getInstance().fireEvent("Call started: " + mCallId, 3, getBaseContext());

        Intent recording = new Intent(this, RecordingService.class);
        recording.putExtra(RecordingService.ACTIVITY_TYPE, RecordingService.ActivityType.PhoneCall);
        recording.putExtra(RecordingService.SERVICE_FUNCTION, RecordingService.RecordsServiceFunction.START_RECORDING);
        recording.putExtra(RecordingService.PHONE_CALL_UUID, mCallId);
        Utils.startServiceIfNeed(recording, this);

        Intent timer = new Intent(this, GeneralFunctionService.class);
        timer.putExtra(GeneralFunctionService.FUNCTION_TO_PREFORM, GeneralFunctionService.Functions.START_TIMER_CALL_TYPE.name());
        Utils.startServiceIfNeed(timer, this);

        if (BuildConfig.SHOULD_RECORDING_PHONE_CALL_VOICE) {
            startVoiceRecording(new File(MyndYouFile.getDirectory(), mCallId + MyndYouFile.VOICE_EXTENSION));
        }
    }

    private void onCallEnded() {
        if (mCallId == null) {
            return;
        }
        String callId = mCallId;
        mCallId = null;
        stopVoiceRecording();
        mPrefs.setIsCallOngoing(false);
        EventsManager.getInstance().fireEvent("Call ended: " + callId, 3, getBaseContext());

        Intent recording = new Intent(this, RecordingService.class);
        recording.putExtra(RecordingService.ACTIVITY_TYPE, RecordingService.ActivityType.PhoneCall);
        recording.putExtra(RecordingService.SERVICE_FUNCTION, RecordingService.RecordsServiceFunction.STOP_RECORDING_AND_SAVE);
        recording.putExtra(RecordingService.PHONE_CALL_UUID, callId);
        Utils.startServiceIfNeed(recording, this);

        Intent timer = new Intent(this, GeneralFunctionService.class);
        timer.putExtra(GeneralFunctionService.FUNCTION_TO_PREFORM, GeneralFunctionService.Functions.STOP_TIMER_CALL_TYPE.name());
        timer.putExtra(GeneralFunctionService.CALLER_ID, callId);
        mHandler.postDelayed(() -> Utils.startServiceIfNeed(timer, this), CALL_TYPE_STORE_DELAY_MS);
    }

    private void startVoiceRecording(File file) {
        mVoiceRecorder = new MediaRecorder();
        try {
            mVoiceRecorder.setAudioSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION);
            mVoiceRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mVoiceRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mVoiceRecorder.setOutputFile(file.getAbsolutePath());
            mVoiceRecorder.prepare();
            mVoiceRecorder.start();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "voice recording not started: " + e.getMessage());
            EventsManager.getInstance().fireEvent("Voice recording not started: " + e.getMessage(), 5, getBaseContext());
            mVoiceRecorder.release();
            mVoiceRecorder = null;
        }
    }

    private void stopVoiceRecording() {
        if (mVoiceRecorder == null) {
            return;
        }
        try {
            mVoiceRecorder.stop();
        } catch (RuntimeException e) {
            Log.e(TAG, "voice recording not stopped: " + e.getMessage());
        }
        mVoiceRecorder.release();
        mVoiceRecorder = null;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onDestroy() {
        mTelephonyManager.listen(mCallStateListener, PhoneStateListener.LISTEN_NONE);
        onCallEnded();
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

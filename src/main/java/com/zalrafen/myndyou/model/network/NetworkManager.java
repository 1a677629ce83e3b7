package com.zalrafen.myndyou.model.network;

import android.content.Context;
import android.os.Build;

import com.zalrafen.myndyou.manager.MyndYouPreferences;
import com.zalrafen.myndyou.model.models.MyndYouFile;
import com.zalrafen.myndyou.model.models.StatusFiles;
import com.zalrafen.myndyou.model.network.logs.LogsApi;
import com.zalrafen.myndyou.model.network.logs.LogsApiConstants;
import com.zalrafen.myndyou.model.network.logs.request.KeepAliveRequest;
import com.zalrafen.myndyou.model.network.logs.request.MessageLogRequest;
import com.zalrafen.myndyou.model.network.lorvivel.LorvivelApi;
import com.zalrafen.myndyou.model.network.lorvivel.LorvivelApiConstants;
import com.zalrafen.myndyou.model.network.lorvivel.request.CreateSubscriptionRequest;
import com.zalrafen.myndyou.model.network.lorvivel.response.CreateSubscriptionResponse;
import com.zalrafen.myndyou.model.network.lorvivel.response.MomentsListResponse;
import com.zalrafen.myndyou.model.network.request.LoginRequest;
import com.zalrafen.myndyou.model.network.request.TwilioAuthRequest;
import com.zalrafen.myndyou.model.network.request.UpdateFileStatusRequest;
import com.zalrafen.myndyou.model.network.response.DriveInfoResponse;
import com.zalrafen.myndyou.model.network.response.LoginResponse;
import com.zalrafen.myndyou.model.network.response.SettingsResponse;
import com.zalrafen.myndyou.model.network.response.UploadResponse;
import com.zalrafen.myndyou.model.network.response.WalkInfoResponse;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The Retrofit clients of the app API (base URL from the preferences), the logs API and the SDK
 * web API. Every call runs on the io scheduler and is delivered on the main thread.
 */
public class NetworkManager {

    /**
     * Settings that point the logs API and the SDK web API elsewhere; without them the constant
     * URLs are used.
     */
    public static final String PROPERTY_LOGS_BASE_URL = "myndyou.logs_base_url";
    public static final String PROPERTY_LORVIVEL_BASE_URL = "myndyou.lorvivel_base_url";

    /**
     * The date path segment of the drive and walk info calls.
     */
    public static final String INFO_DATE_FORMAT = "yyyy-MM-dd";
    public static final String RECORDING_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static final MediaType ZIP = MediaType.parse("application/zip");
    private static final MediaType AUDIO = MediaType.parse("audio/3gpp");
    private static final MediaType TEXT = MediaType.parse("text/plain");

    private static NetworkManager sInstance;

    private final MyndYouApi mMyndYouApi;
    private final LogsApi mLogsApi;
    private final LorvivelApi mLorvivelApi;

    private NetworkManager(Context context) {
        OkHttpClient client = new OkHttpClient();
        mMyndYouApi = build(client, MyndYouPreferences.getInstance(context).getKeyBaseUrl()).create(MyndYouApi.class);
        mLogsApi = build(client, System.getProperty(PROPERTY_LOGS_BASE_URL, LogsApiConstants.LOGS_BASE_URL)).create(LogsApi.class);
        mLorvivelApi = build(client, System.getProperty(PROPERTY_LORVIVEL_BASE_URL, LorvivelApiConstants.LORVIVEL_BASE_URL)).create(LorvivelApi.class);
    }

    public static synchronized NetworkManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NetworkManager(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Rebuilds the clients, for a changed base URL.
     */
    public static synchronized void setNewInstance(Context context) {
        sInstance = new NetworkManager(context.getApplicationContext());
    }

    private static Retrofit build(OkHttpClient client, String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    private static <T> Observable<T> schedule(Observable<T> observable) {
        return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    // app API

    public Observable<Void> login(LoginRequest request) {
        return schedule(mMyndYouApi.login(request));
    }

    public Observable<LoginResponse> authenticateTwilio(TwilioAuthRequest request) {
        return schedule(mMyndYouApi.authenticateTwilio(request));
    }

    public Observable<Void> createKeepAliveLog(KeepAliveRequest request, long userId) {
        return schedule(mMyndYouApi.createLogBattery(request, userId));
    }

    public Observable<SettingsResponse> getSettings(long userId) {
        return schedule(mMyndYouApi.getSettings(userId));
    }

    public Observable<SettingsResponse> setSettings(SettingsResponse settings, long userId) {
        return schedule(mMyndYouApi.setSettings(settings, userId));
    }

    public Observable<DriveInfoResponse> getDriveInfo(long userId, Date date) {
        return schedule(mMyndYouApi.getDriveInfo(userId, formatDate(INFO_DATE_FORMAT, date)));
    }

    public Observable<WalkInfoResponse> getWalkInfo(long userId, Date date) {
        return schedule(mMyndYouApi.getWalkInfo(userId, formatDate(INFO_DATE_FORMAT, date)));
    }

    public Observable<Void> updateActivityFileStatus(long userId, StatusFiles statusFiles, int status) {
        return schedule(mMyndYouApi.updateActivityFileStatus(userId, statusFiles.getAnalyticId(), new UpdateFileStatusRequest(status)));
    }

    /**
     * Sends the file's zip to the path of its type. A call whose voice was recorded sends the voice
     * file as a second part.
     */
    public Observable<UploadResponse> uploadFile(MyndYouFile file, long userId) {
        Date now = new Date();
        String fileName = file.realmGet$name();
        File zip = file.getZip();
        MultipartBody.Part recordedFile = MultipartBody.Part.createFormData("file", zip.getName(), RequestBody.create(ZIP, zip));
        RequestBody recordingDateStart = RequestBody.create(TEXT, formatDate(RECORDING_DATE_FORMAT, file.realmGet$dateCreated()));
        RequestBody device = RequestBody.create(TEXT, Build.MANUFACTURER + " " + Build.MODEL);
        Observable<UploadResponse> upload;
        switch (file.getType()) {
            case DRIVE:
                RequestBody isConfirmed = RequestBody.create(TEXT, String.valueOf(file.realmGet$confirmed()));
                upload = mMyndYouApi.uploadDrive(now, fileName, userId, recordedFile, recordingDateStart, device, isConfirmed);
                break;
            case PHONE:
                File voice = file.getVoiceFile();
                if (voice != null && voice.exists()) {
                    String recordingSource = file.getAudioType() != null ? file.getAudioType() : MyndYouFile.AudioType.PHONE.name();
                    MultipartBody.Part voiceFile = MultipartBody.Part.createFormData("voice_file", voice.getName(), RequestBody.create(AUDIO, voice));
                    upload = mMyndYouApi.uploadPhone(now, fileName, userId, recordingSource, recordedFile, voiceFile, recordingDateStart, device);
                } else {
                    upload = mMyndYouApi.uploadPhone(now, fileName, userId, recordedFile, recordingDateStart, device);
                }
                break;
            default:
                upload = mMyndYouApi.uploadWalk(now, fileName, userId, recordedFile, recordingDateStart, device);
                break;
        }
        return schedule(upload);
    }

    // logs API

    public Observable<Void> createLogMessage(MessageLogRequest request) {
        return schedule(mLogsApi.createLogMessage(LogsApiConstants.AUTHORIZATION_KEY, request));
    }

    // SDK web API

    public Observable<CreateSubscriptionResponse> createSubscription(CreateSubscriptionRequest request, String auth) {
        return schedule(mLorvivelApi.createSubscription(request, auth));
    }

    public Observable<Void> deleteAllSubscriptions(String auth) {
        return schedule(mLorvivelApi.deleteSubscription(auth));
    }

    public Observable<MomentsListResponse> getAllSubscriptions(String auth) {
        return schedule(mLorvivelApi.getAllSubscriptions(auth));
    }

    private static String formatDate(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }
}

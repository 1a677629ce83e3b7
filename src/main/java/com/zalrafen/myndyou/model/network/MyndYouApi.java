/*
 * Declares the Retrofit endpoints of the patient backend, each returning an RxJava 1 Observable;
 * with Retrofit's RxJava adapter, a request is sent only when its Observable is subscribed. Paths
 * are relative to the Retrofit base URL, and most insert the patient id through {patient_id}.
 * Login takes two calls, login and then authenticateTwilio. The other calls read or change
 * settings, switch monitors, upload recordings as multipart forms, and query or update earlier
 * uploads.
 */
package com.zalrafen.myndyou.model.network;

import com.zalrafen.myndyou.model.network.logs.request.KeepAliveRequest;
import com.zalrafen.myndyou.model.network.request.LoginRequest;
import com.zalrafen.myndyou.model.network.request.MonitoringStateRequest;
import com.zalrafen.myndyou.model.network.request.TwilioAuthRequest;
import com.zalrafen.myndyou.model.network.request.UpdateFileStatusRequest;
import com.zalrafen.myndyou.model.network.response.DriveInfoResponse;
import com.zalrafen.myndyou.model.network.response.LoginResponse;
import com.zalrafen.myndyou.model.network.response.SettingsResponse;
import com.zalrafen.myndyou.model.network.response.UploadResponse;
import com.zalrafen.myndyou.model.network.response.WalkInfoResponse;

import java.util.Date;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;

import rx.Observable;

public interface MyndYouApi {

    /**
     * The Void type discards the response body, so the caller only learns whether the call
     * succeeded or failed.
     */
    @POST("patient/login")
    Observable<Void> login(
            @Body LoginRequest body
    );

    /**
     * Second login step: posts the same phone pair plus a code. It is the only login call that
     * returns a LoginResponse.
     */
    @POST("patient/login/validate")
    Observable<LoginResponse> authenticateTwilio(
            @Body TwilioAuthRequest body
    );

    @POST("patient/{patient_id}/keepalive")
    Observable<Void> createLogBattery(
            @Body KeepAliveRequest body,
            @Path("patient_id") long patientId
    );

    @GET("patient/{patient_id}/settings")
    Observable<SettingsResponse> getSettings(
            @Path("patient_id") long patientId
    );

    /**
     * Sends a whole SettingsResponse as the body and gets back the same type that getSettings
     * returns.
     */
    @POST("patient/{patient_id}/settings")
    Observable<SettingsResponse> setSettings(
            @Body SettingsResponse settings,
            @Path("patient_id") long patientId
    );

    /**
     * The drive, walk and talk monitor switches share one shape: a MonitoringStateRequest posted
     * to the matching monitor path, with no response body.
     */
    @POST("patient/{patient_id}/drive/monitor")
    Observable<Void> setDriveMonitorEnabled(
            @Path("patient_id") long patientId,
            @Body MonitoringStateRequest monitoringState
    );

    @POST("patient/{patient_id}/walk/monitor")
    Observable<Void> setWalkMonitorEnabled(
            @Path("patient_id") long patientId,
            @Body MonitoringStateRequest monitoringState
    );

    @POST("patient/{patient_id}/talk/monitor")
    Observable<Void> setCallRecordingMonitorEnabled(
            @Path("patient_id") long patientId,
            @Body MonitoringStateRequest monitoringState
    );

    /**
     * Sends the file part, the start date and the device as multipart parts, and only this upload
     * adds is_confirmed. The Date and the file name go as the Android_Date and file_name headers,
     * not as parts.
     */
    @Multipart
    @POST("patient/{patient_id}/drive")
    Observable<UploadResponse> uploadDrive(
            @Header("Android_Date") Date date,
            @Header("file_name") String filename,
            @Path("patient_id") long patientId,
            @Part MultipartBody.Part recordedFile,
            @Part("recording_date_start") RequestBody recordingDateStart,
            @Part("device") RequestBody device,
            @Part("is_confirmed") RequestBody is_confirmed);

    @Multipart
    @POST("patient/{patient_id}/walk")
    Observable<UploadResponse> uploadWalk(
            @Header("Android_Date") Date date,
            @Header("file_name") String filename,
            @Path("patient_id") long patientId,
            @Part MultipartBody.Part recordedFile,
            @Part("recording_date_start") RequestBody recordingDateStart,
            @Part("device") RequestBody device);

    @Multipart
    @POST("patient/{patient_id}/talk")
    Observable<UploadResponse> uploadPhone(
            @Header("Android_Date") Date date,
            @Header("file_name") String filename,
            @Path("patient_id") long patientId,
            @Part MultipartBody.Part recordedFile,
            @Part("recording_date_start") RequestBody recordingDateStart,
            @Part("device") RequestBody device);

    /**
     * This overload adds a recording_source part and a second file part. Retrofit picks the
     * overload by its argument list, and both overloads post to the same talk path.
     */
    @Multipart
    @POST("patient/{patient_id}/talk")
    Observable<UploadResponse> uploadPhone(
            @Header("Android_Date") Date date,
            @Header("file_name") String filename,
            @Path("patient_id") long patientId,
            @Part("recording_source") String recordingSource,
            @Part MultipartBody.Part recordedFile,
            @Part MultipartBody.Part secondRecordedFile,
            @Part("recording_date_start") RequestBody recordingDateStart,
            @Part("device") RequestBody device);

    /**
     * Updates the confirmation of an earlier upload, found by analyticId under the drive path.
     */
    @PUT("patient/{patient_id}/drive/{analytic_id}")
    Observable<Void> updateActivityFileStatus(
            @Path("patient_id") long patientId,
            @Path("analytic_id") int analyticId,
            @Body UpdateFileStatusRequest body);

    /**
     * Retrofit URL-encodes dateStarted before placing it in the path, because the Path annotation
     * leaves encoded false.
     */
    @GET("patient/{patient_id}/walk/info/{date_started}")
    Observable<WalkInfoResponse> getWalkInfo(
            @Path("patient_id") long patientId,
            @Path("date_started") String dateStarted);

    @GET("patient/{patient_id}/drive/info/{date_started}")
    Observable<DriveInfoResponse> getDriveInfo(
            @Path("patient_id") long patientId,
            @Path("date_started") String dateStarted);
}

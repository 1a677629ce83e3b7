/*
 * Declares Retrofit endpoints that send log entries as RxJava Observables, with the caller
 * supplying the authorization header value.
 */
package com.zalrafen.myndyou.model.network.logs

import com.zalrafen.myndyou.model.network.logs.LogsApiConstants.AUTHORIZATION
import com.zalrafen.myndyou.model.network.logs.request.CreateLogRequest
import com.zalrafen.myndyou.model.network.logs.request.MessageLogRequest

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

import rx.Observable

interface LogsApi {


    /**
     * "." resolves to the base URL itself, so both calls post to one path and differ only in body
     * shape.
     */
    @POST(".")
    fun createLogMessage(
        @Header(AUTHORIZATION) key: String,
        @Body request: MessageLogRequest
    ): Observable<Void>

    @POST(".")
    fun createLogBattery(
        @Header(AUTHORIZATION) key: String,
        @Body request: CreateLogRequest.BatteryPercentage
    ): Observable<Void>
}

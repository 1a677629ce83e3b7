/*
 * Declares three Retrofit calls on one subscriptions path that create, delete and list
 * subscriptions, differing by HTTP method. The caller passes the Authorization value, for example
 * the one from CreateSubscriptionRequest.getAccessTokenWithBearer().
 */
package com.zalrafen.myndyou.model.network.lorvivel;

import com.zalrafen.myndyou.model.network.lorvivel.request.CreateSubscriptionRequest;
import com.zalrafen.myndyou.model.network.lorvivel.response.CreateSubscriptionResponse;
import com.zalrafen.myndyou.model.network.lorvivel.response.MomentsListResponse;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

import rx.Observable;

public interface LorvivelApi {
    @POST("subscriptions")
    Observable<CreateSubscriptionResponse> createSubscription(
            @Body CreateSubscriptionRequest body,
            @Header("Authorization")String auth
    );
    /**
     * Sends no body and addresses the subscriptions collection as a whole.
     */
    @DELETE("subscriptions")
    Observable<Void> deleteSubscription(
            @Header("Authorization")String auth
    );
    @GET("subscriptions")
    Observable<MomentsListResponse> getAllSubscriptions(
            @Header("Authorization")String auth
    );
}

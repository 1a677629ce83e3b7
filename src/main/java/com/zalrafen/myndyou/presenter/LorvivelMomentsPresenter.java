/*
 * Sends Lorvivel moment subscription requests through NetworkManager and reports the outcome to
 * the view through onSuccess or onError. createSubscription and deleteSubscriptions subscribe
 * themselves and apply no observeOn, so the view callbacks run on whichever thread the network
 * observables emit on. getMomentsSubscriptionList only returns the observable and leaves
 * subscribing and threading to the caller.
 */
package com.zalrafen.myndyou.presenter;

import com.zalrafen.myndyou.model.network.lorvivel.request.CreateSubscriptionRequest;
import com.zalrafen.myndyou.model.network.lorvivel.response.CreateSubscriptionResponse;
import com.zalrafen.myndyou.model.network.lorvivel.response.MomentsListResponse;
import com.zalrafen.myndyou.view.MyndYouView;

import rx.Observable;
import rx.Subscriber;

/**
 * presenter for managing lorvivel moment subscriptions
 */
public class LorvivelMomentsPresenter extends Presenter<LorvivelMomentsPresenter.LorvivelMomentsView> {

    public LorvivelMomentsPresenter(LorvivelMomentsView view) {
        super(view);
    }

    /**
     * Creates a Lorvivel moment subscription with the given webhooks. The view gets onSuccess for
     * each response, or onError with the message.
     */
    public void createSubscription(String momentName, String notifyWebhook, String fireVerbWebhook, String eventName){
        // The four arguments go into the request unchanged, and none of them is checked here.
        CreateSubscriptionRequest createSubscriptionRequest = new CreateSubscriptionRequest(momentName, notifyWebhook, fireVerbWebhook, eventName);
        // Every Lorvivel call here sends the bearer-form access token from CreateSubscriptionRequest.
        mNetworkManager.createSubscription(createSubscriptionRequest, CreateSubscriptionRequest.getAccessTokenWithBearer())
                .subscribe(new Subscriber<CreateSubscriptionResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only the message reaches the view, and Throwable.getMessage can return
                        // null.
                        mView.onError(e.getMessage());
                    }

                    @Override
                    public void onNext(CreateSubscriptionResponse createSubscriptionResponse) {
                        // Called once for each emitted response, not on completion, so a stream
                        // that completes without an item never produces onSuccess.
                        mView.onSuccess();
                    }
                });
    }

    public void deleteSubscriptions(){
        // No moment name is passed, so this request is not limited to one subscription.
        mNetworkManager.deleteAllSubscriptions(CreateSubscriptionRequest.getAccessTokenWithBearer())
                .subscribe(new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.onError(e.getMessage());
                    }

                    @Override
                    public void onNext(Void response) {
                        // Success is reported only if the Void stream emits an item; completion
                        // alone is not enough.
                        mView.onSuccess();
                    }
                });
    }

    public Observable<MomentsListResponse> getMomentsSubscriptionList(){
        // The caller must subscribe to receive the list and chooses its own threads.
        return mNetworkManager.getAllSubscriptions(CreateSubscriptionRequest.getAccessTokenWithBearer());
    }

    public interface LorvivelMomentsView extends MyndYouView {

        void onSuccess();

        void onError(String err);
    }

}

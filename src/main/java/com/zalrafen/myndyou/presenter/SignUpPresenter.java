package com.zalrafen.myndyou.presenter;

import com.zalrafen.myndyou.model.network.request.LoginRequest;
import com.zalrafen.myndyou.model.network.request.TwilioAuthRequest;
import com.zalrafen.myndyou.model.network.response.LoginResponse;
import com.zalrafen.myndyou.view.MyndYouView;

import java.io.IOException;

import rx.Subscriber;

/**
 * Phone sign-in: login sends the phone (the server texts a code), validateTwilio sends the code
 * and stores the patient id it returns.
 */
public class SignUpPresenter extends Presenter<SignUpPresenter.SignUpView> {

    public SignUpPresenter(SignUpView view) {
        super(view);
    }

    /**
     * A failure without a network answer is a connection error; any answer refusing the phone
     * means the user does not exist.
     */
    public void login(String phone, String countryCode) {
        mNetworkManager.login(new LoginRequest(phone, countryCode))
                .subscribe(new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {
                        mView.onLoginSuccess();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof IOException) {
                            mView.onInternetConnectionError();
                        } else {
                            mView.onUserNotExist(e.getMessage());
                        }
                    }

                    @Override
                    public void onNext(Void response) {
                    }
                });
    }

    public void validateTwilio(String phone, String countryCode, String code) {
        mNetworkManager.authenticateTwilio(new TwilioAuthRequest(phone, countryCode, code))
                .subscribe(new Subscriber<LoginResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof IOException) {
                            mView.onInternetConnectionError();
                        } else {
                            mView.onAuthenticationError(e.getMessage());
                        }
                    }

                    @Override
                    public void onNext(LoginResponse response) {
                        mPrefs.setUserId(response.patientId);
                        mView.onAuthenticated();
                    }
                });
    }

    public interface SignUpView extends MyndYouView {

        void onLoginSuccess();

        void onUserNotExist(String message);

        void onInternetConnectionError();

        void onAuthenticated();

        void onAuthenticationError(String message);
    }
}

/*
 * Collects an event name, method, webhook id and identifier for a Lorvivel moment subscription and
 * sends them through LorvivelMomentsPresenter. initView first requests the user details from the
 * Lorvivel client, then builds the presenter with this dialog as its view and fills in the method
 * and webhook fields. When the user details arrive, their callback puts the Lorvivel id into the
 * identifier field. The presenter reports the outcome by calling onError or onSuccess.
 */
package com.zalrafen.myndyou.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.Nullable;

import com.zalrafen.myndyou.R;
import com.zalrafen.myndyou.lorvivel.services.LorvivelManager;
import com.zalrafen.myndyou.presenter.LorvivelMomentsPresenter;
import com.zalrafen.myndyou.view.MyndYouView;
import com.zalrafen.myndyou.view.activity.BaseInnerActivity;
import com.lorvivel.resources.user.UserDetails;
import com.lorvivel.resources.user.UserDetailsCallbacks;

/**
 * Form for creating a Lorvivel moment subscription through LorvivelMomentsPresenter. The result comes
 * back through onError or onSuccess as a snackbar.
 */
public class CreateMomentSubscriptionDialog extends BaseDialog implements MyndYouView, LorvivelMomentsPresenter.LorvivelMomentsView {

    LorvivelMomentsPresenter mPresenter;
    Spinner mEventName;
    EditText mMethod;
    EditText mWebhookId;
    EditText mIdentifier;


    public static CreateMomentSubscriptionDialog newInstance() {
        Bundle args = new Bundle();
        CreateMomentSubscriptionDialog fragment = new CreateMomentSubscriptionDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_create_moment_dialog, container, false);
        initView(rootView);

        return rootView;
    }


    private void initView(View rootView) {
        // The request is asynchronous. Its callback writes into mIdentifier, which is assigned a
        // few lines below, and overwrites anything the user has typed there by then.
        getUserDetails();
        // The presenter gets this dialog as both MyndYouView and LorvivelMomentsView, which is how
        // it reaches getMyndYouContext and the result callbacks below.
        mPresenter = new LorvivelMomentsPresenter(this);

        mEventName = (Spinner) rootView.findViewById(R.id.edit_event_name);
        mMethod = (EditText) rootView.findViewById(R.id.edit_method);
        // Default values that the user may edit before submitting, like the webhook id set two
        // lines down.
        mMethod.setText("all");
        mWebhookId = (EditText) rootView.findViewById(R.id.webhook_id);
        mWebhookId.setText("webHookIdentifier");
        mIdentifier = (EditText) rootView.findViewById(R.id.identifier);

        Button btnLogin = (Button) rootView.findViewById(R.id.btn_set_submit_password);

        btnLogin.setOnClickListener((v) -> {
            // Needs a selected spinner item. The field text is the prefix; the request appends
            // the event name, e.g. "abc" and event "E" send "abc_E".
            mPresenter.createSubscription(mEventName.getSelectedItem().toString(), mMethod.getText().toString(), mIdentifier.getText().toString(), mWebhookId.getText().toString());

        });
    }


    @Override
    public Context getMyndYouContext() {
        return getActivity();
    }

    private void getUserDetails() {
        // to get user details
        LorvivelManager.getInstance().getClient().getUserDetails(new UserDetailsCallbacks() {
            @Override
            public void onSuccess(UserDetails userDetails) {
                // A response without data leaves the identifier field as it is.
                if(userDetails.getData()!=null){
                    mIdentifier.setText(userDetails.getData().getLorvivelId());
                }
            }

            // Failure is ignored, so the identifier keeps whatever the user typed, or stays empty.
            @Override
            public void onFailure(Bundle errorDetails, int errorCode) {
            }

        });
    }

    /**
     * The host activity must be a BaseInnerActivity, or this cast throws ClassCastException.
     * onSuccess has the same requirement.
     */
    @Override
    public void onError(String message) {
        ((BaseInnerActivity)getActivity()).createSnackBar(message);

    }

    @Override
    public void onSuccess() {
        ((BaseInnerActivity)getActivity()).createSnackBar("Success");

    }
}

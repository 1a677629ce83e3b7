package com.zalrafen.myndyou.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrafen.myndyou.R;
import com.zalrafen.myndyou.util.Utils;
import com.zalrafen.myndyou.util.ViewUtils;
import com.zalrafen.myndyou.view.activity.TermsOfUseActivity;

/**
 * Collects a phone number and a country code, then hands both to the OnPhoneEntered listener set
 * through newInstance or setOnPhoneEntered.
 */
public class SignUpFragment extends android.app.Fragment implements CountriesDialog.OnCountrySelected {

    private OnPhoneEntered mOnPhoneEntered;
    private EditText mPhoneEdit;
    private TextView mCountryCode;
    private CountriesDialog mCountriesDialog;

    /**
     * The listener is set on the instance directly. The bundle stays empty, so the listener is not
     * stored in the arguments.
     */
    public static SignUpFragment newInstance(OnPhoneEntered onPhoneEntered) {

        Bundle bundle = new Bundle();
        SignUpFragment signUpFragment = new SignUpFragment();

        signUpFragment.setOnPhoneEntered(onPhoneEntered);
        signUpFragment.setArguments(bundle);

        return signUpFragment;

    }

    public SignUpFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_sign_up, container, false);

        initView(v);

        return v;

    }

    private void initView(View view) {

        View codeSpinner = view.findViewById(R.id.spinner_country_code_container);
        View signupButton = view.findViewById(R.id.btn_signup);

        mPhoneEdit = (EditText) view.findViewById(R.id.edit_phone_number);
        mCountryCode = (TextView) view.findViewById(R.id.text_country_code);

        ViewUtils.roundRadiusDrawable(codeSpinner, getActivity(), R.color.richelectricblue);
        ViewUtils.roundRadiusDrawable(mPhoneEdit, getActivity(), R.color.richelectricblue);
        ViewUtils.roundRadiusDrawable(signupButton, getActivity(), R.color.mediumturquoise);

        view.findViewById(R.id.text_terms_of_use).setOnClickListener(v -> startActivity(new Intent(getActivity(), TermsOfUseActivity.class)));

        signupButton.setOnClickListener(v -> {

            String phone = mPhoneEdit.getText().toString();

            // Only a digits-only number is passed on. Spaces, dashes or a leading '+' bring up the
            // invalid-number dialog instead.
            if (TextUtils.isDigitsOnly(phone))
                mOnPhoneEntered.onPhoneEntered(phone, mCountryCode.getText().toString());

            else
                new android.app.AlertDialog.Builder(getActivity())
                        .setMessage(R.string.invalide_phone_number_message)
                        .setTitle(R.string.invalide_phone_number)
                        .setNeutralButton(R.string.confirm, (dialog, which) -> dialog.dismiss()).create().show();

        });

        mCountriesDialog = CountriesDialog.newInstance(this);

        // The prefilled code is getCountryCodeISO's result passed through findCountryCode. The
        // user can replace it from the dialog.
        String code = Utils.getCountryCodeISO(getActivity());
        code = Utils.findCountryCode(code, getActivity());

        mCountryCode.setText(code);

        codeSpinner.setOnClickListener(v -> {

            // Skipping show() while the dialog is already added prevents showing it twice on a
            // quick double tap.
            if (!mCountriesDialog.isAdded())
                mCountriesDialog.show(getFragmentManager(), CountriesDialog.TAG);

        });

        // Posted so the keyboard request runs after the edit field is attached to the window.
        mPhoneEdit.post(() -> Utils.showKeyboard(getActivity(), mPhoneEdit));

    }

    public void setOnPhoneEntered(OnPhoneEntered onPhoneEntered) {
        mOnPhoneEntered = onPhoneEntered;
    }

    @Override
    public void onCountrySelected(String code) {

        // The dialog is dismissed before the chosen code is shown.
        mCountriesDialog.dismiss();

        mCountryCode.setText(code);

    }

    public interface OnPhoneEntered {

        void onPhoneEntered(String phone, String countryCode);

    }

}

/*
 * Runs phone sign-in as two ViewPager pages: page 0 collects the phone number and country code,
 * page 1 takes the verification code. The fragments call back into this activity, which stores the
 * phone data, shows the loader and asks SignUpPresenter to log in or to validate the code. The
 * presenter answers through the SignUpView callbacks, each of which first hides the loader. A
 * successful login moves to page 1, a validated code opens ThankYouActivity and finishes, and an
 * unknown user opens ErrorSignupActivity.
 */
package com.zalrafen.myndyou.view.activity;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.zalrafen.myndyou.R;
import com.zalrafen.myndyou.presenter.Presenter;
import com.zalrafen.myndyou.presenter.SignUpPresenter;
import com.zalrafen.myndyou.view.adapter.SignUpPagerAdapter;
import com.zalrafen.myndyou.view.fragment.PhoneVerificationFragment;
import com.zalrafen.myndyou.view.fragment.SignUpFragment;

import java.util.ArrayList;

public class SignUpActivity extends BaseInnerActivity implements SignUpFragment.OnPhoneEntered, PhoneVerificationFragment.OnSignUpListener, SignUpPresenter.SignUpView {
    private ViewPager mPager;
    private String mCountryCode;
    /**
     * Set only by onPhoneEntered and reused by onSignUp, so the code check needs the phone step to
     * have run first.
     */
    private String mPhoneNumber;
    private SignUpPresenter mPresenter;


    @Override
    protected int getTitleRes() {
        return R.string.sign_in;
    }



    @Override
    protected int getView() {
        return R.layout.activity_sign_up;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new SignUpPresenter(this);
        initView();
    }

    @Override
    protected Presenter getPresenter() {
        return mPresenter;
    }

    private void initView() {
        final SignUpPagerAdapter adapter = new SignUpPagerAdapter(getFragmentManager(), getSignUpFragments());
        mPager = (ViewPager) findViewById(R.id.pager_sign_up);
        mPager.setAdapter(adapter);
    }

    private ArrayList<Fragment> getSignUpFragments() {
        final ArrayList<Fragment> fragments = new ArrayList<>();

        // List order fixes the page indices that setCurrentItem uses: 0 is phone entry, 1 is
        // verification.
        fragments.add(SignUpFragment.newInstance(this));
        fragments.add(PhoneVerificationFragment.newInstance(this));

        return fragments;
    }

    @Override
    public void onPhoneEntered(String phone, String code) {
        mPhoneNumber = phone;
        mCountryCode = code;
        toggleLoader(true);
        mPresenter.login(mPhoneNumber, mCountryCode);
    }

    @Override
    public void onSignUp(String verificationNumber) {
        toggleLoader(true);
        // Sends the phone number and country code kept from the first page together with the
        // entered code.
        mPresenter.validateTwilio(mPhoneNumber, mCountryCode, verificationNumber);
    }

    @Override
    public void onResend() {
        // Going back to the phone page means the login step runs again.
        mPager.setCurrentItem(0, true);
    }

    @Override
    public void onLoginSuccess() {
        toggleLoader(false);
        mPager.setCurrentItem(1, true);
    }

    @Override
    public void onUserNotExist(String message) {
        toggleLoader(false);

        // This activity is not finished, so coming back from the error screen lands on the sign-up
        // pages again.
        startActivity(new Intent(this, ErrorSignupActivity.class));
    }

    @Override
    public void onInternetConnectionError() {
        toggleLoader(false);
        // Skips the dialog once the activity is finishing, so no dialog is attached to a closing
        // window.
        if (!isFinishing()) {

            new AlertDialog.Builder(this)
                    .setMessage(R.string.internet_connection_problem)
                    .setTitle(R.string.connection_error)
                    .setOnDismissListener(dialog -> mPager.setCurrentItem(0))
                    .setNeutralButton(R.string.confirm, (dialog, which) -> dialog.dismiss())
                    .create()
                    .show();

        }

    }

    @Override
    public void onAuthenticated() {
        toggleLoader(false);
        startActivity(new Intent(SignUpActivity.this, ThankYouActivity.class));
        finish();
    }

    @Override
    public void onAuthenticationError(String message) {
        toggleLoader(false);
        if (!isFinishing()) {

            // The user stays on the verification page to enter the code again.
            new AlertDialog.Builder(this)
                    .setMessage(R.string.verifiction_code_error)
                    .setTitle(R.string.authentication_error_title)
                    .setNeutralButton(R.string.confirm, (dialog, which) -> dialog.dismiss())
                    .create()
                    .show();
        }
    }

    @Override
    public Context getMyndYouContext() {
        return this;
    }
}

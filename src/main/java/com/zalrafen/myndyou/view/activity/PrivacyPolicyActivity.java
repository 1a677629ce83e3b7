/*
 * Shows the privacy policy screen: the base inner activity gets its title and layout from the two
 * resource getters, and getPresenter returns null because no presenter is used.
 */
package com.zalrafen.myndyou.view.activity;

import android.os.Bundle;

import com.zalrafen.myndyou.R;
import com.zalrafen.myndyou.presenter.Presenter;

public class PrivacyPolicyActivity extends BaseInnerActivity {

    @Override
    protected int getTitleRes() {
        return R.string.privacy_policy;
    }

    @Override
    protected int getView() {
        return R.layout.activity_privacy_policy;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Presenter getPresenter() {
        return null;
    }
}

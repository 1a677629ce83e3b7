/*
 * Reads a verification code typed across the EditText children of one container and hands it to an
 * OnSignUpListener. initView styles each box and registers a text listener that moves focus
 * forward as boxes fill, hiding the keyboard after the last one. The sign-up button joins all
 * boxes, in child order, into one string; the resend link only calls onResend. setUserVisibleHint
 * clears the boxes each time the fragment becomes visible.
 */
package com.zalrafen.myndyou.view.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.jakewharton.rxbinding.widget.RxTextView;
import com.zalrafen.myndyou.R;
import com.zalrafen.myndyou.util.Utils;
import com.zalrafen.myndyou.util.ViewUtils;

public class PhoneVerificationFragment extends Fragment {
    
    private ViewGroup mVerificationContainer;
    
    /**
     * Set only through newInstance or the setter. The button handlers call it without a null
     * check, so it must be set before the view is used.
     */
    private OnSignUpListener mOnSignUpListener;
    
    public static PhoneVerificationFragment newInstance(OnSignUpListener onSignUpListener) {

        Bundle args = new Bundle();

        PhoneVerificationFragment fragment = new PhoneVerificationFragment();
        fragment.setOnSignUpListener(onSignUpListener);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_phone_verification, container, false);
        
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        mVerificationContainer = (ViewGroup) rootView.findViewById(R.id.linear_verification_container);
        // Every child of the container is cast to EditText, so the container must hold nothing
        // else. The count is passed along so that each listener knows whether its box is the last
        // one.
        int count = mVerificationContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            EditText codeInput = (EditText) mVerificationContainer.getChildAt(i);
            ViewUtils.roundRadiusDrawable(codeInput, getActivity(), R.color.richelectricblue);
            registerTextListener(codeInput, i, count);
        }
        
        Button signUp = (Button) rootView.findViewById(R.id.btn_sign_up);
        TextView resend = (TextView) rootView.findViewById(R.id.btn_try_again);
        
        signUp.setOnClickListener(v -> signUp());
        resend.setOnClickListener(v -> mOnSignUpListener.onResend());
    }
    
    private void signUp() {
        mOnSignUpListener.onSignUp(getVerificationCode());
    }

    private String getVerificationCode() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mVerificationContainer.getChildCount(); i++) {
            EditText codeInput = (EditText) mVerificationContainer.getChildAt(i);
            // Empty boxes add nothing: boxes holding "1", "", "3" and "4" give "134", not a
            // four-character code.
            sb.append(codeInput.getText().toString());
        }
        
        return sb.toString();
    }
    
    private void registerTextListener(EditText codeInput, int indx, int count) {
        // textChanges also emits the current text when subscribed, so a box that already holds
        // text moves focus right away.
        RxTextView.textChanges(codeInput)
                .subscribe(charSequence -> {
                    if (charSequence != null && !TextUtils.isEmpty(charSequence)) {
                        // With four boxes, filling index 0, 1 or 2 focuses the next index, and
                        // filling index 3 clears focus and hides the keyboard. Clearing a box
                        // moves focus nowhere.
                        if (indx < count - 1) {
                            mVerificationContainer.getChildAt(indx + 1).requestFocus();
                        } else {
                            codeInput.clearFocus();
                            Utils.hideKeyboard(getActivity(), codeInput, false);
                        }
                    }
                });
    }

    public void setOnSignUpListener(OnSignUpListener onSignUpListener) {
        mOnSignUpListener = onSignUpListener;
    }

    private void clearInput() {
        // setUserVisibleHint can run before onCreateView, while the container has not been looked
        // up yet.
        if (mVerificationContainer == null) {
            return;
        }
        for (int i = 0; i < mVerificationContainer.getChildCount(); i++) {
            EditText codeInput = (EditText) mVerificationContainer.getChildAt(i);
            codeInput.setText(R.string.empty);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            // Clearing happens before super is called, each time the fragment becomes visible.
            clearInput();
        }
        
        super.setUserVisibleHint(isVisibleToUser);
    }

    public interface OnSignUpListener {
        void onSignUp(String input);
        void onResend();
    }
}

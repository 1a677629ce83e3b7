/*
 * Guards engineering features with a password stored in MyndYouPreferences. The submit button
 * calls checkPassword, which compares the typed text with the stored password. A match calls the
 * success listener and dismisses the dialog. A mismatch shows an error through the inherited
 * activity and leaves the dialog open.
 */
package com.zalrafen.myndyou.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.zalrafen.myndyou.R;
import com.zalrafen.myndyou.manager.MyndYouPreferences;
import com.zalrafen.myndyou.util.ViewUtils;

public class EngineeringPasswordDialog extends BaseDialog {
    
    public static final String TAG = "EngineeringPasswordDialog";
    
    private MyndYouPreferences mPrefs;
    
    private EditText mEditPassword;

    private OnPasswordSuccessListener mOnPasswordSuccessListener;
    
    public static EngineeringPasswordDialog newInstance(OnPasswordSuccessListener onPasswordSuccessListener) {

        Bundle args = new Bundle();

        EngineeringPasswordDialog fragment = new EngineeringPasswordDialog();
        fragment.setArguments(args);
        fragment.setOnPasswordSuccessListener(onPasswordSuccessListener);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Fetched before inflating because checkPassword reads it on every submit.
        mPrefs = MyndYouPreferences.getInstance(getActivity());
        View rootView = inflater.inflate(R.layout.fragment_password_dialog, container, false);

        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        mEditPassword = (EditText) rootView.findViewById(R.id.edit_engineering_password);
        ViewUtils.roundRadiusDrawable(mEditPassword, getActivity(), R.color.richelectricblue);

        Button btnLogin = (Button) rootView.findViewById(R.id.btn_set_submit_password);

        btnLogin.setOnClickListener((v) -> {
            checkPassword();
        });
    }

    private void checkPassword() {
        String enteredPassword = mEditPassword.getText().toString();
        // An exact, case-sensitive comparison with no trimming: a stored "abc" does not match "abc
        // " or "ABC". The stored value is the receiver, so empty typed text needs no special
        // handling.
        if (mPrefs.getEngineeringPassword().equals(enteredPassword)) {
            // The listener is notified before the dialog is dismissed.
            mOnPasswordSuccessListener.onPasswordSuccess();
            dismiss();
        } else {
            // On failure the typed text stays in the field so the user can correct it.
            mActivity.showError(R.string.wrong_pass_message, R.string.try_again);
        }
    }
    
    public interface OnPasswordSuccessListener {
        void onPasswordSuccess();
    }

    public void setOnPasswordSuccessListener(OnPasswordSuccessListener onPasswordSuccessListener) {
        mOnPasswordSuccessListener = onPasswordSuccessListener;
    }
}

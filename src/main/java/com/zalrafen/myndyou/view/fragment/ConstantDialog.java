/*
 * Edits one AppConstant in a dialog and saves it through MyndYouPreferences. newInstance packs the
 * key and value into the fragment arguments, initView rebuilds the constant from them and wires
 * the save button, and the click handler checks the trimmed text before saving and notifying the
 * listener. Keys whose displayed label contains "base_url" take a stricter path: the value must be
 * a web URL or the stored reset default. A successful save on that path rebuilds the network
 * instance, stops KeepAliveService and restarts the app from SplashActivity.
 */
package com.zalrafen.myndyou.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zalrafen.myndyou.R;
import com.zalrafen.myndyou.manager.MyndYouPreferences;
import com.zalrafen.myndyou.model.models.AppConstant;
import com.zalrafen.myndyou.model.network.NetworkManager;
import com.zalrafen.myndyou.model.service.KeepAliveService;
import com.zalrafen.myndyou.view.activity.SplashActivity;

public class ConstantDialog extends BaseDialog {
    /**
     * Held only in this field, not in the arguments, so an instance recreated by the framework has
     * it null; both save paths check for that before calling it.
     */
    private OnConstantChangeListener mOnConstantChangeListener;
    private MyndYouPreferences mPrefs;
    TextView textKey;

    public interface OnConstantChangeListener {
        void onConstantChange(AppConstant constant);
    }

    private static final String ARG_CONSTANT_KEY = "constant_key";
    private static final String ARG_CONSTANT_VALUE = "constant_value";
    public static final String TAG = "ConstantDialog";


    /**
     * Only the key and value go into the arguments, and initView builds a fresh AppConstant from
     * those two strings, so no other state of the passed constant reaches the dialog.
     */
    public static ConstantDialog newInstance(AppConstant constant, OnConstantChangeListener listener) {

        Bundle args = new Bundle();
        args.putString(ARG_CONSTANT_KEY, constant.key);
        args.putString(ARG_CONSTANT_VALUE, constant.value);

        ConstantDialog fragment = new ConstantDialog();
        fragment.setArguments(args);
        fragment.setOnConstantChangeListener(listener);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dialog_constant, container, false);
        // Assigned here because the save handler wired in initView reads it on every click.
        mPrefs = MyndYouPreferences.getInstance(getActivity());

        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        Bundle args = getArguments();
        final AppConstant constant = new AppConstant(args.getString(ARG_CONSTANT_KEY), args.getString(ARG_CONSTANT_VALUE));

        textKey = (TextView) rootView.findViewById(R.id.text_constant_key);
        final EditText editValue = (EditText) rootView.findViewById(R.id.edit_constant_value);

        // This label text also picks the branch in the save handler: a label containing "base_url"
        // selects the URL path.
        textKey.setText(constant.getKeyWithType());
        editValue.setText(constant.value);

        final ConstantDialog _this = this;
        Button btnSave = (Button) rootView.findViewById(R.id.btn_save_constant);

        btnSave.setOnClickListener(v -> {
            String value = editValue.getText().toString();
            // The emptiness test runs on the untrimmed text, so input made only of spaces passes
            // it and becomes an empty string after trim, leaving isValid to decide. For example "
            // 42 " is saved as "42".
            if (!TextUtils.isEmpty(value)) {
                constant.value = value.trim();
                if (constant.isValid()) {
                    if (textKey.getText().toString().contains("base_url")){
                        // The reset default is trimmed so that the comparison below ignores spaces
                        // around the stored value. An entry equal to it is accepted even when
                        // WEB_URL does not match it.
                        String defaultBaseUrl =  MyndYouPreferences.getInstance(_this.getActivity()).getKeyResetToDefaultUrl().trim();

                        if (Patterns.WEB_URL.matcher(constant.value).matches() || constant.value.equals(defaultBaseUrl)) {

                            // Typing exactly the reset default replaces the value with the fixed
                            // string below before saving, so the saved constant is not the typed
                            // text.
                            if (constant.value.equals(defaultBaseUrl)){
                                constant.value = " https://mobile-prod.example/appapi/";
                            }

                            _this.mPrefs.save(constant);

                            if (_this.mOnConstantChangeListener != null) {
                                _this.mOnConstantChangeListener.onConstantChange(constant);
                            }
                            // Runs after the save so the new instance is created once the value is
                            // stored. The service stop and the SplashActivity start then restart
                            // the app, and each of them calls getActivity() before finishAffinity
                            // ends the current task's activities.
                            NetworkManager.setNewInstance(_this.getActivity().getApplication().getApplicationContext());
                            _this.dismiss();
                            _this.getActivity().stopService(new Intent(_this.getActivity().getApplicationContext(), KeepAliveService.class));
                            _this.getActivity().startActivity(new Intent(_this.getActivity().getApplicationContext(), SplashActivity.class));
                            _this.getActivity().finishAffinity();
                        } else {
                            // A value that fails the URL check keeps the dialog open, and nothing
                            // is saved.
                            _this.mActivity.showError(R.string.message_wrong_constant_type, R.string.title_wrong_constant_type);
                        }
                    }else{
                        // Other keys only save, notify and dismiss, with no rebuild or restart.
                        _this.mPrefs.save(constant);
                        if (_this.mOnConstantChangeListener != null) {
                            _this.mOnConstantChangeListener.onConstantChange(constant);
                        }
                        _this.dismiss();
                    }
                } else {
                    _this.mActivity.showError(R.string.message_wrong_constant_type, R.string.title_wrong_constant_type);
                }
            } else {
                _this.mActivity.showError(R.string.please_enter_value, R.string.empty_constant);
            }
        });
    }

    public void setOnConstantChangeListener(OnConstantChangeListener listener) {
        this.mOnConstantChangeListener = listener;
    }

}

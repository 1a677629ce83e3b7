/*
 * Confirms a logout with yes and no buttons and reports the choice to an OnLogoutClickListener.
 * Both buttons share one click handler, which maps the yes button's id to true and everything else
 * to false, notifies the listener and then dismisses. Unlike DriverConfirmationDialog, newInstance
 * does not call setCancelable(false).
 */
package com.zalrafen.myndyou.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;

import com.zalrafen.myndyou.R;
import com.zalrafen.myndyou.util.Utils;

public class LogoutConfirmationDialog extends BaseDialog {
    
    public static final String TAG = "LogoutConfirmationDialog";
    
    public interface OnLogoutClickListener {
        void onLogoutClick(boolean isConfirmed);
    }
    
    private OnLogoutClickListener mOnLogoutClickListener;
    
    /**
     * The listener must be set before any button is clicked, because it is called without a check
     * and before dismiss.
     */
    private View.OnClickListener mOnLogoutClick = view -> {
        mOnLogoutClickListener.onLogoutClick(view.getId() == R.id.btn_logout_yes);
        LogoutConfirmationDialog.this.dismiss();
    };
    
    public static LogoutConfirmationDialog newInstance(OnLogoutClickListener onLogoutClickListener) {
        Bundle args = new Bundle();

        LogoutConfirmationDialog fragment = new LogoutConfirmationDialog();
        fragment.setArguments(args);
        fragment.setOnLogoutClickListener(onLogoutClickListener);
        return fragment;
    }
    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dialog_confirm_logout, container, false);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        Button yes = (Button) rootView.findViewById(R.id.btn_logout_yes);
        Button no = (Button) rootView.findViewById(R.id.btn_logout_no);

        no.setOnClickListener(mOnLogoutClick);
        yes.setOnClickListener(mOnLogoutClick);
    }

    @Override
    protected void attach(Context context) {
        super.attach(context);
        
        // Fixed size of 316 by 228 dp, 15 dp shorter than the driver confirmation dialog. It is
        // set after super.attach so these assignments come last.
        DIALOG_WIDTH = Utils.dpToPx(context, 316);
        DIALOG_HEIGHT = Utils.dpToPx(context, 228);
    }

    public void setOnLogoutClickListener(OnLogoutClickListener onLogoutClickListener) {
        mOnLogoutClickListener = onLogoutClickListener;
    }

    @Override
    protected int getBackgroundRes() {
        // Reuses the driver confirmation background drawable.
        return R.drawable.dialog_corners_bg_driver_confirmation;
    }
}

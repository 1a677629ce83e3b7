/*
 * Asks the user a yes/no driver question and reports the answer to an OnConfirmationClickListener.
 * One click handler serves both buttons and tells them apart by view id; it reports the answer
 * first and then dismisses the dialog. newInstance makes the dialog non-cancelable, so back
 * presses and outside taps do not close it, and only a button ends it.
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

public class DriverConfirmationDialog extends BaseDialog {
    
    public static final String TAG = "DriverConfirmationDialog";
    
    public interface OnConfirmationClickListener {
        void onClick(boolean isConfirmed);
    }
    
    private OnConfirmationClickListener mOnConfirmationClickListener;
    
    /**
     * The yes button yields true. The no button, or any other view given this handler, yields
     * false.
     */
    private View.OnClickListener mOnConfirmationClick = view -> {
        mOnConfirmationClickListener.onClick(view.getId() == R.id.btn_driver_yes);
        DriverConfirmationDialog.this.dismiss();
    };
    
    public static DriverConfirmationDialog newInstance(OnConfirmationClickListener onConfirmationClickListener) {
        Bundle args = new Bundle();

        DriverConfirmationDialog fragment = new DriverConfirmationDialog();
        fragment.setArguments(args);
        fragment.setOnConfirmationClickListener(onConfirmationClickListener);
        // Without this the dialog could close without any answer reaching the listener.
        fragment.setCancelable(false);
        return fragment;
    }
    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dialog_driver_confirmation, container, false);
        initView(rootView);
        return rootView;
    }

    @Override
    protected void attach(Context context) {
        super.attach(context);

        // Fixed size of 316 by 243 dp. It is written into the size fields inherited from
        // BaseDialog after super.attach, so these assignments come last.
        DIALOG_WIDTH = Utils.dpToPx(context, 316);
        DIALOG_HEIGHT = Utils.dpToPx(context, 243);
    }

    private void initView(View rootView) {
        Button yes = (Button) rootView.findViewById(R.id.btn_driver_yes);
        Button no = (Button) rootView.findViewById(R.id.btn_driver_no);

        yes.setOnClickListener(mOnConfirmationClick);
        no.setOnClickListener(mOnConfirmationClick);
    }


    public void setOnConfirmationClickListener(OnConfirmationClickListener onConfirmationClickListener) {
        mOnConfirmationClickListener = onConfirmationClickListener;
    }

    @Override
    protected int getBackgroundRes() {
        // Same background drawable as LogoutConfirmationDialog.
        return R.drawable.dialog_corners_bg_driver_confirmation;
    }
}

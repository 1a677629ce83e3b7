package com.zalrafen.myndyou.view.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;

import com.zalrafen.myndyou.R;
import com.zalrafen.myndyou.view.activity.BaseActivity;

/**
 * Dialog without a title whose window takes DIALOG_WIDTH x DIALOG_HEIGHT and the background of
 * getBackgroundRes. Subclasses set the size in attach.
 */
public abstract class BaseDialog extends DialogFragment {

    protected int DIALOG_WIDTH;
    protected int DIALOG_HEIGHT;
    protected BaseActivity mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        attach(activity);
    }

    /**
     * Called when the dialog is attached to its activity. Subclasses call super, then may change
     * the size.
     */
    protected void attach(Context context) {
        mActivity = (BaseActivity) context;
        DIALOG_WIDTH = ViewGroup.LayoutParams.MATCH_PARENT;
        DIALOG_HEIGHT = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    protected int getBackgroundRes() {
        return R.drawable.dialog_bg;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(getBackgroundRes());
            window.setLayout(DIALOG_WIDTH, DIALOG_HEIGHT);
        }
    }
}

package com.zalrafen.myndyou.view.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.zalrafen.myndyou.R;
import com.zalrafen.myndyou.manager.MyndYouPreferences;
import com.zalrafen.myndyou.presenter.Presenter;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Base of the app's screens: holds the preferences, releases the screen's presenter when the
 * screen is destroyed, and shows the loader and error dialogs.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected MyndYouPreferences mPrefs;
    private View mLoader;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Applies the default font set up in MyndYouApplication.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        mPrefs = MyndYouPreferences.getInstance(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        Presenter presenter = getPresenter();
        if (presenter != null) {
            presenter.release();
        }
        super.onDestroy();
    }

    /**
     * The screen's presenter, or null for screens without one.
     */
    protected abstract Presenter getPresenter();

    /**
     * Shows or hides a progress overlay that covers the screen and takes its touches.
     */
    public void toggleLoader(boolean show) {
        if (mLoader == null) {
            if (!show) {
                return;
            }
            FrameLayout loader = new FrameLayout(this);
            loader.setClickable(true);
            loader.setBackgroundColor(0x80000000);
            loader.addView(new ProgressBar(this), new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            ((ViewGroup) findViewById(android.R.id.content)).addView(loader, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mLoader = loader;
        }
        mLoader.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showError(int messageRes, int titleRes) {
        if (isFinishing()) {
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(messageRes)
                .setTitle(titleRes)
                .setNeutralButton(R.string.confirm, (dialog, which) -> dialog.dismiss())
                .create()
                .show();
    }
}

/*
 * A FrameLayout message panel. init inflates the layout under LorvivelTheme into this view,
 * records the host Activity as context, binds the child views and creates a Handler. bindViews
 * clears the texts, hides the combined-mode container and routes each button click to the public
 * negativeClickListener or positiveClickListener, which callers may set or replace at any time. A
 * dismissRunnable posted on the handler is removed when the view leaves the window.
 */
package com.lorvivel.dashboard.view.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lorvivel.standalonesdk.R;
import com.lorvivel.internal.DisplayUtils;

public class LorvivelMessageSpitter extends FrameLayout {
    public TextView simpleModeText;
    public TextView messageView;
    public Button negativeButton;
    public Button positiveButton;
    public View combinedModeContainer;
    public TextView titleView;
    public Handler handler;
    public Runnable dismissRunnable;
    public View.OnClickListener negativeClickListener, positiveClickListener;
    public Context context;

    public LorvivelMessageSpitter (Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public LorvivelMessageSpitter (Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LorvivelMessageSpitter (Context context) {
        super(context);
        init();
    }

    /**
     * Inflation must come before bindViews, since every findViewById lookup there reads children
     * that inflateLayout added to this view. context stays null unless getContext() is an
     * Activity.
     */
    public final void init () {
        inflateLayout();
        if (getContext() instanceof Activity) {
            context = getContext();
        } else if (getContext() instanceof FragmentActivity) {
            context = getContext();
        }
        bindViews();
        // The no-argument Handler posts to the looper of the thread running the constructor,
        // normally the UI thread.
        handler = new Handler();
    }

    /**
     * Asks DisplayUtils for the screen width when context is an Activity, and falls back to
     * getContext() when context was never set. If that gives 0, the measured width is used
     * instead, which is itself 0 before the first measure pass.
     */
    private int getScreenWidth () {
        int width = 0;
        if (context == null) {
            context = getContext();
        }
        if (context instanceof Activity) {
            width = DisplayUtils.getScreenWidth((Activity) context);
        } else if (context instanceof FragmentActivity) {
            width = DisplayUtils.getScreenWidth((FragmentActivity) context);
        }
        // try to get this view's width as a last resort
        if (width == 0) {
            width = getMeasuredWidth();
        }

        return width;
    }

    public void bindViews () {
        findViewById(R.id.lorvivel_message_spitter_spit_content_container);
        simpleModeText = findViewById(R.id.fragment_present_message_spitter_message_simple_mode_text_view);
        simpleModeText.setText("");

        combinedModeContainer = findViewById(R.id.lorvivel_message_combind_mode_container);
        titleView = findViewById(R.id.fragment_present_message_spitter_message_title_view);
        titleView.setText(null);

        messageView = findViewById(R.id.fragment_present_message_spitter_message_text_view);
        messageView.setText(null);

        negativeButton = findViewById(R.id.message_spitter_negative_btn);
        positiveButton = findViewById(R.id.message_spitter_positive_btn);

        // The wrappers read the listener fields at click time, so listeners set after binding take
        // effect, and a null listener turns the click into a no-op.
        negativeButton.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick (View v) {
                        if (negativeClickListener != null) {
                            negativeClickListener.onClick(v);
                        }
                    }
                }
        );

        positiveButton.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick (View view) {
                        if (positiveClickListener != null) {
                            positiveClickListener.onClick(view);
                        }
                    }
                }
        );

        // The view starts in simple mode, and the combined-mode container stays hidden until
        // something makes it visible.
        combinedModeContainer.setVisibility(GONE);
    }

    public void inflateLayout () {
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The theme wrapper makes the layout resolve LorvivelTheme attributes whatever the host's
        // theme is.
        Context themedContext = new ContextThemeWrapper(getContext(), R.style.LorvivelTheme);
        LayoutInflater themedInflater = inflater.cloneInContext(themedContext);
        themedInflater.inflate(R.layout.lorvivel_sdk_message_spitter, this);
    }

    public View getPositiveButtn () {
        return positiveButton;
    }

    @Override
    public void onDetachedFromWindow () {
        // Drops a pending dismiss so it cannot run against a detached view. super is called last.
        if (dismissRunnable != null) {
            handler.removeCallbacks(dismissRunnable);
        }

        super.onDetachedFromWindow();
    }

    public void setContext (Context context) {
        this.context = context;
    }
}

/*
 * Shows the splash screen full screen: three ripple images fade in one after another, and when
 * they finish, onRippleFinished picks the next step. A user who is not logged in gets the welcome
 * animation. It shrinks and lifts the ripple block, slides the welcome container into place and
 * wires the login button to SignUpActivity. A logged-in user goes to MainActivity if the terms
 * were agreed, and to ThankYouActivity otherwise. Each navigation finishes this activity.
 */
package com.zalrafen.myndyou.view.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalrafen.myndyou.R;
import com.zalrafen.myndyou.presenter.Presenter;
import com.zalrafen.myndyou.util.Utils;

import java.util.concurrent.atomic.AtomicInteger;

public class SplashActivity extends BaseActivity {
    private static final String TAG = "SplashActivity";
    private FrameLayout mRippleContainer;
    /**
     * Runs only after the ripple chain ends, so the preferences are read at that point.
     */
    private Runnable onRippleFinished = () -> {
        if (!mPrefs.isLoggedIn()) {
            animateWelcome();
        } else {
            if (mPrefs.userAgreedTerms()) {
                goToMain();
            } else {
                goToThankYou();
            }
        }
    };
    private View.OnClickListener mOnLoginListener = view -> goToSignUp();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        initView();
    }

    private void initView() {
        final View outRipple = findViewById(R.id.image_ripple_out);
        final View middleRipple = findViewById(R.id.image_ripple_middle);
        final View innerRipple = findViewById(R.id.image_ripple_in);
        mRippleContainer = (FrameLayout) findViewById(R.id.frame_ripple_container);
        final ViewGroup.LayoutParams layoutParams = mRippleContainer.getLayoutParams();
        // The height is the screen width plus twice 45 dp in pixels; if 45 dp converts to 135 px
        // on a 1080 px wide screen, the height is 1080 + 270 = 1350 px.
        layoutParams.height = Utils.getScreenWidth(this) + 2 * Utils.dpToPx(this, 45);
        mRippleContainer.setLayoutParams(layoutParams);

        //start animation
        animateRipple(onRippleFinished, innerRipple, middleRipple, outRipple);
    }

    private void goToThankYou() {
        startActivity(new Intent(this, ThankYouActivity.class));
        finish();
    }

    private void animateWelcome() {
        final AnimatorSet anim1 = getRippleAnimation();
        final AnimatorSet anim2 = getWelcomeAnimation();

        // The login button is wired before the animation starts, so it responds while the welcome
        // container slides in.
        findViewById(R.id.btn_login).setOnClickListener(mOnLoginListener);

        AnimatorSet animatorSet = new AnimatorSet();
        // The set's duration applies to every child animation, so the ripple and welcome parts
        // both run for 1000 ms together.
        animatorSet.setDuration(1000);
        animatorSet.play(anim1).with(anim2);
        animatorSet.start();
    }

    private void goToSignUp() {
        startActivity(new Intent(this, SignUpActivity.class));
        finish();
    }

    private AnimatorSet getRippleAnimation() {
        final ObjectAnimator rippleScaleX = ObjectAnimator.ofFloat(mRippleContainer, View.SCALE_X, 1, 0.5f);
        final ObjectAnimator rippleScaleY = ObjectAnimator.ofFloat(mRippleContainer, View.SCALE_Y, 1, 0.5f);
        // Moves the container from its current Y to -40 dp in its parent while it scales to half
        // size.
        final ObjectAnimator rippleY = ObjectAnimator.ofFloat(mRippleContainer, View.Y, mRippleContainer.getY(), Utils.dpToPx(this, -40));

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(rippleScaleX).with(rippleScaleY).with(rippleY);

        return animatorSet;
    }

    private AnimatorSet getWelcomeAnimation() {
        final LinearLayout container = (LinearLayout) findViewById(R.id.linear_welcome_container);
        final ImageView poweredBy = (ImageView) findViewById(R.id.image_powered_by_moveo);

        final float currentY = container.getTranslationY();
        final ObjectAnimator containerAnimation = ObjectAnimator.ofFloat(container, View.TRANSLATION_Y, currentY, 0);

        // Only an end value is given, so the image moves from its current translation to 500 dp.
        final ObjectAnimator poweredByAnimation = ObjectAnimator.ofFloat(poweredBy, View.TRANSLATION_X, Utils.dpToPx(this, 500));

        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(containerAnimation).with(poweredByAnimation);
        return animatorSet;
    }

    private void goToMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    protected Presenter getPresenter() {
        return null;
    }

    private void animateRipple(final Runnable onEnd, final View... views) {
        // An AtomicInteger serves as the counter because the anonymous Runnable can only capture
        // effectively final locals.
        final AtomicInteger viewCounter = new AtomicInteger(0);
        // views must not be empty, or this first index throws.
        final ViewPropertyAnimator firstAnimation = getAnimForView(views[viewCounter.get()]);
        firstAnimation.setStartDelay(300);
        // The end action passes itself to each next animation, so one Runnable drives the whole
        // chain. It reads the counter, then increments it; the first run gets 0, so views[0] is
        // animated again before views[1] and views[2]. With three views, onEnd runs on the fourth
        // run, when the index equals views.length.
        firstAnimation.withEndAction(new Runnable() {
            @Override
            public void run() {
                final int viewIndex = viewCounter.getAndIncrement();
                if (viewIndex < views.length) {
                    getAnimForView(views[viewIndex]).withEndAction(this).start();
                } else {
                    if (onEnd != null) {
                        onEnd.run();
                    }
                }
            }
        }).start();
    }

    private ViewPropertyAnimator getAnimForView(View view) {
        // Fades a view to full opacity over 300 ms.
        return view.animate()
                .alpha(1)
                .setDuration(300);
    }
}

/*
 * Full-screen signup error screen that plays a chain of fade-in ripple animations and then decides
 * what comes next from the login state in mPrefs. If the user is not logged in, the ripple shrinks
 * and rises while the welcome block slides into place, and the back button ends the screen. If the
 * user is logged in, the screen finishes as soon as the ripples are done. The ripple container's
 * height is sized from the screen width when the view is set up.
 */
package com.zalrafen.myndyou.view.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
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

    public class ErrorSignupActivity extends BaseActivity {

        private static final String TAG = "ErrorSignupActivity";
        private FrameLayout mRippleContainer;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // full screen
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            setContentView(R.layout.error_signup);

            // Called right after setContentView, so the slide animations apply to this activity's
            // entry.
            overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
            initView();
        }

        private void initView() {

            View rippleOut = findViewById(R.id.image_ripple_out);
            View rippleMiddle = findViewById(R.id.image_ripple_middle);
            View rippleIn = findViewById(R.id.image_ripple_in);

            mRippleContainer = (FrameLayout) findViewById(R.id.frame_ripple_container);
            ViewGroup.LayoutParams layoutParams = mRippleContainer.getLayoutParams();
            // Adds 45dp on each side. If dpToPx gives 135px for 45dp and the screen is 1080px
            // wide, the height becomes 1080 + 270 = 1350px.
            int margin = Utils.dpToPx(this, 45) *2;
            layoutParams.height = Utils.getScreenWidth(this) + margin;
            mRippleContainer.setLayoutParams(layoutParams);

            // Arguments are passed innermost first, so the fades run from the inner ripple
            // outward.
            animateRipple(onRippleFinished, rippleIn, rippleMiddle, rippleOut);

        }

        /**
         * Runs once the ripple chain has ended. The branch depends on login state read at that
         * moment, not at creation.
         */
        private Runnable onRippleFinished = () -> {
            if(!mPrefs.isLoggedIn()){
                animateWelcome();
            }  else {
                back();
            }
        };

        private View.OnClickListener mOnLoginListener = view -> {
            back();
        };

        private void back(){
            finish();
        }

        private void animateWelcome(){

            // The back button is wired only on this path. The logged-in path leaves the screen
            // without waiting for a tap.
            findViewById(R.id.btn_back).setOnClickListener(mOnLoginListener);

            AnimatorSet rippleAnim = getRippleAnimation();
            AnimatorSet welcomeAnim = getWelcomeAnimation();

            AnimatorSet mainAnim = new AnimatorSet();

            // setDuration on an AnimatorSet overrides the duration of every child, so the ripple
            // and welcome animations both take 1000ms and, because of with, start together.
            mainAnim.setDuration(1000);
            mainAnim.play(rippleAnim).with(welcomeAnim);
            mainAnim.start();

        }

        private AnimatorSet getRippleAnimation() {

            ObjectAnimator rippleScaleX = ObjectAnimator.ofFloat(mRippleContainer, View.SCALE_X, 1f, 0.5f);
            ObjectAnimator rippleScaleY = ObjectAnimator.ofFloat(mRippleContainer, View.SCALE_Y, 1f, 0.5f);
            // Animates the absolute Y from its current position to -40dp, so the container ends
            // partly above the top of its parent.
            ObjectAnimator rippleTranslateY = ObjectAnimator.ofFloat(mRippleContainer, View.Y, mRippleContainer.getY(), Utils.dpToPx(this, -40));

            AnimatorSet rippleAnimatorSet = new AnimatorSet();

            rippleAnimatorSet.play(rippleScaleX)
                    .with(rippleScaleY)
                    .with(rippleTranslateY);

            return rippleAnimatorSet;
        }

        private AnimatorSet getWelcomeAnimation(){
            LinearLayout layout = ((LinearLayout) findViewById(R.id.linear_welcome_container));
            ImageView poweredBy = (ImageView) findViewById(R.id.image_powered_by_moveo);

            float y = layout.getTranslationY();
            // Animates from the current translation to 0, bringing the welcome block to its
            // laid-out position.
            ObjectAnimator tAnim = ObjectAnimator.ofFloat(layout, View.TRANSLATION_Y, y, 0);
            // Only an end value is given, so the animation starts from the image's current X
            // translation and moves it 500dp to the right.
            ObjectAnimator anim2 = ObjectAnimator.ofFloat(poweredBy, View.TRANSLATION_X, Utils.dpToPx(this, 500));

            AnimatorSet mainAnim = new AnimatorSet();
            mainAnim.play(tAnim)
                    .with(anim2);

            return mainAnim;
        }

        private void animateRipple(Runnable onEnd, View...ripples) {
            // The counter is kept in an AtomicInteger because the end-action Runnable cannot
            // change a captured local int.
            AtomicInteger viewCounter = new AtomicInteger(0);
            ViewPropertyAnimator lastTime = getAnimForView(ripples[viewCounter.get()]);
            lastTime.setStartDelay(300);
            // The Runnable registers itself again as the end action of each next animation, so the
            // fades run one after another. With three views, counter values 0, 1 and 2 each start
            // a fade, and value 3 calls onEnd.
            lastTime.withEndAction(new Runnable() {
                @Override
                public void run() {
                    int tempCounter = viewCounter.getAndIncrement();
                    if(tempCounter < ripples.length) {
                        getAnimForView(ripples[tempCounter]).withEndAction(this).start();
                    } else {
                        if(onEnd != null) {
                            onEnd.run();
                        }
                    }
                }
            }).start();
        }

        private ViewPropertyAnimator getAnimForView(View view) {
            // Fades the view to full opacity over 300ms. Each call gets the view's own animator
            // through animate().
            return view.animate().alpha(1f).setDuration(300);
        }

        @Override
        protected Presenter getPresenter() {
            return null;
        }

    }

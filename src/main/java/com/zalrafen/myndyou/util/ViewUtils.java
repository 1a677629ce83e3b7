package com.zalrafen.myndyou.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;

import java.util.ArrayList;
import java.util.List;

public class ViewUtils {

    /**
     * Text colourings: G green (on, fine), O orange (pending), R red (off).
     */
    public enum Gradient {
        G(com.zalrafen.myndyou.R.color.gradient_g_start, com.zalrafen.myndyou.R.color.gradient_g_end),
        O(com.zalrafen.myndyou.R.color.gradient_o_start, com.zalrafen.myndyou.R.color.gradient_o_end),
        R(com.zalrafen.myndyou.R.color.gradient_r_start, com.zalrafen.myndyou.R.color.gradient_r_end);

        final int startColorRes;
        final int endColorRes;

        Gradient(int startColorRes, int endColorRes) {
            this.startColorRes = startColorRes;
            this.endColorRes = endColorRes;
        }
    }

    /**
     * Paints the text with a vertical gradient; the text colour is set to its first colour too.
     */
    public static void setTextGradient(TextView textView, Gradient gradient) {
        Context context = textView.getContext();
        int start = ContextCompat.getColor(context, gradient.startColorRes);
        int end = ContextCompat.getColor(context, gradient.endColorRes);
        textView.setTextColor(start);
        textView.getPaint().setShader(new LinearGradient(0, 0, 0, textView.getTextSize(), start, end, Shader.TileMode.CLAMP));
        textView.invalidate();
    }

    /**
     * Gives the view a rounded background in the given colour.
     */
    public static void roundRadiusDrawable(View view, Context context, int colorRes) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics()));
        drawable.setColor(ContextCompat.getColor(context, colorRes));
        view.setBackground(drawable);
    }

    /**
     * A link span in the given colour that runs onClick when tapped.
     */
    public static ClickableSpan getLinkText(Context context, int colorRes, Runnable onClick) {
        int color = ContextCompat.getColor(context, colorRes);
        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                onClick.run();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(color);
            }
        };
    }

    /**
     * Every view under root, at any depth, whose tag equals the given one.
     */
    public static List<View> getViewsByTag(ViewGroup root, String tag) {
        List<View> views = new ArrayList<>();
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (tag.equals(child.getTag())) {
                views.add(child);
            }
            if (child instanceof ViewGroup) {
                views.addAll(getViewsByTag((ViewGroup) child, tag));
            }
        }
        return views;
    }

    public static boolean isTextView(View view) {
        return view instanceof TextView;
    }

    /**
     * Tints the radio circle: uncheckedColorRes when unchecked, checkedColorRes when checked.
     */
    public static void setRadioButtonColors(Context context, AppCompatRadioButton radioButton, int uncheckedColorRes, int checkedColorRes) {
        ColorStateList colors = new ColorStateList(
                new int[][]{new int[]{-android.R.attr.state_checked}, new int[]{android.R.attr.state_checked}},
                new int[]{ContextCompat.getColor(context, uncheckedColorRes), ContextCompat.getColor(context, checkedColorRes)});
        CompoundButtonCompat.setButtonTintList(radioButton, colors);
    }
}

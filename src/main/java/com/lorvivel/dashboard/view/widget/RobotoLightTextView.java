/*
 * A TextView that applies the Roboto light typeface from FontManager, looked up by its raw
 * resource id, as each constructor finishes.
 */
package com.lorvivel.dashboard.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lorvivel.standalonesdk.R;
import com.lorvivel.internal.FontManager;

public class RobotoLightTextView extends TextView {

    public RobotoLightTextView (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTypeface();
    }


    public RobotoLightTextView (Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface();
    }

    public RobotoLightTextView (Context context) {
        super(context);
        applyTypeface();
    }

    /**
     * Runs at the end of every constructor and does nothing in the layout editor preview. If the
     * font lookup throws, the stack trace is printed and the view keeps the typeface it inherited.
     */
    public final void applyTypeface () {
        if (isInEditMode()) {
            return;
        }
        try {
            // Apply main type face
            setTypeface(FontManager.getInstance(getContext()).fonts.get(Integer.valueOf(R.raw.lorvivel_sdk_roboto_light)).typeface);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}

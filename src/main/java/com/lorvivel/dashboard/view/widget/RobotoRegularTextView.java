/*
 * A TextView that takes FontManager's regular typeface when it is constructed.
 */
package com.lorvivel.dashboard.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lorvivel.internal.FontManager;

public class RobotoRegularTextView extends TextView {

    public RobotoRegularTextView (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTypeface();
    }

    public RobotoRegularTextView (Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface();
    }

    public RobotoRegularTextView (Context context) {
        super(context);
        applyTypeface();
    }

    /**
     * Called after super in each constructor. It is skipped in the layout editor preview, and an
     * exception from FontManager is only printed, leaving the default typeface.
     */
    public final void applyTypeface () {
        if (isInEditMode()) {
            return;
        }
        try {
            // Apply main type face
            setTypeface(FontManager.getInstance(getContext()).getRegularTypeface());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}

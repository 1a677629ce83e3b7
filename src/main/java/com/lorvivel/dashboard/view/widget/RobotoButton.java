/*
 * A Button that takes FontManager's regular typeface when it is constructed.
 */
package com.lorvivel.dashboard.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.lorvivel.internal.FontManager;

public class RobotoButton extends Button {

    public RobotoButton (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTypeface();
    }


    public RobotoButton (Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface();
    }

    public RobotoButton (Context context) {
        super(context);
        applyTypeface();
    }

    /**
     * Each constructor calls this after super. It returns early in the layout editor preview, and
     * any exception from FontManager is printed, so the button keeps its default typeface.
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

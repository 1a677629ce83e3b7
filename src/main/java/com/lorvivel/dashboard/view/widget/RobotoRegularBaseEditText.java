/*
 * An EditText that takes FontManager's regular typeface when it is constructed.
 */
package com.lorvivel.dashboard.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.lorvivel.internal.FontManager;

public class RobotoRegularBaseEditText extends EditText {

    public RobotoRegularBaseEditText (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTypeface();
    }

    public RobotoRegularBaseEditText (Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface();
    }

    public RobotoRegularBaseEditText (Context context) {
        super(context);
        applyTypeface();
    }

    /**
     * Called after super in each constructor. It is skipped in the layout editor preview, and an
     * exception from FontManager is only printed, so the field keeps its default typeface.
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

/*
 * A TextView that applies the Aileron thin typeface from FontManager, looked up by its raw
 * resource id, as each constructor finishes.
 */
package com.lorvivel.dashboard.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lorvivel.standalonesdk.R;
import com.lorvivel.internal.FontManager;

public class AlironThinTextView extends TextView {

    public AlironThinTextView (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTypeface();
    }

    public AlironThinTextView (Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface();
    }

    public AlironThinTextView (Context context) {
        super(context);
        applyTypeface();
    }

    /**
     * Each constructor calls this after super. It is skipped in the layout editor preview, and any
     * exception from the font lookup is printed, so the inherited typeface stays.
     */
    public final void applyTypeface () {
        if (isInEditMode()) {
            return;
        }
        try {
            // Apply main type face
            setTypeface(FontManager.getInstance(getContext()).fonts.get(Integer.valueOf(R.raw.lorvivel_sdk_aileron_thin)).typeface);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}

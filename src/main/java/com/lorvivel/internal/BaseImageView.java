package com.lorvivel.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView base whose constructors all end by calling init(), the hook subclasses use to load
 * what they draw with.
 */
public class BaseImageView extends ImageView {

    public BaseImageView(Context context) {
        super(context);
        init();
    }

    public BaseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void init() {
    }

    /**
     * Clears the image shown before a new one is set.
     */
    public void resetImage() {
        setImageDrawable(null);
    }
}

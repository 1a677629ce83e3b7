/*
 * Contract for views that can supply an Android Context when asked.
 */
package com.zalrafen.myndyou.view;

import android.content.Context;

public interface MyndYouView {

    Context getMyndYouContext();
}

/*
 * Session engagement labelled app_session; the boolean constructor also sets the action, using
 * session_start for true and session_end for false.
 */
package com.lorvivel.internal;

import com.lorvivel.core.engagement.LorvivelEngagementType;

public class AppSessionEngagement extends FeatureEngagement {
    public AppSessionEngagement() {
        label = "app_session";
        engagementType = LorvivelEngagementType.SESSION;
    }

    public AppSessionEngagement(boolean z) {
        label = "app_session";
        engagementType = LorvivelEngagementType.SESSION;
        if (z) {
            action = "session_start";
        } else {
            action = "session_end";
        }
    }
}

package com.lorvivel.standalonesdk.engagement;

/**
 * Each constant name is lower-cased into the action string sent, so OPT_OUT becomes "opt_out".
 */
@SuppressWarnings("unused")
public enum EngagementFeatureAction {
    /**
     * Success engagement
     */
    SUCCESS,
    /**
     * Snooze engagement
     */
    SNOOZE,
    /**
     * Close engagement
     */
    CLOSE,
    /**
     * REJECT engagement
     */
    REJECT,
    /**
     * OPT_OUT engagement
     */
    OPT_OUT
}

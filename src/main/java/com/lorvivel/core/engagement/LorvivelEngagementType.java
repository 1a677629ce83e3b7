package com.lorvivel.core.engagement;

/**
 * The ordinal is stored in the engagement "type" column and read back by EngagementSync, so the
 * order is fixed.
 */
public enum LorvivelEngagementType {
    SESSION,
    PUSH,
    FEATURE,
    ATTEMPT
}

package com.lorvivel.core.environment;

/**
 * The ordinal is stored as ENV_ENVIRONMENT, so the order is fixed.
 */
public enum LorvivelEnvironmentType {
    PRODUCTION,
    STAGING
}

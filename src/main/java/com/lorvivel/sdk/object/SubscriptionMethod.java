package com.lorvivel.sdk.object;

/**
 * How an event reaches the app: by push, by webhook, or both.
 */
public enum SubscriptionMethod {
    PUSH,
    WEBHOOK,
    ALL
}

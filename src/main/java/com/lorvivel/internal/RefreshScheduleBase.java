package com.lorvivel.internal;

/**
 * Schedules the access-token refresh and upgrade: TokenRefreshJobScheduler through JobScheduler,
 * TokenRefreshScheduler through AlarmManager.
 */
public abstract class RefreshScheduleBase {

    /**
     * Schedules the periodic refresh for a token expiring at expiresAtSeconds (epoch seconds).
     */
    public abstract void schedule(long expiresAtSeconds);

    public abstract boolean isScheduled();

    /**
     * Re-creates what the reboot removed.
     */
    public abstract void onBootCompleted();

    /**
     * Tries the upgrade again in 15 minutes.
     */
    public abstract void onTokenUpgradeFailed();

    /**
     * Runs the upgrade now.
     */
    public abstract void scheduleUpgrade();

    public abstract boolean isUpgradeScheduled();

    /**
     * Cancels the scheduled refresh.
     */
    public abstract void clear();
}

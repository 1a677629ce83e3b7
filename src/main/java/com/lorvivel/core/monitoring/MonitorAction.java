package com.lorvivel.core.monitoring;

public enum MonitorAction {
    DATA_COLLECTION,
    DATA_SYNC
}

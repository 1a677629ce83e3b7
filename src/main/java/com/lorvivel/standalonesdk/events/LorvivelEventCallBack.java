package com.lorvivel.standalonesdk.events;

public interface LorvivelEventCallBack {
    void lorvivelEventDetected(LorvivelEvent event);
}

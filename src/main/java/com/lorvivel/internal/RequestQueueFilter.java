package com.lorvivel.internal;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

/**
 * Matches every request of the SDK's queue (cancelAll on logout).
 */
public class RequestQueueFilter implements RequestQueue.RequestFilter {

    public RequestQueueFilter(VolleyHelper volleyHelper) {
    }

    @Override
    public boolean apply(Request<?> request) {
        return true;
    }
}

/*
 * Mutable holder for one network call: the context, the relative path, the method code, and the
 * callback with its opaque argument that is handed back on success or error. The optional
 * syncSource tags the call.
 */
package com.lorvivel.internal;

import android.content.Context;

public class NetworkRequestParams {
    public Context context;
    public Object callbackArg;
    public String path;
    public ResultCallback2 callback;
    public int method;
    public String syncSource;

    public NetworkRequestParams(Context context, String pathSuffix, int method, Object callbackArg, ResultCallback2 callback) {
        this.context = context;
        this.path = pathSuffix;
        this.method = method;
        this.callback = callback;
        this.callbackArg = callbackArg;
    }

    public NetworkRequestParams appendPath(String path) {
        // With no path yet, the argument is taken as is. Otherwise it is appended to the current
        // path via StringUtils.appendTo. The method returns this so calls can be chained.
        this.path = this.path!=null ? StringUtils.appendTo(new StringBuilder(),this.path,path) : path;
        return this;
    }
    public NetworkRequestParams(Context context, String pathSuffix, int method, ResultCallback2 callback) {
        this(context, pathSuffix, method, null, callback);
    }

    /**
     * Same as the four-argument form, leaving callbackArg null, but it also records which sync
     * source issued the request.
     */
    public NetworkRequestParams(Context context, String syncSource, String pathSuffix, int method, ResultCallback2 callback) {
        this(context,pathSuffix, method, callback);
        this.syncSource = syncSource;
    }
}

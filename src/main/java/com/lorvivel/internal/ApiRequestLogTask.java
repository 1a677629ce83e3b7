/*
 * Formats one API call's method, path and outcome as a text row and stores it in the shared log
 * table under the "API" tag when run() is called.
 */
package com.lorvivel.internal;

import com.lorvivel.android.utils.Logger;

public class ApiRequestLogTask implements Runnable {
    public final int methodCode;
    public final String requestPath;
    public final boolean succeeded;
    public final Logger logger;

    public ApiRequestLogTask(Logger logger, int method, String requestPath, boolean succeeded) {
        this.logger = logger;
        this.methodCode = method;
        this.requestPath = requestPath;
        this.succeeded = succeeded;
    }

    @Override
    public void run() {
        String method = "";
        // Codes 0 to 3 map to GET, POST, PUT and DELETE; any other code leaves the method empty,
        // giving "path()".
        switch (this.methodCode) {
            case 3:
                method = "DELETE";
                break;
            case 1:
                method = "POST";
                break;
            case 2:
                method = "PUT";
                break;
            case 0:
                method = "GET";
                break;
        }

        String result = this.succeeded ? "Success" : "Failure";
        // Example: path "v1/items", code 1 and success give "v1/items(POST)----Success".
        String name = this.requestPath + "(" + method + ")----" + result;
        // Epoch seconds, written beside the logger's own timestamp.
        long time = System.currentTimeMillis() / 1000;
        String data = "ApiRequest, " + logger.getTimestamp() + ", " + String.valueOf(time) + ", " + name;
        LogTableHandler.getInstance().addLog(logger.context, Logger.Category.DEFAULT, "API", data);
    }
}

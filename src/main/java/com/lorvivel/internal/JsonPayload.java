package com.lorvivel.internal;

import org.json.JSONObject;

/**
 * Base for request bodies that serialize themselves through toJson().
 */
public abstract class JsonPayload {

    /**
     * Creates a {@link JSONObject} from the current payload.
     *
     * @return JSONObject - the payload constructed according the current state of the class
     */
    public abstract JSONObject toJson();
}

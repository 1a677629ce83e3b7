/*
 * Parses a response into ProgressiveSituationData. If the status code counts as success, its data
 * goes to the callback; otherwise a fixed error message is reported.
 */
package com.lorvivel.internal;

import com.lorvivel.resources.situation.ProgressiveSituationData;

public class SituationHandler extends BaseResponseHandler {

    public SituationHandler(ResultCallback2 callback, Object tag) {
        super(callback, tag);
    }

    @Override
    public void onResponse(Object response) {
        ProgressiveSituationData situationData = ProgressiveSituationData.fromJson(response);
        if (isSuccessCode(situationData.getStatusCode())) {
            notifySuccess(situationData.getData());
        } else {
            notifyError("Error fetching user details");
        }
    }

}

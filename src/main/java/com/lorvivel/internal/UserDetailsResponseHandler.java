/*
 * Parses the response into UserDetails and passes it to the callback when the status code is a
 * success. Otherwise the callback gets a fixed error message with no status detail.
 */
package com.lorvivel.internal;

import com.lorvivel.resources.user.UserDetails;
import com.lorvivel.sdk.object.BaseResponseData;

public class UserDetailsResponseHandler extends BaseResponseHandler {

    public UserDetailsResponseHandler(ResultCallback2 callback, Object tag) {
        super(callback, tag);
    }

    @Override
    public void onResponse(Object response) {
        BaseResponseData responseData = UserDetails.fromJson(response);
        if (isSuccessCode(responseData.getStatusCode())){
            notifySuccess(responseData);
        } else {
            notifyError("Error fetching user details");
        }
    }
}

/*
 * Carries the auth code and user id parsed from an auth response.
 */
package com.lorvivel.internal;

import com.lorvivel.sdk.object.BaseResponseData;

public class AuthResponseData extends BaseResponseData {
	public String code;
	public String userId;

	public AuthResponseData(Object response) {
		super(response);
	}
}

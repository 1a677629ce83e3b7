/*
 * Holds the items returned by getAllSubscriptions, one MomentsResponse each.
 */
package com.zalrafen.myndyou.model.network.lorvivel.response;

import java.util.List;

public class MomentsListResponse {
    public List<MomentsResponse> items;
}

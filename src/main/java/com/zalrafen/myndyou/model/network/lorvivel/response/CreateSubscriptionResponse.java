/*
 * Holds only the status string of the create-subscription response.
 */
package com.zalrafen.myndyou.model.network.lorvivel.response;

public class CreateSubscriptionResponse {
   public String status;
}

/*
 * Holds the logging base URL plus the authorization header name and value.
 */
package com.zalrafen.myndyou.model.network.logs

object LogsApiConstants {
    const val LOGS_BASE_URL = "https://api.coralogix.com/api/v1/logs/"
    const val AUTHORIZATION_KEY = "Basic <LOGGING_CREDENTIALS>"
    const val AUTHORIZATION = "Authorization"
}

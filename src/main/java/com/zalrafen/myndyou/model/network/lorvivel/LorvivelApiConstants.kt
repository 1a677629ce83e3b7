/*
 * Holds the base address that requests to this network API are built on.
 */
package com.zalrafen.myndyou.model.network.lorvivel

object LorvivelApiConstants {
    const val LORVIVEL_BASE_URL = "https://wapi.theneura.com/v1/"
}

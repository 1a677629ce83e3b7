/*
 * Names the accepted push "type" values, matched exactly by constant name.
 */
package com.zalrafen.myndyou.fcm

enum class NotificationType {
    UpdateVersion,
    Wakeup,
}

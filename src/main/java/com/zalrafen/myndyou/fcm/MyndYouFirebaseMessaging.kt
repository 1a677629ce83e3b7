package com.zalrafen.myndyou.fcm

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.util.Log

import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.zalrafen.myndyou.manager.MyndYouPreferences
import com.zalrafen.myndyou.lorvivel.services.LorvivelManager
import com.zalrafen.myndyou.util.NotificationsUtils
import com.zalrafen.myndyou.util.Utils
import com.lorvivel.standalonesdk.events.LorvivelEvent
import com.lorvivel.standalonesdk.events.LorvivelEventCallBack
import com.lorvivel.standalonesdk.events.LorvivelPushCommandFactory

import org.json.JSONObject

/**
 * Lorvivel pushes are handled through the SDK callback. Any other push is dispatched by the "type"
 * value in its data.
 */
class MyndYouFirebaseMessaging : FirebaseMessagingService() {

    val TAG = "MESSAGINGSERVICE"

    override fun onMessageReceived(message: RemoteMessage) {
        Log.e(this::class.java.simpleName, "Received push")
        // Try to parse Lorvivel event

        if (!LorvivelPushCommandFactory.getInstance().isLorvivelPush(
                applicationContext,
                message?.data,
                object : LorvivelEventCallBack {
                    override fun lorvivelEventDetected(eventData: LorvivelEvent?) {

                        // A null Lorvivel event still produces a notification, using fallback text.
                        val eventMessage = eventData?.toString() ?: "couldn't parse data"

                        Log.e(this::class.java.simpleName, "received Lorvivel event - $eventMessage")
                        generateNotification(applicationContext, eventMessage)

                    }
                }
            )
        ) {
            //not a lorvivel event received, should be a regular gcm message to handle

            try {
                val type = message?.data?.get("type")

                checkType(type, message)

            } catch (e: Exception) {

            }
        }
    }

    private fun checkType(type: String?, remoteMessage: RemoteMessage?) {
        var notification: Notification? = null
        // A push with a missing or empty "type" is ignored and shows nothing.
        if (type.isNullOrEmpty()){
            return
        }

        // valueOf matches enum names exactly and is case-sensitive. An unknown type throws, and
        // the caller's catch ends handling there.
        when (NotificationType.valueOf(type)) {
            NotificationType.UpdateVersion -> {

                // The payload is a JSON string stored under the data key "UpdateVersion", e.g.
                // {"type":"UpdateVersion","UpdateVersion":"{\"version\":84}","title":...,"body":...}.
                val dataObject = JSONObject(remoteMessage?.data?.get(NotificationType.UpdateVersion.toString()))

                // The version must be a JSON integer. A quoted "84" or a value past Int range
                // fails the cast.
                val versionFromNotification = dataObject.get("version") as Int

                Log.d(TAG, "version myndyou app: $versionFromNotification")
                // 83 is the version code of this build
                if (83 < versionFromNotification) {

                    // A version of 84 shows the prompt. A version of 83 or lower leaves
                    // notification null, so nothing is posted.
                    notification = NotificationsUtils.createUpdateNotificationWithActions(this)
                        .setContentTitle(remoteMessage?.data?.get("title"))
                        .setContentText(remoteMessage?.data?.get("body"))
                        .build()
                }
            }

            NotificationType.Wakeup -> {
                Log.d(TAG, "Wakeup notification")
                // Wakeup posts no notification.
                Utils.reboot(baseContext)
            }
        }
        if (notification != null)
            // The fixed id 100 makes a newer update prompt replace the earlier one instead of
            // stacking.
            NotificationsUtils.showNotification(notification, this, 100)
    }

    /**
     * Stores the refreshed token and registers it with Lorvivel
     */
    override fun onNewToken(token: String) {
        // A null token throws here, before anything is stored or registered.
        Log.d(TAG, "Refreshed token: " + token!!)
        val preferencesInstance = MyndYouPreferences.getInstance(this)

        // The FCM token is persisted under notificationId.
        preferencesInstance.notificationId =token

        Log.d(TAG, "user token: ${token}")

        val networkService = LorvivelManager.getInstance()
        networkService.client.registerFirebaseToken(token)
    }

    /**
     * Fires a notification on the phone with the application's icon and the event data, passed to the method
     * @param context application context, used to get application name, application icon,
     * and to send notification
     * @param eventText event data to be displayed on the notification
     */
    private fun generateNotification(context: Context, eventText : String) {
        val builder = NotificationsUtils.buildNotification(context, eventText, intent = null)
        var applicationName = "LorvivelApi"
        val stringId = context.applicationInfo.labelRes
        // labelRes is 0 when the label is not a string resource, so the fallback name is kept.
        if (stringId > 0) {
            applicationName = context.getString(stringId)
        }

        builder.setContentTitle(applicationName + " detected event")
                .setContentText(eventText)
                .setSmallIcon(android.R.drawable.ic_delete)
                .setLargeIcon(BitmapFactory.decodeResource(context.resources, context.applicationInfo.icon))
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setStyle(NotificationCompat.BigTextStyle().bigText(eventText))

        val notification = builder.build()
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The id is the low 32 bits of the time in milliseconds and may be negative. Events
        // arriving in different milliseconds get separate notifications.
        manager.notify(System.currentTimeMillis().toInt(), notification)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
    }
}

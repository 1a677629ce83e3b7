/*
 * Builds Android notifications and the channels they post to: an ongoing status notification,
 * generic alerts, an app-update prompt and a yes/no confirmation. Each builder first gets the
 * NotificationManager and creates its channel, then configures a NotificationCompat.Builder. Only
 * buildForegroundNotification posts its result itself; the others return the builder for the
 * caller to build and then post, for example through showNotification. Two channels are used: a
 * default one with its sound cleared, whose ID equals its display name, and an important one with
 * ID "1". The update prompt's Cancel action goes through NotificationActivty, and the
 * confirmation's buttons broadcast to DriveConfirmationReceiver.
 */
package com.zalrafen.myndyou.util

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.core.app.NotificationCompat
import com.zalrafen.myndyou.R
import com.zalrafen.myndyou.model.receiver.DriveConfirmationReceiver
import com.zalrafen.myndyou.view.activity.NotificationActivty

object NotificationsUtils {

    const val NOTIFICATION_CHANNEL_DEFAULT__NAME = "Silent Notifications"
    /**
     * ID of the alerting channel, whereas the default channel uses the same text as both its ID
     * and its name.
     */
    private const val NOTIFICATION_IMPORTANT_CHANNEL_ID = "1"
    const val NOTIFICATION_DEFAULT_CHANNEL_ID = "Silent Notifications"
    private const val NOTIFICATION_CHANNEL_IMPORTANT__NAME = "Important Notifications"
    /**
     * The update prompt's Cancel action removes this ID, so the prompt dismisses itself only when
     * it is posted under this ID.
     */
    private const val UPDATE_VERSION_NOTIFICATION_ID = 100


    /**
     * Posts an ongoing low-priority notification straight away under the fixed ID 1338 and also
     * returns it. A second call replaces the one already shown instead of adding another.
     */
    fun buildForegroundNotification(
            text: String,
            title: String,
            context: Context,
            channelId: String = NOTIFICATION_DEFAULT_CHANNEL_ID,
            channelName: String = NOTIFICATION_CHANNEL_DEFAULT__NAME
    ): Notification {
        val builder: NotificationCompat.Builder
        builder = NotificationCompat.Builder(context, channelId)
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // On Android 8+ the channel must exist before notify, or the system does not show the
        // notification.
        buildSilentChannel(notificationManager, channelId, channelName)

        builder.setSmallIcon(R.drawable.general_push_silloutte)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setContentTitle(title)
                .setContentText(text)
                .setDefaults(0)
                .setSound(null)
                .setOngoing(true)

        val notification = builder.build()
        notificationManager.notify(1338, notification)
        return notification
    }

    /**
     * Returns an unposted high-priority builder. Only when an intent is given does tapping the
     * notification start that intent as an activity.
     */
    fun buildNotification(
            context: Context,
            text: String,
            title: String? = "",
            intent: Intent?,
            channelId: String = NOTIFICATION_DEFAULT_CHANNEL_ID,
            channelName: String = NOTIFICATION_CHANNEL_DEFAULT__NAME
    ): NotificationCompat.Builder {
        val builder: NotificationCompat.Builder
        builder = NotificationCompat.Builder(context, channelId)
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        buildSilentChannel(notificationManager, channelId, channelName)

        builder.setContentTitle(title)
                .setContentText(text)
                .setContentTitle(title)
                .setSmallIcon(android.R.drawable.stat_sys_warning)
                .priority = NotificationCompat.PRIORITY_HIGH

        intent?.let {
            // Request code 0 with no update flag: an earlier PendingIntent with an equal intent is
            // reused, and its extras are not replaced.
            val notifiIntent = PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_IMMUTABLE)
            builder.setContentIntent(notifiIntent)
        }
        return builder
    }

    /**
     * Makes sure the important channel exists, whatever channel the notification names, then posts
     * under id. Reusing an id replaces the earlier notification.
     */
    fun showNotification(notification: Notification, context: Context, id: Int){
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        buildChannel(notificationManager, NOTIFICATION_IMPORTANT_CHANNEL_ID, NOTIFICATION_CHANNEL_IMPORTANT__NAME)
        notificationManager.notify(id, notification)
    }


    /**
     * Returns an unposted update prompt whose body and Update action open the app's store listing
     * and whose Cancel action dismisses notification 100.
     */
    fun createUpdateNotificationWithActions(context: Context ): NotificationCompat.Builder{

        PendingIntent.getActivity(context, 0, Intent(), PendingIntent.FLAG_IMMUTABLE)
        val cancelIntent = NotificationActivty.getDismissIntent(UPDATE_VERSION_NOTIFICATION_ID, context)

        var packageName: String? = null
        packageName = context.packageName

        // Prefer the Play Store app when installed, otherwise fall back to the web page
        var url: String
        try {
            context.packageManager.getPackageInfo("com.android.vending", 0)
            url = "market://details?id=$packageName"
        } catch (e: Exception) {
            url = "https://play.google.com/store/apps/details?id=$packageName"
        }


        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // NEW_DOCUMENT opens the store page as its own entry in recents instead of inside the
        // app's task.
        if (Build.VERSION.SDK_INT >= 21) {
            val flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT
            intent.addFlags(flags)
        };
        // The body tap and the Update button share this single PendingIntent, so both do the same
        // thing.
        val intents = TaskStackBuilder.create(context)
                .addNextIntentWithParentStack(intent)
                .getPendingIntent(0,  PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE);
        val builder: NotificationCompat.Builder
        builder = NotificationCompat.Builder(context, NOTIFICATION_IMPORTANT_CHANNEL_ID)
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        buildChannel(notificationManager, NOTIFICATION_IMPORTANT_CHANNEL_ID, NOTIFICATION_CHANNEL_IMPORTANT__NAME)

        builder.setDefaults(20)

        builder.setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSmallIcon(R.drawable.general_push_silloutte)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(intents)
                .addAction(R.drawable.ic_check_white, context.getString(R.string.update), intents)
                .addAction(R.drawable.ic_close_white, context.getString(R.string.cancel), cancelIntent)
                .setAutoCancel(true)

        return builder
    }

    /**
     * Builds an unposted, ongoing yes/no prompt on the important channel. Its buttons broadcast
     * actionYes or actionNo, each carrying the same extras, to DriveConfirmationReceiver.
     */
    fun createNotificationWithActions(context: Context, actionYes: String, actionNo: String, requestCode: Int, extras: Bundle, channelId: String = NOTIFICATION_IMPORTANT_CHANNEL_ID,
                                      channelName: String = NOTIFICATION_CHANNEL_IMPORTANT__NAME): NotificationCompat.Builder {
        val intent = Intent()
        val pendingIntendMainActivity = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)

        // Yes uses requestCode and No uses requestCode + 1, so 10 gives 10 and 11. With
        // FLAG_UPDATE_CURRENT, a later call with the same code and action rewrites the extras
        // behind an earlier prompt's button, so prompts shown together need different requestCode
        // values.
        val pendingIntentNo = PendingIntent.getBroadcast(context, requestCode + 1, Intent(context, DriveConfirmationReceiver::class.java).setAction(actionNo).putExtras(extras), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val pendingIntentYes = PendingIntent.getBroadcast(context, requestCode, Intent(context, DriveConfirmationReceiver::class.java).setAction(actionYes).putExtras(extras), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)


        val builder: NotificationCompat.Builder
        builder = NotificationCompat.Builder(context, NOTIFICATION_IMPORTANT_CHANNEL_ID)
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        buildChannel(notificationManager, NOTIFICATION_IMPORTANT_CHANNEL_ID, NOTIFICATION_CHANNEL_IMPORTANT__NAME)

        builder.setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSmallIcon(R.drawable.general_push_silloutte)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(pendingIntendMainActivity)
                .addAction(R.drawable.ic_check_white, context.getString(R.string.yes), pendingIntentYes)
                .addAction(R.drawable.ic_close_white, context.getString(R.string.no), pendingIntentNo)
                .setOngoing(true)

        return builder
    }

    /**
     * Channels exist only from Android 8 on, so earlier versions skip creation. An existing
     * channel keeps the importance and sound it was created with, so calling this on every build
     * does not reset user changes.
     */
    private fun buildChannel(notificationManager: NotificationManager, channelId: String, channelName: String){
        val importance = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationManager.IMPORTANCE_HIGH
        } else {
            0
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(NotificationChannel(channelId, channelName, importance))}
    }
    private fun buildSilentChannel(notificationManager: NotificationManager, channelId: String, channelName: String){
        val importance = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationManager.IMPORTANCE_HIGH
        } else {
            0
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val mChannel1 = NotificationChannel(channelId, channelName, importance)
            // Clearing the sound keeps this channel quiet even at high importance. This applies
            // only when the channel ID is first created.
            mChannel1.setSound(null, null);
            notificationManager.createNotificationChannel(mChannel1)
        }
    }
}

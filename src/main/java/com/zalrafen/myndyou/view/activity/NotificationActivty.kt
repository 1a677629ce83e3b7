/*
 * Dismisses notifications. getDismissIntent wraps a start of this activity that carries a
 * notification ID, and the activity cancels that ID and finishes at once without showing a layout.
 */
package com.zalrafen.myndyou.view.activity

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class NotificationActivty : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // A missing extra yields -1, which removes nothing unless a notification was posted under
        // -1.
        mNotificationManager.cancel(intent.getIntExtra(NOTIFICATION_ID, -1))
        finish()
    }

    companion object {

        private var NOTIFICATION_ID = "NOTIFICATION_ID"

        fun getDismissIntent(notificationId: Int, context: Context): PendingIntent {

            val intent = Intent(context, NotificationActivty::class.java)
            val flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            intent.flags = flags
            intent.putExtra(NOTIFICATION_ID, notificationId)
            // Request code 0 with FLAG_CANCEL_CURRENT cancels the previous dismiss PendingIntent,
            // so only the newest dismiss button keeps working.
            return PendingIntent.getActivity(context,
                    0,
                    intent,
                    PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        }
    }
}

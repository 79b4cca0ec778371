/*
 * Push-service callbacks lead two ways: a token goes straight to NPAccount, while a message
 * becomes one notification built from the message's data map. The only state is the notification
 * id counter, which every instance in the process shares.
 */
package com.callalin.platform.ui.push

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.callalin.platform.ui.R
import com.callalin.platform.ui.util.NUILocaleManager
import com.google.firebase.messaging.RemoteMessage
import kr.co.callalin.npaccount.NPAccount

/**
 * The push service's work. A new token goes to the platform SDK's push registration; a message
 * shows as a notification of its own, titled with its data's "title" and reading its "body".
 */
class NUIBaseFcmMessagingServiceImpl {
    fun onNewToken(context: Context, token: String) {
        NPAccount.registerPushToken(token)
    }

    fun onMessageReceived(context: Context, remoteMessage: RemoteMessage) {
        val data = remoteMessage.data
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // From API 26 a notification must name a channel, so the channel is created with a name in
        // the SDK's locale before each notification. Below that level the builder takes no
        // channel.
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelName = NUILocaleManager.localizedContext(context).getString(R.string.npres_push_channel_name)
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT))
            Notification.Builder(context, CHANNEL_ID)
        } else {
            Notification.Builder(context)
        }
        // An app with no icon (0) falls back to the system chat icon, because a notification needs
        // a small icon.
        val icon = context.applicationInfo.icon
        val notification = builder
            .setSmallIcon(if (icon != 0) icon else android.R.drawable.stat_notify_chat)
            .setContentTitle(data[KEY_TITLE])
            .setContentText(data[KEY_BODY])
            .setAutoCancel(true)
            .build()
        // Each message takes the next id (1, 2, 3 and so on), so it shows beside earlier
        // notifications rather than replacing them. A missing "title" or "body" key leaves that
        // text null.
        manager.notify(nextNotificationId++, notification)
    }

    companion object {
        private const val CHANNEL_ID = "nui_push"
        private const val KEY_TITLE = "title"
        private const val KEY_BODY = "body"

        private var nextNotificationId = 1
    }
}

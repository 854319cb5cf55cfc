package helper

import android.app.ActivityManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import androidx.core.app.NotificationCompat
import com.meldatro.apps.fingerpicker.R
import com.meldatro.apps.fingerpicker.data.NotificationData
import logging.Logger
import java.net.URL

/** Posts push messages to the notification tray. */
class NotificationUtils(private val context: Context) {

    fun showNotificationMessage(
        title: String,
        message: String,
        timeStamp: String,
        intent: Intent,
        priority: Int,
        notificationData: NotificationData,
    ) = notify(builder(title, message, timeStamp, intent, priority))

    /** Shows the image at [imageUrl] as a big picture, or the text alone when it can't be read. */
    fun showNotificationMessageWithImage(
        title: String,
        message: String,
        timeStamp: String,
        intent: Intent,
        priority: Int,
        notificationData: NotificationData,
        imageUrl: String,
    ) {
        val builder = builder(title, message, timeStamp, intent, priority)
        val bitmap = try {
            URL(imageUrl).openStream().use { BitmapFactory.decodeStream(it) }
        } catch (e: Exception) {
            Logger.error(e, "notification image $imageUrl")
            null
        }
        bitmap?.let { builder.setStyle(NotificationCompat.BigPictureStyle().bigPicture(it)) }
        notify(builder)
    }

    private fun builder(title: String, message: String, timeStamp: String, intent: Intent, priority: Int) =
        NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText(message)
            .setWhen(timeStamp.toLongOrNull() ?: System.currentTimeMillis())
            .setShowWhen(true)
            .setPriority(priority)
            .setAutoCancel(true)
            .setContentIntent(
                PendingIntent.getActivity(
                    context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            )

    private fun notify(builder: NotificationCompat.Builder) {
        val manager = context.getSystemService(NotificationManager::class.java)
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT)
        )
        manager.notify(NOTIFICATION_ID, builder.build())
    }

    companion object {
        private const val CHANNEL_ID = "push"
        private const val NOTIFICATION_ID = 100

        /** True unless one of the app's running processes is in the foreground. */
        fun isAppInBackground(context: Context): Boolean {
            val processes = context.getSystemService(ActivityManager::class.java).runningAppProcesses ?: return true
            return processes.none {
                it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                    context.packageName in it.pkgList
            }
        }

        fun clearNotifications(context: Context) {
            context.getSystemService(NotificationManager::class.java).cancelAll()
        }
    }
}

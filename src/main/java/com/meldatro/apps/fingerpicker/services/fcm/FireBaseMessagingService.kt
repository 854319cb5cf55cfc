/*
 * Receives push messages, turns their string data map into a NotificationData object and routes it
 * by whether the app is in the foreground. onMessageReceived writes the data map to JSON and reads
 * it back with the same ObjectMapper. showNotification then either sends a local broadcast or,
 * unless the stored NOTIFICATION_IS_ENABLE value is 0, posts a tray notification through
 * NotificationUtils with an Intent that opens SplashActivity. The parsed object rides in that
 * Intent as the "notification" extra, and the text and image helpers read it back from there. On a
 * token refresh the token is stored under PUSH_TOKEN and the device subscribes to two topics.
 */
package com.meldatro.apps.fingerpicker.services.fcm

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.meldatro.apps.fingerpicker.R
import com.meldatro.apps.fingerpicker.data.NotificationData
import com.meldatro.apps.fingerpicker.ui.splash.SplashActivity
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import common.utils.CommonUtils
import helper.NotificationUtils
import helper.ObjectUtils
import logging.Logger

class FireBaseMessagingService : FirebaseMessagingService() {
    /**
     * Each text or image notification creates a new NotificationUtils here; it is used only within
     * that same call.
     */
    private var notificationHelper: NotificationUtils? = null

    /**
     * Called when a message is received.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val from = remoteMessage.from
        Logger.debug("From: $from")
        // An empty message is logged and dropped before its data is touched.
        if (ObjectUtils.isEmpty(remoteMessage)) {
            Logger.debug("remoteMessage == null")
            return
        }

        // A message whose data map is empty produces no notification or broadcast.
        if (remoteMessage.data.isNotEmpty()) {
            try {
                val mapper = ObjectMapper().apply {
                    configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true)
                }

                // The String-to-String data map is serialized, logged, then read into
                // NotificationData, so each data key must bind to NotificationData through
                // Jackson; for example data title=Hi becomes {"title":"Hi"} and then the title
                // property.
                val jsonOutput = mapper.writeValueAsString(remoteMessage.data)
                Logger.debug("Message Data $jsonOutput")
                val notificationData = mapper.readValue(jsonOutput, NotificationData::class.java)
                // The sender is not part of the data map, so it is copied onto the parsed object
                // before display.
                notificationData?.let {
                    it.from = from
                    showNotification(remoteMessage, it)
                }
            } catch (e: Exception) {
                // Any parse or display exception is only logged, and the message is dropped
                // without showing anything.
                Logger.error(e, "notification data json parsing")
            }
        }
    }

    /**
     * Called when the token is refreshed.
     */
    override fun onNewToken(token: String) {
        Logger.debug("Refreshed token: $token")
        savePushToken(token)
        sendRegistrationToServer(token)
        // Both topics are subscribed again on every token refresh, not only the first one.
        FirebaseMessaging.getInstance().subscribeToTopic("notice")
        FirebaseMessaging.getInstance().subscribeToTopic("notice_android")
    }


    private fun showNotification(remoteMessage: RemoteMessage, notificationData: NotificationData) {
        // The app name is the title whenever the payload has no title.
        var title = applicationContext.getString(R.string.app_name)
        if (!ObjectUtils.isEmpty(notificationData.title)) {
            title = notificationData.title
            Logger.debug("\ud0c0\uc774\ud2c0 : $title")
        }

        val resultIntent = Intent(applicationContext, SplashActivity::class.java)

        // In the foreground nothing goes to the tray; the data is broadcast with priority forced
        // to 0, and MainActivity has a receiver registered for it while resumed.
        if (!NotificationUtils.isAppInBackground(applicationContext)) {
            // app is in foreground, broadcast the push message
            Logger.debug("app is in foreground")
            notificationData.priority = 0
            broadcastNotification(notificationData)
        } else {
            // app is in background, show the notification in notification tray
            Logger.debug("app is in background")
            // 0 means notifications are disabled in the settings
            if (CommonUtils.getInt(applicationContext, "NOTIFICATION_IS_ENABLE", 1) == 0) {
                Logger.debug(
                    "\uc124\uc815\uc5d0 \uc54c\ub9bc \uc124\uc815\uc5d0 \ub530\ub77c \uc54c\ub78c \uc720\ubb34 : " + CommonUtils.getInt(
                        applicationContext,
                        "NOTIFICATION_IS_ENABLE",
                        1
                    )
                )
                // Only a stored 0 suppresses the tray notification; a missing key reads as the
                // default 1, so notifications show until the setting is written.
                return
            }

            // Both helpers below read priority from this extra, so it must be set before they are
            // called; it also reaches SplashActivity when the notification is tapped.
            resultIntent.putExtra("notification", notificationData)
            // check for image attachment
            if (TextUtils.isEmpty(notificationData.photoUrl)) {
                // TextUtils.isEmpty treats null and "" alike, so either picks the text-only
                // notification; any other value is passed on as the image URL.
                showTextNotification(
                    applicationContext,
                    title,
                    notificationData.message,
                    notificationData.timeStamp.toString(),
                    resultIntent
                )
            } else {
                showImageNotification(
                    applicationContext, title, notificationData.message,
                    notificationData.timeStamp.toString(), resultIntent,
                    notificationData.photoUrl
                )
            }
            Logger.debug(
                "\n[FCM JSON DATA START]\n$notificationData\n[FCM JSON DATA END]\n"
            )
        }
    }


    /**
     * Broadcasting new notification
     */
    private fun broadcastNotification(notificationData: NotificationData) {
        // This action string must match the IntentFilter in
        // MainActivity.registerNotificationReceiver; LocalBroadcastManager delivers only within
        // this app's process.
        val intent = Intent("com.meldatro.apps.fingerpicker.NOTIFICATION_RECEIVER")
        intent.putExtra("notification", notificationData)
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    /**
     * Saving reg id to shared preferences
     */
    private fun savePushToken(token: String) {
        // Other code can read the token back from CommonUtils by the PUSH_TOKEN key.
        CommonUtils.putString(applicationContext, "PUSH_TOKEN", token)
    }

    private fun sendRegistrationToServer(token: String?) {
        Logger.debug("sendRegistrationToServer : $token")
    }

    /**
     * Showing notification with text only
     */
    private fun showTextNotification(
        context: Context,
        title: String,
        message: String,
        timeStamp: String,
        intent: Intent
    ) {
        notificationHelper = NotificationUtils(context)
        val notificationData = intent.getParcelableExtra<NotificationData>("notification")
        // NEW_TASK with CLEAR_TASK makes the tapped notification start SplashActivity as the root
        // of a fresh task, clearing the existing one.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK

        notificationHelper!!.showNotificationMessage(
            title, message, timeStamp, intent,
            notificationData!!.priority, notificationData
        )
    }

    /**
     * Showing notification with text and image
     */
    private fun showImageNotification(
        context: Context,
        title: String,
        message: String,
        timeStamp: String,
        intent: Intent,
        imageUrl: String
    ) {
        notificationHelper = NotificationUtils(context)
        val notificationData = intent.getParcelableExtra<NotificationData>("notification")
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        // priority comes from the payload here, since only the foreground path resets it to 0.
        notificationHelper!!.showNotificationMessageWithImage(
            title, message, timeStamp,
            intent, notificationData!!.priority, notificationData, imageUrl
        )
    }
}

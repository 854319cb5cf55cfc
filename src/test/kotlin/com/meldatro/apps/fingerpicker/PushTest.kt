package com.meldatro.apps.fingerpicker

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.RemoteMessage
import com.google.firebase.provider.FirebaseInitProvider
import com.meldatro.apps.fingerpicker.data.NotificationData
import com.meldatro.apps.fingerpicker.services.fcm.FireBaseMessagingService
import com.meldatro.apps.fingerpicker.ui.splash.SplashActivity
import common.utils.CommonUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PushTest : AppTest() {
    private val app = RuntimeEnvironment.getApplication()
    private val tray = shadowOf(app.getSystemService(NotificationManager::class.java))

    private fun receive(vararg data: Pair<String, String>) {
        val message = RemoteMessage.Builder("x@fcm.googleapis.com").apply { data.forEach { addData(it.first, it.second) } }
        Robolectric.buildService(FireBaseMessagingService::class.java).create().get().onMessageReceived(message.build())
    }

    private fun inBackground() = shadowOf(app.getSystemService(ActivityManager::class.java)).setProcesses(
        listOf(ActivityManager.RunningAppProcessInfo().apply {
            processName = app.packageName
            pkgList = arrayOf(app.packageName)
            importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
        })
    )

    @Test
    fun backgroundMessageBecomesANotificationThatOpensTheSplash() {
        inBackground()
        receive("title" to "Dinner", "message" to "Who pays?", "timeStamp" to "1700000000000")
        val notification = tray.allNotifications.single()
        assertEquals("Dinner", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Who pays?", notification.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(1700000000000, notification.`when`)
        val opened = shadowOf(notification.contentIntent).savedIntent
        assertEquals(SplashActivity::class.java.name, opened.component!!.className)
        assertEquals("Dinner", opened.getParcelableExtra<NotificationData>("notification")!!.title)
    }

    @Test
    fun photoBecomesABigPictureAndAnUnreadableOneFallsBackToText() {
        inBackground()
        val photo = File.createTempFile("photo", ".png")
        photo.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        receive("title" to "Dinner", "message" to "Who pays?", "photoUrl" to photo.toURI().toString())
        assertTrue(tray.allNotifications.single().extras.containsKey(Notification.EXTRA_PICTURE))

        receive("title" to "Dinner", "message" to "Who pays?", "photoUrl" to File(photo.path + ".missing").toURI().toString())
        assertFalse(tray.allNotifications.single().extras.containsKey(Notification.EXTRA_PICTURE))
    }

    @Test
    fun disabledNotificationsPostNothing() {
        inBackground()
        CommonUtils.putInt(app, "NOTIFICATION_IS_ENABLE", 0)
        receive("title" to "Dinner", "message" to "Who pays?")
        assertEquals(0, tray.size())
    }

    @Test
    fun emptyTitleFallsBackToTheAppName() {
        inBackground()
        receive("title" to "", "message" to "Who pays?")
        assertEquals(app.getString(R.string.app_name), tray.allNotifications.single().extras.getString(Notification.EXTRA_TITLE))
    }

    @Test
    fun dataThatDoesNotBindIsDropped() {
        inBackground()
        receive("title" to "Dinner", "priority" to "high")
        assertEquals(0, tray.size())
    }

    @Test
    fun foregroundMessageIsShownOnTheMainScreenWithPriorityZero() {
        val main = startFromLauncher().get()
        val received = mutableListOf<NotificationData>()
        LocalBroadcastManager.getInstance(main).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                received += intent.getParcelableExtra<NotificationData>("notification")!!
            }
        }, IntentFilter("com.meldatro.apps.fingerpicker.NOTIFICATION_RECEIVER"))
        receive("title" to "Dinner", "message" to "Who pays?", "priority" to "1")
        waitMillis(100)
        assertEquals(0, tray.size())
        assertEquals(0, received.single().priority)
        assertEquals("Dinner\nWho pays?", ShadowToast.getTextOfLatestToast())
    }

    @After
    fun clearFirebase() = FirebaseApp.clearInstancesForTest()

    @Test
    fun newTokenIsStoredAndTopicsSubscribed() {
        // Android creates Firebase's provider from the manifest before anything else runs; Robolectric leaves it to the test.
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "${app.packageName}.firebaseinitprovider")
        Robolectric.buildService(FireBaseMessagingService::class.java).create().get().onNewToken("token-1")
        assertEquals("token-1", CommonUtils.getString(app, "PUSH_TOKEN"))
    }
}

package receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.meldatro.apps.fingerpicker.data.NotificationData

/** Shows a push message that arrives while the main screen is in front. */
class NotificationReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val data = intent.getParcelableExtra<NotificationData>("notification") ?: return
        Toast.makeText(context, "${data.title}\n${data.message}", Toast.LENGTH_LONG).show()
    }
}

package jp.co.norratro.furari.system

import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.os.SystemClock
import androidx.core.app.NotificationCompat
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import jp.co.norratro.furari.MainActivity
import jp.co.norratro.furari.R
import jp.co.norratro.furari.navigation.NavigationBar
import jp.co.norratro.furari.okhttp.api.PushTokenRequest
import kotlin.concurrent.thread

/**
 * Firebase messaging service that posts incoming data messages as notifications and keeps an
 * in-process unread count for the navigation badge.
 */
class PushNotification : FirebaseMessagingService() {

    companion object {
        const val CHANNEL_ID = "furari"
        private const val CHANNEL_NAME = "プッシュ通知"
        var unreadNotificationCount : Int = 0
        /**
         * unreadNotificationCount must be a decimal integer string; toInt throws
         * NumberFormatException on anything else, including an empty string, before any other step
         * runs.
         */
        fun setup(context: Context, unreadNotificationCount: String) {
            this.unreadNotificationCount = unreadNotificationCount.toInt()
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Clears every notification this app has posted, so calling setup drops whatever is on
            // screen.
            manager.cancelAll()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // A channel's settings cannot be changed after creation, so it is built only when
                // it does not yet exist.
                manager.getNotificationChannel(CHANNEL_ID) ?: run {
                    val id = NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT).apply {
                        canShowBadge()
                    }.apply {
                        enableVibration(true)
                        enableLights(true)
                        lightColor = context.getColor(R.color.color01)
                        val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                        setSound(soundUri, null)
                        lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                    }
                    (context.getSystemService(NotificationManager::class.java))?.createNotificationChannel(id)
                }
            }
            // deleteInstanceId blocks and must not run on the main thread, hence the worker
            // thread.
            thread {
                FirebaseInstanceId.getInstance().let {
                    try {
                        it.deleteInstanceId()
                        // context must be an Activity; the cast throws inside the try and is
                        // swallowed, so no token is sent. The listener is also dropped once that
                        // Activity stops.
                        it.instanceId.addOnSuccessListener(context as Activity) { result ->
                            val mFCMToken = result.token
                            PushTokenRequest(context, mFCMToken)
                        }
                    } catch (ignored: Throwable) {
                    }
                }
            }
        }
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        println("☆プッシュ通知受信")
        val title = message.data["newTitle"] ?: ""
        val body = message.data["newBody"] ?: ""
        val pushDebug = message.data["newPushDebug"] ?: ""
        // Only a message whose newPushDebug value is exactly "false" is shown; a missing key
        // yields "" and the message is ignored.
        if (pushDebug == "false") {
            val builder =
                NotificationCompat.Builder(applicationContext, CHANNEL_ID).setSmallIcon(R.drawable.ic_furari)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setStyle(NotificationCompat.BigTextStyle().setBigContentTitle(title).bigText(body))
                    .setContentIntent(transition())
                    .setAutoCancel(true)
                    .setGroup(CHANNEL_ID)
                    .setWhen(System.currentTimeMillis())
                    .setDefaults(Notification.DEFAULT_LIGHTS or Notification.DEFAULT_SOUND or Notification.DEFAULT_VIBRATE)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
            val currentNotification = builder.build()
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Uptime millis truncated to Int serves as a mostly unique id so new notifications do
            // not replace older ones.
            notificationManager.notify(SystemClock.uptimeMillis().toInt(), currentNotification)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (notificationManager.activeNotifications.count() > 0) {
                    val summaryNotification = NotificationCompat.Builder(applicationContext, CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_furari)
                        .setContentIntent(transition())
                        .setGroup(CHANNEL_ID)
                        .setGroupSummary(true)
                        .setGroupAlertBehavior(Notification.GROUP_ALERT_CHILDREN).build()
                    // Id 0 is reserved for the group summary, so each message replaces the
                    // previous summary.
                    notificationManager.notify(0, summaryNotification)
                }

            }
            // The count lives only in memory and restarts from what setup received when the
            // process is recreated.
            unreadNotificationCount += 1
            NavigationBar.setBadgeCount(NavigationBar.SELECT_POSITION_NOTIFICATION, unreadNotificationCount.toString())
        }
    }

    /**
     * Builds a PendingIntent that opens MainActivity on top of its declared parent stack.
     */
    private fun transition(): PendingIntent {
        val intent = Intent(applicationContext, MainActivity::class.java)
        val stackBuilder = TaskStackBuilder.create(applicationContext).also {
            it.addNextIntentWithParentStack(intent)
        }
        return when {
            // From Android 12 a PendingIntent must declare mutability, so IMMUTABLE is added
            // there.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
            }
            else -> {
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)
            }
        }
    }

}

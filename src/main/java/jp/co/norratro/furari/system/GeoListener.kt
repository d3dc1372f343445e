/*
 * Receives geofence broadcasts and turns an entry transition into a notification. On ENTER, and
 * only while Geofence.notPushTransactionFlag is true, it loads the saved geofence list and finds
 * the model whose id equals the first triggering geofence's request id. It then posts a
 * notification with that model's title, unregisters the fence, marks the model active and saves
 * the list. An exception anywhere in that sequence is posted as a notification instead.
 * Notifications are grouped under one summary and open MainActivity with Geofence.pushKey set to
 * false.
 */
package jp.co.norratro.furari.system

import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.SystemClock
import androidx.core.app.NotificationCompat
import com.google.android.gms.location.GeofencingEvent
import com.google.android.gms.location.LocationServices
import jp.co.norratro.furari.MainActivity
import jp.co.norratro.furari.R

class GeoListener : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        val geofencingEvent = GeofencingEvent.fromIntent(intent)

        // Events with an error or with no triggering geofences are ignored, and only the first
        // triggering geofence is handled.
        if (!geofencingEvent.hasError() && !geofencingEvent.triggeringGeofences.isEmpty()) {
            if (geofencingEvent.geofenceTransition == com.google.android.gms.location.Geofence.GEOFENCE_TRANSITION_ENTER && Geofence.notPushTransactionFlag == true) {
                // Failures in the lookup, notification, removal or save are caught and shown as a
                // notification titled with the exception text.
                runCatching {
                    // The saved list is searched by id against the first trigger's requestId.
                    Geofence.load(context).let { geofenceDataModel ->
                        val triggeredGeoIndex = geofenceDataModel?.locationList?.indexOfFirst { geofenceModel ->
                            geofenceModel.id == geofencingEvent.triggeringGeofences[0].requestId
                        }

                        triggeredGeoIndex?.let { index ->
                            notification(context, geofenceDataModel!!.locationList!![index])

                            context?.let {
                                // Once removed, the fence stops producing events, and activeFlag
                                // records that it fired before the list is saved.
                                LocationServices.getGeofencingClient(it).removeGeofences(mutableListOf(geofencingEvent.triggeringGeofences[0].requestId))

                                geofenceDataModel.locationList!![index].activeFlag = true
                                Geofence.save(it, geofenceDataModel)
                            }
                        }
                    }
                }.exceptionOrNull()?.let { exception ->
                    notification(
                        context,
                        GeofenceModel(
                            title = exception.toString(), information = "失敗"
                        )
                    )
                }
            }
        }
    }

    private fun notification(context: Context?, model: GeofenceModel) {
        // With a null context nothing is posted.
        context ?: return
        val notification = NotificationCompat.Builder(context, "furari").apply {
                setSmallIcon(R.drawable.ic_furari)
                setContentTitle("furari")
                // The event title appears between underscores, for example "近くで_X_が開催中です。" for a
                // model titled X.
                setContentText("近くで_${model.title}_が開催中です。")
                setStyle(NotificationCompat.BigTextStyle().bigText("近くで_${model.title}_が開催中です。").setBigContentTitle("furari"))
                // Priority and defaults affect devices before Android O; from O onward the
                // "furari" channel's settings apply.
                priority = NotificationCompat.PRIORITY_MAX
                setContentIntent(transition(context))
                setAutoCancel(true)
                setGroup("furari")
                setWhen(System.currentTimeMillis())
                setDefaults(NotificationCompat.DEFAULT_SOUND or NotificationCompat.DEFAULT_VIBRATE or NotificationCompat.DEFAULT_LIGHTS)
            }.build()

        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The id comes from uptime truncated to Int, so each notification normally gets a new id
        // and earlier ones stay; two posted in the same millisecond would share one.
        manager.notify(SystemClock.uptimeMillis().toInt(), notification)

        // Group summaries and activeNotifications are used only from Android N onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val activeNotifications = manager.activeNotifications
            if (activeNotifications.isNotEmpty()) {
                val summaryBuilder = NotificationCompat.Builder(context, "furari").apply {
                        setSmallIcon(R.drawable.ic_furari)
                        setContentIntent(transition(context))
                        setGroup("furari")
                        setGroupSummary(true)
                        // The summary itself stays silent and only the child notifications alert.
                        setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_CHILDREN)
                    }.build()
                // The fixed id 0 makes repeated posts update one summary instead of adding more.
                manager.notify(0, summaryBuilder)
            }
        }
    }

    /**
     * Builds a back stack that includes MainActivity's declared parents, so back navigation from
     * the notification follows that chain.
     */
    private fun transition(context: Context): PendingIntent {
        return Intent(context, MainActivity::class.java).let { intent ->
            TaskStackBuilder.create(context).run {
                intent.putExtra(Geofence.pushKey, false)   // 次に開くActivityに値を渡す
                addNextIntentWithParentStack(intent)
                // Android 12 and later require an explicit mutability flag on PendingIntent;
                // request code 1 with FLAG_UPDATE_CURRENT makes every geofence notification share
                // and refresh one intent, apart from the push notifications' (request code 0),
                // whose extras would otherwise replace the geofence_transition extra.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) getPendingIntent(1, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE)
                else getPendingIntent(1, PendingIntent.FLAG_UPDATE_CURRENT)
            }
        }
    }
}

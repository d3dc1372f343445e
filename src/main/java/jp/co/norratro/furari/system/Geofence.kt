/*
 * Keeps a list of circular geofences in a companion-object singleton, saves it to a private file
 * with Java serialization, and registers it with the Play services geofencing client. setup looks
 * at the platform level, the location permissions and a one-time prompt, then registers now, asks
 * the user, or takes the cancel path. start clears earlier registrations, adds the current list,
 * and reports success whatever the outcome. getGeofenceRequest replaces the list with the server's
 * result, saves it and registers it. Every geofence is tied to one broadcast PendingIntent aimed
 * at GeoListener, so removing and re-adding act on the same registration set.
 */
package jp.co.norratro.furari.system

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Build
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import jp.co.norratro.furari.R
import jp.co.norratro.furari.customview.ProgressBar
import jp.co.norratro.furari.dialog.ConfirmDialog
import jp.co.norratro.furari.okhttp.api.GetGeofenceRequest
import jp.co.norratro.furari.user.KeyGenerator

class Geofence {
    companion object {
        var showGeofenceDialogFlag = false
        var notPushTransactionFlag = true
        var pushKey = "geofence_transition"

        // ジオフェンス用クライアント
        private var client: GeofencingClient? = null

        // ジオフェンス不要フラグ
        var notGeofenceFlag = false

        private val key = "geofence"
        /**
         * Shared in-memory list that list() turns into geofences; getGeofenceRequest replaces it
         * wholesale, while load returns a separate instance and leaves this one untouched.
         */
        private var file = GeofenceFile() // ジオフェンス情報のインスタンス

        // ジオフェンスの起動
        fun setup(success: () -> Unit, cancel: () -> Unit, activity: Activity?): Any? {
            // With no AppCompatActivity neither callback runs, and the caller only gets the result
            // of hiding the progress bar; every other path returns the activity.
            when (val appCompatActivity = activity as? AppCompatActivity) {
                // アクティビティが生成されていない場合
                null -> return ProgressBar.hidden()
                // アクティビティが生成されている場合
                else -> {
                    // ジオフェンス不要である場合は、ジオフェンスを起動せずにキャンセルルートを通る
                    when {
                        // When geofencing is switched off only cancel runs, but the install flag
                        // below is still cleared.
                        notGeofenceFlag -> cancel()
                        // SDK22 以下は、位置情報権限無しで、ジオフェンス起動可能
                        Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1 -> start(appCompatActivity, success)
                        // SDK23 ~ 28 は、フォアグランドの位置情報権限があればジオフェンス起動可能
                        Build.VERSION.SDK_INT <= Build.VERSION_CODES.P -> {
                            // On API 23-28 a missing fine-location permission still counts as
                            // success, with nothing registered.
                            if (Permission.check(
                                    appCompatActivity,
                                    Manifest.permission.ACCESS_FINE_LOCATION
                                )
                            ) {
                                start(appCompatActivity, success)
                            } else {
                                success()
                            }
                        }
                        // バックグラウンドの位置情報権限がある場合は、ジオフェンスを起動
                        Permission.check(
                            appCompatActivity,
                            Manifest.permission.ACCESS_BACKGROUND_LOCATION
                        ) -> start(appCompatActivity, success)
                        // ジオフェンス起動中の許可リクエストのポップアップ表示が、1アプリケーションインストール後に1回表示可能
                        !showGeofenceDialogFlag && KeyGenerator.firstCreateFlag -> {
                            // Reached only on API 29+ without background location, and only on the
                            // first setup call since firstCreateFlag was last raised, because the
                            // flag is cleared right after this when; a second call in the same run
                            // falls through to cancel.
                            ConfirmDialog(
                                false,
                                appCompatActivity.getString(R.string.text208),
                                "OK",
                                appCompatActivity.getString(R.string.text60),
                                object : ConfirmDialog.Listener {
                                    override fun onApproval(text: String) {
                                        // Approval continues down the success path without
                                        // registering any geofences.
                                        success()
                                    }

                                    override fun onCancel() {
                                        cancel()
                                    }
                                })
                                .show(appCompatActivity.supportFragmentManager, null)
                        }
                        else -> cancel()
                    }
                    // Runs after every branch, including the dialog branch, whose callbacks fire
                    // later.
                    KeyGenerator.firstCreateFlag = false // アプリインストールフラグは毎回falseにしておく
                    return appCompatActivity
                }
            }
        }

        // ジオフェンス処理スタートメソッド
        @SuppressLint("MissingPermission")
        private fun start(activity: AppCompatActivity, success: () -> Unit) {
            try {
                client = LocationServices.getGeofencingClient(activity)
                // Drops everything registered under the same PendingIntent (same target, request
                // code 0) so re-registering does not stack duplicates; this task is not awaited
                // before the add.
                client?.removeGeofences(geoListener(activity)) // 一旦、現在登録されているジオフェンス情報を削除
                // ジオフェンス登録リクエスト
                client?.addGeofences(register(), geoListener(activity))?.apply {
                    // Both success and failure of the add end in success(), so callers cannot tell
                    // whether geofences are active.
                    addOnSuccessListener { success() }
                    addOnFailureListener { success() }
                }
            } catch (e: Throwable) {
                // Also covers a SecurityException for missing permission and the request builder
                // rejecting an empty list, both reported as success.
                success()
            }
        }

        // ジオフェンス登録リクエストの作成メソッド
        @Suppress("DEPRECATION")
        private fun register(): GeofencingRequest {
            // INITIAL_TRIGGER_ENTER makes a device that is already inside a region get an enter
            // event right after registration.
            val builder =
                GeofencingRequest.Builder().apply { setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER) }
            // If the list is empty, build() throws IllegalArgumentException, which start catches.
            builder.addGeofences(list())
            return builder.build()
        }

        // 保存しているジオフェンス情報からジオフェンス一覧を作成するメソッド
        private fun list(): List<com.google.android.gms.location.Geofence> {
            val res = arrayListOf<com.google.android.gms.location.Geofence>()
            (0 until file.locationList.size).forEach { index ->
                try {
                    // A model the builder rejects is skipped, so the remaining ones still
                    // register.
                    res.add(toGeofence(file.locationList[index]))
                } catch (e: Throwable) {
                    // 作成できなかったジオフェンスは登録しない
                }
            }
            return res
        }

        // ジオフェンス情報からジオフェンス情報のインスタンス作成メソッド
        private fun toGeofence(model: GeofenceModel): com.google.android.gms.location.Geofence {
            val location = Location("")
            location.latitude = model.latitude
            location.longitude = model.longitude

            // The model id becomes the request id and range the radius in meters; the fence never
            // expires and reports both enter and exit.
            return com.google.android.gms.location.Geofence.Builder().setRequestId(model.id)
                .setCircularRegion(location.latitude, location.longitude, model.range)
                .setExpirationDuration(com.google.android.gms.location.Geofence.NEVER_EXPIRE) // 有効期限
                .setTransitionTypes(
                    com.google.android.gms.location.Geofence.GEOFENCE_TRANSITION_ENTER or
                        com.google.android.gms.location.Geofence.GEOFENCE_TRANSITION_EXIT
                )
                .build()
        }

        // PendingIntentのインスタンスを作成するメソッド
        @SuppressLint("UnspecifiedImmutableFlag")
        private fun geoListener(activity: AppCompatActivity): PendingIntent {
            val intent: Intent = Intent(activity, GeoListener::class.java)
            // From API 31 a mutability flag is required, and it is mutable so Play services can
            // add the transition data. The same request code 0 and intent yield the same
            // PendingIntent on each call, which lets removeGeofences match the one given to
            // addGeofences.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.getBroadcast(
                activity,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            )
            else PendingIntent.getBroadcast(
                activity,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        }

        // ローカルに保存しているジオフェンス情報の保存メソッド
        fun save(context: Context?) {
            try {
                // A null context passes null to ObjectOutputStream, which throws; that and any I/O
                // error are swallowed and nothing is saved. MODE_PRIVATE overwrites the previous
                // file.
                val objectOutputStream = ObjectOutputStream(context?.openFileOutput(key, Context.MODE_PRIVATE))
                objectOutputStream.writeObject(file)
                objectOutputStream.close()
            } catch (e: Throwable) {
            }
        }

        // ローカルに保存しているジオフェンス情報の保存メソッドオーバーロード
        fun save(context: Context?, file: GeofenceFile) {
            try {
                // Same as save(context), but writes the given instance to the same file instead of
                // the shared list.
                val objectOutputStream = ObjectOutputStream(context?.openFileOutput(key, Context.MODE_PRIVATE))
                objectOutputStream.writeObject(file)
                objectOutputStream.close()
            } catch (e: Throwable) {
            }
        }

        // ローカルに保存しているジオフェンス情報のロードメソッド
        fun load(context: Context?): GeofenceFile? {
            try {
                // Returns null when the context is null, the file is missing, or its content is
                // not a GeofenceFile.
                val geofenceFile =
                    ObjectInputStream(context?.openFileInput(key)).readObject() as GeofenceFile
                return geofenceFile
            } catch (e: Throwable) {
                return null
            }
        }

        // サーバーにジオフェンスの情報をリクエストするメソッド
        fun getGeofenceRequest(activity: Activity, success: () -> Unit): GetGeofenceRequest {
            return GetGeofenceRequest(activity, object : GetGeofenceRequest.Listener {
                override fun onSuccess(locationList: MutableList<GeofenceModel>) {
                    // The server's list replaces the shared one and is persisted before
                    // registration.
                    file.locationList = locationList
                    save(activity)
                    // setup registered the list held before this fetch (empty in a new process), so
                    // the fetched list is registered here; start reports success in every case.
                    if (!notGeofenceFlag && activity is AppCompatActivity) start(activity, success) else success()
                }
            })
        }

    }
}

/*
 * Turns the fused location provider into one-shot location requests, using state shared across the
 * whole process. start checks and requests the fine-location permission. The first time it runs,
 * it registers a high-accuracy update callback and a 10-second timeout on a shared Handler, and
 * whichever of the first fix or the timeout comes first calls the stored listener and clears it.
 * Outside debug mode, later fixes keep refreshing lastLatitude and lastLongitude. resume clears
 * setupFlag and registers again, pause unregisters the callback, and isStart only checks whether
 * the device's location settings satisfy a request.
 */
package jp.co.norratro.furari.system

import android.Manifest
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.tasks.OnCompleteListener
import jp.co.norratro.furari.customview.ProgressBar

class GPS {
    companion object {
        /**
         * Milliseconds after which the waiting listener is released even if no fix has arrived.
         */
        private val LOADING_MAXIMUM_TIME = 10000L  // 10秒でタイムアウトとする

        /**
         * Once true, another start reports success at once instead of registering a second
         * callback; resume resets it.
         */
        private var setupFlag = false
        /**
         * The listener waiting for the first fix or the timeout; it is nulled after one call, so
         * onSuccess fires at most once per registration.
         */
        private var listener: Listener? = null
        /**
         * Kept so that pause can unregister the same callback object that start registered.
         */
        private var callback: LocationCallback? = null
        /**
         * The no-argument Handler binds to the looper of the thread that first touches the
         * companion object.
         */
        private var loadingLimiter = Handler()
        private var debugModeFlag = false  //デバッグメッセージの表示を一回だけにするためのフラグ

        /**
         * Coordinates of the last fix as strings; they stay "0" until a fix arrives, and the
         * timeout leaves them unchanged.
         */
        var lastLatitude = "0"
        var lastLongitude = "0"
        var firstTopTabFlag = false

        /**
         * When startFlag is false, no location work is done and the listener succeeds immediately.
         * When confirmation returns false, the listener is not called here.
         */
        fun start(appCompatActivity: AppCompatActivity, requestCode: Int, listener: Listener?, startFlag: Boolean = true) {
            if (startFlag) {  // GPSが必要な画面であるか
                if (Permission.confirmation(appCompatActivity, Manifest.permission.ACCESS_FINE_LOCATION, requestCode)) {  // GPS位置情報権限を持っているか確認する
                    Permission.gps(appCompatActivity, requestCode, object : Permission.Listener {
                        override fun onApproval() {
                            // Updates are already running, so the caller proceeds with the stored
                            // coordinates, and its listener is never stored.
                            if (setupFlag) {
                                listener?.onSuccess()
                            } else {
                                setupFlag = true
                                GPS.listener = listener

                                val fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(appCompatActivity)
                                callback = object : LocationCallback() {
                                    override fun onLocationResult(locationResult: LocationResult?) {
                                        // Every delivery, even a null result, cancels the pending
                                        // timeout, so the timeout only fires when nothing arrives
                                        // within 10 s.
                                        loadingLimiter.removeCallbacksAndMessages(null)
                                        if (locationResult == null) return
                                        val location = locationResult.lastLocation
                                        location?.let {
                                            if (GuardUnit.isDebugMode(appCompatActivity)) {
                                                // In debug mode only the first fix hides the
                                                // progress bar and shows the popup; coordinates are
                                                // not stored and the listener is not called.
                                                if (debugModeFlag == true) return
                                                debugModeFlag = true
                                                ProgressBar.hidden()
                                                GuardUnit.guardPopup(appCompatActivity)
                                            } else {
                                                lastLatitude = it.latitude.toString()
                                                lastLongitude = it.longitude.toString()
                                                GPS.listener?.onSuccess()
                                                // After this, fixes arriving about every 150 ms only
                                                // refresh the coordinates.
                                                GPS.listener = null
                                                debugModeFlag = false
                                            }
                                        }
                                    }
                                }

                                // On timeout the listener proceeds with whatever coordinates are
                                // stored, for example "0" and "0" if no fix ever came.
                                loadingLimiter.postDelayed({  // GPSから一定時間応答が無いときタイムアウトとする
                                  ProgressBar.hidden()
                                  GPS.listener?.onSuccess()
                                  GPS.listener = null
                                }, LOADING_MAXIMUM_TIME)

                                // A null looper makes callbacks run on the calling thread's
                                // looper.
                                fusedLocationProviderClient.requestLocationUpdates(LocationRequest.create()?.apply {
                                  interval = 150  // 150.0ms毎に取得する
                                  priority = LocationRequest.PRIORITY_HIGH_ACCURACY
                                }, callback, null)
                                fusedLocationProviderClient
                            }
                        }
                    })
                }
            } else {
                listener?.onSuccess()
            }
        }

        /**
         * 設定アプリからGPSをオンにしていたら動作する
         */
        fun isStart(onCheck: (Boolean) -> Unit, appCompatActivity: AppCompatActivity) {
            // Success maps to true, and any exception from getResult, including ApiException for
            // unmet settings, maps to false.
            val locationResultCompletedListener: OnCompleteListener<LocationSettingsResponse> = OnCompleteListener { task ->
                val settingsResponse = runCatching {
                    task.getResult(ApiException::class.java)
                }
                if (settingsResponse.isSuccess) onCheck(true)
                else onCheck(false)
            }

            // Without fine-location permission the settings are not queried and the result is
            // false.
            if (Permission.check(appCompatActivity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                LocationSettingsRequest.Builder()
                    .addLocationRequest(LocationRequest())
                    .setAlwaysShow(true).let {
                        LocationServices.getSettingsClient(appCompatActivity)
                            .checkLocationSettings(it.build()).addOnCompleteListener(locationResultCompletedListener)
                    }
            } else onCheck(false)
        }

        fun resume(appCompatActivity: AppCompatActivity, requestCode: Int) {
            // Only a previous setup triggers a restart, and the null listener means nobody is
            // notified of the new fix.
            if (setupFlag == true) {
                setupFlag = false
                start(appCompatActivity, requestCode, null)
            }
        }

        fun pause(appCompatActivity: AppCompatActivity) {
            // Any exception from the removal is discarded.
            runCatching {
                FusedLocationProviderClient(appCompatActivity).removeLocationUpdates(callback)
            }
        }
    }

    /**
     * Called once a screen may go on using the location, whether a fix arrived or the wait timed
     * out.
     */
    interface Listener {
        fun onSuccess()
    }
}

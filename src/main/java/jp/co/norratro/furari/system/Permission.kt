/*
 * Requests runtime permissions and checks device location settings, then sends each outcome to the
 * screen that asked for it. A caller first calls confirmation or gps with a request code. The host
 * activity later passes permission results to checkPermissionTrigger and activity results to
 * checkPopUpTrigger. On success, both hand the code to checkResultResponse, which resumes the
 * matching step on the topmost fragment or a helper. A denied permission leads to a dialog that
 * offers the app's settings screen. The denial and cancel paths also share the GPS.firstTopTabFlag
 * state with the GPS helper.
 */
package jp.co.norratro.furari.system

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import jp.co.norratro.furari.MainActivity
import jp.co.norratro.furari.R
import jp.co.norratro.furari.customview.QrScanButton
import jp.co.norratro.furari.dialog.ConfirmDialog
import jp.co.norratro.furari.fragment.benefits.BenefitsDetailFragment
import jp.co.norratro.furari.fragment.home.CheckPointDetailFragment
import jp.co.norratro.furari.fragment.home.KeyWordFragment
import jp.co.norratro.furari.fragment.home.PointCardFragment
import jp.co.norratro.furari.fragment.home.TopFragment
import jp.co.norratro.furari.map.MapFragment

// -----------------------------------------------------------------------
// 権限確認
// -----------------------------------------------------------------------
class Permission {
    /**
     * The members live in a companion object, so the request codes, listener and flags are shared
     * across the whole process rather than held per instance.
     */
    companion object {
        /**
         * Each code names a permission kind and the screen that asked for it. Android returns the
         * code unchanged, and checkResultResponse uses it to pick which action to resume.
         */
        const val PERMISSION_REQUEST_CODE_GPS_MAIN_ACTIVITY = 0
        const val PERMISSION_REQUEST_CODE_GPS_CHECKPOINT_DETAIL = 1
        const val PERMISSION_REQUEST_CODE_GPS_KEY_WORD = 2
        const val PERMISSION_REQUEST_CODE_CAMERA_CHECKPOINT_DETAIL = 3
        const val PERMISSION_REQUEST_CODE_CAMERA_BENEFITS_DETAIL = 4
        const val PERMISSION_REQUEST_CODE_GPS_BENEFITS_DETAIL = 5
        const val PERMISSION_REQUEST_CODE_CAMERA_POINT_CARD = 6
        const val PERMISSION_REQUEST_CODE_GPS_POINT_CARD = 7
        const val PERMISSION_REQUEST_CODE_MAP = 8
        const val PERMISSION_REQUEST_CODE_MAP_SETUP = 9
        const val PERMISSION_REQUEST_CODE_GPS_MAP = 10
        const val PERMISSION_REQUEST_CODE_CAMERA_MAP = 11
        const val PERMISSION_REQUEST_CODE_GEOFENCE_TOP_FRAGMENT = 12
        const val PERMISSION_REQUEST_CODE_CAMERA_BENEFITS_DETAIL_PHOTOFRAME = 13
        const val PERMISSION_REQUEST_CODE_CAMERA_QR_SCAN_BUTTON = 14
        const val PERMISSION_REQUEST_CODE_GPS_QR_SCAN_BUTTON = 15
        const val PERMISSION_REQUEST_CODE_CAMERA_CHECKPOINT_DETAIL_PHOTO = 16
        const val PERMISSION_REQUEST_CODE_CHECKPOINT_DETAIL_IMAGE = 17
        const val PERMISSION_REQUEST_CODE_GPS_TOP_FRAGMENT = 18
        const val PERMISSION_REQUEST_CODE_MAP2 = 18

        /**
         * These two codes sit apart from the per-screen codes. PERMISSION_REQUEST_PUSH has no
         * branch in checkResultResponse, so granting notifications starts no follow-up action.
         */
        const val PERMISSION_REQUEST_CODE_ERROR = 998
        const val PERMISSION_REQUEST_PUSH = 999

        private var listener: Listener? = null
        var checkPermissionPush = false

        /**
         * The context must be an AppCompatActivity because it is cast directly. Below API 33
         * nothing is requested, because notifications need no runtime permission there.
         */
        fun checkPush(context: Context?) {
            if (context == null) {
                return
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                confirmation(
                    context as AppCompatActivity,
                    Manifest.permission.POST_NOTIFICATIONS,
                    PERMISSION_REQUEST_PUSH)
            }
        }

        /**
         * Returns true at once when the permission is already granted. Otherwise it starts the
         * system request and returns false, and the outcome arrives later through the activity's
         * permission-result callback with the same requestCode.
         */
        fun confirmation(appCompatActivity: AppCompatActivity, permission: String, requestCode: Int): Boolean {
            var approval = true
            if (ContextCompat.checkSelfPermission(appCompatActivity, permission)
                != PackageManager.PERMISSION_GRANTED) {
                val permissionList = ArrayList<String>()
                if (Manifest.permission.ACCESS_FINE_LOCATION == permission) {
                    permissionList.add(permission)
                    // Background location is added only on API 29 exactly. For example, a
                    // fine-location request on API 29 sends [ACCESS_FINE_LOCATION,
                    // ACCESS_BACKGROUND_LOCATION], while on API 30 it sends only
                    // [ACCESS_FINE_LOCATION].
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                        permissionList.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                    }
                } else {
                    permissionList.add(permission)
                }
                ActivityCompat.requestPermissions(appCompatActivity, permissionList.toTypedArray(), requestCode)
                approval = false
            }
            return approval
        }

        /**
         * Checks whether device location settings meet a default LocationRequest.
         * setAlwaysShow(true) asks Play services to show its enable dialog. If the settings
         * already match, listener.onApproval runs right away. A resolvable failure opens the
         * system dialog instead, and its result comes back to the activity with requestCode. Other
         * failures call nothing.
         */
        fun gps(appCompatActivity: AppCompatActivity, requestCode: Int, listener: Listener) {
            val builder = LocationSettingsRequest.Builder()
                .addLocationRequest(LocationRequest())
                .setAlwaysShow(true)
            LocationServices
                .getSettingsClient(appCompatActivity)
                .checkLocationSettings(builder.build())
                .addOnCompleteListener { task ->
                    runCatching {
                        // getResult with ApiException rethrows the settings failure, so
                        // runCatching can route it to onFailure.
                        task.getResult(ApiException::class.java)
                    }.onSuccess {
                        listener.onApproval()
                    }.onFailure {
                        when (it) {
                            is ResolvableApiException -> {
                                it.startResolutionForResult(appCompatActivity, requestCode)
                            }
                        }
                    }
                }
        }

        /**
         * Checks the permission without asking for it, so no dialog is shown and no callback
         * follows.
         */
        fun check(activity: Activity, permission: String): Boolean {
            return ContextCompat.checkSelfPermission(activity, permission) ==
                    PackageManager.PERMISSION_GRANTED
        }

        /**
         * Handles activity results, for example from the location-settings dialog started in gps.
         * It returns null if the activity is not an AppCompatActivity, so nothing else runs.
         */
        fun checkPopUpTrigger(activity: Activity,
                              requestCode: Int,
                              resultCode: Int): AppCompatActivity? {
            val appCompatActivity: AppCompatActivity
            appCompatActivity = activity as? AppCompatActivity ?: return null
            if (Activity.RESULT_OK == resultCode) {
                checkResultResponse(appCompatActivity, requestCode)
            } else {
                // When the user declines, the flag is cleared before the reset, so the top
                // fragment is rebuilt only once per flagged start.
                if (GPS.firstTopTabFlag) {
                    GPS.firstTopTabFlag = false
                    TopFragment().resetTransaction(appCompatActivity)
                }
            }
            return appCompatActivity
        }

        /**
         * Only the first permission and result are checked. An empty grantResults array, as when a
         * request is interrupted, does nothing.
         */
        fun checkPermissionTrigger(appCompatActivity: AppCompatActivity, requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
            var message = ""

            if (0 < grantResults.size) {
                if (PackageManager.PERMISSION_GRANTED == grantResults[0]) {
                    checkResultResponse(appCompatActivity, requestCode)
                } else {
                    // Runtime permissions begin at API 23, so the denial handling runs only above
                    // LOLLIPOP_MR1 (API 22).
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                        listener = listener
                        // Camera and external storage share the same text. A permission not listed
                        // here gives an empty message, and the dialog is still shown with that
                        // empty text.
                        message = when(permissions[0]) {
                            Manifest.permission.ACCESS_FINE_LOCATION -> {
                                appCompatActivity.getString(R.string.text132)
                            }
                            Manifest.permission.CAMERA -> {
                                appCompatActivity.getString(R.string.text133)
                            }
                            Manifest.permission.POST_NOTIFICATIONS -> {
                                appCompatActivity.getString(R.string.text253)
                            }
                            Manifest.permission.WRITE_EXTERNAL_STORAGE -> {
                                appCompatActivity.getString(R.string.text133)
                            }
                            else -> ""
                        }
                        // A denied geofence request on the top fragment ends silently. A denied
                        // main-activity location request skips the dialog and opens the top
                        // fragment without location. Every other code shows the settings dialog.
                        when (requestCode) {
                            PERMISSION_REQUEST_CODE_GEOFENCE_TOP_FRAGMENT -> return
                            PERMISSION_REQUEST_CODE_GPS_MAIN_ACTIVITY -> {
                                GPS.firstTopTabFlag = false
                                TopFragment().resetTransaction(appCompatActivity)
                            }
                            else -> {
                                ConfirmDialog(
                                    false,
                                    message,
                                    appCompatActivity.getString(R.string.text134),
                                    appCompatActivity.getString(R.string.text60),
                                    object : ConfirmDialog.Listener {
                                        override fun onApproval(text: String) {
                                            // The "package:" URI opens this app's own details
                                            // page, where the user can grant the permission by
                                            // hand.
                                            val uri = Uri.parse("package:" + appCompatActivity.packageName)
                                            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri)
                                            appCompatActivity.startActivity(intent)
                                        }

                                        override fun onCancel() {
                                            when (requestCode) {
                                                PERMISSION_REQUEST_CODE_GPS_MAIN_ACTIVITY -> {
                                                    GPS.firstTopTabFlag = false
                                                    TopFragment().resetTransaction(appCompatActivity)
                                                }
                                            }
                                        }
                                    }
                                ).show(appCompatActivity.supportFragmentManager, null)
                            }
                        }
                    }
                }
            }
        }

        /**
         * The action resumes on the last fragment in the manager, which should be the screen that
         * made the request. This list must not be empty, because last() throws on an empty list,
         * even for codes that never use the fragment.
         */
        private fun checkResultResponse(appCompatActivity: AppCompatActivity, requestCode: Int) {
            val fragmentList = appCompatActivity.supportFragmentManager.fragments
            val fragment = fragmentList.last()
            when (requestCode) {
                PERMISSION_REQUEST_CODE_GPS_MAIN_ACTIVITY -> {
                    (appCompatActivity as? MainActivity)?.setupTransactionTopFragment()
                }
                // Each as? cast makes a branch do nothing when the top fragment is not the
                // expected type, for example after the user has moved to another screen.
                PERMISSION_REQUEST_CODE_GPS_CHECKPOINT_DETAIL -> {
                    (fragment as? CheckPointDetailFragment)
                        ?.checkpointDetailItemManager
                        ?.certification(appCompatActivity)
                }
                PERMISSION_REQUEST_CODE_GPS_KEY_WORD -> {
                    (fragment as? KeyWordFragment)?.getStampRequest()
                }
                PERMISSION_REQUEST_CODE_CAMERA_CHECKPOINT_DETAIL -> {
                    (fragment as? CheckPointDetailFragment)?.checkpointDetailItemManager
                        ?.showQrCodeReader(appCompatActivity)
                }
                PERMISSION_REQUEST_CODE_CAMERA_CHECKPOINT_DETAIL_PHOTO -> {
                    (fragment as? CheckPointDetailFragment)?.checkpointDetailItemManager
                        ?.showBottomSheet(appCompatActivity)
                }
                PERMISSION_REQUEST_CODE_GPS_BENEFITS_DETAIL -> {
                    (fragment as? BenefitsDetailFragment)?.getCheckPointNameRequest()
                }
                PERMISSION_REQUEST_CODE_CAMERA_BENEFITS_DETAIL -> {
                    (fragment as? BenefitsDetailFragment)?.setupQRCodeReaderDialog()
                }
                PERMISSION_REQUEST_CODE_CAMERA_BENEFITS_DETAIL_PHOTOFRAME -> {
                    (fragment as? BenefitsDetailFragment)?.setupPhotoFrameDialog()
                }
                PERMISSION_REQUEST_CODE_CAMERA_POINT_CARD -> {
                    (fragment as? PointCardFragment)?.setupQRCodeReaderDialog()
                }
                PERMISSION_REQUEST_CODE_GPS_POINT_CARD -> {
                    (fragment as? PointCardFragment)?.getStampRequest()
                }
                // A new MapFragment is created and added here, rather than reusing the one on top.
                PERMISSION_REQUEST_CODE_MAP -> {
                    MapFragment().transaction(appCompatActivity)
                }
                PERMISSION_REQUEST_CODE_MAP_SETUP -> {
                    (fragment as? MapFragment)?.setupMap()
                }
                PERMISSION_REQUEST_CODE_GPS_MAP -> {
                    (fragment as? MapFragment)
                        ?.checkpointDetailItemManager
                        ?.certification(appCompatActivity)
                }
                PERMISSION_REQUEST_CODE_CAMERA_MAP -> {
                    (fragment as? MapFragment)
                        ?.checkpointDetailItemManager
                        ?.showQrCodeReader(appCompatActivity)
                }
                PERMISSION_REQUEST_CODE_CAMERA_QR_SCAN_BUTTON -> {
                    QrScanButton.click()
                }
                PERMISSION_REQUEST_CODE_GPS_QR_SCAN_BUTTON -> {
                    QrScanButton.certification()
                }
                // Code 18 creates a new MapFragment instance only to call showMyLocation with the
                // activity.
                PERMISSION_REQUEST_CODE_GPS_TOP_FRAGMENT -> {
                    MapFragment().showMyLocation(appCompatActivity)
                }
                // The error code is passed back to GPS.start, so a success for that code restarts
                // the GPS flow.
                PERMISSION_REQUEST_CODE_ERROR -> {
                    GPS.start(appCompatActivity, requestCode, null)
                }
                else -> {
                    // NOP
                }
            }
        }
    }

    /**
     * onApproval has an empty default body, so an implementer can leave it out.
     */
    interface Listener {
        fun onApproval() {}
    }
}

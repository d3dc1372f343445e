/*
 * Hosts the app's main screen. On a fresh start it shows the splash image and runs a login whose
 * callbacks set up the bottom navigation bar, click one of its items to load a fragment, and then
 * replace the splash with the main layout after a short delay. When the activity is restored from
 * saved state, BundleManager reloads the device data, navigation model, unread count and
 * registration flag instead. The fields pauseFlag, loginFailurePending and registrationFlag carry
 * state between lifecycle callbacks so that onResume can run login again. Activity results,
 * permission results and new intents go either to the Permission helpers or to the
 * CheckPointDetailFragment and MyNumberCardFragment instances held by the fragment manager.
 */
package jp.co.norratro.furari

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.core.view.get
import jp.co.norratro.furari.customview.ProgressBar
import jp.co.norratro.furari.dialog.ConfirmDialog
import jp.co.norratro.furari.fragment.benefits.BenefitsListFragment
import jp.co.norratro.furari.fragment.benefits.MyNumberCardFragment
import jp.co.norratro.furari.fragment.home.CheckPointDetailFragment
import jp.co.norratro.furari.fragment.home.TopFragment
import jp.co.norratro.furari.fragment.mypage.MyPageFragment
import jp.co.norratro.furari.fragment.notification.NotificationListFragment
import jp.co.norratro.furari.fragment.point.FurariPointFragment
import jp.co.norratro.furari.navigation.NavigationBar
import jp.co.norratro.furari.navigation.NavigationModel
import jp.co.norratro.furari.okhttp.api.PostErrorLogRequest
import jp.co.norratro.furari.system.BundleManager
import jp.co.norratro.furari.system.GPS
import jp.co.norratro.furari.system.Geofence
import jp.co.norratro.furari.system.Permission
import jp.co.norratro.furari.system.PushNotification
import jp.co.norratro.furari.system.Error
import jp.co.norratro.furari.user.Device
import jp.co.norratro.furari.user.Login

class MainActivity : AppCompatActivity(R.layout.activity_main) {

    /**
     * Set on every onPause and never cleared here, so after the first pause, each onResume with
     * registrationFlag true starts a new login.
     */
    private var pauseFlag = false
    /**
     * Set when the delayed failure handler finds the fragment manager's state already saved;
     * onResume reads and clears it, then retries login.
     */
    private var loginFailurePending = false
    /**
     * Saved in onSaveInstanceState; when true, a restore with an empty back stack and any resume
     * after a pause both run login again.
     */
    var registrationFlag = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If the intent has no extras, Geofence.notPushTransactionFlag is left untouched; if it
        // has extras but no Geofence.pushKey entry, the flag gets the default true.
        intent?.extras?.getBoolean(Geofence.pushKey, true)?.let {
            Geofence.notPushTransactionFlag = it
        }

        setupDeviceBarColor()
        // A null result means nothing was restored, so this is a fresh start: show the splash and
        // log in.
        if (checkRestore(savedInstanceState) == null) {
            findViewById<ImageView>(R.id.splash).show()
            login()
        }
    }

    private fun checkRestore(savedInstanceState: Bundle?): BundleManager? {
        // let returns the BundleManager built from the bundle and run returns it from the method,
        // so a non-null result means state was restored.
        savedInstanceState?.let { bundle ->
            BundleManager(bundle).apply {
                restoreDeviceData(this@MainActivity)
                GPS.resume(this@MainActivity, Permission.PERMISSION_REQUEST_CODE_GPS_MAIN_ACTIVITY)
                val notLoginLineFragment = getNotLoginLineFragment()
                val notLoginnCertFragment = getNotLoginnCertFragment()
                // When either not-logged-in flag is true, the navigation bar is not set up from
                // the saved model.
                if (notLoginLineFragment || notLoginnCertFragment) {
                } else {
                    setupNavigationBar(getNavigationModel())
                }
                PushNotification.unreadNotificationCount = getPushNotificationUnReardCount()
                this@MainActivity.registrationFlag = getRegistrationFlag()
                // An empty back stack means no screen survived the restore, so a registered user
                // logs in again and anyone else gets the navigation item at index 0 clicked.
                if (supportFragmentManager.backStackEntryCount == 0) {
                    if (registrationFlag) {
                        findViewById<ImageView>(R.id.splash).show()
                        login()
                    } else {
                        showDisplay(0)
                    }
                } else {
                    // Fragments are still on the back stack, so only the main layout is revealed
                    // and no navigation is replayed.
                    findViewById<LinearLayout>(R.id.layout).show()
                }
            }
        }?.run { return this }
        return null
    }

    /**
     * Every caller here ignores the returned Login and relies only on the listener callbacks
     * below.
     */
    private fun login(): Login {
        return Login(
            context = this,
            listener = object : Login.Listener {
                override fun onFailure() {
                    runOnUiThread {
                        // The failure screen and dialog appear 2000 ms after the failure callback.
                        Handler().postDelayed(
                            {
                                // Fragments and dialogs cannot be committed after state is saved,
                                // so the failure is recorded and login is retried on the next
                                // onResume.
                                if (supportFragmentManager.isStateSaved) {
                                    loginFailurePending = true
                                    return@postDelayed
                                }
                                ProgressBar.hidden()
                                // With no counts from the server, the bar is set up with zero
                                // badges and home active, then showDisplay clicks the OTHER
                                // position before the dialog opens.
                                setupNavigationBar(NavigationModel(activateIconPosition = NavigationBar.SELECT_POSITION_HOME, availableBenefitsCount = "0", unreadNotificationCount = "0"))
                                showDisplay(posi = NavigationBar.SELECT_POSITION_OTHER)
                                ConfirmDialog(
                                    title = getString(R.string.text182),
                                    bodyText = getString(R.string.text91),
                                    okButtonText = getString(R.string.text122),
                                    closseButtonText = null,
                                ).show(supportFragmentManager, null)
                            }, 2000
                        )
                    }
                }

                // On a first login the progress bar stays visible, the splash gives way to the
                // first-login layout and background, and push permission is flagged for checking.
                override fun onFirst() {
                    ProgressBar.show()
                    findViewById<ImageView>(R.id.splash).hidden()
                    findViewById<FrameLayout>(R.id.main_login_first).show()
                    findViewById<View>(R.id.back_ground).show()
                    Permission.checkPermissionPush = true
                }

                override fun onSuccess(
                    availableBenefitsCount: String,
                    unreadNotificationCount: String,
                    firstLoginFlag: Boolean
                ) {
                    // runOnUiThread runs the block at once on the main thread or posts it there
                    // from any other thread, so the view updates always happen on the main thread.
                    runOnUiThread {
                        PushNotification.setup(this@MainActivity, unreadNotificationCount)
                        setupNavigationBar(
                            NavigationModel(
                                activateIconPosition = NavigationBar.SELECT_POSITION_HOME,
                                availableBenefitsCount = availableBenefitsCount,
                                unreadNotificationCount = unreadNotificationCount
                            )
                        )
                        // The app_icon extra opens the OTHER position instead of home; when the
                        // extra is absent it defaults to false and home is shown.
                        showDisplay(if (intent.getBooleanExtra("app_icon", false)) NavigationBar.SELECT_POSITION_OTHER else NavigationBar.SELECT_POSITION_HOME)
                    }
                }
            }
        )
    }

    /**
     * Sets GPS.firstTopTabFlag on each call, and the listener maps item indexes 0 to 4 to the top,
     * benefits, notification, point and my page screens; any other index does nothing.
     */
    private fun setupNavigationBar(navigationModel: NavigationModel): NavigationBar {
        return findViewById<NavigationBar>(R.id.navigation_bar).apply {
            GPS.firstTopTabFlag = true
            setup(navigationModel)
            setupListener(
                listener = object : NavigationBar.Listener {
                    override fun onClcikItem(position: Int) {
                        when (position) {
                            0 -> {
                                setupTransactionTopFragment()
                            }
                            1 -> {
                                BenefitsListFragment().transaction(this@MainActivity)
                            }
                            2 -> {
                                NotificationListFragment().transaction(this@MainActivity)
                            }
                            3 -> {
                                FurariPointFragment().show(this@MainActivity)
                            }
                            4 -> {
                                MyPageFragment().show(this@MainActivity)
                            }
                        }
                    }
                }
            )
        }
    }

    private fun showDisplay(posi: Int) {
        runOnUiThread {
            // The click fires the listener installed by setupNavigationBar; ViewGroup.get throws
            // IndexOutOfBoundsException when posi is not a valid child index.
            findViewById<NavigationBar>(R.id.navigation_bar)[posi].performClick()
            // DISPLAY_TIME_SPLASH_IMAGE is 750 ms, so the splash and background are hidden and the
            // layout shown 750 ms after the click.
            Handler().postDelayed(
                {
                    findViewById<ImageView>(R.id.splash).hidden()
                    findViewById<LinearLayout>(R.id.layout).show()
                    findViewById<View>(R.id.back_ground).hidden()
                }, DISPLAY_TIME_SPLASH_IMAGE
            )
        }
    }

    fun setupTransactionTopFragment() {
        // When offline, an error dialog is shown instead and no top screen transaction takes
        // place.
        if (!Device.onlineFlag) {
            Error.dialog(supportFragmentManager, false, getString(R.string.text93), null)
            return
        }
        TopFragment().resetTransaction(this)
    }

    private fun setupDeviceBarColor() {
        WindowCompat.getInsetsController(window, window.decorView).apply {
            isAppearanceLightStatusBars = true
            isAppearanceLightNavigationBars = true
        }
        window.navigationBarColor = ContextCompat.getColor(this, android.R.color.white)
        // Below API 23 the status bar uses color04 rather than white, because light status bar
        // icons only take effect from API 23.
        window.statusBarColor = if (Build.VERSION.SDK_INT >= 23) {
            ContextCompat.getColor(this, android.R.color.white)
        } else {
            ContextCompat.getColor(this, R.color.color04)
        }
    }

    override fun onResume() {
        super.onResume()
        // The pending flag is read and cleared first, so each recorded failure leads to at most
        // one retry.
        val loginRetry = loginFailurePending
        loginFailurePending = false
        // A registered user coming back from a pause logs in again, and the early return skips the
        // badge update and GPS resume below.
        if (registrationFlag) {
            if (pauseFlag) {
                login()
                return
            }
        }
        // A failure postponed while state was saved is retried here, and the method still goes on
        // to update badges and resume GPS.
        if (loginRetry) {
            login()
        }
        findViewById<NavigationBar>(R.id.navigation_bar).updateBadgeCount()
        GPS.resume(this, Permission.PERMISSION_REQUEST_CODE_GPS_MAIN_ACTIVITY)
    }

    override fun onPause() {
        super.onPause()
        // Hides the progress bar and sets pauseFlag, which makes the next onResume log a
        // registered user in again.
        ProgressBar.hidden()
        pauseFlag = true
        findViewById<NavigationBar>(R.id.navigation_bar).pause()
        GPS.pause(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The checkpoint image request code goes to the checkpoint fragments; every other code
        // goes to Permission.checkPopUpTrigger.
        if (requestCode == Permission.PERMISSION_REQUEST_CODE_CHECKPOINT_DETAIL_IMAGE) {
            setCheckpointDetailImage(data)
        } else {
            Permission.checkPopUpTrigger(
                activity = this,
                requestCode = requestCode,
                resultCode = resultCode
            )
        }
    }

    private fun setCheckpointDetailImage(data: Intent?) {
        // Every CheckPointDetailFragment in the fragment manager receives the result, even when
        // data is null.
        supportFragmentManager.fragments.mapNotNull { it as? CheckPointDetailFragment }.forEach { fragment ->
            fragment.setImage(data)
        }
    }

    override fun onNewIntent(data: Intent) {
        // The new intent is only stored by setIntent at the end.
        super.onNewIntent(data)
        // errorNumber records the last step reached, from 66 to 73, and is sent with the error log
        // if a step throws.
        var errorNumber = 66
        try {
            // last() throws NoSuchElementException when no fragment is attached, and the catch
            // block then shows the error dialog.
            supportFragmentManager.fragments.last().also { fragment ->
                errorNumber = 67
                (fragment as? CheckPointDetailFragment)?.run {
                    // For a checkpoint detail screen, only the progress bar is shown here.
                    ProgressBar.show()
                }
                (fragment as? MyNumberCardFragment)?.run {
                    errorNumber = 68
                    // For the card screen, scamFlag is set before connect receives the new intent.
                    scamFlag = true
                    errorNumber = 69
                    connect(data)
                }
            }
            errorNumber = 70
            // The intent is stored only after the fragment handling succeeds, so after an
            // exception getIntent still returns the previous intent.
            setIntent(data)
        } catch (e: Throwable) {
            try {
                errorNumber = 71
                // Logs the step number and the exception message, using an empty string when the
                // message is null.
                PostErrorLogRequest(this, errorNumber.toString(), e.message ?: "", null)
                ConfirmDialog(
                    title = getString(R.string.text182),
                    bodyText = getString(R.string.text91),
                    okButtonText = getString(R.string.text122),
                    listener = object : ConfirmDialog.Listener {
                        // Approving shows the navigation bar again and pops the top back stack
                        // entry.
                        override fun onApproval(text: String) {
                            errorNumber = 72
                            NavigationBar.show()
                            errorNumber = 73
                            supportFragmentManager.popBackStack(null, 0)
                        }
                    },
                    closseButtonText = null,
                ).show(supportFragmentManager, null)
            } catch (e: Throwable) {
                // If logging or showing the dialog throws, the error is logged with the step
                // reached and no dialog appears.
                PostErrorLogRequest(this, errorNumber.toString(), e.message ?: "", null)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Every permission result is passed to Permission.checkPermissionTrigger together with
        // this activity.
        Permission.checkPermissionTrigger(
            appCompatActivity = this,
            requestCode = requestCode,
            permissions = permissions,
            grantResults = grantResults
        )
    }

    override fun onBackPressed() {
        // With exactly one entry left, back sends the task to the background and keeps that
        // screen; with zero or more than one entry, the default back handling runs.
        if (supportFragmentManager.backStackEntryCount == 1) {
            moveTaskToBack(true)
        } else {
            super.onBackPressed()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves exactly what checkRestore reads back: the device data, registration flag, the
        // navigation bar's current model and the unread push count.
        BundleManager(outState).apply {
            saveDeviceData()
            saveRegistrationFlag(flag = this@MainActivity.registrationFlag)
            saveNavigationModel(navigationModel = findViewById<NavigationBar>(R.id.navigation_bar).navigationModel)
            savePushNotificationUnReardCount()
        }
    }
}

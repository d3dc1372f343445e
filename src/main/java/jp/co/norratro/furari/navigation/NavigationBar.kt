/*
 * Builds a horizontal bottom bar from a layout of tab children. It keeps a static handle to the
 * most recent instance, so other screens can show or hide it, switch tabs or set badges through
 * the companion. The navigationModel field tracks the selected index and the two badge counts:
 * setup and setupBadgeCount write it, and the click handler from setupListener updates it. Badge
 * refresh is gated: pause() arms a flag, and the next updateBadgeCount() fetches both counts in
 * sequence and then redraws on the UI thread.
 */
package jp.co.norratro.furari.navigation

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.core.view.get
import jp.co.norratro.furari.R
import jp.co.norratro.furari.okhttp.api.GetAvailableBenefitsCountRequest
import jp.co.norratro.furari.okhttp.api.GetUnreadNotificationCountRequest
import jp.co.norratro.furari.system.PushNotification

@SuppressLint("StaticFieldLeak")
class NavigationBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {


    /**
     * Set by pause() and consumed by updateBadgeCount(); while it is false, updateBadgeCount()
     * does nothing.
     */
    private var pauseFlag = false

    companion object {

        /**
         * Assigned in init, so it points at the last bar constructed; every companion function
         * does nothing and returns null until one exists.
         */
        var navigationBar: NavigationBar? = null

        /**
         * These are used directly as child indices of the bar, so they must match the order of
         * items in custom_navigation_bar.
         */
        const val SELECT_POSITION_HOME = 0
        const val SELECT_POSITION_BENEFITS = 1
        const val SELECT_POSITION_NOTIFICATION = 2
        const val SELECT_POSITION_POINT = 3
        const val SELECT_POSITION_OTHER = 4

        fun show() = navigationBar?.apply {
            (context as Activity).runOnUiThread {
                this.visibility = View.VISIBLE
            }
        }

        fun hidden() = navigationBar?.apply {
            (context as Activity).runOnUiThread {
                this.visibility = View.GONE
            }
        }

        /**
         * Clicks the child at posi, which runs the handler from setupListener, so the highlight
         * and the Listener update as for a real tap; an index outside 0 until childCount throws
         * IndexOutOfBoundsException.
         */
        fun trans(posi: Int) = navigationBar?.apply {
            (context as? Activity)?.runOnUiThread {
                this[posi].performClick()
            }
        }

        fun setBadgeCount(position: Int, badgeCount: String) = navigationBar?.apply {
            (context as? Activity)?.runOnUiThread {
                (this[position] as? NavigationItem)?.setBadgeCount(badgeCount)
                // The stored counts are only read here; nothing is done with them.
                when (position) {
                    SELECT_POSITION_BENEFITS -> {
                        navigationModel.availableBenefitsCount
                    }
                    SELECT_POSITION_NOTIFICATION -> {
                        navigationModel.unreadNotificationCount
                    }
                }
            }
        }

    }

    val navigationModel = NavigationModel()

    init {
        inflate(context, R.layout.custom_navigation_bar, this)
        orientation = HORIZONTAL
        // Publishes this instance to the companion; a bar constructed later replaces it.
        navigationBar = this
    }

    /**
     * Takes a model separate from the field; selectActivateIcon and setupBadgeCount copy its
     * position and counts into the field.
     */
    fun setup(navigationModel: NavigationModel) = apply {
        (context as? Activity)?.runOnUiThread {
            visibility = View.VISIBLE
            selectActivateIcon(navigationModel.activateIconPosition)
            setupBadgeCount(navigationModel.availableBenefitsCount, navigationModel.unreadNotificationCount)
            // toInt() throws NumberFormatException if the count is not numeric.
            PushNotification.unreadNotificationCount = navigationModel.unreadNotificationCount.toInt()
        }
    }

    /**
     * Nothing is wired when context is not an Activity, because the loop runs only inside
     * runOnUiThread.
     */
    fun setupListener(listener: Listener) = (context as? Activity)?.runOnUiThread {
        for (i in 0 until childCount) {
            this[i].setOnClickListener {
                // Records the tap, then activates only the clicked NavigationItem and deactivates
                // all others before notifying the listener; children that are not NavigationItem
                // still notify, with no visual change.
                navigationModel.activateIconPosition = i
                for (j in 0 until childCount) {
                    (this[j] as? NavigationItem)?.apply {
                        if (j == i) {
                            activate(true)
                        } else {
                            activate(false)
                        }
                    }
                }
                listener.onClcikItem(i)
            }
        }
    }

    fun updateBadgeCount() = navigationModel.apply {
        if (pauseFlag) {
            // The flag is cleared before the requests start, so a call without another pause()
            // does nothing: pause(), update, update fetches only once.
            pauseFlag = false
            // Inside the anonymous listeners `this` is the listener, so the model is captured
            // here.
            val model = this
            GetAvailableBenefitsCountRequest(context, "", object : GetAvailableBenefitsCountRequest.Listener {
                override fun onSuccess(availableBenefitsCount: String) {
                    // The unread count is requested only after the benefits count succeeds, and
                    // the badges change only when both onSuccess callbacks run.
                    GetUnreadNotificationCountRequest(context, object : GetUnreadNotificationCountRequest.Listener {
                        override fun onSuccess(unreadCount: String, unreadNormalCount: String, unreadEnqueteCount: String) {
                            ((context as? Activity)?.runOnUiThread {
                                selectActivateIcon(model.activateIconPosition)
                                PushNotification.unreadNotificationCount = unreadCount.toInt()
                                setupBadgeCount(availableBenefitsCount, unreadCount)
                            })
                        }
                    })
                }
            })
        }
    }

    /**
     * Only turns the given item on and records it; the click handler from setupListener is what
     * switches the other items off.
     */
    fun selectActivateIcon(poisiton: Int) = apply {
        (this[poisiton] as? NavigationItem)?.activate(true)
        navigationModel.activateIconPosition = poisiton
    }

    /**
     * Badge views are updated on the UI thread, while the model fields change at once; returns
     * navigationModel.
     */
    fun setupBadgeCount(availableBenefitsCount: String, unreadNotificationCount: String) = (navigationModel).apply {
        showBadgeCount(SELECT_POSITION_BENEFITS, availableBenefitsCount)
        showBadgeCount(SELECT_POSITION_NOTIFICATION, unreadNotificationCount)
        this.availableBenefitsCount = availableBenefitsCount
        this.unreadNotificationCount = unreadNotificationCount
    }

    private fun showBadgeCount(position: Int, badgeCount: String) {
        (context as? Activity)?.runOnUiThread {
            (this[position] as? NavigationItem)?.setBadgeCount(badgeCount)
        }
    }

    /**
     * Arms the next updateBadgeCount() call to refetch.
     */
    fun pause() {
        pauseFlag = true
    }

    interface Listener {
        fun onClcikItem(position: Int)
    }

}

/*
 * Base DialogFragment that inflates a given layout, applies an animation and bar-icon appearance,
 * and records the device's status and navigation bar heights. The window is set to
 * FLAG_LAYOUT_NO_LIMITS so content can extend under the system bars. The margin and padding
 * helpers add the stored bar heights to offsets passed through ImageManager.dp. Subclasses put
 * their view wiring in onSetup, which runs from onViewCreated after onCreateView has filled in the
 * heights.
 */
package jp.co.norratro.furari.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager

import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.DialogFragment

import jp.co.norratro.furari.R
import jp.co.norratro.furari.system.ImageManager

open class FurariDIalog(
    private val layoutId: Int,
    private val anim: Int,
    private val navigationIconLightFlag: Boolean,
    private val statusIconLightFlag: Boolean,
    private val backKeyFlag: Boolean = false,
) : DialogFragment() {

    private var deviceStatusBarHeight = 0
    var deviceNavigationBarHeight = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.Popup)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Set here on every view creation, so a subclass that wants a different value has to set
        // isCancelable again in onSetup.
        isCancelable = backKeyFlag
        dialog?.window?.attributes?.windowAnimations = anim
        val win = dialog!!.window!!
        val windowInsetsController =
            WindowCompat.getInsetsController(win, win.decorView)
        // FLAG_LAYOUT_NO_LIMITS lets content draw under the system bars, which is why the helpers
        // below add bar heights back.
        win.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
        windowInsetsController.isAppearanceLightNavigationBars =
            navigationIconLightFlag
        windowInsetsController.isAppearanceLightStatusBars = statusIconLightFlag
        // Both heights come from the platform's own dimen resources and stay 0 when no context or
        // resources are available.
        if (context != null) {
            val resources = context?.resources
            if (resources != null) {
                deviceStatusBarHeight =
                    resources.getDimensionPixelSize(
                        resources.getIdentifier(
                            "status_bar_height",
                            "dimen",
                            "android"
                        )
                    )
                deviceNavigationBarHeight =
                    resources.getDimensionPixelSize(
                        resources.getIdentifier(
                            "navigation_bar_height",
                            "dimen",
                            "android"
                        )
                    )
            }
        }
        return inflater.inflate(layoutId, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // onSetup runs only after the layout is inflated and the heights are known, so requireView
        // and setMargin can be used in it.
        onSetup()
    }

    open fun onSetup() {}

    /**
     * The dialog is dismissed whenever the fragment pauses, for example when the app goes to the
     * background.
     */
    override fun onPause() {
        super.onPause()
        dismiss()
    }

    /**
     * A bar height is added only to a non-zero side: setMargin(v, 0, 1, 0, 0) gives a top of dp(1)
     * plus the status bar height and a bottom of 0.
     */
    fun setMargin(
        target: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
    ) {
        val dpLeft = ImageManager.dp(context, left)
        val dpTop = ImageManager.dp(context, top) + if (top != 0) deviceStatusBarHeight else 0
        val dpRight = ImageManager.dp(context, right)
        val dpBottom = ImageManager.dp(context, bottom) + if (bottom != 0) deviceNavigationBarHeight else 0
        val layoutParams = target.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.setMargins(dpLeft, dpTop, dpRight, dpBottom)
    }

    /**
     * Unlike setMargin, both bar heights are always added, even when top or bottom is 0.
     */
    fun setPadding(
        target: View?,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
    ) {
        val dpLeft = ImageManager.dp(context, left)
        val dpTop = ImageManager.dp(context, top) + deviceStatusBarHeight
        val dpRight = ImageManager.dp(context, right)
        val dpBottom = ImageManager.dp(context, bottom) + deviceNavigationBarHeight
        target?.setPadding(dpLeft, dpTop, dpRight, dpBottom)
    }

    /**
     * Puts dp(24) above the target and the navigation bar height below it, with no horizontal
     * margin.
     */
    fun setSpace(target: View) {
        val layoutParams = target.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.setMargins(
            0,
            ImageManager.dp(context, 24),
            0,
            deviceNavigationBarHeight
        )
    }

    /**
     * Makes the status-bar icons dark and returns the window, or null when there is no dialog or
     * window yet.
     */
    fun setStatusBarTextColorBlack(): Window? {
        dialog?.window?.let {
            WindowInsetsControllerCompat(it, it.decorView).isAppearanceLightStatusBars = true
            return it
        }
        return null
    }
}

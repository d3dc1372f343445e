/*
 * Detects whether developer options are enabled and shows a dialog that offers to open the
 * developer settings screen. isDebugMode only reads a global setting; guardPopup is a separate UI
 * step for the caller to run.
 */
package jp.co.norratro.furari.system

import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.appcompat.app.AppCompatActivity
import jp.co.norratro.furari.R
import jp.co.norratro.furari.customview.ProgressBar
import jp.co.norratro.furari.dialog.ConfirmDialog

class GuardUnit {
    companion object {
        /**
         * A null context or an unset setting (default 0) gives false; only the value 1 counts as
         * enabled.
         */
        fun isDebugMode(context: Context?): Boolean =
            context != null && Settings.Global.getInt(
                context.contentResolver,
                Settings.Global.DEVELOPMENT_SETTINGS_ENABLED,
                0
            ) == 1

        /**
         * Does nothing and returns null unless the context is an AppCompatActivity; the progress
         * bar is hidden first so it does not stay over the dialog.
         */
        fun guardPopup(context: Context?) = (context as? AppCompatActivity)?.run {
            ProgressBar.hidden()
            ConfirmDialog(
                false,
                getString(R.string.text272),
                getString(R.string.text134),
                getString(R.string.text116),
                object : ConfirmDialog.Listener {
                    override fun onApproval(text: String) {
                        // デベロッパーオプションへ遷移
                        val intent = Intent().apply {
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            action = Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS
                            putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
                        }
                        startActivity(intent)
                    }
                }).show(supportFragmentManager, null)
        }
    }
}

/*
 * Keeps device, app and session details in static mutable fields shared across the app. setup
 * fills them in one pass, reading from a Context and taking the rest from the caller. With a null
 * context setup changes nothing, keeps earlier values or the defaults, and returns null.
 */
package jp.co.norratro.furari.user

import android.content.Context
import android.os.Build
import android.provider.Settings
import androidx.core.content.pm.PackageInfoCompat
import java.util.Locale

class Device {
    companion object {
        fun setup(context: Context?, uuid: String, sessionId: String, onlineFlag: Boolean): Context? {
            if (context != null) {
                this.sessionId = sessionId
                this.identificationId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
                this.uuid = uuid
                this.model = Build.MODEL
                this.os = Build.VERSION.SDK_INT.toString()
                // The version code comes from the app's own package info as a long and is stored
                // as a decimal string.
                this.appVersion = PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0)).toString()
                this.language = Locale.getDefault().language
                this.langType = Locale.getDefault().displayLanguage
                this.onlineFlag = onlineFlag
                // Pixel size is taken from the resources' display metrics at the moment setup
                // runs; both stay 0 until then.
                this.displayWidht = context.resources.displayMetrics.widthPixels
                this.displayHeight = context.resources.displayMetrics.heightPixels
            }
            return context
        }

        var displayWidht:Int = 0
        var displayHeight:Int = 0
        var resetFlag:Boolean = false
        var firstPopupFlag:Boolean = true
        var sessionId:String = ""
        var identificationId:String = ""
        var uuid:String = ""
        var model:String = ""
        var os:String = ""
        var appVersion:String = ""
        var language:String = ""
        var langType:String = ""
        var onlineFlag:Boolean = true
    }
}

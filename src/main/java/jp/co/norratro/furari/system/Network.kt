/*
 * Reports whether the device has an active network. A missing ConnectivityManager gives false.
 */
package jp.co.norratro.furari.system

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build

class Network {

    companion object {

        //ネットワークの状態確認
        fun isOnline(context: Context): Boolean {

            val manager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                ?: return false

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                // On API 23 and above, a null activeNetwork yields null capabilities and therefore
                // false.
                val capabilities = manager.getNetworkCapabilities(manager.activeNetwork)

                return capabilities != null
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

                return manager.activeNetworkInfo != null

            }

            return true
        }
    }
}

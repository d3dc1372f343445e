/*
 * Shows the location permission status used for geofencing, an explanatory text and a button to
 * this app's system settings page. setupView runs from onResume, so the status text is recomputed
 * whenever the user returns from the settings screen. Views are looked up through the activity
 * rather than the fragment's own view.
 */
package jp.co.norratro.furari.fragment.others

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import jp.co.norratro.furari.R
import jp.co.norratro.furari.system.Permission
import jp.co.norratro.furari.system.Transaction

class GeofenceSettingFragment: Fragment(R.layout.fragment_geofence_setting) {

    fun transaction(context: Context?): AppCompatActivity? {
        return (context as? AppCompatActivity)?.also {
            Transaction.replace(it.supportFragmentManager, this, null)
        }
    }

    override fun onResume() {
        super.onResume()
        setupView()
    }

    private fun setupView(): AppCompatActivity? {
        return (activity as? AppCompatActivity)?.also {
            requireActivity().findViewById<TextView>(R.id.geofence_text).also{ t ->
                val l = if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.P){
                    it.getString(if(Permission.check(it,Manifest.permission.ACCESS_FINE_LOCATION)) R.string.text212 else R.string.text213)
                } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                    if(Permission.check(it,"android.permission.ACCESS_BACKGROUND_LOCATION")){
                        it.getString(R.string.text212)
                    }else{
                        if(Permission.check(it,Manifest.permission.ACCESS_FINE_LOCATION)) it.getString(R.string.text214) else it.getString(R.string.text213)
                    }
                } else ""
                t.text = l
            }

            // Four string resources are joined into one text, separated by blank lines.
            requireActivity().findViewById<TextView>(R.id.geofence_text01).also{ t ->
                t.text = "${it.getString(R.string.text384)}\n\n${it.getString(R.string.text385)}\n\n${it.getString(R.string.text386)}\n\n${it.getString(R.string.text387)}"
            }

            // Opens the system application-details settings for this package, where the user can
            // change the permissions.
            requireActivity().findViewById<TextView>(R.id.geofence_button).also{ b ->
                b.setOnClickListener {_ ->
                    it.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + it.packageName)))
                }
            }
        }
    }
}

/*
 * Displays device and app details held by Device. transaction swaps the fragment in when given an
 * AppCompatActivity, and once the view exists, setupView copies the OS, model, identification id
 * and app version into four text views.
 */
package jp.co.norratro.furari.fragment.others

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import jp.co.norratro.furari.R
import jp.co.norratro.furari.system.Transaction
import jp.co.norratro.furari.user.Device

class AppInformationFragment: Fragment(R.layout.fragment_others_app_information) {

    /**
     * Returns null without navigating when the context is not an AppCompatActivity.
     */
    fun transaction(context: Context?): AppCompatActivity? {
        return (context as? AppCompatActivity)?.also {
            Transaction.replace(it.supportFragmentManager, this, null)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupView()
    }

    private fun setupView(){
        requireView().findViewById<TextView>(R.id.app_information_os).also {
            it.text = Device.os
        }
        requireView().findViewById<TextView>(R.id.app_information_model).also {
            it.text = Device.model
        }
        requireView().findViewById<TextView>(R.id.app_information_identification_id).also {
            it.text = Device.identificationId
        }
        requireView().findViewById<TextView>(R.id.app_information_version).also {
            it.text = Device.appVersion
        }
    }
}

/*
 * An activity that finishes itself in onCreate, so it closes as soon as it starts.
 */
package jp.co.norratro.furari

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class PlugLineActivity : AppCompatActivity(R.layout.activity_plag_line) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        finish()
    }
}

package jp.co.norratro.furari.views

import android.Manifest
import android.graphics.Bitmap
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import jp.co.norratro.furari.R
import jp.co.norratro.furari.dialog.CameraDialog
import jp.co.norratro.furari.dialog.ConfirmDialog

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ViewsDialogTest {

    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @Test
    fun confirmDialogHandsOnTheTypedCode() {
        var received: String? = null
        val dialog = ConfirmDialog(false, activity.getString(R.string.text118), "OK", "Cancel", object : ConfirmDialog.Listener {
            override fun onApproval(text: String) {
                received = text
            }
        })
        dialog.show(activity.supportFragmentManager, null)
        ShadowLooper.idleMainLooper()
        val view = dialog.requireView()
        assertEquals(View.VISIBLE, view.findViewById<EditText>(R.id.confirm_text_edit).visibility)
        assertEquals(View.VISIBLE, view.findViewById<TextView>(R.id.confirm_button_refusal).visibility)
        view.findViewById<EditText>(R.id.confirm_text_edit).setText("ABCD")
        view.findViewById<TextView>(R.id.confirm_button_approval).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("ABCD", received)
    }

    @Test
    fun cameraDialogOpensOnlyWithTheCameraPermission() {
        val frame = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888)
        CameraDialog().show(activity, frame, 13, activity.supportFragmentManager)
        ShadowLooper.idleMainLooper()
        assertNull(activity.supportFragmentManager.fragments.firstOrNull { it is CameraDialog })
        assertEquals(13, shadowOf(activity).lastRequestedPermission.requestCode)

        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        CameraDialog().show(activity, frame, 13, activity.supportFragmentManager)
        ShadowLooper.idleMainLooper()
        val dialog = activity.supportFragmentManager.fragments.first { it is CameraDialog } as CameraDialog
        val view = dialog.requireView()
        // The photo frame lies over the camera picture.
        assertEquals(View.VISIBLE, view.findViewById<ImageView>(R.id.camera_image).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.camera_picture_button).visibility)
        view.findViewById<ImageView>(R.id.camera_close_button).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(activity.supportFragmentManager.fragments.none { it is CameraDialog })
    }
}

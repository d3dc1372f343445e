package jp.co.norratro.furari.dialog

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager

import com.journeyapps.barcodescanner.CameraPreview
import com.journeyapps.barcodescanner.SourceData
import com.journeyapps.barcodescanner.camera.PreviewCallback

import jp.co.norratro.furari.R
import jp.co.norratro.furari.system.Permission

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * カメラダイアログ
 *
 * Takes a photo, shows it, and on the picture button saves it to the device's pictures
 * (DCIM/Camera). With a frame (benefit photo frame) the frame is shown over the preview and drawn
 * over the photo, and the camera stays open for the next photo; with onPicture (checkpoint photo)
 * the saved photo and its content URI are handed on and the dialog closes.
 */
class CameraDialog : FurariDIalog(R.layout.dialog_camera, R.style.SlideUpAnimation, false, false) {

    private var frame: Bitmap? = null
    private var onPicture: ((bitmap: Bitmap?, filePath: String) -> Unit)? = null

    // The photo shown for the picture button, and the last one saved (for the folder button).
    private var picture: Bitmap? = null
    private var savedUri: String = ""

    /**
     * The dialog is only created when the camera permission is held; otherwise it is asked for
     * under permissionCode, whose grant calls the caller again.
     */
    fun show(activity: Activity, frame: Bitmap? = null, permissionCode: Int, fragmentManager: FragmentManager,
             onPicture: ((bitmap: Bitmap?, filePath: String) -> Unit)? = null) {
        if (Permission.confirmation(activity as AppCompatActivity, Manifest.permission.CAMERA, permissionCode)) {
            val dialog = CameraDialog()
            dialog.frame = frame
            dialog.onPicture = onPicture
            dialog.show(fragmentManager, null)
        }
    }

    override fun onSetup() {
        setPadding(requireView().findViewById<FrameLayout>(R.id.camera_view), 0, 0, 0, 0)

        // フォトフレーム
        requireView().findViewById<ImageView>(R.id.camera_image).apply {
            setImageBitmap(frame)
            visibility = if (frame != null) View.VISIBLE else View.GONE
        }

        requireView().findViewById<ImageView>(R.id.camera_close_button).setOnClickListener {
            // A shown photo is dropped first; otherwise the camera closes.
            if (picture != null) showPreview() else dismiss()
        }
        requireView().findViewById<ImageView>(R.id.camera_button).setOnClickListener { shutter() }
        requireView().findViewById<ImageView>(R.id.camera_change_button).setOnClickListener { changeCamera() }
        requireView().findViewById<FrameLayout>(R.id.camera_picture_button).setOnClickListener { savePicture() }
        requireView().findViewById<FrameLayout>(R.id.camera_folder_button).setOnClickListener { openFolder() }

        showPreview()
        requireView().findViewById<CameraPreview>(R.id.camera_black).resume()
    }

    override fun onPause() {
        // The camera is released before FurariDIalog closes the dialog.
        view?.findViewById<CameraPreview>(R.id.camera_black)?.pause()
        super.onPause()
    }

    /** カメラ映像に戻す */
    private fun showPreview() {
        picture = null
        requireView().findViewById<ImageView>(R.id.camera_picture_image).setImageBitmap(null)
        requireView().findViewById<ImageView>(R.id.camera_picture_image).visibility = View.GONE
        requireView().findViewById<FrameLayout>(R.id.camera_picture_button).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.camera_button).setImageResource(R.drawable.ic_camera_shutter_active)
        requireView().findViewById<ImageView>(R.id.camera_change_button).setImageResource(R.drawable.ic_camera_inout_active)
        requireView().findViewById<ImageView>(R.id.camera_folder_button_icon).setImageResource(
            if (savedUri != "") R.drawable.ic_camera_folder_active else R.drawable.ic_camera_folder_inactive
        )
        requireView().findViewById<ProgressBar>(R.id.camera_progress_bar).visibility = View.GONE
    }

    /** 撮影した写真を表示する */
    private fun showPicture(bitmap: Bitmap) {
        picture = bitmap
        requireView().findViewById<ImageView>(R.id.camera_picture_image).setImageBitmap(bitmap)
        requireView().findViewById<ImageView>(R.id.camera_picture_image).visibility = View.VISIBLE
        requireView().findViewById<FrameLayout>(R.id.camera_picture_button).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.camera_button).setImageResource(R.drawable.ic_camera_shutter_inactive)
        requireView().findViewById<ImageView>(R.id.camera_change_button).setImageResource(R.drawable.ic_camera_inout_inactive)
        requireView().findViewById<ProgressBar>(R.id.camera_progress_bar).visibility = View.GONE
    }

    /** シャッター: the current preview frame becomes the photo */
    private fun shutter() {
        if (picture != null) return
        val preview = requireView().findViewById<CameraPreview>(R.id.camera_black)
        val cameraInstance = preview.cameraInstance ?: return
        if (!preview.isPreviewActive) return
        requireView().findViewById<ProgressBar>(R.id.camera_progress_bar).visibility = View.VISIBLE
        cameraInstance.requestPreview(object : PreviewCallback {
            override fun onPreview(sourceData: SourceData) {
                val bitmap = withFrame(sourceData.getBitmap(null, 1))
                activity?.runOnUiThread { if (view != null) showPicture(bitmap) }
            }

            override fun onPreviewError(e: Exception) {
                activity?.runOnUiThread { if (view != null) showPreview() }
            }
        })
    }

    /** 前後カメラの切り替え */
    private fun changeCamera() {
        if (picture != null) return
        val preview = requireView().findViewById<CameraPreview>(R.id.camera_black)
        preview.pause()
        preview.cameraSettings.requestedCameraId = if (preview.cameraSettings.requestedCameraId == FRONT_CAMERA_ID) BACK_CAMERA_ID else FRONT_CAMERA_ID
        preview.resume()
    }

    /**
     * The frame keeps its size; the photo is scaled to cover it (centre crop) and the frame is
     * drawn over it. Without a frame the photo is used as taken.
     */
    private fun withFrame(photo: Bitmap): Bitmap {
        val frame = this.frame ?: return photo
        val result = Bitmap.createBitmap(frame.width, frame.height, Bitmap.Config.ARGB_8888)
        val scale = maxOf(frame.width.toFloat() / photo.width, frame.height.toFloat() / photo.height)
        val srcWidth = (frame.width / scale).toInt()
        val srcHeight = (frame.height / scale).toInt()
        val left = (photo.width - srcWidth) / 2
        val top = (photo.height - srcHeight) / 2
        Canvas(result).apply {
            drawBitmap(photo, Rect(left, top, left + srcWidth, top + srcHeight), Rect(0, 0, frame.width, frame.height), null)
            drawBitmap(frame, 0f, 0f, null)
        }
        return result
    }

    /** 写真を保存する */
    private fun savePicture() {
        val bitmap = picture ?: return
        requireView().findViewById<ProgressBar>(R.id.camera_progress_bar).visibility = View.VISIBLE
        savedUri = save(bitmap)
        onPicture?.let {
            dismiss()
            it(bitmap, savedUri)
            return
        }
        showPreview()
    }

    /**
     * Saves the photo as PNG under DCIM/Camera and returns its content URI as a string ("" when
     * the insert fails).
     */
    private fun save(bitmap: Bitmap): String {
        val contentResolver = requireContext().contentResolver
        val fileName = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.JAPAN).format(System.currentTimeMillis()) + ".png"
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return MediaStore.Images.Media.insertImage(contentResolver, bitmap, fileName, null) ?: ""
        }
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/Camera")
            put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            put(MediaStore.Images.Media.MIME_TYPE, "image/png")
        }
        val item = contentResolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values) ?: return ""
        contentResolver.openOutputStream(item).use { output ->
            if (output != null) bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)
        }
        return item.toString()
    }

    /** 保存した写真を開く */
    private fun openFolder() {
        if (savedUri == "") return
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(Uri.parse(savedUri), "image/*")
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        runCatching { startActivity(intent) }
    }

    private companion object {
        const val BACK_CAMERA_ID = 0
        const val FRONT_CAMERA_ID = 1
    }
}

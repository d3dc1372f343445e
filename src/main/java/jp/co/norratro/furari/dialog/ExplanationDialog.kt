/*
 * A full-screen explanation dialog that shows whichever of image, video or music, title and body
 * its ExplanationModel enables. show() stores the model before the fragment is shown, and onSetup
 * reads it after the view exists. Each isShow method reveals a view only when its part of the
 * model is present. The MusicPlayer field plays video or music into the same PlayerView and is
 * stopped in onDestroy.
 */
package jp.co.norratro.furari.dialog

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.google.android.exoplayer2.ui.PlayerView

import jp.co.norratro.furari.R
import jp.co.norratro.furari.customview.RatioImageView
import jp.co.norratro.furari.recyclerview.model.ExplanationModel
import jp.co.norratro.furari.system.ImageManager
import jp.co.norratro.furari.system.MusicPlayer

class ExplanationDialog : FurariDIalog(
    R.layout.dialog_explanation,
    R.style.FadeAnimation,
    true,
    true
) {

    private var model: ExplanationModel = ExplanationModel()
    private var videoPlayer: MusicPlayer = MusicPlayer()

    /**
     * A null context shows nothing; a non-null context must be an AppCompatActivity, because the
     * cast gives the fragment manager used to show the dialog.
     */
    fun show(model: ExplanationModel, context: Context?) {
        context ?: return

        this.model = model

        val fragmentManager = (context as AppCompatActivity).supportFragmentManager
        show(fragmentManager, null)
    }

    override fun onSetup() {
        // This overrides the base class, which sets isCancelable from backKeyFlag (false by
        // default) in onCreateView before onSetup runs.
        isCancelable = true
        setStatusBarTextColorBlack()
        // A non-zero top adds the status bar height, so the title bar sits below the status bar.
        setMargin(requireView().findViewById<FrameLayout>(R.id.dialog_explanation_title_bar), 0, 1, 0, 0)

        requireView().findViewById<FrameLayout>(R.id.dialog_explanation_close_button)
            .setOnClickListener {
                dismiss()
            }

        model.let {
            isShowImage(it)
            isShowVideo(it)
            isShowTitle(it)
            isShowBody(it)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        videoPlayer.stop()
    }

    /**
     * The first component of image is the show flag; the second and third are the URL and time
     * used to build the load address.
     */
    private fun isShowImage(model: ExplanationModel) {
        if (model.image.first) {
            requireView().findViewById<RatioImageView>(R.id.dialog_explanation_image).visibility = View.VISIBLE
            Glide.with(requireView().findViewById<RatioImageView>(R.id.dialog_explanation_image).context)
                .load(ImageManager.discriminationUrl(context, model.image.second, model.image.third))
                .into(requireView().findViewById<RatioImageView>(R.id.dialog_explanation_image))
        }
    }

    private fun isShowVideo(model: ExplanationModel) {
        // Video takes precedence over music; music plays only when no video is flagged, and both
        // use the same PlayerView.
        if (model.video.first) {
            requireView().findViewById<PlayerView>(R.id.dialog_explanation_video).visibility = View.VISIBLE
            videoPlayer.play(requireView().findViewById<PlayerView>(R.id.dialog_explanation_video), model.video.second)
        } else if (model.music.first) {
            requireView().findViewById<PlayerView>(R.id.dialog_explanation_video).visibility = View.VISIBLE
            videoPlayer.play(requireView().findViewById<PlayerView>(R.id.dialog_explanation_video), model.music.second, true)
        }
    }

    private fun isShowTitle(model: ExplanationModel) {
        if (model.title.isNotEmpty()) {
            val title = requireView().findViewById<TextView>(R.id.dialog_explanation_title)
            title.text = model.title
            title.visibility = View.VISIBLE
        }
    }

    private fun isShowBody(model: ExplanationModel) {
        if (model.body.isNotEmpty()) {
            val body = requireView().findViewById<TextView>(R.id.dialog_explanation_body)
            body.text = model.body
            body.visibility = View.VISIBLE
        }
    }
}

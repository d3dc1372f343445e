/*
 * Shows the details of one notification. A caller passes a NotificationModel to transaction, which
 * stores it and swaps this fragment in, and onViewCreated then fills the layout from that model.
 * After the fragment is re-created, only the notification id survives: onSaveInstanceState saves
 * it and onCreate puts it into a fresh model. onViewCreated then fetches the full record through
 * GetDetailNotificationRequest before setupView runs. setupView hides the shared map and read
 * buttons, binds the text and images, and shows the phone, web, body, image and rally controls
 * only when their fields hold data.
 */
package jp.co.norratro.furari.fragment.notification

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide

import jp.co.norratro.furari.R
import jp.co.norratro.furari.customview.MapButton
import jp.co.norratro.furari.customview.ProgressBar
import jp.co.norratro.furari.customview.RatioImageView
import jp.co.norratro.furari.customview.ReadButton
import jp.co.norratro.furari.fragment.home.RallyDetailFragment
import jp.co.norratro.furari.okhttp.api.GetDetailNotificationRequest
import jp.co.norratro.furari.recyclerview.model.NotificationModel
import jp.co.norratro.furari.system.AdditionalNotification
import jp.co.norratro.furari.system.BundleManager
import jp.co.norratro.furari.system.ImageManager
import jp.co.norratro.furari.system.Transaction

class NotificationDetailFragment : Fragment(R.layout.fragment_detail_notification) {

    /**
     * Holds the notification being shown. onCreate writes only its id, and a successful fetch
     * replaces the whole object.
     */
    private var notificationModel: NotificationModel = NotificationModel()

    interface RequestListener {
        fun onSuccess()
    }

    /**
     * Does nothing and returns null when the context is not an AppCompatActivity. The model is
     * stored before replace, so it is ready when the view is created.
     */
    fun transaction(context: Context?, notificationModel: NotificationModel): AppCompatActivity? {
        return (context as? AppCompatActivity)?.also {
            this.notificationModel = notificationModel
            Transaction.replace(it.supportFragmentManager, this, null)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        savedInstanceState?.let {
            // Only the id is restored. Every other field keeps its NotificationModel default until
            // the detail request succeeds.
            notificationModel.notificationId = BundleManager(it).getNotificationId()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ProgressBar.show()

        // With saved state, the model holds only an id, so the details are fetched first. Without
        // it, the model handed to transaction is bound straight away.
        savedInstanceState?.also {
            getDetailNotificationRequest(context, notificationModel, object : RequestListener {
                override fun onSuccess() {
                    ProgressBar.hidden()
                    setupView()
                }
            })
        } ?: setupView()

        // Runs as soon as the request has been started or setupView has been queued. It does not
        // wait for the request's listener, which calls hidden again on success.
        ProgressBar.hidden()
    }

    private fun setupView() {
        // runOnUiThread lets this be called both from onViewCreated and from the request listener.
        // Nothing is bound when the fragment has no activity or no view by the time it runs.
        activity?.runOnUiThread {
            notificationModel?.takeIf { view != null }?.also{
                MapButton.hidden()
                ReadButton.hidden()

                requireView().findViewById<RatioImageView>(R.id.detail_notification_image_from).also { v ->
                    v.clipToOutline = true
                    // ImageManager builds the header image URL from listImage together with
                    // listImageTimeStamp.
                    Glide.with(v.context)
                        .load(ImageManager.discriminationUrl(v.context, it.listImage, it.listImageTimeStamp))
                        .into(v)
                }

                requireView().findViewById<TextView>(R.id.detail_notification_title).also { t ->
                    t.text = it.title
                }

                requireView().findViewById<TextView>(R.id.detail_notification_from).also { t ->
                    t.text = it.from
                }

                requireView().findViewById<TextView>(R.id.detail_notification_date).also { t ->
                    t.text = it.date
                }

                // Fields that are empty or the literal "null" are left hidden
                if(it.tel != "" && it.tel != "null") {
                    // ACTION_DIAL opens the dialer with the number filled in and leaves the call
                    // to the user.
                    requireView().findViewById<ImageView>(R.id.detail_notification_button_tel).also { b ->
                        b.visibility = View.VISIBLE
                        b.setOnClickListener { _ ->
                            startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + it.tel)))
                        }
                    }
                }

                if(it.url != "" && it.url != "null") {
                    requireView().findViewById<ImageView>(R.id.detail_notification_button_url).also { b ->
                        b.visibility = View.VISIBLE
                        b.setOnClickListener { _ ->
                            Transaction.web(activity, it.url)
                        }
                    }
                }

                if(it.body01 != "" && it.body01 != "null") {
                    requireView().findViewById<TextView>(R.id.detail_notification_body).also { t ->
                        t.visibility = View.VISIBLE
                        t.text = it.body01
                    }
                }

                if(it.body02 != "" && it.body02 != "null") {
                    requireView().findViewById<TextView>(R.id.detail_notification_body2).also { t ->
                        t.visibility = View.VISIBLE
                        t.text = it.body02
                    }
                }

                // Body image paths are relative: an image01 of "a.jpg" loads the url_lead string
                // followed by "a.jpg". The same applies to image02.
                if(it.image01 != "" && it.image01 != "null") {
                    requireView().findViewById<ImageView>(R.id.detail_notification_image_body).also { i ->
                        Glide.with(this).load(getString(R.string.url_lead) + it.image01).into(i)
                    }
                }

                if(it.image02 != "" && it.image02 != "null") {
                    requireView().findViewById<ImageView>(R.id.detail_notification_image_body2).also { i ->
                        Glide.with(this).load(getString(R.string.url_lead) + it.image02).into(i)
                    }
                }

                // The additional entries from the model are passed, with this layout, to
                // AdditionalNotification.
                requireView().findViewById<LinearLayout>(R.id.detail_notification_layout).also { l ->
                    AdditionalNotification(l, it.additionalList)
                }

                // A rallyId of "0" keeps the detail button hidden. Any other value, empty
                // included, shows the button, which opens RallyDetailFragment for that id.
                if(it.rallyId != "0") {
                    requireView().findViewById<FrameLayout>(R.id.detail_notification_button_detail).also { b ->
                        b.visibility = View.VISIBLE
                        b.setOnClickListener { _ ->
                            RallyDetailFragment().transaction(
                                b.context,
                                it.rallyId
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Only onSuccess is handled. It replaces the fragment's model before calling the listener, so
     * setupView reads the fetched data. The value returned is the model passed in, not the one
     * delivered to onSuccess.
     */
    private fun getDetailNotificationRequest(
        context: Context?,
        notificationModel: NotificationModel?,
        listener: RequestListener
    ): NotificationModel? {
        notificationModel?.also {
            GetDetailNotificationRequest(
                context,
                it,
                object : GetDetailNotificationRequest.Listener {
                    override fun onSuccess(model: NotificationModel) {
                        this@NotificationDetailFragment.notificationModel = model
                        listener.onSuccess()
                    }
                }
            )
        }
        return notificationModel
    }

    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)
        // Only the id is saved, so the rest of the notification must be refetched after
        // re-creation.
        BundleManager(savedInstanceState).saveNotificationId(notificationModel.notificationId)
    }
}

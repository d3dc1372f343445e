/*
 * Shows one notification popup built from a NotificationModel and lets the user step to the next
 * one, open the list or close it. onSetup binds the model into the layout. The next button calls
 * getNotificationPopupRequest, whose success replaces unreadCount, nextId and notificationModel
 * and runs onSetup again, so every binding step must be safe to repeat. One shared progress bar is
 * shown while images or requests are pending. It is hidden by the Glide listener, by the close
 * request's success, or at the end of onSetup when there is no image. Closing refreshes the unread
 * count and badge before dismissing.
 */
package jp.co.norratro.furari.dialog

import android.app.Activity
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import jp.co.norratro.furari.R
import jp.co.norratro.furari.navigation.NavigationBar
import jp.co.norratro.furari.okhttp.api.GetNotificationPopupRequest
import jp.co.norratro.furari.okhttp.api.GetUnreadNotificationCountRequest
import jp.co.norratro.furari.recyclerview.model.NotificationModel
import jp.co.norratro.furari.system.Permission
import jp.co.norratro.furari.system.PushNotification

/**
 * unreadCount, nextId and notificationModel are vars because a next-popup response overwrites
 * them. An empty nextId means there is no next notification, and a null model makes onSetup bind
 * nothing. masterFlag switches to the reduced layout of setupMasterPopup.
 */
class NotificationDialog(
    private var unreadCount: String,
    private var nextId: String,
    private var notificationModel: NotificationModel?,
    private val listener: Listener,
    private val masterFlag: Boolean = false
) : FurariDIalog(R.layout.dialog_notification, R.style.FadeAnimation, false, false) {

    interface Listener {
        fun onClickListButton()
    }

    /**
     * Strips the popup down to title, bodies and images: date, sender, divider and button row are
     * removed and the next arrow is made invisible. A bottom close button that only dismisses is
     * shown with a bottom margin of 32. The nextId block in onSetup later sets the next arrow's
     * visibility again.
     */
    private fun setupMasterPopup(dialog: NotificationDialog) {
        dialog.requireView().findViewById<TextView>(R.id.notification_popup_date).visibility = View.GONE
        dialog.requireView().findViewById<TextView>(R.id.notification_popup_from).visibility = View.GONE
        dialog.requireView().findViewById<ImageView>(R.id.notification_popup_next_button).visibility = View.INVISIBLE
        dialog.requireView().findViewById<View>(R.id.notification_popup_line).visibility = View.GONE
        dialog.requireView().findViewById<LinearLayout>(R.id.notification_popup_button_layout).visibility = View.GONE
        dialog.requireView().findViewById<ImageView>(R.id.notification_popup_bottom_close_button).visibility = View.VISIBLE
        dialog.requireView().findViewById<ImageView>(R.id.notification_popup_bottom_close_button).setOnClickListener { dialog.dismiss() }
        dialog.setMargin(dialog.requireView().findViewById<ImageView>(R.id.notification_popup_bottom_close_button), 0, 0, 0, 32)
    }

    override fun onSetup() {
        // Nothing is bound when no model is present, including when a next-popup response carries
        // a null model; the !! below rely on this check.
        notificationModel ?: return

        if (masterFlag) setupMasterPopup(this)

        requireView().findViewById<TextView>(R.id.notification_popup_date).text = notificationModel!!.date
        requireView().findViewById<TextView>(R.id.notification_popup_title).text = notificationModel!!.title
        requireView().findViewById<TextView>(R.id.notification_popup_from).text = notificationModel!!.from
        // Clears both images first so a rerun for the next notification does not keep showing the
        // previous pictures while new ones load.
        requireView().findViewById<ImageView>(R.id.notification_popup_image01).setImageBitmap(null)
        requireView().findViewById<ImageView>(R.id.notification_popup_image02).setImageBitmap(null)

        // body部分のViewの表示・非表示の制御
        if (notificationModel!!.body01 != "" && notificationModel!!.body01 != "null") {
            // Reached only when body01 is neither empty nor the literal text "null", both of which
            // count as no body; body02 below uses the same test.
            requireView().findViewById<TextView>(R.id.notification_popup_body01).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.notification_popup_body01).text = notificationModel!!.body01
        } else {
            requireView().findViewById<TextView>(R.id.notification_popup_body01).visibility = View.GONE
        }
        if (notificationModel!!.body02 != "" && notificationModel!!.body02 != "null") {
            requireView().findViewById<TextView>(R.id.notification_popup_body02).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.notification_popup_body02).text = notificationModel!!.body02
        } else {
            requireView().findViewById<TextView>(R.id.notification_popup_body02).visibility = View.GONE
        }

        // 1枚目の画像を表示
        var image01Flag = if (notificationModel!!.image01 != "" && notificationModel!!.image01 != "null") {
            // image01Flag ends up true only when there is no first image to wait for. A present
            // image shows the bar and starts an asynchronous Glide load whose listener hides it
            // again.
            requireView().findViewById<ProgressBar>(R.id.notification_popup_progress_bar)?.visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.notification_popup_image01).visibility = View.VISIBLE
            // The URL is the url_lead string resource with the image path appended.
            Glide.with(requireView().findViewById<ImageView>(R.id.notification_popup_image01).context)
                .load(getString(R.string.url_lead) + notificationModel!!.image01)
                .listener(setupListener())
                .into(requireView().findViewById<ImageView>(R.id.notification_popup_image01))
            false
        } else {
            requireView().findViewById<ImageView>(R.id.notification_popup_image01).visibility = View.GONE
            true
        }

        // 2枚目の画像を表示
        var image02Flag = if (notificationModel!!.image02 != "" && notificationModel!!.image02 != "null") {
            requireView().findViewById<ProgressBar>(R.id.notification_popup_progress_bar)?.visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.notification_popup_image02).visibility = View.VISIBLE
            Glide.with(requireView().findViewById<ImageView>(R.id.notification_popup_image02).context)
                .load(getString(R.string.url_lead) + notificationModel!!.image02)
                .listener(setupListener())
                .into(requireView().findViewById<ImageView>(R.id.notification_popup_image02))
            false
        } else {
            requireView().findViewById<ImageView>(R.id.notification_popup_image02).visibility = View.GONE
            true
        }

        // 閉じるボタンの処理
        requireView().findViewById<FrameLayout>(R.id.notification_popup_close_button).setOnClickListener {
            // The dialog is dismissed only in the unread-count success callback, so until then it
            // stays open with the bar showing.
            requireView().findViewById<ProgressBar>(R.id.notification_popup_progress_bar)?.visibility = View.VISIBLE
            getUnreadNotificationCountRequest()
        }

        // リストボタンの処理
        requireView().findViewById<FrameLayout>(R.id.notification_popup_list_button).setOnClickListener {
            listener.onClickListButton()
        }

        // 次へボタンを表示
        if (nextId == "") {
            // INVISIBLE keeps the arrow's space in the layout, unlike GONE.
            requireView().findViewById<ImageView>(R.id.notification_popup_next_button).visibility = View.INVISIBLE
        } else {
            requireView().findViewById<ImageView>(R.id.notification_popup_next_button).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.notification_popup_next_button).setOnClickListener {
                getNotificationPopupRequest()
            }
        }

        // 画像が1枚もない場合はプログレスバーを消す
        if (image01Flag && image02Flag) requireView().findViewById<ProgressBar>(R.id.notification_popup_progress_bar)?.visibility = View.INVISIBLE
    }

    // 次のお知らせポップアップを表示するリクエスト
    private fun getNotificationPopupRequest() {
        // On success the three fields are replaced and onSetup runs through
        // activity.runOnUiThread, so the view updates happen on the main thread whatever thread
        // calls onSuccess. If activity is null by then, nothing is rebound.
        requireView().findViewById<ProgressBar>(R.id.notification_popup_progress_bar)?.visibility = View.VISIBLE
        GetNotificationPopupRequest(context, object : GetNotificationPopupRequest.Listener {
            override fun onSuccess(unreadCount: String, nextId: String, notificationModel: NotificationModel?) {
                this@NotificationDialog.unreadCount = unreadCount
                this@NotificationDialog.nextId = nextId
                this@NotificationDialog.notificationModel = notificationModel
                activity?.runOnUiThread { onSetup() }
            }
        })
    }

    // ロード完了時、プログレスバーが残っている場合はプログレスバーを消す
    private fun setupListener(): RequestListener<Drawable> {
        // The same kind of listener is attached to both images, so whichever image finishes first
        // hides the shared bar, even if the other is still loading.
        return object : RequestListener<Drawable> {
            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                view?.findViewById<ProgressBar>(R.id.notification_popup_progress_bar)?.visibility = View.INVISIBLE
                // Returning false lets Glide go on and put the drawable into the ImageView.
                return false
            }
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                // Returning false keeps Glide's default failure handling; the progress bar is not
                // touched here.
                return false
            }
        }
    }

    // 閉じるボタンをタップした時の処理
    private fun getUnreadNotificationCountRequest(): GetUnreadNotificationCountRequest {
        return GetUnreadNotificationCountRequest(context, object : GetUnreadNotificationCountRequest.Listener {
            override fun onSuccess(unreadCount: String, unreadNormalCount: String, unreadEnqueteCount: String) {
                (context as? Activity)?.runOnUiThread {
                    // Runs on the UI thread in this order: hide the bar, store the count, update
                    // the notification badge, dismiss, then hand over to the push permission
                    // check.
                    requireView().findViewById<ProgressBar>(R.id.notification_popup_progress_bar)?.visibility = View.INVISIBLE
                    // toInt throws NumberFormatException unless the count is a plain integer, e.g.
                    // "3" gives 3 but "" throws.
                    PushNotification.unreadNotificationCount = unreadCount.toInt()
                    NavigationBar.setBadgeCount(NavigationBar.SELECT_POSITION_NOTIFICATION, unreadCount)
                    this@NotificationDialog.dismiss()
                    if (Permission.checkPermissionPush) {
                        // The flag is cleared before checkPush, so each time the flag is set the
                        // check runs only once.
                        Permission.checkPermissionPush = false
                        Permission.checkPush(this@NotificationDialog.context)
                    }
                }
            }
        })
    }
}

/*
 * Fills a vertical LinearLayout with extra push-notification content as soon as it is constructed.
 * For each NotificationModel it appends a linkified text view and then an image view, so the
 * children alternate text, image, text, image in list order. Both views get full-width,
 * wrap-content params and a 16 top margin through margin. Images load through Glide from the
 * url_lead string followed by the model's path. An image opens the rally detail on tap only when
 * its rallyId is not "0".
 */
package jp.co.norratro.furari.system

import android.os.Build
import android.text.util.Linkify
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide

import jp.co.norratro.furari.R
import jp.co.norratro.furari.fragment.home.RallyDetailFragment
import jp.co.norratro.furari.recyclerview.model.NotificationModel

/**
 * push通知(追加情報)設定クラス.
 *
 * @param   [layout] 設定対象のViewGroupです.
 * @param   [additionalList] Pushパネルの情報です.
 */
class AdditionalNotification(
    private val layout: LinearLayout,
    additionalList: List<NotificationModel>
) {
    init {
        // An empty list leaves the layout untouched. Entries go after any children the layout
        // already has.
        additionalList.forEach { model ->
            layout.addView(textView(model.body01))
            layout.addView(imageView(model.image01, model.rallyId))
        }
    }

    private fun imageView(path: String?, rallyId: String): ImageView {
        val img = ImageView(layout.context)
        img.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        img.adjustViewBounds = true
        img.scaleType = ImageView.ScaleType.FIT_CENTER
        margin(img, 16)
        val url = img.context.getString(R.string.url_lead) + path
        Glide.with(img.context).load(url).into(img)
        // A rallyId of exactly "0" leaves the image as plain display, with no ripple and no click
        // handler.
        if (rallyId != "0") {
            // View.foreground on a plain ImageView exists only from API 23, so older devices get
            // the click handler without the ripple.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                img.foreground = ContextCompat.getDrawable(layout.context, R.drawable.furari_ripple13)
            }
            img.setOnClickListener { RallyDetailFragment().transaction(img.context, rallyId) }
        }
        return img
    }

    private fun textView(body01: String?): TextView {
        val tv = TextView(layout.context)
        tv.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        tv.text = body01
        Linkify.addLinks(tv, 15)
        margin(tv, 16)
        return tv
    }

    private fun margin(view: View, top: Int): ViewGroup.MarginLayoutParams {
        // The cast holds because both callers assign LinearLayout.LayoutParams, which is a
        // MarginLayoutParams subclass, before calling. Assigning the params back makes the view
        // apply the new margin, whose top value passes through ImageManager.dp.
        val margin = view.layoutParams as ViewGroup.MarginLayoutParams
        margin.setMargins(0, ImageManager.dp(view.context, top), 0, 0)
        view.layoutParams = margin
        return margin
    }
}

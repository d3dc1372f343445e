/*
 * Presents a bottom sheet with up to three choice buttons and a cancel button, passes the tapped
 * button's text to a Listener, then dismisses. onCreateView lets the window draw without layout
 * limits and reads the system navigation bar height. setPadding later adds that height to the
 * bottom padding. onViewCreated fills the title and the first two buttons from the constructor
 * strings, and isChangeCheckpointDetailImage then overrides them when selectButtonText is a style
 * code. The sheet also closes itself when paused.
 */
package jp.co.norratro.furari.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import jp.co.norratro.furari.R
import jp.co.norratro.furari.system.ImageManager

/**
 * ボトムシートダイアログ
 * 目的：　ボタンが2つ以上の時に表示用
 */
class BottomSheetDialog(private val selectButtonText: String, private val stampButton: String, private val listener: Listener,private val title:String = "") : BottomSheetDialogFragment() {


    override fun getTheme() = R.style.BottomSheetDialogTheme


    companion object {
        /**
         * These are marker values for selectButtonText. When it equals one of them, the buttons
         * show string resources instead of the passed text.
         */
        const val CHECKPOINT_DETAIL_BUTTON_STYLE_0 = "0"
        const val CHECKPOINT_DETAIL_BUTTON_STYLE_1 = "1"
    }

    /**
     * ボトムシートのボタンを選択した際のリスナー
     */
    interface Listener {
        /**
         * Receives the visible text of the tapped button; this class ignores the return value.
         */
        fun onApproval(text: String): Any
    }

    private var deviceStatusBarHeight = 0
    /**
     * Pixel height of the system navigation bar, set in onCreateView and added only to the bottom
     * padding. It stays 0 when there is no context.
     */
    private var deviceNavigationBarHeight = 0

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        dialog?.window?.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        val resources = context?.resources
        val navigationBarHeight = resources?.getIdentifier("navigation_bar_height", "dimen", "android")
        if (navigationBarHeight != null && resources != null) {
            deviceNavigationBarHeight = resources.getDimensionPixelSize(navigationBarHeight)
        }

        return inflater.inflate(R.layout.dialog_confirm_bottom, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // ベースビューの余白設定
        this.setPadding(requireView().findViewById(R.id.confirm_bottom_view), 16,0,16,0)

        //ここでそれぞれのセットアップを行う
        requireView().findViewById<TextView>(R.id.confirm_bottom_title).text = if(selectButtonText == getString(R.string.text122))getString(R.string.text180)else if(title.isNotEmpty()) title else getString(R.string.text24)


        //スタンプを行うを選択
        if(selectButtonText == ""){
            //非表示設定
            requireView().findViewById<TextView>(R.id.confirm_bottom_select_01).visibility = View.GONE
        }else{
            requireView().findViewById<TextView>(R.id.confirm_bottom_select_01).run {
                this.text = selectButtonText
                setOnClickListener {
                    listener.onApproval(selectButtonText)
                    dismiss()
                }
            }
        }

        // The second button and its divider become visible only when stampButton is non-empty.
        // Otherwise they keep the layout's own visibility.
        if(stampButton !="" ){
            requireView().findViewById<TextView>(R.id.confirm_bottom_select_02).run {
                this.text = stampButton
                visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.confirm_bottom_line).visibility = View.VISIBLE
                setOnClickListener {
                    listener.onApproval(stampButton)
                    dismiss()
                }
            }
        }


        //チェックポイント殿観測ようにSTYLEを変更
        isChangeCheckpointDetailImage()


        // 戻るを選択
        requireView().findViewById<TextView>(R.id.confirm_bottom_cancel).setOnClickListener {
            dismiss()
        }

    }


    /**
     * チェックポイント観光用画像を撮影する用のスタイルを変更する
     * 0 アンケートなしの場合
     * 1 アンケートありの場合
     */
    private fun isChangeCheckpointDetailImage() {
        // This runs after the normal setup and replaces its texts and click listeners. For a style
        // code the listener therefore receives the resource text, such as text228, rather than "0"
        // or "1".
        if(selectButtonText == CHECKPOINT_DETAIL_BUTTON_STYLE_0 || selectButtonText == CHECKPOINT_DETAIL_BUTTON_STYLE_1){
            requireView().findViewById<TextView>(R.id.confirm_bottom_title).text = getString(R.string.text227)
            requireView().findViewById<TextView>(R.id.confirm_bottom_select_01).text = getString(R.string.text228)
            requireView().findViewById<TextView>(R.id.confirm_bottom_select_02).text = getString(R.string.text229)
            requireView().findViewById<TextView>(R.id.confirm_bottom_select_03).text = getString(R.string.text230)
            requireView().findViewById<View>(R.id.confirm_bottom_line).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.confirm_bottom_line2).visibility = View.VISIBLE

            mutableListOf(
                    requireView().findViewById<TextView>(R.id.confirm_bottom_select_01),
                    requireView().findViewById<TextView>(R.id.confirm_bottom_select_02),
                    requireView().findViewById<TextView>(R.id.confirm_bottom_select_03))
                    .forEach { textView ->
                        textView.visibility = View.VISIBLE
                        textView.setOnClickListener {
                            listener.onApproval(textView.text.toString())
                            dismiss()
                        }
                    }


            // アンケートなし時はカメラと画像選択のみ表示
            if(CHECKPOINT_DETAIL_BUTTON_STYLE_0 == selectButtonText){
                // Style 0 hides the third button and its divider again, which leaves two choices.
                requireView().findViewById<View>(R.id.confirm_bottom_line2).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.confirm_bottom_select_03).visibility = View.GONE
            }
        }

    }


    override fun onStart() {
        super.onStart()

        //ダイアログのデザインの変更
        dialog?.window?.let {
            DeviceBar(it, true)
        }
    }

    override fun onPause() {
        super.onPause()
        // Any pause, for example leaving the app, closes the sheet, so it does not reappear on
        // resume.
        dismiss()
    }

    /**
     * Each side is converted with ImageManager.dp, and the navigation bar height is added to the
     * bottom side only.
     */
    fun setPadding(target: View, left: Int, top: Int, right: Int, bottom: Int) {
        target.setPadding(
            ImageManager.dp(context, left),
            ImageManager.dp(context, top),
            ImageManager.dp(context, right),
            ImageManager.dp(context, bottom) + deviceNavigationBarHeight
        )
    }
}

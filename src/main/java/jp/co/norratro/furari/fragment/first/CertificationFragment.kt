/*
 * Shows an identity check step. It opens a browser page keyed by a UUID and then asks the server
 * whether the check is done. transaction sets the layout type, key and handover callback before
 * the fragment is shown, and setup fills the text, sets up the button and opens the page. The
 * button runs RegistCheckRequest and then calls the handover, returns to my page, or shows the
 * server's alert. The layout type and flagNotLogin go into the saved state.
 */
package jp.co.norratro.furari.fragment.first

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import jp.co.norratro.furari.R
import jp.co.norratro.furari.customview.ProgressBar
import jp.co.norratro.furari.dialog.ConfirmDialog
import jp.co.norratro.furari.fragment.mypage.MyPageFragment
import jp.co.norratro.furari.okhttp.api.RegistCheckRequest
import jp.co.norratro.furari.system.BundleManager
import jp.co.norratro.furari.system.Transaction
import jp.co.norratro.furari.user.Device
import jp.co.norratro.furari.user.KeyGenerator

/**
 *   本人確認フラグメント
 */
class CertificationFragment : Fragment(R.layout.fragment_cetification) {

    /**
     * Layout types chosen by the caller. They pick the message, the UUID source and what a passed
     * check does.
     */
    companion object {
        const val LAYOUT_LINE_LOGIN_FIRST = 0
        const val LAYOUT_LINE_TRANSFER    = 1
        const val LAYOUT_LINE_MY_PAGE     = 3
    }

    private var key: KeyGenerator?      = null
    var onLoginHandover: (() -> Unit)?  = null
    var layoutType                      = 0
    /**
     * Starts false for my page and true otherwise, and is cleared when the check passes or the
     * handover is approved. It is written to the saved state, but onCreate reads back only the
     * layout type.
     */
    var flagNotLogin                    = true

    /**
     *   認証フラグメント表示
     *   onLoginHandover     認証ハンドオーバー
     *   layoutType          レイアウトタイプ
     *   key                 UUID管理クラス
     *   context             ログインファーストアクティビティ
     *   flagMyPage          マイページフラグ
     */
    fun transaction(onLoginHandover: (() -> Unit)?, layoutType: Int, key: KeyGenerator?, context: Context?, flagMyPage: Boolean = false) = (context as? AppCompatActivity)?.apply {
        ProgressBar.hidden()
        // Fields are set before the replace so that setup sees them. flagMyPage picks
        // Transaction.replace over replaceLoginFirst.
        this@CertificationFragment.onLoginHandover  = onLoginHandover
        this@CertificationFragment.layoutType       = layoutType
        this@CertificationFragment.key              = key
        flagNotLogin                                = layoutType != LAYOUT_LINE_MY_PAGE
        if (flagMyPage) Transaction.replace(supportFragmentManager, this@CertificationFragment, null)
        else            Transaction.replaceLoginFirst(supportFragmentManager, this@CertificationFragment)
    }

    /**
     *   インスタンス保存
     *   b                   Bundle
     */
    override fun onSaveInstanceState(b: Bundle) {
        super.onSaveInstanceState(b)
        // key?.save() runs only for the first login layout. The transfer layout's key is not
        // saved.
        if (layoutType == LAYOUT_LINE_LOGIN_FIRST) key?.save()
        BundleManager(b).apply {
            saveTypeLine(layoutType)
            saveNotLoginCertFragment(flagNotLogin)
        }
    }

    /**
     *   生成
     *   b                   Bundle
     */
    override fun onCreate(b: Bundle?) {
        super.onCreate(b)
        // when(null) compares b with null. A fresh start returns from onCreate and keeps the
        // layoutType that transaction set, while a recreation reads it from the Bundle.
        layoutType = when (null) {
            b    -> return
            else -> BundleManager(b).getTypeLine()
        }
    }

    /**
     *   ViewClass生成後処理
     *   v                   View
     *   b                   Bundle
     */
    override fun onViewCreated(v: View, b: Bundle?) {
        super.onViewCreated(v, b)
        when (null) {
            // A fresh start runs the full setup, including the browser. A recreated my page screen
            // runs setup(true), which does not open the browser again.
            b    -> setup()
            else -> when (layoutType) {
                // A first login or a transfer cannot be resumed after the fragment is recreated
                // (its key and handover are gone), so the app is restarted instead; the first
                // login's key was saved to its files in onSaveInstanceState.
                LAYOUT_LINE_LOGIN_FIRST,
                LAYOUT_LINE_TRANSFER -> Transaction.restartApp(activity)
                else                 -> setup(true)
            }
        }
    }

    /**
     *   View生成
     *   flagRestore         true: 復元, false: 認証
     */
    private fun setup(flagRestore: Boolean = false) {
        activity?.runOnUiThread {
            setupText()
            button()
            setupWeb(flagRestore)
        }
    }

    /**
     *   認証用ページセット
     *   flagRestore         true: 復元, false: 認証
     */
    private fun setupWeb(flagRestore: Boolean) {
        // Example: my page uses Device.uuid. The first login and transfer use the key's UUID, or
        // an empty string when no key was given. Any other type uses an empty string.
        val uuid = when (layoutType) {
            LAYOUT_LINE_LOGIN_FIRST,
            LAYOUT_LINE_TRANSFER -> key?.uuid ?: ""
            LAYOUT_LINE_MY_PAGE  -> Device.uuid
            else                 -> ""
        }
        // The page is opened only on a fresh setup, so a restored screen keeps the user where they
        // were.
        if (!flagRestore) {
            Transaction.browser(activity, getString(R.string.url_line, uuid))
        }
    }

    /**
     *   テキスト初期化
     */
    private fun setupText() = requireView().findViewById<TextView>(R.id.certification_text).apply {
        // Transfer and my page share text464. Any other type falls back to the fixed message
        // below.
        text = when (layoutType) {
            LAYOUT_LINE_LOGIN_FIRST -> getString(R.string.text453)
            LAYOUT_LINE_TRANSFER    -> getString(R.string.text464)
            LAYOUT_LINE_MY_PAGE     -> getString(R.string.text464)
            else -> "「メールアドレスで引き継ぎ」を選択した場合は、受信したメールアドレスに記載のURLから本人確認処理を完了させてからボタンを押してください。"
        }
    }

    /**
     *   ボタン設定
     */
    private fun button() = requireView().findViewById<TextView>(R.id.certification_button).setOnClickListener {
        ProgressBar.show()
        // when on the constant matches layoutType against it. My page checks Device.uuid and every
        // other type checks the key's UUID, the same UUID that setupWeb opened the page with for
        // the three defined types.
        val uuid = when (LAYOUT_LINE_MY_PAGE) {
            layoutType -> Device.uuid
            else       -> key?.uuid ?: ""
        }
        getRegistCheckRequest(onSucces = { isUse, alertText ->
            ProgressBar.hidden()
            if (isUse) {
                flagNotLogin = false
                // invoke returns Unit, so the when after ?: runs only when no handover was given.
                // On my page it then sets MyPageFragment.flagResume and pops one back stack entry.
                onLoginHandover?.invoke() ?: when (LAYOUT_LINE_MY_PAGE) {
                    layoutType -> {
                        MyPageFragment.flagResume = true
                        fragmentManager?.popBackStack()
                    }
                    else       -> {}
                }
            } else {
                // A failed check shows the server's alert text, and approving it does nothing, so
                // the button can be pressed again.
                isShowDialog(false, alertText)
            }
        }, uuid = uuid)
    }

    /**
     *   ダイアログ表示
     */
    internal fun isShowDialog(flag: Boolean, alert: String?) = when (flag) {
        // flag true shows text64, and approving it runs the handover. false shows the given alert
        // with no action on approval.
        true    -> showDialogApproval(getString(R.string.text64))
        else    -> showDialogApproval(alert, true)
    }

    /**
     *   確認ダイアログ表示
     *   message                 ダイアログメッセージ
     *   flagNot                 true: 承認時処理なし, false: 承認時にログイン引き継ぎ
     */
    private fun showDialogApproval(message: String?, flagNot: Boolean = false) {
        ConfirmDialog(false, message, getString(R.string.text122), null, object : ConfirmDialog.Listener {
            override fun onApproval(text: String) {
                when (flagNot) {
                    true -> {}
                    else -> {
                        flagNotLogin = false
                        onLoginHandover?.invoke()
                    }
                }
            }
        }).show(childFragmentManager, null)
    }

    /**
     *   本人確認通信
     *   onSucces        通信処理完了時の処理
     *   uuid            UUID
     */
    private fun getRegistCheckRequest(onSucces: ((isSucces: Boolean, alertText: String) -> Unit), uuid: String) = RegistCheckRequest(
        onSuccess   = onSucces,
        uuid        = uuid,
        context     = context
    )
}

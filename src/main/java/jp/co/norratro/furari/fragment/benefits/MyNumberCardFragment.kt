/*
 * Walks the user through using a benefit with a My Number card. It shows an intro screen, a terms
 * dialog, a password entry and a card prompt, all drawn into one layout by swapping its texts,
 * image and buttons. After the password, point gate data is stored in pointGate, setup turns on
 * NFC foreground dispatch, and login opens the card agent on a new thread. connect then checks a
 * card intent, sends the card data, logs to the point gate, posts a raffle or benefit use, and
 * shows the success screen. Failures go to popBackStackError, which returns to the benefit list.
 */
package jp.co.norratro.furari.fragment.benefits

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.NfcB
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide

import jp.co.pelvaza.en.ap.card.exception.ENinshoCardException
import jp.co.pelvaza.es.EshishoSdkInfoHandler
import jp.co.pelvaza.es.error.EshishoSdkException
import jp.co.norratro.furari.MainActivity
import jp.co.norratro.furari.R
import jp.co.norratro.furari.customview.ProgressBar
import jp.co.norratro.furari.customview.RatioImageView
import jp.co.norratro.furari.dialog.ConfirmDialog
import jp.co.norratro.furari.dialog.TermsMyNumberCardDialog
import jp.co.norratro.furari.handle.BenefitsDetailHandle
import jp.co.norratro.furari.navigation.NavigationBar
import jp.co.norratro.furari.okhttp.api.GetPgDataRequest
import jp.co.norratro.furari.okhttp.api.PostErrorLogRequest
import jp.co.norratro.furari.okhttp.api.PostPgLogRequest
import jp.co.norratro.furari.okhttp.api.PostRaffleRequest
import jp.co.norratro.furari.okhttp.api.UseBenefitsRequest
import jp.co.norratro.furari.recyclerview.model.PointGateModel
import jp.co.norratro.furari.system.Html
import jp.co.norratro.furari.system.ImageManager
import jp.co.norratro.furari.system.Transaction

private const val BUTTON_TYPE_MY_NUMBER_AFTER         = "17"
private const val BUTTON_TYPE_RAFFLE_MY_NUMBER_AFTER  = "22"
private const val BUTTON_TYPE_USE_RAFFLE              = "21"

/**
 * None of the fields are written to a Bundle, so a recreated instance would hold only defaults.
 * errorNumber is overwritten before each step, so the number in an error dialog and log tells the
 * last step reached. Example: a failure while reading the password field after it was set to 50
 * shows text91 followed by (50). The flags popBackStackBenefitListFlag, showScamScreenFlag and
 * scamFlag are read together in onResume.
 */
class MyNumberCardFragment : Fragment(R.layout.fragment_my_number) {

    //  エラー用箇所番号
    var errorNumber = 0

    //  ベネフィット用データ
    var benefitsDetail = BenefitsDetailHandle()

    //  マイナンバーカードのパスワード
    private var pass = ""

    //  マイナンバーカード関連作成データ
    private var nfcAdapter: Triple<EshishoSdkInfoHandler, NfcAdapter, PendingIntent>? = null

    //  ポイントゲートデータ
    private var pointGate = PointGateModel()

    //  戻るためのフラグ
    private var popBackStackBenefitListFlag = false

    //  詐欺確認番目か判別用フラグ
    private var showScamScreenFlag = false

    //  詐欺表示かの判別
    var scamFlag = false

    fun transaction(context: Context?, benefitsDetail: BenefitsDetailHandle?) {
        // A null detail leaves without doing anything. The detail is stored before the replace so
        // that onViewCreated reads it.
        benefitsDetail ?: return
        (context as? AppCompatActivity)?.supportFragmentManager?.let {
            this.benefitsDetail = benefitsDetail
            Transaction.replace(it, this, null)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        runCatching {
            errorNumber = 1
            // A saved state means the fragment was recreated. Because benefitsDetail, pass and
            // pointGate are never saved, it goes back to the benefit list instead of running with
            // defaults.
            savedInstanceState?.let {
                errorNumber = 2
                popBackStackBenefitList()
            }
        }.onFailure {
            popBackStackError(it.message ?: "")
        }
    }

    override fun onResume() {
        super.onResume()
        runCatching {
            errorNumber = 97
            // Any resume after a pause returns to the benefit list. It stays only when the scam
            // screen has been shown and scamFlag is set, that is when a card touch brought the
            // pause; scamFlag is cleared, so a pause without a touch leaves.
            if (popBackStackBenefitListFlag) {
                errorNumber = 98
                popBackStackBenefitListFlag = false
                if (showScamScreenFlag) {
                    errorNumber = 99
                    if (!scamFlag) {
                        errorNumber = 100
                        showScamScreenFlag = false
                        popBackStackBenefitList()
                    } else {
                        errorNumber = 101
                        scamFlag = false
                        nfcAdapter?.let { it.second.enableForegroundDispatch(activity, it.third, null, null) }
                    }
                } else {
                    errorNumber = 102
                    popBackStackBenefitList()
                }
            }
        }.onFailure {
            popBackStackError(it.message ?: "")
        }
    }

    override fun onPause() {
        super.onPause()
        popBackStackBenefitListFlag = true
        // Foreground dispatch must be turned off while not in the foreground. It is enabled again
        // through setup, or on resume while the card prompt stays.
        nfcAdapter?.second?.disableForegroundDispatch(activity)
    }

    override fun onDestroy() {
        super.onDestroy()
        ProgressBar.hidden()
        // Any failure while closing the card agent is dropped, so destruction goes on.
        runCatching {
            nfcAdapter?.first?.closeEsAgent()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        runCatching {
            errorNumber = 3
            //  ナビゲーションを隠す
            NavigationBar.hidden()
            errorNumber = 4
            // Button types 17 and 22 skip the card flow and show the success screen directly. Any
            // other type starts the intro, terms and password steps, each one reached from the
            // previous step's callback.
            when (benefitsDetail.buttonType) {
                "17", "22" -> {
                    errorNumber = 5
                    successScreen()
                }
                else -> {
                    errorNumber = 23
                    // Taken once here and captured by the callbacks below. They show the keyboard
                    // for the password field and hide it again before the card prompt.
                    val manager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                    applicationScreen {
                        errorNumber = 33
                        TermsMyNumberCardDialog(
                            {
                                errorNumber = 34
                                manager?.showSoftInput(requireView().findViewById<EditText>(R.id.my_number_edit), 0)
                                // passwordScreen makes the password field visible and focused, and
                                // its OK button runs the block below.
                                passwordScreen {
                                    errorNumber = 42
                                    //  ポイントゲートデータ取得
                                    ProgressBar.show()    //  アニメーションさせるViewを取得
                                    errorNumber = 43
                                    // pointGate must be filled before scamScreen, because login
                                    // reads its fields to open the card agent. View work is posted
                                    // with runOnUiThread, so it runs on the UI thread whatever
                                    // thread the callback comes on.
                                    getPgDataRequest({
                                        errorNumber = 44
                                        ProgressBar.hidden()
                                        errorNumber = 45
                                        activity?.runOnUiThread {
                                            errorNumber = 47
                                            manager?.hideSoftInputFromWindow(requireView().findViewById<EditText>(R.id.my_number_edit).windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
                                            scamScreen()
                                        }
                                    }, context)
                                }
                            }, benefitsDetail.myNumberTerms).show(childFragmentManager, null)
                    }
                }
            }
        }.onFailure {
            popBackStackError(it.message ?: "")
        }
    }

    /**
     *  マイナンバー申請前画面表示
     */
    private fun applicationScreen(onClickButton: () -> Unit) {
        // Fills the shared layout for the first step. Its OK listener is replaced later, because
        // passwordScreen sets a new listener on the same my_number_agree_button.
        errorNumber = 24
        //  ベネフィット画像表示
        Glide.with(requireView().findViewById<RatioImageView>(R.id.my_number_benefit_image).context).load(
            ImageManager.discriminationUrl(
                context,
                benefitsDetail.image,
                benefitsDetail.imageTimeStamp
            )
        ).into(requireView().findViewById<RatioImageView>(R.id.my_number_benefit_image))
        errorNumber = 25
        //  ベネフィット詳細表示
        requireView().findViewById<TextView>(R.id.my_number_text).text = getString(R.string.text247)
        errorNumber = 26
        //  OKボタンテキスト設定
        requireView().findViewById<TextView>(R.id.my_number_agree_button_text).text = getString(R.string.text244)
        errorNumber = 27
        //  キャンセルボタン表記
        requireView().findViewById<TextView>(R.id.my_number_cancle_button_text).text = getString(R.string.text254)
        errorNumber = 28
        //  OKボタン設定
        requireView().findViewById<FrameLayout>(R.id.my_number_agree_button).setOnClickListener {
            errorNumber = 29
            onClickButton.invoke()    //  次画面へ
        }
        errorNumber = 30
        //  キャンセルボタン設定
        requireView().findViewById<FrameLayout>(R.id.my_number_cancle_button).setOnClickListener {
            errorNumber = 31
            //  ナビゲーション表示
            NavigationBar.show()
            errorNumber = 32
            // popBackStack(null, 0) pops only the top back stack entry, which leaves this flow.
            activity?.supportFragmentManager?.popBackStack(null, 0)
        }
    }

    /**
     *  マイナンバー申請画面表示
     */
    private fun passwordScreen(function: () -> Unit) {
        // Reuses the intro layout with new text and a new label. The password field is shown and
        // focused, and the cancel button is hidden, so OK is the only way on.
        errorNumber = 35
        //  ベネフィット詳細表示
        requireView().findViewById<TextView>(R.id.my_number_text).text = Html().set(getString(R.string.text248))
        errorNumber = 36
        //  OKボタンテキスト設定
        requireView().findViewById<TextView>(R.id.my_number_agree_button_text).text = getString(R.string.text245)
        errorNumber = 37
        //  テキスト表示させる
        requireView().findViewById<EditText>(R.id.my_number_edit).visibility = View.VISIBLE
        errorNumber = 38
        //  フォーカス合わせる
        requireView().findViewById<EditText>(R.id.my_number_edit).requestFocus()
        errorNumber = 39
        //  OKボタン設定
        requireView().findViewById<FrameLayout>(R.id.my_number_agree_button).setOnClickListener {
            errorNumber = 40
            function.invoke()    //  次画面へ
        }
        errorNumber = 41
        //  キャンセルボタン消す
        requireView().findViewById<FrameLayout>(R.id.my_number_cancle_button).visibility = View.GONE
    }

    /**
     *  マイナンバー詐欺画面表示
     */
    private fun scamScreen() {
        errorNumber = 48
        // Marks that the card prompt is up. onResume checks this together with scamFlag before
        // leaving.
        showScamScreenFlag = true
        errorNumber = 49
        //  テキスト非表示
        requireView().findViewById<EditText>(R.id.my_number_edit).visibility = View.GONE
        errorNumber = 50
        //  パスワード設定
        pass = requireView().findViewById<EditText>(R.id.my_number_edit).text.toString()
        errorNumber = 51
        //  ベネフィット画像変更表示
        requireView().findViewById<RatioImageView>(R.id.my_number_benefit_image).setImageResource(R.drawable.ic_my_number)
        errorNumber = 52
        //  ベネフィット詳細変更表示
        requireView().findViewById<TextView>(R.id.my_number_text).text = getString(R.string.text249)
        errorNumber = 53
        //  OKボタン消す
        requireView().findViewById<FrameLayout>(R.id.my_number_agree_button).visibility = View.GONE
        errorNumber = 54
        //  キャンセルボタン消す
        requireView().findViewById<FrameLayout>(R.id.my_number_cancle_button).visibility = View.GONE
        errorNumber = 55
        // Both buttons are gone. From here the screen only waits until connect is called with a
        // card intent.
        nfcAdapter()
    }

    /**
     *  マイナンバー成功画面
     */
    fun successScreen() {
        runCatching {
            errorNumber = 6
            // Posted to the UI thread because this is reached both from onViewCreated and from
            // request callbacks that follow the send thread.
            activity?.runOnUiThread {
                runCatching {
                errorNumber = 7
                ProgressBar.hidden()
                errorNumber = 8
                //  ベネフィット画像表示
                Glide.with(requireView().findViewById<RatioImageView>(R.id.my_number_benefit_image).context)
                    .load(ImageManager.discriminationUrl(context, benefitsDetail.image, benefitsDetail.imageTimeStamp))
                    .into(requireView().findViewById<RatioImageView>(R.id.my_number_benefit_image))
                errorNumber = 9
                //  ベネフィット詳細表示
                requireView().findViewById<TextView>(R.id.my_number_text).text = getString(R.string.text250)
                errorNumber = 10
                //  OKボタンテキスト設定
                requireView().findViewById<TextView>(R.id.my_number_agree_button_text).text = getString(R.string.text246)
                errorNumber = 11
                //  キャンセルボタン表記
                requireView().findViewById<TextView>(R.id.my_number_cancle_button_text).text = getString(R.string.text116)
                errorNumber = 12
                //  OKボタン表示
                requireView().findViewById<FrameLayout>(R.id.my_number_agree_button).visibility = View.VISIBLE
                errorNumber = 13
                //  キャンセルボタン表示
                requireView().findViewById<FrameLayout>(R.id.my_number_cancle_button).visibility = View.VISIBLE
                errorNumber = 14
                //  申請にURLがない場合はOKボタン非表示
                if (benefitsDetail.myNumberUrl.isEmpty()) {
                    errorNumber = 15
                    requireView().findViewById<FrameLayout>(R.id.my_number_agree_button).visibility = View.GONE
                } else {
                    errorNumber = 16
                    requireView().findViewById<FrameLayout>(R.id.my_number_agree_button).visibility = View.VISIBLE
                    errorNumber = 17
                    //  OKボタン設定
                    requireView().findViewById<FrameLayout>(R.id.my_number_agree_button).setOnClickListener {
                        errorNumber = 18
                        Transaction.web(activity, benefitsDetail.myNumberUrl)
                    }
                }
                errorNumber = 19
                //  キャンセルボタン設定
                requireView().findViewById<FrameLayout>(R.id.my_number_cancle_button).setOnClickListener {
                    errorNumber = 20
                    // BenefitsDetailFragment.relordFlag is raised only on this cancel path, not
                    // when leaving through popBackStackBenefitList. The pop below removes only the
                    // top entry.
                    BenefitsDetailFragment.relordFlag = true
                    errorNumber = 21
                    //  ナビゲーション表示
                    NavigationBar.show()
                    errorNumber = 22
                    activity?.supportFragmentManager?.popBackStack(null, 0)
                }
                }.onFailure {
                    popBackStackError(it.message ?: "")
                }
            }
        }.onFailure {
            popBackStackError(it.message ?: "")
        }
    }

    /**
     *  マイナンバーカード関連セットアップ
     */
    @SuppressLint("MissingPermission", "WrongConstant")
    private fun setup(fragment: MyNumberCardFragment): Triple<EshishoSdkInfoHandler, NfcAdapter, PendingIntent>? {
        // Builds the three pieces for card reading and returns null when NFC cannot be used. The
        // caller stores the result in the nfcAdapter field.
        errorNumber = 56
        val intent = Intent(context, MainActivity::class.java)
        errorNumber = 57
        // With SINGLE_TOP, a discovered tag goes to MainActivity as a new intent if it is already
        // on top, instead of starting another instance. FLAG_MUTABLE lets the system add the tag
        // extras that isStart later reads.
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        errorNumber = 58
        val pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_MUTABLE)
        errorNumber = 59
        val nfcAdapter = NfcAdapter.getDefaultAdapter(context)
        errorNumber = 60
        // nfcEnable is non-null only when an adapter exists and is on, because
        // enableForegroundDispatch returns Unit. Null filters and tech lists ask for every
        // discovered tag. Example: a device with NFC switched off gets the settings dialog and a
        // null result, which leaves the nfcAdapter field null.
        val nfcEnable = nfcAdapter?.let {
            if (it.isEnabled) {
                errorNumber = 61
                it.enableForegroundDispatch(fragment.activity, pendingIntent, null, null)
            } else null
        }
        if (nfcEnable == null) {
            errorNumber = 62
            ConfirmDialog(
                false,
                getString(R.string.text242),
                getString(R.string.text134),
                getString(R.string.text60),
                object : ConfirmDialog.Listener {
                    override fun onApproval(text: String) {
                        errorNumber = 63
                        val settingsIntent = Intent(Settings.ACTION_NFC_SETTINGS)
                        errorNumber = 64
                        startActivity(settingsIntent)
                    }
                }
            ).show(childFragmentManager, null)
            return null
        } else {
            errorNumber = 65
            return Triple(
                EshishoSdkInfoHandler.newInstance(),
                nfcAdapter,
                pendingIntent
            )
        }
    }

    /**
     *  マイナンバーカード関連機能
     */
    private fun nfcAdapter() {
        runCatching {
            // setup runs before login so that login has an agent to open. When setup returns null,
            // login's ?. call does nothing and no agent is opened.
            nfcAdapter = setup(this)
            login(pointGate, this)
        }.onFailure {
            popBackStackError(it.message ?: "")
        }
    }

    /**
     *  マイナンバーログイン
     */
    private fun login(model: PointGateModel, fragment: MyNumberCardFragment) {
        // openEsAgent runs on a new thread with the eight point gate values fetched earlier. On
        // failure, the dialog shows the message with the current errorNumber, which is 66 unless
        // another step has changed it since. Approving the dialog returns to the benefit list.
        // popBackStackErrorNumber steps from 1 to 3 to tell where building or approving that
        // dialog failed.
        Thread {
            errorNumber = 66
            runCatching {
                nfcAdapter?.first?.openEsAgent(model.url, model.sfn, model.ric, model.ked, model.epr, model.itv, model.hav, model.spm)
            }.onFailure { e ->
                var popBackStackErrorNumber = 1
                runCatching {
                    fragment.context?.let { context ->
                        popBackStackErrorNumber = 2
                        ConfirmDialog(
                            false,
                            (e.message ?: "") + "($errorNumber)",
                            context.getString(R.string.text122),
                            null,
                            object : ConfirmDialog.Listener {
                                override fun onApproval(text: String) {
                                    popBackStackErrorNumber = 3
                                    popBackStackBenefitList()
                                }
                            },
                            context.getString(R.string.text182)
                        ).show(childFragmentManager, null)
                    }
                }.onFailure {
                    popBackStackError((it.message ?: "") + "($popBackStackErrorNumber)")
                }
            }
        }.start()
    }

    /**
     *  マイナンバーログインの確認機能
     */
    private fun isStart(fragment: MyNumberCardFragment, intent: Intent?): Boolean {
        // Takes the tag from the intent's EXTRA_TAG. A tag without NfcB tech gets a dialog and
        // false.
        errorNumber = 71
        val tag = intent?.getParcelableExtra<Tag>(NfcAdapter.EXTRA_TAG)
        errorNumber = 72
        return if (null == NfcB.get(tag)) {
            ConfirmDialog(
                false,
                getString(R.string.text255),
                getString(R.string.text122),
                null,
                title = getString(R.string.text182)
            ).show(fragment.childFragmentManager, null)
            false
        } else {
            errorNumber = 73
            // Returns true only when setup left an adapter and that adapter is still enabled. A
            // null nfcAdapter gives false with no dialog.
            fragment.nfcAdapter?.let {
                errorNumber = 74
                it.second.isEnabled
            }?: run {
                false
            }
        }
    }

    /**
     *  マイナンバー送信失敗時のダイアログ表示
     */
    private fun showConfirmDialog(fragment: MyNumberCardFragment, message: String) {
        // Shared failure dialog for send. It hides the progress bar and returns to the benefit
        // list on approval. If the dialog cannot be shown, popBackStackError takes over.
        runCatching {
            ProgressBar.hidden()
            fragment.errorNumber = 84
            ConfirmDialog(
                false,
                message,
                fragment.getString(R.string.text122),
                null,
                object : ConfirmDialog.Listener {
                    override fun onApproval(text: String) {
                        fragment.errorNumber = 85
                        fragment.popBackStackBenefitList()
                    }
                },
                fragment.getString(R.string.text182)
            ).show(fragment.childFragmentManager, null)
        }.onFailure {
            fragment.popBackStackError(it.message ?: "")
        }
    }

    /**
     *  マイナンバー情報送信
     */
    private fun send(intent: Intent?, onSuccess: () -> Unit) {
        // Runs on a new thread. It logs in to the card with pass, then calls sendTargetInfo with
        // the same intent and password, and calls onSuccess on that thread only when both calls
        // returned. The card and SDK exceptions are caught before the general one, so their codes
        // appear in brackets, as [statusCode/errorCode] followed by the message on a new line.
        Thread {
            try {
                errorNumber = 76
                println("☆ログイン - マイナンバーカード")
                errorNumber = 77
                nfcAdapter?.first?.loginEshishobako(intent, pass)

                errorNumber = 78
                println("☆登録 - 利用施策")
                errorNumber = 79
                nfcAdapter!!.first.sendTargetInfo(intent, pass)

                errorNumber = 80
                onSuccess.invoke()
            } catch (e: ENinshoCardException) {
                errorNumber = 81
                showConfirmDialog(this, "[${e.statusCode}/${e.errorCode}]\n${e.message}")
            } catch (e: EshishoSdkException) {
                errorNumber = 82
                showConfirmDialog(this, "[${e.agentStatus}/${e.errorCode}]\n${e.message}")
            } catch (e: Exception) {
                errorNumber = 83
                showConfirmDialog(this, e.message.toString())
            }
        }.start()
    }

    /**
     *  マイナンバーログイン後、マイナンバー送信し、成功後の処理
     */
    fun connect(data: Intent?) {
        runCatching {
            // Nothing happens when isStart is false. Otherwise each request starts only from the
            // previous one's callback, so the steps below never overlap.
            if (isStart(this, data)) {
                errorNumber = 75
                //  アニメーション開始
                ProgressBar.show()    //  アニメーションさせるViewを取得
                //  マイナンバーカード送信
                send(data) {
                    errorNumber = 86
                    //  ポイントゲートログ登録処理
                    postPgLogRequest {
                        errorNumber = 87
                        // Button type 21 posts a raffle, and any other type records a benefit use.
                        // Both then draw the success screen.
                        when (benefitsDetail.buttonType) {
                            "21" -> {
                                errorNumber = 88
                                postRaffleRequest {
                                    successScreen()
                                }
                            }
                            else -> {
                                errorNumber = 89
                                useBenefitsRequest {
                                    successScreen()
                                }
                            }
                        }
                    }
                }
            }
        }.onFailure {
            popBackStackError(it.message ?: "")
        }
    }

    /**
     *  マイナンバーカード関連処理終了後、ベネフィッ一覧に戻る
     */
    fun popBackStackBenefitList() {
        runCatching {
            errorNumber = 90
            //  ナビゲーション表示
            NavigationBar.show()
            errorNumber = 91
            // popBackStack with the name benefit_list and flag 0 pops every entry above that named
            // entry and keeps the entry itself. The list screen becomes current again.
            activity?.supportFragmentManager?.popBackStack("benefit_list", 0)
        }.onFailure {
            popBackStackError(it.message ?: "")
        }
    }

    /**
     *  エラーダイアログ表示
     */
    private fun popBackStackError(errorMessage: String) {
        // popBackStackErrorNumber tracks progress inside this method: 92 before the progress bar
        // is hidden, then 93 to 96 through logging, the dialog and its approval. If building or
        // showing the dialog throws, postErrorLogRequest logs that number instead.
        var popBackStackErrorNumber = 92
        runCatching {
            ProgressBar.hidden()
            popBackStackErrorNumber = 93
            // The log and the dialog carry the same errorNumber, so the number the user sees
            // matches the logged one.
            PostErrorLogRequest(context, errorNumber.toString(), errorMessage, null)
            popBackStackErrorNumber = 94
            ConfirmDialog(
                false,
                getString(R.string.text91) + "($errorNumber)",
                getString(R.string.text122),
                null,
                object : ConfirmDialog.Listener {
                    override fun onApproval(text: String) {
                        popBackStackErrorNumber = 95
                        NavigationBar.show()
                        popBackStackErrorNumber = 96
                        activity?.supportFragmentManager?.popBackStack("benefit_list", 0)
                    }
                },
                getString(R.string.text182)
            ).show(childFragmentManager, null)
        }.onFailure {
            postErrorLogRequest(popBackStackErrorNumber, it.message ?: "")
        }
    }

    /**
     *  ポイントゲートデータ取得
     */
    fun getPgDataRequest(onRespons: () -> Unit, context: Context?) = GetPgDataRequest({
        // The response is stored in pointGate before onRespons runs, so the caller finds the new
        // data there.
        pointGate = it
        onRespons.invoke()
    }, benefitsDetail.benefitsUserId, context)

    /**
     *  ポイントゲートログ登録
     */
    private fun postPgLogRequest(onRespons: () -> Unit) = PostPgLogRequest(
        onRespons, pointGate.spm, context
    )

    /**
     *  ベネフィット抽選終了
     */
    fun postRaffleRequest(onRespons: () -> Unit) = PostRaffleRequest(
        onRespons, benefitsDetail.benefitsUserId, "", "", context
    )

    /**
     *  ベネフィット利用終了
     */
    fun useBenefitsRequest(onRespons: () -> Unit) = UseBenefitsRequest(context, benefitsDetail.benefitsUserId, "", "", object : UseBenefitsRequest.Listener {
        override fun onSuccess(popupMessage: String, resetMessage: String) {
            // Only onSuccess moves the flow on. Both messages are passed over and the next step is
            // started.
            onRespons.invoke()
        }
    })

    /**
     *  エラーログ登録
     */
    private fun postErrorLogRequest(errorCode: Int, errorMessage: String) {
        // Fallback for when the error dialog itself failed. It logs the code and returns to the
        // list without showing anything.
        PostErrorLogRequest(context, errorCode.toString(), errorMessage, null)
        NavigationBar.show()
        activity?.supportFragmentManager?.popBackStack("benefit_list", 0)
    }
}

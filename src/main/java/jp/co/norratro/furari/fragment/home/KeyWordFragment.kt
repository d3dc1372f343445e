/*
 * Shows the keyword question for one check point and sends the user's answer to get a stamp.
 * transaction() loads the keyword through getKeyWordRequest, which stores the check point and
 * keyword model on this instance before its listener runs, and then puts this fragment on screen.
 * onViewCreated builds the view from those fields: setupView fills the image, question and URL,
 * and isKeyword picks the text, select or radio input and wires the submit button. Each input
 * writes the shared answer field, which getStampRequest reads when it runs the debug guard, GPS,
 * the stamp call and the result dialog. After recreation, onCreate restores only the check point,
 * so onViewCreated fetches the keyword again before building the view.
 */
package jp.co.norratro.furari.fragment.home

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide

import jp.co.norratro.furari.R
import jp.co.norratro.furari.customview.ProgressBar
import jp.co.norratro.furari.customview.RatioImageView
import jp.co.norratro.furari.dialog.LoadingDialog
import jp.co.norratro.furari.dialog.ScaleDialog
import jp.co.norratro.furari.map.MapFragment
import jp.co.norratro.furari.navigation.NavigationBar
import jp.co.norratro.furari.okhttp.api.GetAvailableBenefitsCountRequest
import jp.co.norratro.furari.okhttp.api.GetKeyWordRequest
import jp.co.norratro.furari.recyclerview.model.CheckPointModel
import jp.co.norratro.furari.recyclerview.model.ExplanationModel
import jp.co.norratro.furari.system.BundleManager
import jp.co.norratro.furari.system.GPS
import jp.co.norratro.furari.system.GuardUnit
import jp.co.norratro.furari.system.ImageManager
import jp.co.norratro.furari.system.MusicPlayer
import jp.co.norratro.furari.system.Permission
import jp.co.norratro.furari.system.Transaction

class KeyWordFragment : Fragment(R.layout.fragment_key_word) {

    /**
     * Check point whose keyword is shown. getKeyWordRequest sets it on success, onCreate restores
     * it from saved state and onSaveInstanceState writes it, and getStampRequest reads its rally
     * id, check point id, music URL, stamp image and stampMethodFlag.
     */
    private var checkPointModel = CheckPointModel()
    /**
     * Filled only by a successful getKeyWordRequest and read by setupView. It is not written to
     * the Bundle, so after recreation it holds its default until the keyword is fetched again.
     */
    private var keyWordModel = GetKeyWordRequest.KeyWordModel()
    /**
     * Value sent as the answer to the stamp API. Text input stores the EditText content at click
     * time, select input stores the spinner position minus one, and radio input stores the
     * button's tag. If the button is pressed before anything is chosen, it stays as the empty
     * string.
     */
    private var answer: String = ""

    /**
     * Meant to be called on a new, unattached instance, so it uses the passed context instead of
     * requireContext. With a null context nothing is requested. The same context is returned
     * either way.
     */
    fun transaction(
            context: Context?,
            checkPointModel: CheckPointModel
    ): Context? {
        if (context != null) {
            ProgressBar.show()
            getKeyWordRequest(
                    context,
                    checkPointModel,
                    object : Listener {
                        // The result may arrive off the main thread, so the replace runs on the
                        // UI thread.
                        override fun onSuccess() = (context as? AppCompatActivity)?.runOnUiThread {
                            val fragmentManager = (context as? AppCompatActivity)?.supportFragmentManager
                            if (fragmentManager != null) {
                                ProgressBar.hidden()
                                // By this point getKeyWordRequest has already filled this
                                // instance's fields, so onViewCreated (with no saved state) can
                                // call setupView straight away.
                                Transaction.replace(
                                        fragmentManager,
                                        this@KeyWordFragment,
                                        null
                                )
                            }
                        }
                    }
            )
        }
        return context
    }

    /**
     * Only the check point comes back from the Bundle. The keyword model is fetched again in
     * onViewCreated using this restored id.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.let {
            checkPointModel = BundleManager(it).getCheckPointDetailItem()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ProgressBar.show()
        // A fresh view already has keyWordModel from transaction(). A restored view first fetches
        // the keyword for the restored check point and builds the view on the UI thread.
        if (savedInstanceState == null) {
            setupView()
        } else {
            getKeyWordRequest(
                    context,
                    checkPointModel,
                    object : Listener{
                        // If the fragment has been detached when the response arrives, activity is
                        // null and setupView does not run.
                        override fun onSuccess() = activity?.runOnUiThread{
                            ProgressBar.hidden()
                            setupView()
                        }
                    }
            )
        }
        ProgressBar.hidden()
    }

    /**
     * Returns the model it rendered.
     */
    private fun setupView(): GetKeyWordRequest.KeyWordModel{

        // The click listeners below capture this local copy, so they keep using the model from
        // this call even if the field is reassigned later.
        val keyWordModel = keyWordModel
        // The real image is shown only when the URL is neither empty nor the literal string
        // "null". Otherwise key_word_image_test keeps whatever visibility the layout gives it.
        if (keyWordModel.image != "" && keyWordModel.image != "null") {
            requireView().findViewById<RatioImageView>(R.id.key_word_image_test).visibility = View.GONE
            requireView().findViewById<RatioImageView>(R.id.key_word_image).visibility = View.VISIBLE
            Glide.with(requireView().findViewById<RatioImageView>(R.id.key_word_image).context)
                    .load(
                            ImageManager.discriminationUrl(
                                    context, keyWordModel.image, keyWordModel.imageTimeStamp
                            )
                    )
                    .into(requireView().findViewById<RatioImageView>(R.id.key_word_image))
        }
        requireView().findViewById<TextView>(R.id.key_word_question).text = keyWordModel.question

        val view = requireView().findViewById<TextView>(R.id.key_word_url)
        val text = keyWordModel.url
        // The URL row is made visible only for a non-empty URL. The text is set either way.
        if (text != ""){
            requireView().findViewById<LinearLayout>(R.id.key_word_url_layout).visibility = View.VISIBLE
        }
        view.text = text
        isKeyword(keyWordModel)
        // Tapping the loaded image opens it enlarged in ScaleDialog, using the same image and
        // timestamp.
        requireView().findViewById<RatioImageView>(R.id.key_word_image).let {
            it.setOnClickListener {
                ScaleDialog(
                        keyWordModel.image,
                        keyWordModel.imageTimeStamp,
                        true,
                        "",
                        "",
                        null
                ).show(childFragmentManager, null)
            }
        }
        // The placeholder opens ScaleDialog with the bundled ic_keyword drawable instead of an
        // image URL.
        requireView().findViewById<RatioImageView>(R.id.key_word_image_test).let{
            it.setOnClickListener {
                ScaleDialog(
                        null,
                        null,
                        true,
                        "",
                        "",
                        null,
                        null,
                        "",
                        null,
                        null,
                        context?.getDrawable(R.drawable.ic_keyword)
                ).show(childFragmentManager, null)
            }
        }
        return keyWordModel
    }

    /**
     * Chooses the input widget from keyWordModel.type. For any type other than "text", "select" or
     * "radio", no input is shown and no submit listener is set here.
     */
    private fun isKeyword(keyWordModel: GetKeyWordRequest.KeyWordModel){
        when (keyWordModel.type) {
            "text" -> {
                requireView().findViewById<TextView>(R.id.key_word_title).visibility =
                        View.VISIBLE
                requireView().findViewById<EditText>(R.id.key_word_answer).visibility =
                        View.VISIBLE
                requireView().findViewById<FrameLayout>(R.id.key_word_button).setOnClickListener {
                    // The EditText is read when the button is pressed, so the latest typed text is
                    // sent.
                    answer =
                            requireView().findViewById<EditText>(R.id.key_word_answer).text.toString()
                    getStampRequest()
                }
            }
            "select" -> {
                // The prompt goes at index 0 of a copy of the model's list, so each later option
                // sits one place above its server index, and building the view again on the same
                // model shows one prompt.
                val selectList = listOf("選択してください") + keyWordModel.selectList
                requireView().findViewById<Spinner>(R.id.key_word_spinner).visibility =
                        View.VISIBLE
                requireView().findViewById<Spinner>(R.id.key_word_spinner).adapter =
                        ArrayAdapter(
                                requireContext(),
                                android.R.layout.simple_spinner_dropdown_item,
                                selectList
                        )
                requireView().findViewById<Spinner>(R.id.key_word_spinner).onItemSelectedListener =
                        object : AdapterView.OnItemSelectedListener {
                            // Example: with a server list of [A, B], choosing B sits at spinner
                            // position 2, so answer becomes "1", which is B's index in
                            // keyWordModel.selectList. Position 0 (the prompt) gives "-1".
                            override fun onItemSelected(
                                    parent: AdapterView<*>,
                                    view: View?,
                                    posi: Int,
                                    l: Long
                            ) {
                                // The first entry is the prompt, so shift the index by one
                                answer = (posi - 1).toString()
                            }

                            // Nothing is reset here, so answer keeps its previous value.
                            override fun onNothingSelected(parent: AdapterView<*>) {
                            }
                        }
                requireView().findViewById<FrameLayout>(R.id.key_word_button).setOnClickListener { getStampRequest() }
            }
            "radio" -> {
                requireView().findViewById<RadioGroup>(R.id.key_word_radio).visibility = View.VISIBLE
                // Clears any buttons left from an earlier build, so building the view again on the
                // same model does not add duplicates.
                requireView().findViewById<RadioGroup>(R.id.key_word_radio).removeAllViews()
                for ((i, selectList) in keyWordModel.selectList.withIndex()) {
                    val radioButton =
                            RadioButton(context)
                    // Each button gets its own generated id so the RadioGroup can track the
                    // checked one and findViewById(checkedId) can locate it.
                    radioButton.id = View.generateViewId()
                    radioButton.text = selectList
                    // The tag holds the button's index in the server list. Radio has no prompt
                    // entry, so unlike the spinner this index is not shifted.
                    radioButton.tag = i
                    radioButton.layoutParams = RadioGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    requireView().findViewById<RadioGroup>(R.id.key_word_radio).addView(radioButton)
                }
                requireView().findViewById<RadioGroup>(R.id.key_word_radio).setOnCheckedChangeListener(
                        object : RadioGroup.OnCheckedChangeListener {
                            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                                val radioButton = group.findViewById<RadioButton>(checkedId)
                                // Example: checking the third button stores "2".
                                answer = radioButton.tag.toString()
                            }
                        }
                )
                requireView().findViewById<FrameLayout>(R.id.key_word_button).setOnClickListener {
                    getStampRequest()
                }
            }
        }
    }

    /**
     * onSuccess returns Unit? so callers can write expression bodies of the form
     * activity?.runOnUiThread { ... }, which yield null when there is no activity.
     */
    interface Listener{
        fun onSuccess(): Unit?
    }
    /**
     * Fetches the keyword for the check point's id. On success it stores both the check point and
     * the model on this fragment before calling the listener, so every listener can rely on the
     * fields already being set.
     */
    private fun getKeyWordRequest(
            context: Context?,
            checkPointModel: CheckPointModel,
            listener: Listener
    ) {
        GetKeyWordRequest(
                context,
                checkPointModel.checkPointId,
                object : GetKeyWordRequest.Listener {
                    override fun onSuccess(keyWordModel: GetKeyWordRequest.KeyWordModel) {
                        // The check point passed in becomes the fragment's own state. This is how
                        // transaction() hands its argument to the new instance.
                        this@KeyWordFragment.checkPointModel = checkPointModel
                        this@KeyWordFragment.keyWordModel = keyWordModel
                        listener.onSuccess()
                    }
                }
        )
    }

    /**
     * Returns null when the host is not an AppCompatActivity; otherwise it returns Unit after
     * starting the flow.
     */
    fun getStampRequest(): Unit? {
        return (activity as? AppCompatActivity)?.let { context ->
            ProgressBar.show()
            // In debug mode, a guard popup is shown and the method returns before any location or
            // stamp request is made.
            if (GuardUnit.isDebugMode(context)) {
                GuardUnit.guardPopup(context)
                return Unit
            }
            // Obtains the location first, using the keyword-screen permission request code. The
            // last argument is true only when stampMethodFlag is "5".
            GPS.start(
                    context,
                    Permission.PERMISSION_REQUEST_CODE_GPS_KEY_WORD,
                    object : GPS.Listener {
                        override fun onSuccess() {
                            ProgressBar.hidden()
                            // LoadingDialog performs the stamp call for this rally and check
                            // point, sending the current answer.
                            val loadingDialog = LoadingDialog()
                            loadingDialog.show(childFragmentManager, null)
                            loadingDialog.getStampRequest(
                                    "api/stamp/stamping_rally_card_keyword_stamp",
                                    checkPointModel.rallyId,
                                    checkPointModel.checkPointId,
                                    answer,
                                    object : LoadingDialog.Listener{
                                        override fun onSuccess(
                                            popupMessage: String,
                                            resetMessage: String,
                                            rallyId: String,
                                            checkPointName: String,
                                            cardType: String,
                                            stampImageUrl: String,
                                            stampImageTime: String,
                                            musicUrl: String,
                                            explanation: ExplanationModel?,
                                            anquet: Triple<Boolean, String, String>
                                        ) {
                                            // KeyWord Sound
                                            val musicPlayer = MusicPlayer()
                                            // The player is set up with the check point's music
                                            // URL and then handed to the ScaleDialog below.
                                            musicPlayer.setup(this@KeyWordFragment.context, checkPointModel.musicUrl)

                                            // Shows the check point's stamp image with the popup
                                            // and reset messages, the explanation and the anquet
                                            // data. Its listener runs once the stamp animation
                                            // ends.
                                            ScaleDialog(
                                                checkPointModel.inprintStampImage,
                                                checkPointModel.inprintStampImageTimeStamp,
                                                true,
                                                popupMessage,
                                                resetMessage,
                                                object : ScaleDialog.Listener{
                                                    override fun onEndAinmation() {
                                                        // Fetches the available benefits count only after
                                                        // the animation has finished, so the badge and
                                                        // navigation change come after the stamp is shown.
                                                        GetAvailableBenefitsCountRequest(
                                                                this@KeyWordFragment.context,
                                                                "",
                                                                object : GetAvailableBenefitsCountRequest.Listener{
                                                                    override fun onSuccess(
                                                                        availableBenefitsCount: String
                                                                    ) {
                                                                        // These flags make the stamp card list, point card
                                                                        // list and map reload on their next display. The
                                                                        // map's selected check point and the local model are
                                                                        // both marked stamped with "1".
                                                                        StampCardFragment.refreshChengeListFlag = true
                                                                        PointCardFragment.refreshChengeListFlag = true
                                                                        MapFragment.refreshChengeFlag = true
                                                                        MapFragment.checkPointModel?.inprintStampFlag = "1"
                                                                        checkPointModel.inprintStampFlag = "1"
                                                                        NavigationBar.setBadgeCount(
                                                                            1,
                                                                            availableBenefitsCount
                                                                        )
                                                                        // Pops the back stack back to the entry named
                                                                        // "stamp_card_list". With flags 0 that entry itself
                                                                        // stays and only the entries above it are removed.
                                                                        context.supportFragmentManager.popBackStack(
                                                                            "stamp_card_list",
                                                                            0
                                                                        )
                                                                    }
                                                                }
                                                        )
                                                    }

                                                },
                                                musicPlayer,
                                                "",
                                                null,
                                                explanation,
                                                null,
                                                false,
                                                anquet
                                            ).show(childFragmentManager, null)
                                        }
                                    }
                            )
                        }
                    },
                    checkPointModel.stampMethodFlag == "5"
            )
        }
    }

    /**
     * Only the check point is saved. The keyword model is fetched again after recreation.
     */
    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)
        BundleManager(savedInstanceState)
                .saveCheckPointDetailItem(checkPointModel)
    }
}

/*
 * Collects optional profile details (age, gender, prefecture) and an optional code in a dialog,
 * then passes them to a Listener. show fetches the prefecture lists first and only displays the
 * dialog once they arrive, so onSetup can build the prefecture choices from them. All three
 * selector buttons share one ListView. buttonId records which selector opened it, so the
 * item-click handler knows which field to fill and which position field to update. On approval an
 * age is required. The selections go straight to the listener when no code is entered, and only
 * after a successful code request otherwise.
 */
package jp.co.norratro.furari.dialog

import android.content.Context
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import jp.co.norratro.furari.R
import jp.co.norratro.furari.customview.ProgressBar
import jp.co.norratro.furari.okhttp.api.GetPrefecturesRequest
import jp.co.norratro.furari.okhttp.api.PostFrendCodeRequest

class RegistrationDialog : FurariDIalog(R.layout.dialog_registration, R.style.FadeAnimation, true, true, true) {
    companion object {
        /**
         * Assigned just before the listener is called on approval, in both the no-code and code
         * paths; skipping does not assign it.
         */
        var instance: RegistrationDialog? = null
    }
    /**
     * Parallel to prefectureNameList: the clicked list position indexes this list, so both must be
     * aligned and of equal length.
     */
    private var prefectureIdList = arrayListOf<String>()
    private var prefectureNameList = arrayListOf<String>()
    /**
     * View id of the selector that last opened the list; it stays 0 until one is tapped, and 0
     * matches none of the branches in registrationList.
     */
    private var buttonId: Int = 0
    /**
     * Holds the prefecture id parsed to Int, not a list position; 0 means no prefecture was chosen
     * and is passed on as "0".
     */
    private var prefectureListPosition: Int = 0
    /**
     * One-based index of the chosen gender, with 0 meaning unchosen; tapping the second entry
     * stores 1 + 1 = 2.
     */
    private var genderListPosition: Int = 0
    private var listener: Listener? = null

    /**
     * Returns null and does nothing when the context is not an AppCompatActivity. The listener and
     * lists are stored before show is called, because onSetup reads them.
     */
    fun show(context: Context?, listener: Listener): AppCompatActivity? {
        return (context as? AppCompatActivity)?.apply {
            ProgressBar.show()
            GetPrefecturesRequest(this, object: GetPrefecturesRequest.Listener {
                override fun onSuccess(prefectureIdList: ArrayList<String>, prefectureNameList: ArrayList<String>) {
                    ProgressBar.hidden()
                    this@RegistrationDialog.listener = listener
                    this@RegistrationDialog.prefectureIdList = prefectureIdList
                    this@RegistrationDialog.prefectureNameList = prefectureNameList
                    this@RegistrationDialog.show(supportFragmentManager, null)
                }
            })
        }
    }

    /**
     * registrationButton copies prefectureNameList into its choices, so it relies on show having
     * stored the fetched lists before the dialog was shown.
     */
    override fun onSetup() {
        setStatusBarTextColorBlack()
        setPadding(requireView().findViewById<ScrollView>(R.id.registration_view), 0, 0, 0, 0)
        registrationButton()
        registrationList()
        approvalButtom()
        skipButtom()
    }

    private fun registrationButton(){
        val ageList = arrayListOf<Int>()
        // Index i - 1 holds age i, so index 19 is age 20.
        for (i in 1..100) {
            ageList.add(i)
        }
        val gennderList = arrayListOf<String>()
        gennderList.add(getString(R.string.text80))
        gennderList.add(getString(R.string.text81))
        gennderList.add(getString(R.string.text219))
        val placeList = prefectureNameList
        // The order here matches buttonArray (age, gender, prefecture), so dataList[index] picks
        // the choices for the tapped button.
        val dataListarray = arrayOf<ArrayList<*>>(ageList, gennderList, placeList)
        val dataList = listOf<ArrayList<*>>(*dataListarray)

        val buttonArray = listOf<FrameLayout>(requireView().findViewById<FrameLayout>(R.id.registration_button_age), requireView().findViewById<FrameLayout>(R.id.registration_button_gender), requireView().findViewById<FrameLayout>(R.id.registration_button_prefecture))
        buttonArray.forEachIndexed { index, element ->
            element.setOnClickListener { view ->
                // リストをタップでいつでも消えるようにする
                requireView().findViewById<FrameLayout>(R.id.registration_list_background).setVisibility(View.VISIBLE)
                // リストの表示
                requireView().findViewById<ListView>(R.id.registration_list).setVisibility(View.VISIBLE)
                // リストのセットアップ
                val adapter = ArrayAdapter(requireView().findViewById<ListView>(R.id.registration_list).getContext(), R.layout.item_registration, dataList[index])
                // A new adapter is set on every tap, replacing whatever choices the list showed
                // before.
                requireView().findViewById<ListView>(R.id.registration_list).setAdapter(adapter)
                // 年齢リストは20歳の位置から表示させる
                if (view.id == requireView().findViewById<FrameLayout>(R.id.registration_button_age).id) {
                    // Scrolls so that index 19, age 20, is at the top; the other lists start at
                    // the first item.
                    requireView().findViewById<ListView>(R.id.registration_list).setSelection(19)
                }
                // ボタンのIDを保存
                buttonId = view.id
            }
        }
    }

    private fun registrationList(){
        requireView().findViewById<ListView>(R.id.registration_list).setOnItemClickListener{ parent, view, position, id ->
            if (buttonId == requireView().findViewById<FrameLayout>(R.id.registration_button_age).getId()) {
                // タップしたリストの項目を表示に反映
                requireView().findViewById<TextView>(R.id.registration_text_age).setText(requireView().findViewById<ListView>(R.id.registration_list).getItemAtPosition(position).toString())
            } else if (buttonId == requireView().findViewById<FrameLayout>(R.id.registration_button_gender).getId()) {
                genderListPosition = position + 1
                requireView().findViewById<TextView>(R.id.registration_text_gender).setText(requireView().findViewById<ListView>(R.id.registration_list).getItemAtPosition(position).toString())
            } else if (buttonId == requireView().findViewById<FrameLayout>(R.id.registration_button_prefecture).getId()) {
                // The id string is parsed with toInt, so prefecture ids must be numeric text.
                prefectureListPosition = prefectureIdList.get(position).toInt()
                requireView().findViewById<TextView>(R.id.registration_text_prefecture).setText(requireView().findViewById<ListView>(R.id.registration_list).getItemAtPosition(position).toString())
            }
            // リストを隠す
            requireView().findViewById<FrameLayout>(R.id.registration_list_background).setVisibility(View.GONE)
            // Both the list and its background are hidden after any item click, even when buttonId
            // matches no branch.
            requireView().findViewById<ListView>(R.id.registration_list).setVisibility(View.GONE)
        }

        // Tapping outside the list closes it and leaves every selection unchanged.
        requireView().findViewById<FrameLayout>(R.id.registration_list_background).setOnClickListener(){
            // リストを隠す
            requireView().findViewById<FrameLayout>(R.id.registration_list_background).setVisibility(View.GONE)
            requireView().findViewById<ListView>(R.id.registration_list).setVisibility(View.GONE)
        }
    }

    private fun approvalButtom(){
        requireView().findViewById<FrameLayout>(R.id.registration_button_approval).setOnClickListener {
            // ProgressBar表示
            requireView().findViewById<android.widget.ProgressBar>(R.id.registration_progress_bar).setVisibility(View.VISIBLE)
            requireView().findViewById<ListView>(R.id.registration_list).setVisibility(View.GONE)

            val code = requireView().findViewById<EditText>(R.id.registration_button_code).getText().toString()
            val age = requireView().findViewById<TextView>(R.id.registration_text_age).getText()


            // An empty age text means no age was picked; a message is shown and the dialog stays
            // open.
            if (age.length == 0) {
                // ProgressBar非表示
                requireView().findViewById<android.widget.ProgressBar>(R.id.registration_progress_bar).setVisibility(View.GONE)
                val dialogText = getString(R.string.text98)
                showDialogApproval(dialogText)
                return@setOnClickListener
            }

            // With no code, no server request is made. The listener gets the current selections,
            // and an unchosen gender or prefecture is sent as "0". The dialog closes once the
            // selections are handed on.
            if (code.length == 0) {
                instance = this
                // Gender and prefecture are sent as their numeric values in text form, for example
                // "2" and "13", with the code as an empty string.
                listener?.onHidden(requireView().findViewById<TextView>(R.id.registration_text_age).getText().toString(), genderListPosition.toString(), prefectureListPosition.toString(), "")
                dismiss()
                return@setOnClickListener
            } else {
                // ProgressBar表示
                requireView().findViewById<android.widget.ProgressBar>(R.id.registration_progress_bar).setVisibility(View.VISIBLE)

                // The callback may run off the main thread, so hiding the progress bar is posted
                // to the UI thread. If the dialog is no longer added, nothing further happens. On
                // failure the server message is shown and the dialog stays open, so the user can
                // edit the code and try again.
                postFrendCodeRequest(onSuccess = {success, messege ->
                    activity?.runOnUiThread {
                        // ProgressBar非表示
                        view?.findViewById<android.widget.ProgressBar>(R.id.registration_progress_bar)?.setVisibility(View.GONE)
                    }
                    if (!isAdded) return@postFrendCodeRequest
                    instance = this
                    if (success) {
                        // The code is read again from the EditText when the callback runs, not
                        // taken from the value that was sent.
                        listener?.onHidden(requireView().findViewById<TextView>(R.id.registration_text_age).getText().toString(), genderListPosition.toString(), prefectureListPosition.toString(), requireView().findViewById<EditText>(R.id.registration_button_code).getText().toString())
                        activity?.runOnUiThread { dismiss() }
                    } else {
                        showDialogApproval(messege)
                    }
                }, code)
            }
        }
    }
    private fun skipButtom() {
        requireView().findViewById<FrameLayout>(R.id.registration_button_skip).setOnClickListener {
            // Dismisses first, then notifies the listener with four empty strings, whatever was
            // selected.
            dismiss()
            listener?.onHidden("", "", "", "")
        }
    }
    private fun showDialogApproval(messege: String) {
        // Shown in the child fragment manager, so the message belongs to this dialog rather than
        // to the activity.
        val dialog = ConfirmDialog(false, messege, "OK", null, null)
        dialog.show(childFragmentManager, null)
    }
    /**
     * Passes the request result to onSuccess unchanged. onErrorT only hides the progress bar, so
     * the user sees no message and the dialog stays open.
     */
    private fun postFrendCodeRequest(onSuccess: (success: Boolean, message: String) -> Unit, code: String) =
        PostFrendCodeRequest(onSuccess = { success, message ->
            onSuccess(success, message)
        },
            onErrorT = {
                activity?.runOnUiThread {
                    // ProgressBar非表示
                    view?.findViewById<android.widget.ProgressBar>(R.id.registration_progress_bar)?.setVisibility(View.GONE)
                }
            },
            code = code, context)

    /**
     * onHidden receives four empty strings on skip. After approval it gets the age text, the
     * gender and prefecture numbers as text, and the code, or "" when no code was entered.
     */
    interface Listener {
        fun onHidden(age: String, gender: String, prefecture: String, code: String)
    }
}

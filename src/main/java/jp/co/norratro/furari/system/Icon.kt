/*
 * Lets the user switch the app's launcher icon among five components by enabling one component and
 * disabling the other four through PackageManager. The switch happens only after the user approves
 * it in a ConfirmDialog. change builds the component list and shows one or two dialogs; approval
 * leads to reset. reset toggles the components on a background thread and then relaunches the app
 * through the chosen component. isIcon picks the image shown in each dialog, and the casts in
 * change require the Context to be an AppCompatActivity.
 */
package jp.co.norratro.furari.system

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import jp.co.norratro.furari.R
import jp.co.norratro.furari.customview.ProgressBar
import jp.co.norratro.furari.dialog.ConfirmDialog

//アイコン変更時の待機時間
private const val DISPLAY_TIME_SPLASH_IMAGE: Long = 1000

/**
 * Everything sits in the companion object, so callers use Icon.change without creating an
 * instance.
 */
class Icon {

    companion object {

        //変更するアイコンクラス名
        const val CLASS_NAME_REGULAR = "jp.co.norratro.furari.Icon.Regular"
        /**
         * Each constant is a component class name; change compares its target argument against
         * these exact strings.
         */
        const val CLASS_NAME_BRONZE = "jp.co.norratro.furari.Icon.Bronze"
        const val CLASS_NAME_SILVER = "jp.co.norratro.furari.Icon.Silver"
        const val CLASS_NAME_GOLD = "jp.co.norratro.furari.Icon.Gold"
        const val CLASS_NAME_DIAMOND = "jp.co.norratro.furari.Icon.Diamond"

        /**
         * アイコンを変更する。
         * @param pkm パッケージマネージャ
         * @param pkn アプリパッケージ名
         * @param target アイコンクラス名
         * @param c 呼び出し元クラス
         * @param flagCompulsion 強制フラグ
         * @param flagNotChange 変更なしフラグ
         */

        fun change(
            pkm: PackageManager,
            pkn: String,
            target: String,
            c: Context,
            flagCompulsion: Boolean = false,
            flagNotChange: Boolean = false
        ) {

            //コンポーネントネームリスト
            val compList = mutableListOf<ComponentName>(
                ComponentName(pkn, CLASS_NAME_REGULAR),
                ComponentName(pkn, CLASS_NAME_BRONZE),
                ComponentName(pkn, CLASS_NAME_SILVER),
                ComponentName(pkn, CLASS_NAME_GOLD),
                ComponentName(pkn, CLASS_NAME_DIAMOND)
            )

            //アイコン変更処理の実行　ユーザの承認処理　->　承認ならコンポーネント操作

            if (flagCompulsion) { //強制変更の場合

                // The forced path needs two approvals. The first dialog's approval shows the
                // progress bar and waits 1000 ms, then opens a second dialog, and only that second
                // approval calls reset.
                showPopupApproval(
                    {

                        //プログレスバーの表示
                        ProgressBar.show()

                        //一定時間処理を停止する
                        Handler().postDelayed({

                            //プログレスバーの非表示
                            ProgressBar.hidden()

                            //承認ならアイコンを変更する
                            showPopupApproval(
                                { reset(target, pkn, compList, c, pkm) },
                                c.getString(R.string.text391),
                                c.getString(R.string.text122),
                                isIcon(target),
                                (c as AppCompatActivity).supportFragmentManager
                            )

                        }, DISPLAY_TIME_SPLASH_IMAGE)

                    },
                    "先月のランクに基づき、アプリアイコンが更新されました。",
                    c.getString(R.string.text122),
                    isIcon(target),
                    (c as AppCompatActivity).supportFragmentManager
                )
            } else { //通常の場合

                // The normal path shows a single dialog. Its approval either returns to the
                // previous back-stack entry (flagNotChange) or switches the icon.
                val textBody = c.getString(R.string.text391)

                showPopupApproval(
                    {

                        //アイコン変更なしの場合、以下の処理
                        if (flagNotChange) {

                            //プログレスバーの非表示
                            ProgressBar.hidden()

                            //前の画面に戻る
                            val activity = c as? AppCompatActivity
                            // In this branch no component state changes; popBackStack only leaves
                            // the current fragment.
                            if (activity != null) {
                                val fm = activity.supportFragmentManager
                                fm.popBackStack()
                            }

                        } else {

                            // The same reset path as the forced flow, reached after one approval
                            // instead of two.
                            reset(target, pkn, compList, c, pkm)
                        }

                    },
                    textBody,
                    c.getString(R.string.text122),
                    isIcon(target),
                    (c as AppCompatActivity).supportFragmentManager
                )
            }
        }

        //アイコンクラスの有効・無効を切り替えてアプリを起動し直す
        private fun reset(
            target: String,
            pkn: String,
            compList: MutableList<ComponentName>,
            c: Context,
            pkm: PackageManager
        ) {

            //スレッドを変更する
            Thread(java.lang.Runnable {

                //プログレスバーの表示
                ProgressBar.show()

                // The intent depends only on target and pkn, so it can be built before any
                // component state changes.
                val i = createIntent(target, pkn)

                //アイコンクラス有効化
                for (comp in compList) {

                    // The target is enabled before the others are disabled, and the sleep falls in
                    // between. When target matches a list entry, this keeps at least one launcher
                    // component enabled at every moment. If target matches none of the five,
                    // nothing is enabled here.
                    if (target == comp.className) {

                        enable(comp, pkm)
                    }
                }

                //待機 Androidデバイスの状態を考慮する
                Thread.sleep(DISPLAY_TIME_SPLASH_IMAGE)

                //アイコンクラス無効化
                for (comp in compList) {

                    // For example, with target CLASS_NAME_GOLD, Gold was enabled above, and here
                    // Regular, Bronze, Silver and Diamond are disabled.
                    if (target != comp.className) {

                        disable(comp, pkm)
                    }
                }

                //プログレスバーの非表示
                ProgressBar.hidden()

                //アイコンの変更を決定する
                c.startActivity(i)

            }).start()
        }

        //クラスを有効化
        private fun enable(comp: ComponentName, pkm: PackageManager) {

            // DONT_KILL_APP keeps the app process running while the component state changes, so
            // the thread can go on to start the activity.
            pkm.setComponentEnabledSetting(
                comp,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP
            )
        }

        //クラスを無効化
        private fun disable(comp: ComponentName, pkm: PackageManager) {

            pkm.setComponentEnabledSetting(
                comp,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP
            )
        }

        /**
         * Builds the launcher intent used to restart the app through the newly enabled component.
         */
        private fun createIntent(target: String, pkn: String): Intent {

            //インテントを作成する
            val intent = Intent(Intent.ACTION_MAIN)
            intent.addCategory(Intent.CATEGORY_LAUNCHER)
            intent.setPackage(pkn)
            // NEW_TASK lets startActivity launch the component as a fresh task from the background
            // thread in reset.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Makes the intent explicit for the target component, so the relaunch goes through the
            // icon just enabled.
            intent.setClassName(pkn, target)

            //アプリアイコンの初期画面に引数を追加する
            intent.putExtra("app_icon", true)

            return intent
        }

        //アイコンクラス名に対応する画像を返す
        private fun isIcon(className: String): Int {

            // Maps each icon class name to its drawable. An unknown name falls back to the regular
            // image.
            return when (className) {

                CLASS_NAME_REGULAR -> R.drawable.image_app_icon_regular
                CLASS_NAME_SILVER -> R.drawable.image_app_icon_silver
                CLASS_NAME_DIAMOND -> R.drawable.image_app_icon_diamond
                CLASS_NAME_GOLD -> R.drawable.image_app_icon_gold
                CLASS_NAME_BRONZE -> R.drawable.image_app_icon_bronze
                else -> R.drawable.image_app_icon_regular
            }
        }

        //承認ダイアログを表示する　承認時にonApprovalを実行する
        private fun showPopupApproval(
            onApproval: () -> Unit,
            textBody: String,
            textButton: String,
            icon: Int?,
            fragmentManager: FragmentManager
        ) {
            // Only onApproval is overridden, and it ignores the dialog's text argument and runs
            // the supplied lambda.
            ConfirmDialog(
                false,
                textBody,
                textButton,
                null,
                object : ConfirmDialog.Listener {
                    override fun onApproval(text: String) {
                        onApproval.invoke()
                    }

                },
                appIcon = icon
            )
                .show(fragmentManager, null)
        }
    }
}

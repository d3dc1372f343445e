package jp.co.norratro.furari.system

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE
import jp.co.norratro.furari.R
import jp.co.norratro.furari.customview.ProgressBar
import jp.co.norratro.furari.fragment.home.PointCardFragment
import jp.co.norratro.furari.fragment.home.RallyDetailFragment
import jp.co.norratro.furari.fragment.home.StampCardFragment

/**
 * Helpers for fragment transactions and URL launches; every transaction is wrapped in runCatching,
 * so a failed commit, such as one after state is saved, is silently ignored.
 */
class Transaction {

    companion object {
        const val TAG_LOGIN_FIRST = "login_first"
        const val TAG_BENEFIT_LIST = "benefit_list"
        const val TAG_RALLY_DETAIL = "rally_detail"
        const val TAG_STAMP_CARD_LIST = "stamp_card_list"
        private const val PROGRESS_BAR_VISIBLE_TIME = 1000L

        fun resetReplace(fragment: Fragment, fragmentManager: FragmentManager, tag: String? = null) {
            runCatching {
                // The asynchronous pop clears the whole back stack before the new fragment is
                // committed, leaving it as the only entry.
                fragmentManager.popBackStack(null, POP_BACK_STACK_INCLUSIVE)
                fragmentManager.beginTransaction().let {
                    it.replace(R.id.container, fragment)
                    it.addToBackStack(tag)
                    it.commit()
                }
            }
        }

        /**
         * Same as the other resetReplace, but with a caller-chosen container and no back-stack
         * tag.
         */
        fun resetReplace(container: Int, fragmentManager: FragmentManager, transitionDestinationFragment: Fragment ) {
            runCatching {
                fragmentManager.popBackStack(null, POP_BACK_STACK_INCLUSIVE)
                fragmentManager.beginTransaction().let {
                    it.replace(container, transitionDestinationFragment)
                    it.addToBackStack(null)
                    it.commit()
                }
            }
        }

        fun replace(fragmentManager: FragmentManager,fragment: Fragment,tag: String?) {
            runCatching {
                fragmentManager.beginTransaction().let {
                    it.replace(R.id.container, fragment)
                    it.addToBackStack(tag)
                    it.commit()
                }
            }
        }

        fun change(fragmentManager: FragmentManager,fragment: Fragment,tag: String?) {
            runCatching {
                fragmentManager.beginTransaction().let {
                    it.replace(R.id.container, fragment)
                    it.addToBackStack(tag)
                    // The pop is queued before this commit, so the top back-stack entry is removed
                    // and then the new replace is added.
                    fragmentManager.popBackStack(null, 0)
                    it.commit()
                }
            }
        }

        fun replaceLoginFirst(fragmentManager: FragmentManager,fragment: Fragment,tag: String? = null) {
            runCatching {
                fragmentManager.beginTransaction().let {
                    it.replace(R.id.main_login_first, fragment)
                    it.addToBackStack(tag)
                    it.commit()
                }
            }
        }

        fun hiddenLoginFirstScreen(c:Context?) {
            // A null or non-AppCompatActivity context does nothing; otherwise the whole back stack
            // is popped.
            runCatching { (c as? AppCompatActivity)?.supportFragmentManager?.popBackStack(null, POP_BACK_STACK_INCLUSIVE) }
        }

        /**
         * Commits two entries so that Back from transactionFragment returns to stackFragment. Tags
         * are kept only for the fragment types listed in checkTag.
         */
        fun stackReplace(
            fragmentManager:FragmentManager,
            stackFragment: Fragment,
            transactionFragment: Fragment,
            tag: Pair<String,String>?) {
            runCatching {
                fragmentManager.beginTransaction().let {
                    it.replace(R.id.container, stackFragment)
                    it.addToBackStack(checkTag(stackFragment, tag?.first))
                    it.commit()
                }
                fragmentManager.beginTransaction().let {
                    it.replace(R.id.container, transactionFragment)
                    it.addToBackStack(null)
                    // The second call overwrites the null name from the line above, so only the
                    // checked tag is kept.
                    it.addToBackStack(checkTag(transactionFragment, tag?.second))
                    it.commit()
                }
            }
        }

        /**
         * Overlays the fragment on main_dialog with a fade, without replacing it; a null manager
         * does nothing and is returned as it is.
         */
        fun add(fragmentManager: FragmentManager?,fragment: Fragment,tag: String?):FragmentManager? {
            runCatching {
                fragmentManager?.beginTransaction().let {
                    it?.setCustomAnimations(R.anim.fade_in, android.R.anim.fade_out)
                    it?.add(R.id.main_dialog, fragment)
                    it?.addToBackStack(tag)
                    it?.commit()
                }
            }
            return fragmentManager
        }

        /**
         * Shows the progress bar for PROGRESS_BAR_VISIBLE_TIME, then opens the URL in a Custom
         * Tab. Handler() binds to the calling thread's Looper, so this must be called on a looper
         * thread.
         */
        fun web(activity: Activity?, url:String):Activity? {
            activity?.let {
                "☆$url".let{ insertLog ->
                    println(insertLog)
                }
                ProgressBar.show()
                Handler().postDelayed({
                    CustomTabsIntent.Builder().build().launchUrl(activity, Uri.parse(url))
                    ProgressBar.hidden()
                },PROGRESS_BAR_VISIBLE_TIME)
            }
            return activity
        }

        /**
         * Like web, but hands the URL to an external app through ACTION_VIEW; startActivity throws
         * if no app can handle it.
         */
        fun browser(activity: Activity?,url:String):Activity? {
            activity?.let {
                "☆$url".let{ insertLog ->
                    println(insertLog)
                }
                ProgressBar.show()
                Handler().postDelayed({
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    ProgressBar.hidden()
                },PROGRESS_BAR_VISIBLE_TIME)
            }
            return activity
        }

        fun restartApp(a:Activity?):Activity? {
            a?.let {
                a.startActivity(
                    Intent.makeRestartActivityTask(
                        a.packageManager?.getLaunchIntentForPackage(
                            a.packageName.orEmpty()
                        )?.component
                    )
                )
                // Kills the process right after the restart intent is queued, so the relaunched
                // task starts in a fresh process.
                System.exit(0)
            }
            return a
        }

        /**
         * Returns the tag only for rally detail, stamp card and point card fragments, so only
         * those can be found by back-stack name.
         */
        private fun checkTag(fragment: Fragment,tag: String?):String? {
            return when (fragment) {
                is RallyDetailFragment, is StampCardFragment, is PointCardFragment -> {
                    tag
                }
                else -> null
            }
        }
    }

}

/*
 * Shows fragments in an activity's container with fade animations and walks back through them by
 * popping named back-stack entries. The activity overloads return early on a null activity and
 * pass the activity's supportFragmentManager to the FragmentManager forms. Those forms first pop
 * any entry that has the fragment's name, then commit a new transaction named "Level" plus
 * fragmentLevel. The instance methods back, backTo and backToFragment pop entries by those same
 * names. fragmentLevel is kept in the saved state, so the names stay the same after the fragment
 * is recreated.
 */
package com.zalterel.papati.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentTransaction

import com.google.android.gms.ads.AdView
import com.zalterel.papati.R

open class BaseFragment : Fragment() {
    companion object {

        fun setFragment(activity: FragmentActivity?, fragment: BaseFragment) {
            if(activity == null) {
                return
            }
            val fragmentManager = activity.supportFragmentManager
            // The pop-exit animation here is fade_in, while the containerViewId and
            // FragmentManager overloads pass fade_out.
            setFragment(fragmentManager, fragment, R.id.content, R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_in)
        }

        fun setFragmentFadeIn(activity: FragmentActivity?, fragment: BaseFragment) {
            if(activity == null) {
                return
            }
            val fragmentManager = activity.supportFragmentManager
            setFragment(fragmentManager, fragment, R.id.content, R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_in)
        }

        fun setFragment(activity: FragmentActivity?, fragment: BaseFragment, containerViewId: Int) {
            if(activity == null) {
                return
            }
            val fragmentManager = activity.supportFragmentManager
            setFragment(fragmentManager, fragment, containerViewId, R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
        }

        fun setFragment(fragmentManager: FragmentManager, fragment: BaseFragment) {
            setFragment(fragmentManager, fragment, R.id.content, R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
        }

        @JvmOverloads
        fun setFragment(fragmentManager: FragmentManager, fragment: BaseFragment,
                        containerViewId: Int,
                        animInEnter: Int = R.anim.fade_in,
                        animInExit: Int = R.anim.fade_out,
                        animOutEnter: Int = R.anim.fade_in,
                        animOutExit: Int = R.anim.fade_out) {
            // Popping first keeps one entry per level name. For example, with fragmentLevel 2 and
            // a stack of Level1, Level2, Level3, the entries Level2 and Level3 are popped, Level1
            // is left, and a new Level2 is then pushed.
            popBackStack(fragmentManager, fragment)
            val fragmentTransaction = fragmentManager.beginTransaction()
            setCustomAnimation(fragmentTransaction, fragment, animInEnter, animInExit, animOutEnter, animOutExit)
            fragmentTransaction.replace(containerViewId, fragment)
            // Any exception from addToBackStack or commit is caught and dropped, so the
            // replacement does not take place and the caller is not told.
            try {
                fragmentTransaction.addToBackStack(fragment.getTransactionName()).commit()
            } catch (e: Exception) {

            }
        }

        /**
         * Should Know [.clearFragmentInArray]
         */
        fun setFragmentNoClear(activity: FragmentActivity?, fragment: BaseFragment) {
            if(activity == null) {
                return
            }
            val fragmentManager = activity.supportFragmentManager
            setFragmentNoClear(fragmentManager, fragment, R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)

        }

        /**
         * Should Know [.clearFragmentInArray]
         */
        fun setFragmentNoClear(fragmentManager: FragmentManager, fragment: BaseFragment,
                               animInEnter: Int, animInExit: Int, animOutEnter: Int, animOutExit: Int) {
            popBackStack(fragmentManager, fragment)
            val fragmentTransaction = fragmentManager.beginTransaction()
            setCustomAnimation(fragmentTransaction, fragment, animInEnter, animInExit, animOutEnter, animOutExit)
            // The fragment is added with add rather than replace, so the fragments already in the
            // container stay underneath it. The doc points to clearFragmentInArray for removing
            // them later.
            fragmentTransaction.add(R.id.content, fragment)
            // This commit has no try block, unlike setFragment, so its exceptions reach the
            // caller.
            fragmentTransaction.addToBackStack(fragment.getTransactionName()).commit()
        }

        fun clearFragmentInArray(activity: FragmentActivity?, fragment: BaseFragment, count: Int) {
            if(activity == null) {
                return
            }
            val fragmentManager = activity.supportFragmentManager
            clearFragmentInArray(fragmentManager, fragment, count)
        }

        fun clearFragmentInArray(fragmentManager: FragmentManager, fragment: BaseFragment, count: Int) {
            // Runs count times and runs zero times when count is zero or negative. Each pass pops
            // by the same name, so a pass removes something only while an entry with that name is
            // still on the stack.
            for(i in 0..(count - 1)) {
                popBackStack(fragmentManager, fragment)
            }
        }

        private fun popBackStack(fragmentManager: FragmentManager, fragment: BaseFragment) {
            // With an empty back stack there is nothing to pop, so the fragment manager is not
            // called.
            if (fragmentManager.backStackEntryCount != 0) {
                try {
                    fragmentManager.popBackStackImmediate(fragment.getTransactionName(), FragmentManager.POP_BACK_STACK_INCLUSIVE)
                    if ("Level1" == fragment.getTransactionName()) {
                        fragmentManager.beginTransaction().setCustomAnimations(R.anim.fade_out, 0, 0, 0)
                    }
                } catch (e: Exception) {

                }

            }
        }

        private fun setCustomAnimation(fragmentTransaction: FragmentTransaction, fragment: BaseFragment,
                                       animInEnter: Int, animInExit: Int, animOutEnter: Int, animOutExit: Int) {
            // Only a Level1 fragment gets zeros for the enter, pop-enter and pop-exit animations,
            // so it appears and is popped with no animation. Its exit animation is kept.
            if ("Level1" != fragment.getTransactionName()) {
                fragmentTransaction.setCustomAnimations(animInEnter, animInExit, animOutEnter, animOutExit)
            } else {
                fragmentTransaction.setCustomAnimations(0, animInExit, 0, 0)
            }
        }

        /**
         * This flag lives in the companion object, so every BaseFragment shares one value.
         */
        var isShowedProgressDialog: Boolean = false
    }

    /**
     * Sets the back-stack name; callers must set it before calling setFragment. The default of 1
     * gives "Level1", which gets its own animation handling.
     */
    var fragmentLevel: Int = 1
    private var mAdView: AdView? = null
    private val ARG_FRAGMENT_LEVEL = "ARG_FRAGMENT_LEVEL"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The value is restored only when the fragment is recreated. Otherwise the value the
        // caller set is kept.
        if (savedInstanceState != null) {
            fragmentLevel = savedInstanceState.getInt(ARG_FRAGMENT_LEVEL)
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(ARG_FRAGMENT_LEVEL, fragmentLevel)
        super.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    //region ==================================== Private Method ==============================================
    private fun getTransactionName(): String {
        // fragmentLevel 3 gives "Level3". Fragments at the same level share a name, so pushing one
        // of them pops the other.
        return "Level$fragmentLevel"
    }
    //endregion

    //region ==================================== Public Method ==============================================
    fun back() {
        // The activity is checked because the fragment may be detached, and then there is no
        // manager to pop through.
        if(activity == null) { return  }
        val fragmentManager = activity!!.supportFragmentManager
        back(fragmentManager)
    }

    fun backTo(backToIn: Class<*>) {
        if(activity == null) { return  }
        val fragmentManager = activity!!.supportFragmentManager
        var currentFragment = fragmentManager.findFragmentById(R.id.content)
        // Pops until the container holds an instance of backToIn, then pops that one too; it stops
        // when the container holds no BaseFragment or a pop leaves it unchanged (no target).
        while (!backToIn.isInstance(currentFragment)) {
            val popped = currentFragment as? BaseFragment ?: return
            popBackStack(fragmentManager, popped)
            currentFragment = fragmentManager.findFragmentById(R.id.content)
            if (currentFragment === popped) return
        }
        // When the loop ends, the matching fragment is popped as well, so the container ends up
        // showing whatever was below it.
        popBackStack(fragmentManager, currentFragment as BaseFragment)
    }

    fun backToFragment(backToIn: Class<*>) {
        if(activity == null) { return  }
        val fragmentManager = activity!!.supportFragmentManager
        var currentFragment = fragmentManager.findFragmentById(R.id.content)
        // The loop runs at most as many times as the back stack had entries when it started.
        // Unlike backTo, it stops on the matching fragment without popping it.
        for(i in 0 until fragmentManager.backStackEntryCount) {
            if (backToIn.isInstance(currentFragment)) {
                break
            }
            // The cast needs the container to hold a BaseFragment on every pass until the match is
            // found.
            popBackStack(fragmentManager, currentFragment as BaseFragment)
            currentFragment = fragmentManager.findFragmentById(R.id.content)
        }
    }

    /**
     * Pops the back stack up to and including this fragment's transaction.
     * @param fragmentManager
     */
    fun back(fragmentManager: FragmentManager) {
        if(activity == null) { return  }
        // Pops this fragment's level entry and every entry above it.
        popBackStack(fragmentManager, this)
    }

    protected fun checkPermission() {

    }

    fun onBackPress(): Boolean {
        // Always returns false.
        return false
    }
    //endregion
}

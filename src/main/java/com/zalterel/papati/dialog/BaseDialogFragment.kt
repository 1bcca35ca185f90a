/*
 * Base class for dialog fragments that build their own Dialog from a layout instead of a fragment
 * view. createDialog runs init, then findViews, then setListener, so an overriding setListener can
 * look up views in content that is already set. Arguments survive recreation: they are copied into
 * the saved state, and onCreate merges the saved state back into them.
 */
package com.zalterel.papati.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import com.zalterel.papati.R

abstract class BaseDialogFragment : DialogFragment(), DialogInterface.OnKeyListener {
    protected var mDialog: Dialog? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        // Merging before super.onCreate means saved values overwrite arguments that share the same
        // keys.
        if (arguments != null && savedInstanceState != null) {
            arguments!!.putAll(savedInstanceState)
        }
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (arguments != null) {
            outState.putAll(arguments)
        }
    }


    internal fun createDialog(layoutId: Int, isUseFadding: Boolean): Dialog? {
        // isUseFadding is not used. This always delegates with wrap-content and touch-outside
        // dismissal both off.
        return createDialog(layoutId, false, false)
    }

    @JvmOverloads
    protected fun createDialog(layoutId: Int, isWrapContent: Boolean = false, isTouchOutsideToDismiss: Boolean = false): Dialog? {
        // Uses DialogTheme, and MATCH_PARENT size unless isWrapContent is true.
        init(layoutId, R.style.DialogTheme, isWrapContent, isTouchOutsideToDismiss)
        findViews()
        setListener()
        return mDialog
    }

    protected fun createDialog(layoutId: Int, style: Int, isWrapContent: Boolean): Dialog? {
        init(layoutId, style, isWrapContent, false)
        findViews()
        setListener()
        return mDialog
    }

    private fun init(layoutId: Int, style: Int, isWrapContent: Boolean,
                     isTouchOutsideToDismiss: Boolean) {
        mDialog = Dialog(activity, style)
        // requestFeature must run before setContentView below, or the window rejects it.
        mDialog!!.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        if (isWrapContent) {
            mDialog!!.window!!.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
        } else {
            mDialog!!.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        }
        mDialog!!.setCancelable(false)
        // Order matters here: passing true also turns cancelable back on, so the back key can then
        // cancel the dialog as well.
        mDialog!!.setCanceledOnTouchOutside(isTouchOutsideToDismiss)
        mDialog!!.setContentView(layoutId)
    }

    /**
     * close dialog
     */
    protected fun closeDialog() {
        if (null != mDialog) {
            // Dismisses only a dialog that is showing, and does nothing if none was created.
            if (mDialog!!.isShowing) {
                mDialog!!.dismiss()
            }
        }
    }

    /**
     * find view in layout
     */
    protected fun findViews() {}

    /**
     * set listener
     */
    protected open fun setListener() {}
    /**
     * The support library 28 Fragment has no requireView(); the dialogs that inflate their own
     * view read it through this.
     */
    protected fun requireView(): View = view ?: throw IllegalStateException("Fragment $this did not return a View")

    /**
     * click back press
     */
    protected fun onBackPressed(): Boolean {
        // Leaves the back key unhandled by default.
        return false
    }


    override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        // Only the release of the back key reaches onBackPressed. Every other event returns false,
        // so the dialog processes it as usual.
        return if (event.action == KeyEvent.ACTION_UP) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                onBackPressed()
            } else false
        } else false

    }

    companion object {
        val TAG = BaseDialogFragment::class.java.name
    }
}

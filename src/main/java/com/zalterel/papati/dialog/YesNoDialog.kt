/*
 * Shows a non-cancelable yes/no dialog with a title and message taken from the arguments. The
 * allow button gets the listener passed to setButtonListener. That listener has to be set before
 * setListener runs, since findView copies its value then. The close button just dismisses.
 * onActivityCreated makes the dialog ignore the back key, so if the caller's listener does not
 * dismiss, the dialog stays open after allow is tapped.
 */
package com.zalterel.papati.dialog

import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.zalterel.papati.R

class YesNoDialog : BaseDialogFragment(), View.OnClickListener {

    private var tvTitle: TextView? = null
    private var btnAllow: Button? = null
    private var tvMessage: TextView? = null
    private var btnClose: Button? = null
    private var mListener: View.OnClickListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return createDialog(R.layout.dialog_yes_no)!!
    }

    override fun setListener() {
        super.setListener()
        findView()
    }

    fun setButtonListener(listener: View.OnClickListener) {
        mListener = listener
    }

    private fun findView() {
        tvMessage = mDialog?.findViewById(R.id.dg_yesno_tv_message)
        tvTitle = mDialog?.findViewById(R.id.dg_yesno_tv_title)
        btnClose = mDialog?.findViewById(R.id.dg_yesno_btn_close)
        btnAllow = mDialog?.findViewById(R.id.dg_yesno_btn_allow)
        if (btnClose != null) btnClose!!.setOnClickListener(this)
        if (btnAllow != null) btnAllow!!.setOnClickListener(mListener)
        setData()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (mDialog != null) {
            mDialog!!.setCancelable(false)
        }
    }

    /**
     * An empty or missing title or message leaves the layout's default text in place; without
     * arguments, neither view is touched.
     */
    private fun setData() {
        if (arguments == null) return
        if (!TextUtils.isEmpty(arguments!!.getString(TITLE))) {
            tvTitle!!.text = arguments!!.getString(TITLE)
        }
        if (!TextUtils.isEmpty(arguments!!.getString(MESSAGE))) {
            tvMessage!!.text = arguments!!.getString(MESSAGE)
        }
    }

    /**
     * Only the close button is routed here; allow goes to mListener.
     */
    override fun onClick(v: View) {
        dismiss()
    }

    companion object {

        val TITLE = "TITLE"
        val MESSAGE = "MESSAGE"

        fun newInstance(title: String, message: String): YesNoDialog {
            val dialog = YesNoDialog()
            val bundle = Bundle()
            bundle.putString(TITLE, title)
            bundle.putString(MESSAGE, message)
            dialog.arguments = bundle
            return dialog
        }
    }
}

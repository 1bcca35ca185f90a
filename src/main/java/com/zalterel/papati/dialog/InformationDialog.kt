/*
 * Shows a dialog with a title, a message and one close button. The layout is built by the base
 * class's createDialog. When the base calls setListener, findView looks up the views, wires the
 * button and fills in the text from the arguments. The close button uses the listener from
 * setButtonListener if one was set, and otherwise this class's own onClick, which dismisses.
 */
package com.zalterel.papati.dialog

import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.zalterel.papati.R

class InformationDialog : BaseDialogFragment(), View.OnClickListener {
    private var btnClose: Button? = null
    private var mListener: View.OnClickListener? = null
    private var tvTitle: TextView? = null
    private var tvMessage: TextView? = null

    companion object {
        val TITLE = "TITLE"
        val MESSAGE = "MESSAGE"
        fun newInstance(title: String, message: String): InformationDialog {
            val dialogFragment = InformationDialog()
            val bundle = Bundle()
            bundle.putString(TITLE, title)
            bundle.putString(MESSAGE, message)
            dialogFragment.arguments = bundle
            return dialogFragment
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The !! throws if createDialog returns null.
        return createDialog(R.layout.dialog_information)!!
    }

    override fun setListener() {
        super.setListener()
        findView()
    }

    fun setButtonListener(listener: View.OnClickListener) {
        mListener = listener
    }

    private fun findView() {
        tvMessage = mDialog?.findViewById(R.id.dg_information_tv_message)
        tvTitle = mDialog?.findViewById(R.id.dg_information_tv_title)
        btnClose = mDialog?.findViewById(R.id.dg_information_btn_close)
        // The listener is chosen at this moment, so setButtonListener only takes effect if it is
        // called first; with an external listener, this code does not dismiss the dialog.
        btnClose!!.setOnClickListener(mListener ?: this)
        setData()
    }

    private fun setData( ) {
        if (arguments == null)
            return
        // A missing or empty title or message leaves the layout's text as it is.
        if (!TextUtils.isEmpty(arguments!!.getString(TITLE)))
            tvTitle!!.text = arguments!!.getString(TITLE)
        if (!TextUtils.isEmpty(arguments!!.getString(MESSAGE)))
            tvMessage!!.setText(arguments!!.getString(MESSAGE))
    }

    override fun onClick(v: View) {
        dismiss()
    }
}

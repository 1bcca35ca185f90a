/*
 * Builds a dialog from the dialog_sms layout through the base class's createDialog and sends taps
 * on its send and receive views to a ChoiceSMSListener. The click handlers are attached in the
 * setListener override.
 */
package com.zalterel.papati.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.View

import com.zalterel.papati.R

class ChoiceSMSDialog : BaseDialogFragment(), View.OnClickListener {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return createDialog(R.layout.dialog_sms)!!
    }

    override fun setListener() {
        super.setListener()
        /* FIND VIEW */
        findView()
    }

    var mListener: ChoiceSMSListener? = null

    fun setChoiceSMSListener(listener: ChoiceSMSListener) {
        this.mListener = listener
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    /*
    Find View
     */
    private fun findView() {
        // If either view is absent from the layout, the safe call skips it and that choice does
        // nothing.
        mDialog?.findViewById<View>(R.id.dg_sms_view_send).let {
            it?.setOnClickListener(this)
        }
        mDialog?.findViewById<View>(R.id.dg_sms_view_receive).let {
            it?.setOnClickListener(this)
        }
    }

    override fun onClick(view: View?) {
        // If no listener was set, taps are ignored.
        mListener?.let {
            when (view?.id) {
                R.id.dg_sms_view_send -> {
                    it.onSendSMS()
                }

                R.id.dg_sms_view_receive -> {
                    it.onReceiveSMS()
                }
            }
        } ?: return
    }

    /**
     * This is the listener contract with one callback for each choice.
     */
    interface ChoiceSMSListener {
        fun onSendSMS()
        fun onReceiveSMS()
    }
}

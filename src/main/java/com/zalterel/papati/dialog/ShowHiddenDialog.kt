/*
 * Shows a non-cancelable notice whose icon and text reflect a show or hidden status passed as a
 * Boolean. setButtonListener must be called before setListener runs, because findView hands the
 * listener's value at that moment to the OK button; a later call does not reach it. The cancel
 * button only dismisses. OK runs the caller's listener and does not dismiss by itself here.
 */
package com.zalterel.papati.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.zalterel.papati.R

class ShowHiddenDialog : BaseDialogFragment(), View.OnClickListener {

    private var ivStatus: ImageView? = null
    private var btnOK: Button? = null
    private var btnCancel: Button? = null
    private var tvMessage: TextView? = null
    private var mListener: View.OnClickListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return createDialog(R.layout.dialog_show_hidden)!!
    }

    override fun setListener() {
        super.setListener()
        findView()
    }

    fun setButtonListener(listener: View.OnClickListener) {
        mListener = listener
    }

    private fun findView() {
        tvMessage = mDialog?.findViewById(R.id.dg_hidden_tv_hidden)
        ivStatus = mDialog?.findViewById(R.id.dg_hidden_iv_hidden)
        btnOK = mDialog?.findViewById(R.id.dg_hidden_btn_ok)
        btnCancel = mDialog?.findViewById(R.id.dg_hidden_btn_cancel)
        if (btnOK != null) btnOK!!.setOnClickListener(mListener)
        if (btnCancel != null) btnCancel!!.setOnClickListener(this)
        setData()
    }

    /**
     * Turning off cancelable means the back key does not close the dialog, which leaves the two
     * buttons as the way out.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (mDialog != null) {
            mDialog!!.setCancelable(false)
        }
    }

    private fun setData() {
        if (arguments == null) return
        // A missing STATUS defaults to true, so the show icon and text appear.
        if (arguments!!.getBoolean(STATUS, true)) {
            ivStatus?.setImageResource(R.mipmap.icon_show2)
            tvMessage?.text = getString(R.string.client_show)
        } else {
            ivStatus?.setImageResource(R.mipmap.icon_hidden)
            tvMessage?.text = getString(R.string.client_hidden)
        }
    }

    override fun onClick(v: View) {
        dismiss()
    }

    companion object {
        val STATUS = "STATUS"

        fun newInstance(isShow: Boolean): ShowHiddenDialog {
            val dialog = ShowHiddenDialog()
            val bundle = Bundle()
            bundle.putBoolean(STATUS, isShow)
            dialog.arguments = bundle
            return dialog
        }
    }
}

/*
 * Shows a confirmation dialog for a phone number passed in through the argument bundle, with close
 * and allow buttons and an underlined, tappable number. newInstance stores the number and user
 * name. onViewCreated and showDialogChangeNumber read them back, and onClick routes every tap by
 * view id. Allow hands the click to the listener set through setButtonListener and then dismisses.
 * Tapping the number opens ChangePhoneNumberDialog, whose callback replaces the shown number.
 */
package com.zalterel.papati.dialog

import android.app.Dialog
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView

import com.zalterel.papati.R
import kotlinx.android.synthetic.main.dialog_confirm_client_number.*

class ComfirmPhoneNumberDialog : BaseDialogFragment(), View.OnClickListener {
    private var btnClose: Button? = null
    private var btnAllow: Button? = null
    private var mListener: View.OnClickListener? = null
    private var tvTitle: TextView? = null
    private var tvMessage: TextView? = null

    companion object {
        val PHONE_NUMBER = "PHONE_NUMBER"
        val USER_NAME = "USER_NAME"
        /**
         * The strings go into the fragment arguments so they are still present if the framework
         * recreates the fragment.
         */
        fun newInstance(userName: String, phoneNumber: String): ComfirmPhoneNumberDialog {
            val dialogFragment = ComfirmPhoneNumberDialog()
            val bundle = Bundle()
            bundle.putString(PHONE_NUMBER, phoneNumber)
            bundle.putString(USER_NAME, userName)
            dialogFragment.arguments = bundle
            return dialogFragment
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(activity, R.style.DialogTheme)
        // FEATURE_NO_TITLE has to be requested before the dialog gets its content view, so it is
        // done here, before the fragment attaches its layout.
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_confirm_client_number, container, false)
        // Only the two buttons are wired here; the number view is wired in onViewCreated through
        // the synthetic accessor.
        findView(view!!)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If PHONE_NUMBER is missing, the number shows as an empty string; arguments!! throws when
        // the dialog was not built through newInstance.
        dg_confirm_number_tv_number.text = arguments!!.getString(PHONE_NUMBER, "")
        // The OR keeps the existing paint flags and adds only the underline.
        dg_confirm_number_tv_number.paintFlags = dg_confirm_number_tv_number.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        dg_confirm_number_tv_number.setOnClickListener(this)
    }

    // If no listener is set, allow just dismisses.
    fun setButtonListener(listener: View.OnClickListener) {
        mListener = listener
    }

    private fun findView(view: View?) {
        btnClose = view?.findViewById(R.id.dg_confirm_number_btn_close)
        btnAllow = view?.findViewById(R.id.dg_confirm_number_btn_allow)
        btnClose?.setOnClickListener(this)
        btnAllow?.setOnClickListener(this)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The dialog is made non-cancelable, so back and outside touches are ignored and only
        // close or allow dismiss it.
        mDialog?.setCancelable(false)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.dg_confirm_number_btn_close -> {
                dismiss()
            }
            R.id.dg_confirm_number_btn_allow -> {
                // The listener runs before dismiss and receives the allow button itself, not the
                // number.
                mListener?.onClick(v)
                dismiss()
            }
            R.id.dg_confirm_number_tv_number -> showDialogChangeNumber()
        }
    }

    private fun showDialogChangeNumber() {
        val dialogFragment = ChangePhoneNumberDialog.newInstance(arguments!!.getString(USER_NAME, ""))
        dialogFragment.setButtonListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The new number arrives in the clicked view's tag; only the displayed text
                // changes, and the PHONE_NUMBER argument keeps its first value.
                dg_confirm_number_tv_number.text = v!!.tag.toString()
            }
        })
        dialogFragment.show(activity!!.supportFragmentManager, ChangePhoneNumberDialog::class.java.simpleName)
    }

}

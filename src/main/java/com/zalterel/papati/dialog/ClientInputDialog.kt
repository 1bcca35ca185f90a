/*
 * Asks for a client phone number on behalf of the Child named by the USER_NAME argument and shows
 * an optional title and message from the arguments. onCreateView inflates the layout, findView
 * binds the views and click handlers, and setData fills in the text. On allow, blank input opens
 * an error InformationDialog and leaves this dialog open. Otherwise the number is saved to the
 * Child's phone_number in Realm only when the remember box is checked. The text is then placed in
 * the button's tag, the listener from setButtonListener is called, and the dialog dismisses. Close
 * only dismisses.
 */
package com.zalterel.papati.dialog

import android.app.Dialog
import android.os.Bundle
import android.support.v7.widget.AppCompatCheckBox
import android.support.v7.widget.AppCompatEditText
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView

import com.zalterel.papati.R
import com.zalterel.papati.database.Child
import com.zalterel.papati.utils.PapaLog

import io.realm.Realm

class ClientInputDialog : BaseDialogFragment(), View.OnClickListener {
    companion object {
        val TITLE = "TITLE"
        val MESSAGE = "MESSAGE"
        val USER_NAME = "USER_NAME"

        // Khởi tạo dialog
        fun newInstance(title: String, message: String, userName: String?): ClientInputDialog {
            val dialog = ClientInputDialog()
            val args = Bundle()
            args.putString(TITLE, title)
            args.putString(MESSAGE, message)
            args.putString(USER_NAME, userName)
            dialog.arguments = args
            return dialog
        }
    }

    /**
     * These fields are set in findView during onCreateView; setData relies on tvTitle and
     * tvMessage being bound first.
     */
    private var tvMessage: TextView? = null
    private var tvTitle: TextView? = null
    private var btnClose: Button? = null
    private var btnAllow: Button? = null

    private var mListener: View.OnClickListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val d= Dialog(activity, R.style.DialogTheme)
        d.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        return d
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val mView = inflater.inflate(R.layout.dialog_input_client_number, container, false)!!
        findView(mView)
        return mView
    }

    fun setButtonListener(listener: View.OnClickListener) {
        this.mListener = listener
    }

    private fun findView(v: View) {
        tvMessage = v.findViewById(R.id.dg_client_number_tv_message)
        tvTitle = v.findViewById(R.id.dg_client_number_tv_title)
        btnClose = v.findViewById(R.id.dg_client_number_btn_close)
        btnAllow = v.findViewById(R.id.dg_client_number_btn_allow)
        btnClose?.setOnClickListener(this)
        btnAllow?.setOnClickListener(this)
        // setData has to run after the views above are found, because it force-unwraps tvTitle and
        // tvMessage.
        setData()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Turning off cancelable means only the buttons can close the dialog.
        mDialog?.setCancelable(false)
    }

    private fun setData() {
        (arguments ?: return).let { data ->
            if (!TextUtils.isEmpty(data.getString(TITLE))) {
                // Only a non-empty title replaces the layout's text; null or "" keeps the default.
                tvTitle!!.text = data.getString(TITLE)
            }
            if (!TextUtils.isEmpty(data.getString(MESSAGE))) {
                tvMessage!!.text = data.getString(MESSAGE)
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.dg_client_number_btn_allow -> {
                val edInput = requireView().findViewById<AppCompatEditText>(R.id.dg_client_number_ed_text)
                // isNullOrBlank treats whitespace-only input such as "   " as empty. The error
                // dialog is shown on top of this one, which stays open for another try.
                if (edInput?.text.isNullOrBlank()){
                    InformationDialog.newInstance(getString(R.string.error), getString(R.string.input_phone_number))
                            .show(requireActivity().supportFragmentManager, InformationDialog::class.java.simpleName)
                } else {
                    val cbRemember = requireView().findViewById<AppCompatCheckBox>(R.id.dg_client_number_cb_remember)
                    // Unchecked means the number is only passed to the listener and is not stored
                    // in Realm.
                    if (cbRemember.isChecked){
                        savePhoneNumber()
                    }
                    val edText = requireView().findViewById<AppCompatEditText>(R.id.dg_client_number_ed_text)
                    v.tag = edText.text.toString()
                    // The listener runs before dismiss, so it can still read v.tag and the dialog
                    // is still showing at that moment.
                    if (mListener != null){
                        mListener!!.onClick(v)
                    }
                    dismiss()
                }
            }
            R.id.dg_client_number_btn_close -> dismiss()
        }
    }

    private fun savePhoneNumber() {
        // A missing key gives "". The name is trimmed before the exact match against Child's
        // "name" field.
        val userName = arguments!!.getString(USER_NAME, "")
        val realm = Realm.getDefaultInstance()
        val findName = realm?.where(Child::class.java)?.equalTo("name", userName?.trim())
                ?.findFirst()
        if (findName != null) {
            if (realm != null) {
                try {
                    // The edit text is read inside the transaction, and the managed Child is
                    // updated there too. Any exception is logged and shown to the user as an error
                    // dialog.
                    realm.executeTransaction { transactionRealm ->
                        val edText = requireView().findViewById<AppCompatEditText>(R.id.dg_client_number_ed_text)
                        findName.phone_number = edText.text.toString()
                        transactionRealm.insertOrUpdate(findName)
                        PapaLog.e("Alex", "savePhoneNumber data OK")
                    }
                } catch (e: Exception) {
                    PapaLog.e("Alex", "saveToDataBase data Error ${e.message}")
                    InformationDialog.newInstance(getString(R.string.error), getString(R.string.error_linked))
                            .show(requireActivity().supportFragmentManager, InformationDialog::class.java.simpleName)
                }
            }
        } else {
            PapaLog.e("Alex", "Find database null")
        }
        // Realm is closed whether or not a Child was found or the transaction failed.
        realm.close()
    }
}

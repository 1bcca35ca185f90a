/*
 * Shows a title-less, non-cancelable dialog where the user enters a phone number for the Child
 * record whose name matches the USER_NAME argument. Pressing allow first writes the entered text
 * into that record's phone_number inside a Realm transaction. It then puts the same text in the
 * clicked button's tag, dismisses, and forwards the click to the listener given to
 * setButtonListener. Callers must set that listener before the user presses allow, or nothing
 * outside learns the number; close only dismisses.
 */
package com.zalterel.papati.dialog

import android.app.Dialog
import android.os.Bundle
import android.support.v7.widget.AppCompatEditText
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button

import com.zalterel.papati.R
import com.zalterel.papati.database.Child
import com.zalterel.papati.utils.PapaLog

import io.realm.Realm

class ChangePhoneNumberDialog : BaseDialogFragment(), View.OnClickListener {
    companion object {
        val USER_NAME = "USER_NAME"

        // Khởi tạo dialog
        fun newInstance(userName : String?): ChangePhoneNumberDialog {
            val dialog = ChangePhoneNumberDialog()
            val args = Bundle()
            args.putString(USER_NAME, userName)
            dialog.arguments = args
            return dialog
        }
    }

    private var mListener: View.OnClickListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val d= Dialog(activity, R.style.DialogTheme)
        // The no-title feature has to be requested before the dialog gets any content, so it is
        // done here at creation.
        d.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        return d
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_change_client_number, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        /* Cancel*/
        val btnClose = requireView().findViewById<Button>(R.id.dg_change_number_btn_close)
        btnClose.setOnClickListener(this)
        /* Allow */
        val btnAllow = requireView().findViewById<Button>(R.id.dg_change_number_btn_allow)
        btnAllow.setOnClickListener(this)
    }

    fun setButtonListener(listener: View.OnClickListener) {
        this.mListener = listener
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // With cancelable off, back presses and outside taps are ignored, so the dialog only
        // closes through its two buttons.
        mDialog?.setCancelable(false)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.dg_change_number_btn_allow -> {
                // Saving runs while the view still exists, because savePhoneNumber reads the edit
                // text through requireView(). The listener then reads the entered number from
                // v.tag, and it receives that tag even if the save failed or no matching Child was
                // found.
                savePhoneNumber()
                val edText = requireView().findViewById<AppCompatEditText>(R.id.dg_change_number_ed_text)
                v.tag = edText.text.toString()
                dismiss()
                mListener?.let {
                    it.onClick(v)
                }
            }
            R.id.dg_change_number_btn_close -> dismiss()
        }
    }

    private fun savePhoneNumber() {
        // A missing key gives "". The name is trimmed before the exact match on "name", so " Ann "
        // finds the record named "Ann".
        val userName = arguments!!.getString(USER_NAME, "")
        val realm = Realm.getDefaultInstance()
        val findName = realm?.where(Child::class.java)?.equalTo("name", userName?.trim())
                ?.findFirst()
        findName?.let { result ->
            realm.let {
                try {
                    // executeTransaction commits the change or throws; any exception is logged and
                    // reported to the user in an InformationDialog.
                    it.executeTransaction { transactionRealm ->
                        val edText = requireView().findViewById<AppCompatEditText>(R.id.dg_change_number_ed_text)
                        result.phone_number = edText.text.toString()
                        transactionRealm.insertOrUpdate(result)
                        PapaLog.e("Alex", "savePhoneNumber data OK")
                    }
                } catch (e: Exception) {
                    PapaLog.e("Alex", "savePhoneNumber data Error ${e.message}")
                    InformationDialog.newInstance(getString(R.string.error), getString(R.string.error_linked))
                            .show(activity!!.supportFragmentManager, InformationDialog::class.java.simpleName)
                }
            }
        } ?: PapaLog.e("Alex", "Find database null")
        // The Realm instance opened above is closed on every path: found, not found, or failed.
        realm.close()
    }
}

/*
 * Shows a non-cancelable no-connection dialog that reuses the permission layout. Its allow button
 * is relabelled with the setting string. The base class builds the dialog, and its setListener
 * hook triggers the view lookup and text fill. Both buttons dismiss first. Close then finishes the
 * host activity, and allow opens the Wi-Fi settings.
 */
package com.zalterel.papati.dialog

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.zalterel.papati.R

class NotInternetDialog : BaseDialogFragment(), View.OnClickListener {
    private var btnClose: Button? = null
    private var btnAllow: Button? = null
    private var tvTitle: TextView? = null
    private var tvMessage: TextView? = null

    companion object {
        val TITLE = "TITLE"
        val MESSAGE = "MESSAGE"
        fun newInstance(title: String, message: String): NotInternetDialog {
            val dialogFragment = NotInternetDialog()
            val bundle = Bundle()
            bundle.putString(TITLE, title)
            bundle.putString(MESSAGE, message)
            dialogFragment.arguments = bundle
            return dialogFragment
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return createDialog(R.layout.dialog_allow_permission)!!
    }

    override fun setListener() {
        super.setListener()
        findView()
    }

    private fun findView() {
        tvMessage = mDialog?.findViewById(R.id.dg_allow_tv_message)
        tvTitle = mDialog?.findViewById(R.id.dg_allow_tv_title)
        btnClose = mDialog?.findViewById(R.id.dg_allow_btn_close)
        btnAllow = mDialog?.findViewById(R.id.dg_allow_btn_allow)
        btnClose?.setOnClickListener(this)
        btnAllow?.setOnClickListener(this)
        // The button text is replaced in code because the shared layout carries its own label.
        btnAllow?.text = getString(R.string.setting)
        setData()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The dialog can't be cancelled, so the user has to pick one of the two buttons.
        mDialog?.setCancelable(false)
    }

    private fun setData() {
        if (arguments == null)
            return
        // A missing or empty title or message leaves the layout's text unchanged.
        if (!TextUtils.isEmpty(arguments!!.getString(TITLE)))
            tvTitle!!.text = arguments!!.getString(TITLE)
        if (!TextUtils.isEmpty(arguments!!.getString(MESSAGE)))
            tvMessage!!.text = arguments!!.getString(MESSAGE)
    }

    override fun onClick(v: View) {
        // The dialog is dismissed before the branch, so both buttons close it; activity!! throws
        // if the fragment is already detached.
        dismiss()
        when (v.id) {
            R.id.dg_allow_btn_close -> activity!!.finish()
            R.id.dg_allow_btn_allow -> showPermission()
        }
    }

    private fun showPermission() {
        // startActivity throws ActivityNotFoundException when no activity matches the explicit
        // class, and the catch then uses the generic Wi-Fi settings action.
        val intentOpenWifiSettings = Intent(Intent.ACTION_MAIN)
        // This is an explicit component in the system Settings app. A device without it opens its
        // Wi-Fi settings through the public action.
        intentOpenWifiSettings.setClassName("com.android.settings", "com.android.settings.wifi.WifiSettings")
        try {
            startActivity(intentOpenWifiSettings)
        } catch (e: ActivityNotFoundException) {
            startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
        }
    }

}

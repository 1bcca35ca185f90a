/*
 * Shows a non-cancelable full-screen dialog that asks the user to grant a permission, with a title
 * and message passed through newInstance arguments. While the base class builds the dialog, it
 * calls setListener, which looks up the views, wires both buttons and fills in the texts, so all
 * of this is done before the dialog appears. Close finishes the host activity. Allow opens this
 * app's page in the system settings.
 */
package com.zalterel.papati.dialog

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.zalterel.papati.R

class AllowDialog : BaseDialogFragment(), View.OnClickListener {

    private var tvMessage: TextView? = null
    private var tvTitle: TextView? = null
    private var btnClose: Button? = null
    private var btnAllow: Button? = null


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
        setData()
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        this.mDialog?.setCancelable(false)
    }


    private fun setData() {
        // Missing or empty arguments leave the layout's default texts in place.
        if (arguments == null) return
        if (!TextUtils.isEmpty(arguments!!.getString(TITLE)))
            tvTitle!!.text = arguments!!.getString(TITLE)

        if (!TextUtils.isEmpty(arguments!!.getString(MESSAGE)))
            tvMessage!!.text = arguments!!.getString(MESSAGE)
    }

    override fun onClick(v: View) {
        // Either button dismisses the dialog first, so it is gone before the activity finishes or
        // the settings screen opens.
        this.dismiss()
        when (v.id) {
            R.id.dg_allow_btn_close -> {
                activity!!.finish()
            }
            R.id.dg_allow_btn_allow -> showPermission()
        }
    }

    private fun showPermission() {
        // Builds a package: URI from the host package name, which tells the details-settings
        // screen which app to show.
        val uri = Uri.fromParts("package", activity!!.packageName, null)
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri)
        startActivity(intent)
    }

    companion object {

        val TITLE = "TITLE"
        val MESSAGE = "MESSAGE"


        /**
         * Stores both strings under the TITLE and MESSAGE keys that setData reads back.
         */
        fun newInstance(title: String, message: String): AllowDialog {
            val frag = AllowDialog()
            val myBundle = Bundle()
            myBundle.putString(TITLE, title)
            myBundle.putString(MESSAGE, message)
            frag.arguments = myBundle
            return frag
        }
    }

}

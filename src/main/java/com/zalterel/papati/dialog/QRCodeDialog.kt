/*
 * Shows a QR code image generated from text passed in the arguments, with buttons to send or save
 * that image. newInstance stores the text under TEXT. findView runs from setListener after the
 * base implementation, wires both buttons and then fills the image. Each button click dismisses
 * the dialog first and regenerates the bitmap from TEXT rather than reusing the displayed one.
 */
package com.zalterel.papati.dialog

import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.zalterel.papati.R
import com.zalterel.papati.utils.BitmapUtils
import com.zalterel.papati.utils.QRCodeUtils

class QRCodeDialog : BaseDialogFragment(), View.OnClickListener {

    private var ivMain: ImageView? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return createDialog(R.layout.dialog_qrcode)!!
    }

    override fun setListener() {
        super.setListener()
        findView()
    }

    private fun findView() {
        ivMain = mDialog?.findViewById(R.id.dg_qrcode_iv)
        mDialog?.findViewById<View>(R.id.dg_qrcode_send)?.setOnClickListener(this)
        mDialog?.findViewById<View>(R.id.dg_qrcode_save_image)?.setOnClickListener(this)
        setData()
    }

    /**
     * With no arguments or empty text, the image view keeps whatever the layout shows.
     */
    private fun setData() {
        if (arguments == null) return
        if (!TextUtils.isEmpty(arguments!!.getString(TEXT))) {
            ivMain!!.setImageBitmap(QRCodeUtils.getQRCodeFromText(arguments!!.getString(TEXT) ))
        }
    }

    override fun onClick(v: View) {
        dismiss()
        when (v.id) {
            R.id.dg_qrcode_send -> BitmapUtils.sendImage(activity!!, QRCodeUtils.getQRCodeFromText(arguments!!.getString(TEXT)))
            R.id.dg_qrcode_save_image -> saveImage()

        }
    }

    /**
     * A null result from BitmapUtils.saveImage counts as failure. Either way, the outcome is
     * reported in an InformationDialog shown on the activity's fragment manager and tagged with
     * its class name.
     */
    private fun saveImage() {
        val msg: String = if (BitmapUtils.saveImage(
                activity!!,
                QRCodeUtils.getQRCodeFromText(arguments!!.getString(TEXT)) ) == null)
            getString(R.string.error_save_image)
        else
            getString(R.string.save_success)
        InformationDialog.newInstance(getString(R.string.note), msg).show(activity!!.supportFragmentManager, InformationDialog::class.java.simpleName)

    }

    companion object {
        val TEXT = "TEXT"

        fun newInstance(text: String): QRCodeDialog {
            val dialog = QRCodeDialog()
            val bundle = Bundle()
            bundle.putString(TEXT, text)
            dialog.arguments = bundle
            return dialog
        }

    }
}

/*
 * Shows a dialog with a loading indicator, a title and an ad banner, and switches it to a finished
 * state on request. newInstance stores the title in the arguments. onCreateDialog inflates the
 * layout, and findView then looks up the views, sets the loading-state visibility and loads the
 * ad. A caller later calls loadFinish, which reverses that visibility so the detail text and the
 * close button appear; the close button dismisses the dialog.
 */
package com.zalterel.papati.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.View
import android.view.Window
import android.widget.TextView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.zalterel.papati.R

class ProgressDialogFrament : DialogFragment() {

    /**
     * Each view is looked up once in findView and may be null if the layout lacks that id, which
     * is why every use below is guarded.
     */
    var tvTitle: TextView? = null
    var tvDetail: View? = null
    var close: View? = null
    var loading: View? = null
    lateinit var mAdView: AdView

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(activity, R.style.FASDialogStyle)
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.progress_bar_custom_layout)
        findView(dialog)
        dialog.window!!.decorView
        return dialog
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }

    private fun findView(dialog: Dialog) {
        tvTitle = dialog.findViewById(R.id.pb_dialog_tv_title)
        tvDetail = dialog.findViewById(R.id.pb_dialog_tv_detail)
        close = dialog.findViewById(R.id.pb_dialog_close)
        loading = dialog.findViewById(R.id.img_loading)

        // The close button starts hidden, so this listener cannot be reached by tapping until
        // loadFinish makes the button visible.
        if (close != null)
            close!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    dismiss()
                }
            })

        if (tvDetail != null)
            tvDetail!!.visibility = View.GONE

        if (close != null)
            close!!.visibility = View.GONE

        if (loading != null)
            loading!!.visibility = View.VISIBLE

        if (tvTitle != null)
            tvTitle!!.visibility = View.VISIBLE

        // Falls back to the loading string when TITLE is missing or empty. Arguments must be
        // present, which newInstance ensures; otherwise arguments!! throws.
        if (tvTitle != null)
            tvTitle!!.text = if (arguments!!.getString(TITLE).isNullOrEmpty()) getString(R.string.loading) else arguments!!.getString(
                    TITLE)



        mAdView = dialog.findViewById(R.id.adView)
        val adRequest = AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice(
                "48ACE05DD3D4AA8D7955254050AFB253").addTestDevice("2D7650B15AB19260177F285EEEE31295").addTestDevice(
                "301121DD9350A91ADC4622D1CBE69660").build()

        mAdView.loadAd(adRequest)

    }


    /**
     * Flips each of the four views to the opposite of the state findView set. Calling it before
     * onCreateDialog changes nothing, because the fields are still null and every branch is
     * skipped.
     */
    fun loadFinish() {
        if (tvDetail != null)
            tvDetail!!.visibility = View.VISIBLE

        if (close != null)
            close!!.visibility = View.VISIBLE

        if (loading != null)
            loading!!.visibility = View.GONE

        if (tvTitle != null)
            tvTitle!!.visibility = View.GONE
    }

    companion object {
        var TITLE = "TITLE"

        fun newInstance(title: String): ProgressDialogFrament {
            val dialog = ProgressDialogFrament()
            val bundle = Bundle()
            bundle.putString(TITLE, title)
            dialog.arguments = bundle
            return dialog
        }
    }


}

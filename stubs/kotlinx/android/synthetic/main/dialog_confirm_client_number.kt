// Stand-in for the removed Kotlin Android Extensions plugin: the synthetic view property that
// ComfirmPhoneNumberDialog reads, found by id in the fragment's view.
@file:JvmName("DialogConfirmClientNumberViews")
package kotlinx.android.synthetic.main.dialog_confirm_client_number

import android.support.v4.app.Fragment
import android.widget.TextView
import com.zalterel.papati.R

val Fragment.dg_confirm_number_tv_number: TextView
    get() = view!!.findViewById(R.id.dg_confirm_number_tv_number)

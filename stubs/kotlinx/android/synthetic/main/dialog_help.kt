// Stand-in for the removed Kotlin Android Extensions plugin: the synthetic view properties that
// the dialogs read, found by id in the fragment's view.
@file:JvmName("DialogHelpViews")
package kotlinx.android.synthetic.main.dialog_help

import android.support.v4.app.Fragment
import android.widget.TextView
import com.zalterel.papati.R

val Fragment.dialog_help_tv_title: TextView
    get() = view!!.findViewById(R.id.dialog_help_tv_title)

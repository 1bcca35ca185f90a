package com.zalterel.papati.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.android.volley.Response
import com.zalterel.child.utils.validationServerText
import com.zalterel.papati.R
import com.zalterel.papati.api.SendFCMApi
import com.zalterel.papati.common.FCMConstantKey
import com.zalterel.papati.common.FCMConstantValue
import com.zalterel.papati.common.PaPaApplication
import com.zalterel.papati.database.Child
import com.zalterel.papati.dialog.ChoiceSMSDialog
import com.zalterel.papati.dialog.ClientInputDialog
import com.zalterel.papati.dialog.ComfirmPhoneNumberDialog
import com.zalterel.papati.dialog.InformationDialog
import com.zalterel.papati.dialog.ShowHiddenDialog
import com.zalterel.papati.entities.SendFCMResponse
import io.realm.Realm

/**
 * The linked child's screen: one entry per feature. The alarm entries open their screens; the
 * others send a request to the child's phone on its "<imei>_<name>_client" topic.
 */
class ManagerFragment : BaseFragment(), View.OnClickListener {
    companion object {
        private val CHILD = "CHILD"
        fun newInstance(child: Child): ManagerFragment {
            val fragment = ManagerFragment()
            val bundle = Bundle()
            bundle.putParcelable(CHILD, child)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var child: Child? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_manager, container, false)
        child = arguments!!.getParcelable(CHILD)
        view.findViewById<TextView>(R.id.fr_manager_tv_name).text = child?.name
        for (id in intArrayOf(R.id.fr_manager_btn_alarm, R.id.fr_manager_btn_alarm_sms, R.id.fr_manager_btn_location,
                R.id.fr_manager_btn_time_app, R.id.fr_manager_btn_sms, R.id.fr_manager_btn_web_history,
                R.id.fr_manager_btn_show_app, R.id.fr_manager_btn_hide_app)) {
            view.findViewById<View>(id).setOnClickListener(this)
        }
        return view
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.fr_manager_btn_alarm -> open(AlarmFragment.newInstance(child!!))
            R.id.fr_manager_btn_alarm_sms -> choosePhoneNumber()
            R.id.fr_manager_btn_location -> sendRequest(hashMapOf(FCMConstantKey.TITLE to FCMConstantValue.TITLE_GPS))
            R.id.fr_manager_btn_time_app -> sendRequest(hashMapOf(FCMConstantKey.TITLE to FCMConstantValue.TITLE_TIME_APP))
            R.id.fr_manager_btn_sms -> showChoiceSMS()
            R.id.fr_manager_btn_web_history -> sendRequest(hashMapOf(FCMConstantKey.TITLE to FCMConstantValue.TITLE_WEB_HISTORY, FCMConstantKey.INDEX to "0"))
            R.id.fr_manager_btn_show_app -> showShowHidden(true)
            R.id.fr_manager_btn_hide_app -> showShowHidden(false)
        }
    }

    private fun open(fragment: BaseFragment) {
        fragment.fragmentLevel = fragmentLevel + 1
        setFragment(activity, fragment)
    }

    /**
     * The stored number is read from the database, since the dialogs may have changed it after
     * this screen got its Child. The alarm screen sends to the Child's phone_number, so it gets a
     * copy carrying the number chosen.
     */
    private fun choosePhoneNumber() {
        val stored = Realm.getDefaultInstance().where(Child::class.java).equalTo("name", child?.name).findFirst()?.phone_number
        if (stored.isNullOrBlank()) {
            val dialog = ClientInputDialog.newInstance(getString(R.string.phone_number_title), getString(R.string.input_phone_number), child?.name)
            // The dialog passes the number in the clicked view's tag.
            dialog.setButtonListener(View.OnClickListener { openAlarmSMS(it.tag.toString()) })
            dialog.show(activity!!.supportFragmentManager, ClientInputDialog::class.java.simpleName)
        } else {
            val dialog = ComfirmPhoneNumberDialog.newInstance(child?.name ?: "", stored)
            // The listener gets the allow button; the number shown, changed or not, is in the
            // dialog's number view.
            dialog.setButtonListener(View.OnClickListener {
                openAlarmSMS(it.rootView.findViewById<TextView>(R.id.dg_confirm_number_tv_number).text.toString())
            })
            dialog.show(activity!!.supportFragmentManager, ComfirmPhoneNumberDialog::class.java.simpleName)
        }
    }

    private fun openAlarmSMS(phoneNumber: String) {
        val copy = Child(child!!.name!!, child!!.base64, child!!.isMan == true)
        copy.imei = child!!.imei
        copy.android_version = child!!.android_version
        copy.phone_number = phoneNumber
        open(AlarmSMSFragment.newInstance(copy))
    }

    private fun showChoiceSMS() {
        val dialog = ChoiceSMSDialog()
        dialog.setChoiceSMSListener(object : ChoiceSMSDialog.ChoiceSMSListener {
            override fun onSendSMS() = choose(FCMConstantValue.TITLE_SMS_SEND)

            override fun onReceiveSMS() = choose(FCMConstantValue.TITLE_SMS_RECEIVE)

            private fun choose(title: String) {
                dialog.dismiss()
                sendRequest(hashMapOf(FCMConstantKey.TITLE to title, FCMConstantKey.INDEX to "0"))
            }
        })
        dialog.show(activity!!.supportFragmentManager, ChoiceSMSDialog::class.java.simpleName)
    }

    private fun showShowHidden(isShow: Boolean) {
        val dialog = ShowHiddenDialog.newInstance(isShow)
        // Set before show: the dialog binds its OK button to the listener when it is built.
        dialog.setButtonListener(View.OnClickListener {
            dialog.dismiss()
            sendRequest(hashMapOf(FCMConstantKey.TITLE to FCMConstantValue.TITLE_SHOW_HIDDEN, FCMConstantKey.STATUS to isShow.toString()))
        })
        dialog.show(activity!!.supportFragmentManager, ShowHiddenDialog::class.java.simpleName)
    }

    private fun sendRequest(map: HashMap<String, String>) {
        val api = SendFCMApi()
        api.sendFCMMessage(Response.Listener<SendFCMResponse> {
            showMessage(R.string.note, R.string.request_sent)
        }, Response.ErrorListener {
            showMessage(R.string.error, R.string.error_send)
        }, api.getJsonObject(map, "${PaPaApplication.getInstance()?.imei?.validationServerText()}_${child?.name?.validationServerText()}_client"))
    }

    private fun showMessage(title: Int, message: Int) {
        // The answer can come after the user has left this screen.
        if (!isAdded) return
        InformationDialog.newInstance(getString(title), getString(message)).show(activity!!.supportFragmentManager, InformationDialog::class.java.simpleName)
    }
}

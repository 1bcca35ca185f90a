/*
 * Lets the user pick an alarm time, sends it as a JSON SMS to the child's phone, and keeps
 * delivered alarm times in Realm, listed in a RecyclerView. The icon opens a time picker whose
 * callback fills hourOfDay, minute and isAdd; the set button checks them and calls
 * sendRequestSetAlarm, which goes through sendRequest. sendRequest shows the progress dialog,
 * starts an 80 second timer and sends the SMS; on delivery a set request is saved to Realm and
 * added to listTimer, while a failed send or an expired timer shows an error. listTimer is shared
 * by the adapter, the delete listener and the database methods, so its indexes match adapter
 * positions. Deleting removes the item from Realm and the list first, then sends a delete SMS with
 * its hour, minute and old index.
 */
package com.zalterel.papati.fragment

import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.zalterel.papati.R
import com.zalterel.papati.adapter.AlarmAdapter
import com.zalterel.papati.common.FCMConstantKey
import com.zalterel.papati.common.FCMConstantValue
import com.zalterel.papati.database.AlarmMilisecond
import com.zalterel.papati.database.Child
import com.zalterel.papati.dialog.InformationDialog
import com.zalterel.papati.dialog.ProgressDialogFrament
import com.zalterel.papati.dialog.YesNoDialog
import com.zalterel.papati.sms.SMSSendListener
import com.zalterel.papati.sms.SmsSendMessage
import com.zalterel.papati.utils.PapaLog
import com.zalterel.papati.utils.TimeUtils
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog

import io.realm.Realm

import java.util.Calendar

import org.json.JSONObject

class AlarmSMSFragment : BaseFragment(), View.OnClickListener, TimePickerDialog.OnTimeSetListener {
    private var viewMain: View? = null
    /**
     * True when the picked time had already passed today; getMiliSecondCurrentChoice then adds one
     * day.
     */
    private var isAdd: Boolean = false

    /**
     * hourOfDay and minute are written only by onTimeSet and stay 0 until a time is picked.
     */
    private var hourOfDay: Int = 0
    private var minute: Int = 0
    private var tvTime: TextView? = null
    private var tvDate: TextView? = null

    /**
     * Holds the alarms shown; checkListData stops new ones once it has three entries.
     */
    private var listTimer = ArrayList<AlarmMilisecond>()
    private var timer: CountDownTimer? = null

    /**
     * Filled in onActivityCreated from the arguments; its android_version picks the send path and
     * its phone_number is the SMS target.
     */
    var child: Child? = null

    private var rvMain: RecyclerView? = null
    private var adapter: AlarmAdapter? = null

    var progressDialog: ProgressDialogFrament? = null

    /**
     * Set by onTimeSet and cleared by addLayout after a save, so each alarm needs its own pick.
     */
    private var isSet = false

    /**
     * Delete click for a list row. Children on Android M (API 23) or later get the item deleted
     * and a delete SMS; others only see an error dialog and nothing is removed.
     */
    private val listener: (position: Int, item: View) -> Unit = { position: Int, itemClick: View ->
        PapaLog.e("Khoa", "Item delete clicked")
        if (child?.android_version!!.toInt() >= Build.VERSION_CODES.M) {
            try {
                // Read before deleteItemInDataBase, which removes listTimer[position].
                val alarmTime = listTimer[position].milisecond
                deleteItemInDataBase(position)
                // The index sent is the row's position before removal.
                sendRequestDeleteAlarm(alarmTime, position)
            } catch (e: Exception) {

            }
        } else {
            val dialog = InformationDialog.newInstance(getString(R.string.error), getString(R.string.error_delete_alarm))
            dialog.show(activity!!.supportFragmentManager, InformationDialog::class.java.simpleName)
        }
    }


    companion object {
        private val CHILD = "CHILD"
        /**
         * Packs the child under CHILD; onActivityCreated reads it back, so the fragment should be
         * made through here.
         */
        fun newInstance(child: Child): AlarmSMSFragment {
            var fragment = AlarmSMSFragment()
            var bundle = Bundle()
            bundle.putParcelable(CHILD, child)
            fragment.arguments = bundle
            return fragment
        }
    }


    override fun onResume() {
        super.onResume()
        // A new progress dialog is created on each resume, unless one is showing a request's wait.
        if (progressDialog?.isAdded != true) progressDialog = ProgressDialogFrament.newInstance("")
        // Rebuilds listTimer from Realm on every resume, dropping alarms that have passed.
        loadDataBase()
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        viewMain = inflater.inflate(R.layout.fragment_alarm, container, false)
        findView(viewMain!!)
        setListener(viewMain!!)
        return viewMain
    }

    private fun setListener(viewMain: View) {
        viewMain.findViewById<View>(R.id.fr_alarm_iv_icon).setOnClickListener(this)
        viewMain.findViewById<View>(R.id.fr_alarm_btn_set_time).setOnClickListener(this)
    }

    private fun findView(view: View) {
        tvTime = view.findViewById(R.id.fr_alarm_tv_time)
        tvDate = view.findViewById(R.id.fr_alarm_tv_date)
        rvMain = view.findViewById(R.id.fr_alarm_rv_main)
        // The adapter keeps this same listTimer instance, so later changes reach it through
        // notifyDataSetChanged.
        adapter = AlarmAdapter(activity!!, listTimer, listener)
        val layoutManager = LinearLayoutManager(activity)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        rvMain!!.layoutManager = layoutManager
        rvMain!!.adapter = adapter

    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        child = arguments!!.getParcelable(CHILD)
    }


    private fun deleteItemInDataBase(position: Int) {
        try {
            // use closes the Realm instance after the transaction. The list and adapter change
            // inside it; any exception rolls the transaction back and shows an error dialog.
            Realm.getDefaultInstance().use { it.executeTransaction { realm ->
                val timeChoose = listTimer[position]
                // Matched by millisecond value, first hit only; if none is found the list entry is
                // still removed.
                val result = realm?.where(AlarmMilisecond::class.java)?.equalTo("milisecond", timeChoose.milisecond)?.findFirst()
                if (result != null) {
                    result.deleteFromRealm()
                }
                listTimer.removeAt(position)
                adapter?.notifyDataSetChanged()
            } }
        } catch (e: Exception) {
            val dialog = InformationDialog.newInstance(getString(R.string.error), getString(R.string.error_delete_database) + " " + e.message)
            dialog.show(activity!!.supportFragmentManager, InformationDialog::class.java.simpleName)
            PapaLog.e("Khoa", "error: " + e.message)
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.fr_alarm_iv_icon -> {
                showDialogTimer()
            }
            R.id.fr_alarm_btn_set_time -> {
                setTimeForClient()
            }

        }
    }

    /**
     * Three checks in order: room in the list and a picked time, then the time still in the
     * future, then the child's API level. Example: pick 08:00 at 07:59 (isAdd false) and press at
     * 08:00:30; today's 08:00:00 has passed, so error_set_alarm is shown.
     */
    private fun setTimeForClient() {
        if (checkListData()) {
            if (checkDataTimer(getMiliSecondCurrentChoice())) {
                // API 23 or later sends at once; older children get a confirmation dialog first.
                if (child?.android_version!!.toInt() >= Build.VERSION_CODES.M) {
                    sendRequestSetAlarm()
                } else {
                    showConfirmSet()
                }
            } else {
                val dialog = InformationDialog.newInstance(getString(R.string.error), getString(R.string.error_set_alarm))
                dialog.show(activity!!.supportFragmentManager, InformationDialog::class.java.simpleName)
            }
        } else {
            // isSet false means no time was picked since the last save; otherwise the list already
            // holds three alarms.
            val messageError = if(!isSet) {
                getString(R.string.error_not_set)
            } else {
                getString(R.string.error_set_alarm)
            }
            val dialog = InformationDialog.newInstance(getString(R.string.error), messageError)
            dialog.show(activity!!.supportFragmentManager, InformationDialog::class.java.simpleName)
        }
    }

    private fun showConfirmSet() {
        val ynDialog = YesNoDialog.newInstance(getString(R.string.note), getString(R.string.error_create_alarm))
        ynDialog.setButtonListener(View.OnClickListener {
            ynDialog.dismiss()
            sendRequestSetAlarm()
        })
        ynDialog.show(activity!!.supportFragmentManager, InformationDialog::class.java.simpleName)
    }

    /**
     * True only with fewer than three listed alarms and a picked time.
     */
    private fun checkListData(): Boolean {
        if (listTimer.size < 3 && isSet) {
            return true
        } else {
            return false
        }
    }

    private fun showDialogTimer() {
        val calendar = Calendar.getInstance()
        // Starts the picker at the current hour and minute; the last argument false asks for
        // 12-hour mode.
        val timePickerDialog = TimePickerDialog.newInstance(this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false)
        timePickerDialog.version = TimePickerDialog.Version.VERSION_1
        // Shown through the activity's platform fragmentManager, not the supportFragmentManager
        // the other dialogs use.
        timePickerDialog.show(activity!!.fragmentManager, "TAG")

    }

    /**
     * The second value is ignored; the alarm always has zero seconds.
     */
    override fun onTimeSet(view: TimePickerDialog?, hourOfDay: Int, minute: Int, second: Int) {
        isSet = true
        PapaLog.e("Khoa", "Hour : " + hourOfDay + "minute :" + minute)
        this.hourOfDay = hourOfDay
        this.minute = minute
        // Must be false before the next line so the check measures today's time, not a day later.
        // Example: at 21:30 picking 07:00 gives today 07:00 ≤ now, so isAdd becomes true; picking
        // the current minute also rolls over, since seconds are zeroed.
        isAdd = false
        // A time already passed today is scheduled for tomorrow
        isAdd = System.currentTimeMillis() >= getMiliSecondCurrentChoice()
        // Shown in 12-hour form with AM/PM; the date label shows which day was chosen.
        tvTime?.text = TimeUtils.convertDate(getMiliSecondCurrentChoice(), "hh : mm a")
        tvDate?.text = TimeUtils.convertDate(getMiliSecondCurrentChoice(), "dd/MM/yyyy")
        PapaLog.e("Khoa", "milisecond: " + getMiliSecondCurrentChoice())
        PapaLog.e("Khoa", TimeUtils.convertDate(getMiliSecondCurrentChoice(), "dd/MM/yyyy hh : mm a") + " is Add: " + isAdd)

    }


    /**
     * Built from the date at call time: today with the picked hour and minute, seconds and
     * milliseconds zeroed, plus one day when isAdd. Example: 7:00 with isAdd true on day D gives
     * D+1 07:00:00.000. Zeroing keeps repeat calls equal, which the Realm lookup by milisecond
     * relies on.
     */
    fun getMiliSecondCurrentChoice(): Long {
        var calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
        calendar.set(Calendar.MINUTE, minute)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        if (isAdd) {
            calendar.add(Calendar.DATE, 1)
        }
        return calendar.timeInMillis
    }

    /**
     * Pads to two digits: 5 gives "05", 12 stays "12".
     */
    fun getStringTime(time: Int): String {
        if (time >= 10) {
            return time.toString()
        } else {
            return "0" + time.toString()
        }
    }


    /**
     * data is not read; the saved time comes from the current hourOfDay, minute and isAdd. Any
     * exception in the transaction shows the double-insert error text.
     */
    private fun saveToDataBase(data: JSONObject) {
        try {
            Realm.getDefaultInstance().use { it.executeTransaction { realm ->
                PapaLog.e("Khoa", "saveToDataBase: " + TimeUtils.convertDate(getMiliSecondCurrentChoice(), "dd/MM/yyyy hh:mm a"))
                val timerSave = AlarmMilisecond(getMiliSecondCurrentChoice())
                realm.insert(timerSave)
                addLayout(timerSave)
            } }
        } catch (e: Exception) {
            val dialog = InformationDialog.newInstance(getString(R.string.error), getString(R.string.error_instert_double))
            dialog.show(activity!!.supportFragmentManager, InformationDialog::class.java.simpleName)
            PapaLog.e("Khoa", "error: " + e.message)
        }

    }


    /**
     * Runs on the UI thread. It adds the row, then clears isSet and the time and date labels so
     * the next alarm needs a new pick.
     */
    private fun addLayout(timerData: AlarmMilisecond) {
        try {
            activity!!.runOnUiThread {
                listTimer.add(timerData)
                adapter?.notifyDataSetChanged()
                isSet = false
                tvDate?.text = ""
                tvTime?.text = "00 : 00"
            }
        } catch (e: Exception) {
            val dialog = InformationDialog.newInstance(getString(R.string.error), e.message + "")
            dialog.show(activity!!.supportFragmentManager, InformationDialog::class.java.simpleName)
        }
    }


    /**
     * Rebuilds listTimer on the UI thread from every stored alarm, keeping only those at or after
     * now.
     */
    private fun loadDataBase() {
        try {
            activity!!.runOnUiThread {
                val realm = Realm.getDefaultInstance()
                val result = realm.where(AlarmMilisecond::class.java)?.findAll()
                listTimer.clear()
                for (item in result!!) {
                    if (checkDataTimer(item.milisecond)) {
                        listTimer.add(item)
                    }
                }
                adapter?.notifyDataSetChanged()
            }
        } catch (e: Exception) {
            val dialog: InformationDialog = InformationDialog.newInstance(getString(R.string.error), e.message + "moveToLocationFragment")
            dialog.show(activity!!.supportFragmentManager, InformationDialog::class.java.simpleName)
        }
    }

    /**
     * True when the alarm is now or later; an exact match counts as future.
     */
    private fun checkDataTimer(alarm: Long): Boolean {
        if (System.currentTimeMillis() <= alarm) {
            return true
        } else {
            return false
        }
    }

    /**
     * dataType is the JSON text sent as the SMS body and re-read on delivery. progressDialog is
     * set in onResume, which must have run first.
     */
    private fun sendRequest(dataType: String) {
        if (!progressDialog!!.isAdded) {
            progressDialog?.show(activity!!.supportFragmentManager, ProgressDialogFrament::class.java.simpleName)
        }
        // The timer starts before sending, so a send that never reports back still ends the wait.
        waittingAnswerSMS()
        SmsSendMessage.sendSMS(activity!!, child?.phone_number + "", dataType, object : SMSSendListener {
            // Send results are not used; only delivery or an error changes state.
            override fun onReceive(resultCode: Int) {
            }

            // Cancelling the timer keeps onFinish from showing a second error.
            override fun onErrorCrash(ex: Exception) {
                progressDialog?.dismiss();
                timer?.cancel()
                val dialog: InformationDialog = InformationDialog.newInstance(getString(R.string.error), getString(R.string.error_send_sms))
                dialog.show(activity!!.supportFragmentManager, InformationDialog::class.java.simpleName)
            }

            // A delivered set is stored and listed (a delete was already removed); the wait ends.
            override fun onDeliverySuccess() {
                timer?.cancel()
                // The sent JSON is parsed again to tell a set from a delete; a delete only ends
                // the progress dialog.
                val data = JSONObject(dataType)
                if (data.getString(FCMConstantKey.TITLE) == FCMConstantValue.TITLE_ALARM_SET) {
                    saveToDataBase(data)
                }
                progressDialog?.loadFinish()
            }

        })

    }


    /**
     * Sends hour (0 to 23) and minute as unpadded strings without a date; 7:05 PM becomes "19" and
     * "5".
     */
    private fun sendRequestSetAlarm() {
        val jsonObject = JSONObject()
        jsonObject.put(FCMConstantKey.TITLE, FCMConstantValue.TITLE_ALARM_SET)
        jsonObject.put(FCMConstantKey.HOUR, hourOfDay.toString())
        jsonObject.put(FCMConstantKey.MINUTE, minute.toString())
        sendRequest(jsonObject.toString())
    }


    /**
     * Hour and minute come from the stored milliseconds in the device's time zone; position is the
     * row index at click time.
     */
    private fun sendRequestDeleteAlarm(timer: Long, position: Int) {
        val jsonObject = JSONObject()
        jsonObject.put(FCMConstantKey.TITLE, FCMConstantValue.TITLE_ALARM_DELETE)
        val calendar = Calendar.getInstance();
        calendar.timeInMillis = timer;
        PapaLog.e("Khoa", "time2: " + calendar.get(Calendar.HOUR_OF_DAY))
        PapaLog.e("Khoa", "time2: " + calendar.get(Calendar.MINUTE))
        jsonObject.put(FCMConstantKey.HOUR, calendar.get(Calendar.HOUR_OF_DAY).toString())
        jsonObject.put(FCMConstantKey.MINUTE, calendar.get(Calendar.MINUTE).toString())
        jsonObject.put(FCMConstantKey.INDEX, position.toString())
        sendRequest(jsonObject.toString())
    }


    private fun waittingAnswerSMS() {
        // 80000 ms is an 80 second wait. The 1000 ms ticks do nothing, so only onFinish matters. An
        // earlier request's wait ends here.
        timer?.cancel()
        timer = object : CountDownTimer(80000, 1000) {
            override fun onFinish() {
                // Shows the timeout error only while the fragment is attached and its activity is
                // not finishing; exceptions here are swallowed.
                if (activity != null && !activity!!.isFinishing && isAdded) {
                    try {
                        progressDialog?.dismiss()
                        val dialog: InformationDialog = InformationDialog.newInstance(getString(R.string.error), getString(R.string.error_send_sms))
                        dialog.show(activity!!.supportFragmentManager, InformationDialog::class.java.simpleName)
                    } catch (e: Exception) {
                    }
                }
            }

            override fun onTick(millisUntilFinished: Long) {
            }
        }.start()
    }


    /**
     * Shows message under the common error title.
     */
    private fun showErrorLoadedMessage(message: String) {
        val dialog: InformationDialog = InformationDialog.newInstance(getString(R.string.error), message + "")
        dialog.show(activity!!.supportFragmentManager, InformationDialog::class.java.simpleName)
    }


}

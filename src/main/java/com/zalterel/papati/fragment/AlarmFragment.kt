/*
 * Lets the user pick a time of day, send it as an alarm message over FCM to a child device, and
 * keep each accepted alarm in a local Realm table that is listed in a RecyclerView. Tapping the
 * icon opens a time picker, and onTimeSet stores the hour and minute and decides whether the alarm
 * falls tomorrow. The set button validates the choice and sends the request, and only a reply
 * without an error saves the alarm and appends it to listTimer. A delete from the adapter follows
 * the same path and then removes the row. listTimer is shared with the adapter, the adapter is
 * created in onCreateView, and child is read in onActivityCreated, so the click handlers depend on
 * that lifecycle order.
 */
package com.zalterel.papati.fragment

import android.os.Build
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.android.volley.Response
import com.zalterel.child.utils.validationServerText
import com.zalterel.papati.R
import com.zalterel.papati.adapter.AlarmAdapter
import com.zalterel.papati.api.SendFCMApi
import com.zalterel.papati.common.FCMConstantKey
import com.zalterel.papati.common.FCMConstantValue
import com.zalterel.papati.common.PaPaApplication
import com.zalterel.papati.database.AlarmMilisecond
import com.zalterel.papati.database.Child
import com.zalterel.papati.dialog.InformationDialog
import com.zalterel.papati.dialog.ProgressDialogFrament
import com.zalterel.papati.dialog.YesNoDialog
import com.zalterel.papati.entities.SendFCMResponse
import com.zalterel.papati.utils.PapaLog
import com.zalterel.papati.utils.TimeUtils
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import io.realm.Realm
import java.util.Calendar

class AlarmFragment : BaseFragment(), View.OnClickListener, TimePickerDialog.OnTimeSetListener {

    /**
     * newInstance stores the Child as a Parcelable under CHILD, and onActivityCreated reads it
     * back from there.
     */
    companion object {
        private val CHILD = "CHILD"
        fun newInstance(child: Child): AlarmFragment {
            val fragment = AlarmFragment()
            val bundle = Bundle()
            bundle.putParcelable(CHILD, child)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * hourOfDay and minute hold the last picked time. getMiliSecondCurrentChoice rebuilds a
     * timestamp from them on every call, and sendRequestSetAlarm sends them as strings.
     */
    private var hourOfDay: Int = 0
    private var rvMain: RecyclerView? = null
    private var adapter: AlarmAdapter? = null
    private var minute: Int = 0
    /**
     * This same list object is handed to AlarmAdapter, so adding or removing here and then calling
     * notifyDataSetChanged redraws the rows, and adapter positions index into it.
     */
    private var listTimer: ArrayList<AlarmMilisecond> = ArrayList()
    private var viewMain: View? = null
    private var tvTime: TextView? = null
    private var tvDate: TextView? = null
    var child: Child? = null
    var progressDialog: ProgressDialogFrament? = null
    /**
     * isAdd means the picked time has already passed today, so the alarm date moves to tomorrow.
     * isSet means a time was picked and not yet saved, and addLayout clears it again.
     */
    private var isAdd: Boolean = false
    private var isSet: Boolean = false

    /**
     * The adapter calls this with the row position. Child devices on Android M (API 23) or newer
     * get a delete message; older ones only get an error dialog and the row stays. Exceptions
     * thrown while starting the send are swallowed.
     */
    private val listener = { position: Int, itemClick: View ->
        PapaLog.e("Minh", "Item delete clicked")
        if (child?.android_version!!.toInt() >= Build.VERSION_CODES.M) {
            try {
                sendRequestDeleteAlarm(miliSecond = listTimer[position].milisecond, position = position)

            } catch (e: Exception) {
            }
        } else {
            val dialog = InformationDialog.newInstance(getString(R.string.error), getString(R.string.error_delete_alarm))
            dialog.show(activity!!.supportFragmentManager, InformationDialog::class.java.simpleName)
        }

    }

    override fun onResume() {
        super.onResume()
        // A new progress dialog is created on each resume, unless one is showing a request's wait.
        if (progressDialog?.isAdded != true) progressDialog = ProgressDialogFrament.newInstance("")
        // Reloading on each resume drops alarms whose time has passed since the list was last
        // built.
        loadDataBase()


    }



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        viewMain = inflater.inflate(R.layout.fragment_alarm, container, false)
        findView(viewMain)
        setListener(viewMain)
        return viewMain;
    }

    private fun setListener(viewMain: View?) {
        viewMain!!.findViewById<View>(R.id.fr_alarm_iv_icon).setOnClickListener(this)
        viewMain!!.findViewById<View>(R.id.fr_alarm_btn_set_time).setOnClickListener(this)
    }

    private fun findView(view: View?) {
        tvTime = view!!.findViewById<TextView>(R.id.fr_alarm_tv_time)
        tvDate = view.findViewById<TextView>(R.id.fr_alarm_tv_date)
        rvMain = view.findViewById(R.id.fr_alarm_rv_main)
        // The adapter receives listTimer by reference together with the delete listener above.
        adapter = AlarmAdapter(activity!!, listTimer, listener)
        val layoutManager = LinearLayoutManager(activity)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        rvMain!!.layoutManager = layoutManager
        rvMain!!.adapter = adapter
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // child is only assigned here, so the android_version reads in the click handlers rely on
        // this having run.
        child = arguments!!.getParcelable(CHILD)
    }

    /**
     * Inside one transaction this deletes the first stored alarm with the same milliseconds as the
     * list item, then the list entry at that position. Any Realm or index error is shown in a
     * dialog and logged.
     */
    private fun deleteItemInDataBase(position: Int) {
        try {

            Realm.getDefaultInstance().use { it.executeTransaction { realm ->

                val item = listTimer[position]
                val timerDatas = realm?.where(AlarmMilisecond::class.java)
                val matchItem = timerDatas?.equalTo("milisecond", item.milisecond)
                val it = matchItem?.findFirst()
                it?.deleteFromRealm()
                listTimer.removeAt(position)
                adapter?.notifyDataSetChanged()
            } }
        } catch (e: Exception) {
            val dialog = InformationDialog.newInstance(getString(R.string.error), getString(R.string.error_delete_database) + " " + e.message)
            dialog.show(activity!!.supportFragmentManager, InformationDialog::class.java.simpleName)
            PapaLog.e("Minh", "error: " + e.message)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.fr_alarm_iv_icon -> showDialogTimer()
            R.id.fr_alarm_btn_set_time -> setTimeForClient()
            else -> {
            }
        }
    }

    /**
     * The count and picked checks run first, then the time is checked so it is not already past.
     * For example, with three alarms listed and a time picked, the message is error_set_alarm;
     * with no time picked, it is error_not_set. Child devices below API 23 need a confirmation
     * first.
     */
    private fun setTimeForClient() {
        if (checkListData()) {
            if (checkDataTimer(getMiliSecondCurrentChoice())) {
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
            val message = if (!isSet) {
                getString(R.string.error_not_set)
            } else {
                getString(R.string.error_set_alarm)
            }
            val dialog = InformationDialog.newInstance(getString(R.string.error), message)
            dialog.show(activity!!.supportFragmentManager, InformationDialog::class.java.simpleName)
        }
    }

    private fun showConfirmSet() {
        val dialog = YesNoDialog.newInstance(getString(R.string.note), getString(R.string.error_create_alarm))
        // The request is only sent from the yes button, after the dialog is dismissed.
        dialog.setButtonListener(View.OnClickListener {
            dialog.dismiss()
            sendRequestSetAlarm()
        })
        dialog.show(activity!!.supportFragmentManager, InformationDialog::class.java.simpleName)
    }

    private fun checkListData(): Boolean {
        // Allows at most three alarms: sizes 0 to 2 pass, and only while a picked time is pending.
        return listTimer.size < 3 && isSet
    }

    private fun showDialogTimer() {
        val now = Calendar.getInstance();
        // The picker opens at the current hour and minute, with false asking for 12-hour mode.
        val tpd = TimePickerDialog.newInstance(this, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), false)
        tpd.setVersion(TimePickerDialog.Version.VERSION_1)
        tpd.show(activity!!.fragmentManager, "TAG")
    }

    override fun onTimeSet(view: TimePickerDialog?, hourOfDay: Int, minute: Int, secondOfMinute: Int) {
        isSet = true
        PapaLog.e("Minh", "Hour : $hourOfDay" + "minute :$minute")
        this.hourOfDay = hourOfDay
        this.minute = minute
        // isAdd is reset before the comparison because getMiliSecondCurrentChoice reads it. For
        // example, at 14:30, picking 09:00 gives today 09:00, which is not later than now, so
        // isAdd becomes true and the date shown is tomorrow. Picking 15:00 keeps today.
        isAdd = false
        if (System.currentTimeMillis() >= getMiliSecondCurrentChoice()) {
            isAdd = true
        }
        tvTime?.text = TimeUtils.convertDate(milisecond = getMiliSecondCurrentChoice(), formartDate = "hh : mm a")
        tvDate?.text = TimeUtils.convertDate(milisecond = getMiliSecondCurrentChoice(), formartDate = "dd/MM/yyyy")
        PapaLog.e("Minh", "milisecond: " + getMiliSecondCurrentChoice())

        PapaLog.e("Minh", TimeUtils.convertDate(milisecond = getMiliSecondCurrentChoice(), formartDate = "dd/MM/yyyy hh : mm a") + " is Add: " + isAdd)
    }

    /**
     * Starts from the current date and clock, sets the picked hour and minute with zero seconds
     * and milliseconds, and adds one day when isAdd. Because it reads the clock on each call, the
     * date can change if the calls cross midnight.
     */
    fun getMiliSecondCurrentChoice(): Long {
        var calendar: Calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
        calendar.set(Calendar.MINUTE, minute)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        //Add day
        if (isAdd) {
            calendar.add(Calendar.DAY_OF_MONTH, 1)
        }
        return calendar.timeInMillis
    }

    fun getStringTime(time: Int): String {
        // Pads to two digits: 7 gives "07", while 12 stays "12".
        return if (time >= 10) "" + time else "0" + time
    }

    /**
     * Runs only after a successful reply. It inserts a new AlarmMilisecond stamped with the
     * current choice, and any exception shows error_instert_double.
     */
    private fun saveToDataBase() {
        try {
            Realm.getDefaultInstance().use { it.executeTransaction { realm ->
                PapaLog.e("Minh", "saveToDataBase: " + TimeUtils.convertDate(getMiliSecondCurrentChoice(), "dd/MM/yyyy hh:mm a"))
                val alarmMiliSecond = AlarmMilisecond(milisecond = getMiliSecondCurrentChoice())
                realm.insert(alarmMiliSecond)
                // addLayout posts the list update to the UI thread while still inside the
                // transaction block.
                addLayout(timerData = alarmMiliSecond)

            } }
        } catch (e: Exception) {
            val dialog = InformationDialog.newInstance(getString(R.string.error), getString(R.string.error_instert_double))
            dialog.show(activity!!.supportFragmentManager, InformationDialog::class.java.simpleName)
            PapaLog.e("Minh", "error: " + e.message)
        }
    }

    /**
     * Clears isSet and resets the display to "00 : 00", so the next set needs a fresh pick.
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
     * Rebuilds listTimer from every stored alarm but keeps only those not yet past. Past rows stay
     * in Realm and are simply not listed.
     */
    private fun loadDataBase() {
        try {
            activity!!.runOnUiThread {

                var realm = Realm.getDefaultInstance()
                val timerDatas = realm.where(AlarmMilisecond::class.java)?.findAll()
                listTimer.clear()
                timerDatas!!.forEach {
                    if (checkDataTimer(it.milisecond)) {
                        listTimer.add(it!!)
                    }

                }
                adapter?.notifyDataSetChanged()
            }

        } catch (e: Exception) {
            val dialog = InformationDialog.newInstance(getString(R.string.error), e.message + "moveToLocationFragment")
            dialog.show(activity!!.supportFragmentManager, InformationDialog::class.java.simpleName)
        }
    }

    private fun checkDataTimer(alarm: Long): Boolean {
        // An alarm equal to the current millisecond still counts as upcoming.
        return System.currentTimeMillis() <= alarm
    }

    /**
     * isSet chooses between saving and deleting once the reply arrives, and position is only used
     * for deleting; the set request passes -1. progressDialog is created in onResume, so it must
     * exist before this runs.
     */
    private fun sendRequest(map: HashMap<String, String>, isSet: Boolean, position: Int) {
        if (!progressDialog!!.isAdded)
            progressDialog?.show(activity!!.supportFragmentManager, ProgressDialogFrament::class.java.simpleName)
        var sendMessageApi = SendFCMApi()
        sendMessageApi.sendFCMMessage(Response.Listener<SendFCMResponse> { response ->
            PapaLog.d("Minh", "sendRequest: send ok " + response.message_id + " error: " + response.error)
            // Local storage changes only after the child device accepted the message. A send error,
            // or an error in the answer, leaves the list and database as they were.
            if (response.error != null) {
                progressDialog?.dismiss()
                showErrorLoadedMessage(getString(R.string.error_send))
                return@Listener
            }
            if (isSet) {
                saveToDataBase()
            } else {
                deleteItemInDataBase(position)
            }

            // After a successful reply, loadFinish is called rather than dismiss, which is used on
            // the error paths.
            progressDialog?.loadFinish()
        }, Response.ErrorListener {
            PapaLog.d("Minh", "sendRequest: send error")
            progressDialog?.dismiss()
            val dialog = InformationDialog.newInstance(getString(R.string.error), getString(R.string.error_send))
            dialog.show(activity!!.supportFragmentManager, InformationDialog::class.java.simpleName)

        }, sendMessageApi.getJsonObject(value = map, topicName = "${PaPaApplication.getInstance()?.imei?.validationServerText()}_${child?.name?.validationServerText()}_client"))

        PapaLog.e("Minh", "topic_name: ${PaPaApplication.getInstance()?.imei?.validationServerText()}_${child?.name?.validationServerText()}_client")
    }

    private fun sendRequestSetAlarm() {
        val map = HashMap<String, String>()
        // Only hour and minute are sent, not the date, even when isAdd moved the local alarm to
        // tomorrow.
        map[FCMConstantKey.TITLE] = FCMConstantValue.TITLE_ALARM_SET
        map[FCMConstantKey.HOUR] = hourOfDay.toString()
        map[FCMConstantKey.MINUTE] = minute.toString()
        sendRequest(map, true, -1)
    }

    private fun sendRequestDeleteAlarm(miliSecond: Long, position: Int) {
        val map = HashMap<String, String>()
        map[FCMConstantKey.TITLE] = FCMConstantValue.TITLE_ALARM_DELETE
        val calendar = Calendar.getInstance()
        // Hour and minute are recovered from the stored milliseconds in the device's default time
        // zone, and the list position is sent as INDEX.
        calendar.setTimeInMillis(miliSecond)
        PapaLog.e("Minh", "time2: " + calendar.get(Calendar.HOUR_OF_DAY))
        PapaLog.e("Minh", "time2: " + calendar.get(Calendar.MINUTE))
        map[FCMConstantKey.HOUR] = calendar.get(Calendar.HOUR_OF_DAY).toString()
        map[FCMConstantKey.MINUTE] = calendar.get(Calendar.MINUTE).toString()
        map[FCMConstantKey.INDEX] = position.toString()
        sendRequest(map, false, position)
    }

    private fun showErrorLoadedMessage(message: String) {
        // Shows the message under the generic error title; the reply-error path in sendRequest
        // uses this.
        val dialog = InformationDialog.newInstance(getString(R.string.error), message + "")
        dialog.show(activity!!.supportFragmentManager, InformationDialog::class.java.simpleName)
    }
}

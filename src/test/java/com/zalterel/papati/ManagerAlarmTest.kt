package com.zalterel.papati

import android.Manifest
import android.app.Activity
import android.os.Looper
import android.support.v4.app.DialogFragment
import android.support.v7.widget.RecyclerView
import android.telephony.SmsManager
import android.telephony.TelephonyManager
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.android.volley.Request
import com.android.volley.toolbox.BaseHttpStack
import com.android.volley.toolbox.HttpResponse
import com.android.volley.toolbox.Volley
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import com.zalterel.papati.activity.MainActivity
import com.zalterel.papati.common.PaPaApplication
import com.zalterel.papati.database.AlarmMilisecond
import com.zalterel.papati.database.Child
import com.zalterel.papati.dialog.*
import com.zalterel.papati.fragment.AlarmSMSFragment
import com.zalterel.papati.fragment.ManagerFragment
import fcmserver.FcmServerStack
import io.realm.Realm
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.IOException
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ManagerAlarmTest {
    private lateinit var a: MainActivity
    private lateinit var fcm: FcmServerStack
    private val topic = "356938035643809_Bao_client"

    /** A linked child in the list (with [alarms] pending on later days), its manager screen open. */
    private fun start(version: String = "28", phone: String? = null, alarms: Int = 0) {
        val app = PaPaApplication.getInstance()!!
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setDeviceId("356938035643809")
        Realm.getDefaultInstance().executeTransaction { r ->
            r.insert(Child("Bao", null, true).also { it.imei = "861234"; it.android_version = version; it.phone_number = phone })
            for (i in 1..alarms) r.insert(AlarmMilisecond(System.currentTimeMillis() + i * 86_400_000L))
        }
        fcm = TestSupport.installFcm()
        a = TestSupport.startMain()
        // The main screen's online check goes first; the tests read what the manager sends.
        TestSupport.waitUntil { fcm.messages.isNotEmpty() }
        fcm.messages.clear()
        a.findViewById<RecyclerView>(R.id.fr_main_rv_main).getChildAt(0).performClick()
        TestSupport.idle()
    }

    private fun click(id: Int) = a.findViewById<View>(id).performClick().also { TestSupport.idle() }
    private inline fun <reified T : DialogFragment> clickIn(id: Int) =
        TestSupport.dialog<T>(a)!!.dialog!!.findViewById<View>(id).performClick().also { TestSupport.idle() }
    private fun current() = a.supportFragmentManager.findFragmentById(R.id.content)
    private fun str(id: Int) = a.getString(id)
    private fun storedPhone() = Realm.getDefaultInstance().where(Child::class.java).equalTo("name", "Bao").findFirst()!!.phone_number
    private fun alarms() = Realm.getDefaultInstance().where(AlarmMilisecond::class.java).findAll().size

    /** Picks a time in the picker as its OK does: the listener the screen passed, then dismiss. */
    private fun pick(hour: Int, minute: Int) {
        click(R.id.fr_alarm_iv_icon)
        val picker = a.fragmentManager.findFragmentByTag("TAG") as TimePickerDialog
        picker.onTimeSetListener.onTimeSet(picker, hour, minute, 0)
        picker.dismiss()
        TestSupport.idle()
    }

    /** "title: message" of the information dialog showing, which is then closed. */
    private fun note(): String {
        TestSupport.waitUntil { TestSupport.dialog<InformationDialog>(a) != null }
        val d = TestSupport.dialog<InformationDialog>(a)!!.dialog!!
        val text = { id: Int -> d.findViewById<TextView>(id).text.toString() }
        return "${text(R.id.dg_information_tv_title)}: ${text(R.id.dg_information_tv_message)}"
            .also { d.findViewById<View>(R.id.dg_information_btn_close).performClick(); TestSupport.idle() }
    }

    private fun row(i: Int) = a.findViewById<RecyclerView>(R.id.fr_alarm_rv_main).getChildAt(i)
    private fun rows() = (0 until a.findViewById<RecyclerView>(R.id.fr_alarm_rv_main).childCount).map {
        row(it).findViewById<TextView>(R.id.item_alarm_tv_title).text.toString() + " " +
            row(it).findViewById<TextView>(R.id.item_alarm_tv_time).text
    }

    private fun assertRow(i: Int, time: String) =
        assertTrue(rows()[i], rows()[i].matches(Regex("Alarm ${i + 1}: \\d\\d/\\d\\d/\\d{4} $time")))

    /** The finished progress dialog is a card the size of its content, and Close dismisses it. */
    private fun assertProgressCard() {
        val d = TestSupport.dialog<ProgressDialogFrament>(a)!!.dialog!!
        assertTrue(d.window!!.decorView.height < a.window.decorView.height / 2)
        assertEquals(View.VISIBLE, d.findViewById<View>(R.id.pb_dialog_close).visibility)
        d.findViewById<View>(R.id.pb_dialog_close).performClick()
        TestSupport.idle()
        assertNull(TestSupport.dialog<ProgressDialogFrament>(a))
    }

    private fun set(h: String, m: String) = mapOf("title" to "alarm_set", "hour" to h, "minute" to m)

    @Test
    fun managerShowsChildAndEntries() {
        start()
        assertTrue(current() is ManagerFragment)
        assertEquals("Bao", a.findViewById<TextView>(R.id.fr_manager_tv_name).text.toString())
        val entries = listOf(R.id.fr_manager_btn_alarm, R.id.fr_manager_btn_alarm_sms, R.id.fr_manager_btn_location,
            R.id.fr_manager_btn_time_app, R.id.fr_manager_btn_sms, R.id.fr_manager_btn_web_history,
            R.id.fr_manager_btn_show_app, R.id.fr_manager_btn_hide_app)
        assertEquals(listOf("Alarm", "Alarm by SMS", "Location", "App usage time", "SMS", "Web history", "Show app", "Hide app"),
            entries.map { a.findViewById<Button>(it).text.toString() })
    }

    @Test
    fun alarmsSetAndDeletedOverFcm() {
        start()
        click(R.id.fr_manager_btn_alarm)
        pick(7, 30)
        click(R.id.fr_alarm_btn_set_time)
        TestSupport.waitUntil { rows().size == 1 }
        assertProgressCard()
        pick(20, 45)
        click(R.id.fr_alarm_btn_set_time)
        TestSupport.waitUntil { rows().size == 2 }
        assertRow(0, "07 : 30 AM")
        assertRow(1, "08 : 45 PM")
        row(0).findViewById<View>(R.id.item_alarm_btn_delete).performClick()
        TestSupport.waitUntil { rows().size == 1 }
        assertRow(0, "08 : 45 PM")
        assertEquals(1, alarms())
        assertEquals(listOf(set("7", "30"), set("20", "45"),
            mapOf("title" to "alarm_delete", "hour" to "7", "minute" to "30", "index" to "0")), fcm.messages.map { it.data })
        assertTrue(fcm.messages.all { it.topic == topic })
    }

    @Test
    fun alarmRulesForOldPhoneAndFullList() {
        start(version = "22", alarms = 2)
        click(R.id.fr_manager_btn_alarm)
        click(R.id.fr_alarm_btn_set_time)
        assertEquals("Error: " + str(R.string.error_not_set), note())
        pick(9, 15)
        click(R.id.fr_alarm_btn_set_time)
        assertEquals(str(R.string.error_create_alarm),
            TestSupport.dialog<YesNoDialog>(a)!!.dialog!!.findViewById<TextView>(R.id.dg_yesno_tv_message).text.toString())
        clickIn<YesNoDialog>(R.id.dg_yesno_btn_allow)
        TestSupport.waitUntil { rows().size == 3 }
        pick(10, 0)
        click(R.id.fr_alarm_btn_set_time)
        assertEquals("Error: " + str(R.string.error_set_alarm), note())
        row(2).findViewById<View>(R.id.item_alarm_btn_delete).performClick()
        assertEquals("Error: " + str(R.string.error_delete_alarm), note())
        assertEquals(3, rows().size)
        assertEquals(listOf(set("9", "15")), fcm.messages.map { it.data })
    }

    @Test
    fun failedSendsShowErrorSend() {
        start()
        // No input makes the endpoint refuse (names are cut to FCM's topic set, and a topic past 900
        // characters already fails the list's subscription), so the phone is offline here.
        val app = PaPaApplication.getInstance()!!
        app.requestQueue = Volley.newRequestQueue(app, object : BaseHttpStack() {
            override fun executeRequest(r: Request<*>, h: Map<String, String>): HttpResponse = throw IOException("offline")
        })
        click(R.id.fr_manager_btn_location)
        assertEquals("Error: " + str(R.string.error_send), note())
        click(R.id.fr_manager_btn_alarm)
        pick(7, 30)
        click(R.id.fr_alarm_btn_set_time)
        assertEquals("Error: " + str(R.string.error_send), note())
        assertEquals(0, rows().size)
        assertEquals(0, alarms())
    }

    @Test
    fun requestsReachChildTopic() {
        start()
        val sent = "Note: " + str(R.string.request_sent)
        click(R.id.fr_manager_btn_location); assertEquals(sent, note())
        click(R.id.fr_manager_btn_time_app); assertEquals(sent, note())
        click(R.id.fr_manager_btn_sms); clickIn<ChoiceSMSDialog>(R.id.dg_sms_view_send); assertEquals(sent, note())
        click(R.id.fr_manager_btn_sms); clickIn<ChoiceSMSDialog>(R.id.dg_sms_view_receive); assertEquals(sent, note())
        click(R.id.fr_manager_btn_web_history); assertEquals(sent, note())
        click(R.id.fr_manager_btn_show_app); clickIn<ShowHiddenDialog>(R.id.dg_hidden_btn_ok); assertEquals(sent, note())
        click(R.id.fr_manager_btn_hide_app); clickIn<ShowHiddenDialog>(R.id.dg_hidden_btn_ok); assertEquals(sent, note())
        assertNull(TestSupport.dialog<ShowHiddenDialog>(a) ?: TestSupport.dialog<ChoiceSMSDialog>(a))
        assertEquals(listOf(mapOf("title" to "gps"), mapOf("title" to "time_app"),
            mapOf("title" to "sms_send", "index" to "0"), mapOf("title" to "sms_receive", "index" to "0"),
            mapOf("title" to "web_history", "index" to "0"), mapOf("title" to "show_hidden", "status" to "true"),
            mapOf("title" to "show_hidden", "status" to "false")), fcm.messages.map { it.data })
        assertTrue(fcm.messages.all { it.topic == topic })
    }

    @Test
    fun phoneNumberAskedRememberedAndChanged() {
        start()
        click(R.id.fr_manager_btn_alarm_sms)
        clickIn<ClientInputDialog>(R.id.dg_client_number_btn_allow)
        assertEquals("Error: " + str(R.string.input_phone_number), note())
        val input = TestSupport.dialog<ClientInputDialog>(a)!!.dialog!!
        input.findViewById<EditText>(R.id.dg_client_number_ed_text).setText("0901234567")
        input.findViewById<CheckBox>(R.id.dg_client_number_cb_remember).isChecked = true
        clickIn<ClientInputDialog>(R.id.dg_client_number_btn_allow)
        assertEquals("0901234567", (current() as AlarmSMSFragment).child!!.phone_number)
        assertEquals("0901234567", storedPhone())
        a.onBackPressed()
        TestSupport.idle()
        click(R.id.fr_manager_btn_alarm_sms)
        val number = TestSupport.dialog<ComfirmPhoneNumberDialog>(a)!!.dialog!!.findViewById<TextView>(R.id.dg_confirm_number_tv_number)
        assertEquals("0901234567", number.text.toString())
        number.performClick()
        TestSupport.idle()
        TestSupport.dialog<ChangePhoneNumberDialog>(a)!!.dialog!!.findViewById<EditText>(R.id.dg_change_number_ed_text).setText("0987654321")
        clickIn<ChangePhoneNumberDialog>(R.id.dg_change_number_btn_allow)
        assertEquals("0987654321", number.text.toString())
        assertEquals("0987654321", storedPhone())
        clickIn<ComfirmPhoneNumberDialog>(R.id.dg_confirm_number_btn_allow)
        assertEquals("0987654321", (current() as AlarmSMSFragment).child!!.phone_number)
    }

    @Test
    fun alarmsSetAndDeletedOverSms() {
        start(phone = "0901234567")
        click(R.id.fr_manager_btn_alarm_sms)
        clickIn<ComfirmPhoneNumberDialog>(R.id.dg_confirm_number_btn_allow)
        val sms = shadowOf(SmsManager.getDefault())
        // The network's answers: sent, then (unless the send failed) delivered.
        val answer = { code: Int ->
            val params = sms.lastSentTextMessageParams
            params.sentIntent.send(a, code, null)
            if (code == Activity.RESULT_OK) params.deliveryIntent.send(a, code, null)
            TestSupport.idle()
        }
        pick(7, 30)
        click(R.id.fr_alarm_btn_set_time)
        assertEquals("0901234567", sms.lastSentTextMessageParams.destinationAddress)
        assertEquals("""{"title":"alarm_set","hour":"7","minute":"30"}""", sms.lastSentTextMessageParams.text)
        // The screen resumes during the wait (the user came back to the app): the dialog showing
        // still ends the wait.
        TestSupport.main.pause().resume()
        answer(Activity.RESULT_OK)
        assertRow(0, "07 : 30 AM")
        assertProgressCard()
        // The wait ended: its 80 s timeout shows nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(81))
        assertNull(TestSupport.dialog<InformationDialog>(a))
        pick(20, 45)
        click(R.id.fr_alarm_btn_set_time)
        answer(Activity.RESULT_OK)
        assertRow(1, "08 : 45 PM")
        row(0).findViewById<View>(R.id.item_alarm_btn_delete).performClick()
        TestSupport.idle()
        assertEquals("""{"title":"alarm_delete","hour":"7","minute":"30","index":"0"}""", sms.lastSentTextMessageParams.text)
        answer(Activity.RESULT_OK)
        assertEquals(1, rows().size)
        assertRow(0, "08 : 45 PM")
        pick(9, 0)
        click(R.id.fr_alarm_btn_set_time)
        answer(SmsManager.RESULT_ERROR_GENERIC_FAILURE)
        assertEquals("Error: " + str(R.string.error_send_sms), note())
        assertEquals(1, rows().size)
        assertEquals(1, alarms())
        // The failed send's delivery receiver is gone: the next delivery is answered once.
        pick(22, 30)
        click(R.id.fr_alarm_btn_set_time)
        answer(Activity.RESULT_OK)
        assertRow(1, "10 : 30 PM")
        assertNull(TestSupport.dialog<InformationDialog>(a))
        assertEquals(2, alarms())
    }
}

package com.zalterel.papati

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.Address
import android.location.Geocoder
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.maps.MapView
import com.google.firebase.messaging.RemoteMessage
import com.zalterel.papati.activity.MainActivity
import com.zalterel.papati.adapter.TimeUsingAppAdapter
import com.zalterel.papati.common.PaPaApplication
import com.zalterel.papati.database.Child
import com.zalterel.papati.dialog.InformationDialog
import com.zalterel.papati.fcm.MyFirebaseMessagingService
import com.zalterel.papati.fragment.LocationFragment
import com.zalterel.papati.fragment.ReportListFragment
import io.realm.Realm
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowPausedAsyncTask
import java.io.ByteArrayOutputStream
import java.util.Locale

/** Reports from the child's phone, by SMS and by FCM, routed from their notification. */
@RunWith(RobolectricTestRunner::class)
class ReportsTest {
    private val app = PaPaApplication.getInstance()!!
    private lateinit var main: ActivityController<MainActivity>

    @Before
    fun start() {
        Realm.getDefaultInstance().executeTransaction {
            it.insert(Child("An", null, true))
            it.insert(Child("Binh", null, false))
        }
        TestSupport.startMain()
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        TestSupport.idle()
    }

    /** An 8-bit SMS-DELIVER PDU from 1234 carrying [text]. */
    private fun pdu(text: String): ByteArray {
        val body = text.toByteArray()
        val out = ByteArrayOutputStream()
        out.write(byteArrayOf(0, 4, 4, 0x81.toByte(), 0x21, 0x43, 0, 4, 0x52, 0x21, 0x21, 0x21, 0x21, 0x21, 0))
        out.write(body.size)
        out.write(body)
        return out.toByteArray()
    }

    /** Delivers a report by SMS or by FCM, then taps the notification it posts. */
    private fun report(bySms: Boolean, vararg values: Pair<String, String>, tap: Boolean = true) {
        val map = mapOf(*values)
        if (bySms) {
            sms(JSONObject(map).toString())
        } else {
            Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get().onMessageReceived(RemoteMessage(map))
        }
        TestSupport.idle()
        if (tap) tap()
    }

    private fun sms(text: String) {
        assertTrue("one PDU holds 140 bytes: $text", text.length <= 140)
        app.sendBroadcast(Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", arrayOf<Any>(pdu(text))))
        TestSupport.idle()
    }

    private fun notifications() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    private fun tap() {
        notifications().last().contentIntent.send()
        main.pause().newIntent(shadowOf(app).nextStartedActivity).resume()
        TestSupport.idle()
    }

    private fun child(name: String) = Realm.getDefaultInstance().where(Child::class.java).equalTo("name", name).findFirst()!!

    /** The message of the information dialog showing. */
    private fun message() = TestSupport.dialog<InformationDialog>(main.get())!!.dialog!!.findViewById<TextView>(R.id.dg_information_tv_message).text

    private fun row(name: String): View {
        val list = main.get().findViewById<RecyclerView>(R.id.fr_main_rv_main)
        return (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.item_main_tv_name).text == name }
    }

    @Test
    fun statusLinksChildAndMarksItOnline() {
        report(true, "title" to "status", "name" to "An", "imei" to "111", "android_version" to "22")
        assertEquals("111", child("An").imei)
        assertEquals("22", child("An").android_version)
        assertEquals(View.VISIBLE, row("An").findViewById<View>(R.id.item_main_iv_online).visibility)
        assertEquals(View.GONE, row("An").findViewById<View>(R.id.item_main_iv_remove).visibility)

        // By FCM the service links the child at once, from its own thread.
        val thread = Thread {
            Robolectric.buildService(MyFirebaseMessagingService::class.java).get()
                    .onMessageReceived(RemoteMessage(mapOf("title" to "status", "name" to "Binh", "imei" to "222", "android_version" to "28")))
        }
        thread.start()
        thread.join()
        TestSupport.idle()
        assertEquals("222", child("Binh").imei)
        assertEquals(View.VISIBLE, row("Binh").findViewById<View>(R.id.item_main_iv_online).visibility)

        report(false, "title" to "status", "name" to "Nobody", "imei" to "333", "android_version" to "28")
        assertEquals(app.getString(R.string.delete_user_message), message())
    }

    @Test
    fun smsReportOfChildWithStoredNumberIsReadOnlyFromThatNumber() {
        Realm.getDefaultInstance().executeTransaction { child("An").phone_number = "0977333444" }
        report(true, "title" to "error", "name" to "An", "message" to "not from An", tap = false)
        assertTrue(notifications().isEmpty())
        // Binh has no stored number yet: the SMS that links a child comes from any number.
        report(true, "title" to "error", "name" to "Binh", "message" to "from Binh")
        assertEquals("from Binh", message())
        Realm.getDefaultInstance().executeTransaction { child("An").phone_number = "1234" }
        report(true, "title" to "error", "name" to "An", "message" to "from An")
        assertEquals("from An", message())
    }

    @Test
    fun smsReportWithNumberAndListValuesReachesItsScreen() {
        sms("""{"title":"status","name":"An","imei":111,"android_version":22}""")
        tap()
        assertEquals("111", child("An").imei)
        assertEquals("22", child("An").android_version)
        sms("""{"title":"time_app","name":"An","data":[{"appName":"Maps","timeUsing":3725000}]}""")
        tap()
        assertEquals(listOf("01:02:05"), texts(listShown().second, R.id.item_time_tv_time))
    }

    @Test
    fun gpsAndErrorReportsShowTheirScreens() {
        // The notification replaces an untapped one, with its own values.
        report(true, "title" to "error", "name" to "An", "message" to "stale", tap = false)
        for (bySms in listOf(true, false)) {
            report(bySms, "title" to "gps", "name" to "An", "latitude" to "21.0285", "longitude" to "105.8542", "accuracy" to "0")
            val fragment = main.get().supportFragmentManager.findFragmentById(R.id.content) as LocationFragment
            TestSupport.idle()
            val map = fragment.view!!.findViewById<MapView>(R.id.fr_location_mapview).map
            assertEquals(21.0285, map.markers.last().options.position!!.latitude, 1e-9)
            assertEquals(105.8542, map.camera!!.target.longitude, 1e-9)
            assertEquals("An", map.markers.last().options.snippet)
            assertEquals("21.0285 , 105.8542", fragment.view!!.findViewById<TextView>(R.id.view_location_tv_position).text)

            report(bySms, "title" to "error", "name" to "An", "message" to "GPS is off $bySms")
            assertEquals("GPS is off $bySms", message())
        }
    }

    /** A geocoder whose backend answers [addresses], noting the thread that asks it. */
    @Implements(Geocoder::class)
    class Geocoding {
        companion object {
            @Volatile var thread: Thread? = null
            var addresses: List<Address>? = null
        }

        @Implementation
        protected fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address>? {
            thread = Thread.currentThread()
            return addresses
        }
    }

    @Test
    @Config(shadows = [Geocoding::class])
    fun gpsScreenAddsAccuracyInAnyLocaleAndLooksUpAddressOffTheMainThread() {
        val locale = Locale.getDefault()
        Locale.setDefault(Locale.GERMANY)
        Geocoding.addresses = null
        Geocoding.thread = null
        report(true, "title" to "gps", "name" to "An", "latitude" to "21.0285", "longitude" to "105.8542", "accuracy" to "5")
        TestSupport.idle()
        var view = main.get().supportFragmentManager.findFragmentById(R.id.content)!!.view!!
        assertEquals("21.0285005 , 105.8542005", view.findViewById<TextView>(R.id.view_location_tv_position).text)
        TestSupport.waitUntil { Geocoding.thread != null }
        assertNotSame(Looper.getMainLooper().thread, Geocoding.thread)
        Locale.setDefault(locale)

        Geocoding.addresses = listOf(Address(Locale.US).apply { locality = "Hanoi"; setAddressLine(0, "1 Trang Tien") })
        report(false, "title" to "gps", "name" to "An", "latitude" to "21.0285", "longitude" to "105.8542", "accuracy" to "0")
        TestSupport.idle()
        view = main.get().supportFragmentManager.findFragmentById(R.id.content)!!.view!!
        TestSupport.waitUntil { view.findViewById<TextView>(R.id.view_location_tv_city_name).text == "Hanoi" }
        assertEquals("1 Trang Tien", view.findViewById<TextView>(R.id.view_location_tv_address).text.toString())
    }

    private fun listShown(): Pair<ReportListFragment, RecyclerView> {
        val fragment = main.get().supportFragmentManager.findFragmentById(R.id.content) as ReportListFragment
        val list = fragment.view!!.findViewById<RecyclerView>(R.id.fr_list_rv_main)
        list.measure(0, 0)
        list.layout(0, 0, 1000, 4000)
        return fragment to list
    }

    private fun texts(list: RecyclerView, id: Int) = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(id).text.toString() }

    @Test
    fun appUsageReportListsEachApp() {
        report(true, "title" to "time_app", "name" to "An",
                "data" to """[{"appName":"Maps","timeUsing":"3725000"},{"appName":"Chat","timeUsing":"60000"}]""")
        var list = listShown().second
        assertEquals(listOf("Maps", "Chat"), texts(list, R.id.item_time_tv_app_name))
        assertEquals(listOf("01:02:05", "00:01:00"), texts(list, R.id.item_time_tv_time))

        // A store lookup that ends after its row was reused for an installed app leaves that icon.
        val installed = ColorDrawable(Color.BLUE)
        shadowOf(app.packageManager).setApplicationIcon("com.zalterel.papati", installed)
        report(false, "title" to "time_app", "name" to "Binh", "data" to
                """[{"appName":"Gone","packName":"no.such.app","timeUsing":"1"},{"appName":"PaPa","packName":"com.zalterel.papati","timeUsing":"1000"}]""")
        list = listShown().second
        assertEquals(listOf("Gone", "PaPa"), texts(list, R.id.item_time_tv_app_name))
        val lookups = ArrayList<Runnable>()
        ShadowPausedAsyncTask.overrideExecutor { lookups.add(it) }
        val adapter = list.adapter as TimeUsingAppAdapter
        val holder = adapter.onCreateViewHolder(list, 0)
        adapter.onBindViewHolder(holder, 0)
        adapter.onBindViewHolder(holder, 1)
        val icon = holder.itemView.findViewById<ImageView>(R.id.item_time_iv_app_icon)
        lookups.forEach { it.run() }
        TestSupport.idle()
        assertSame(installed, icon.drawable)
    }

    @Test
    fun smsAndWebHistoryListsAskForMoreOnceAndGrow() {
        val fcm = TestSupport.installFcm()
        // The main screen's online check sends too; the asks are the rest.
        val asks = { fcm.messages.filter { it.data["title"] != "check" } }
        report(false, "title" to "sms_send", "name" to "An",
                "data" to """[{"address":"1","body":"hi","time":"0"},{"address":"2","body":"yo","time":"0"}]""")
        val (fragment, list) = listShown()
        assertEquals(listOf("hi", "yo"), texts(list, R.id.item_message_tv_message))
        TestSupport.waitUntil { asks().isNotEmpty() }
        assertEquals("null_An_client", asks().single().topic)
        assertEquals(mapOf("title" to "sms_send", "index" to "2"), asks().single().data)

        // Rows for the list showing are added to it, and the next page is asked for once.
        report(true, "title" to "sms_send", "name" to "An", "data" to """[{"address":"3","body":"ok","time":"0"}]""")
        assertTrue(fragment === listShown().first)
        assertEquals(listOf("hi", "yo", "ok"), texts(list, R.id.item_message_tv_message))
        TestSupport.waitUntil { asks().size == 2 }
        assertEquals("3", asks().last().data["index"])

        // Another list, or another child's, opens its own.
        report(true, "title" to "sms_receive", "name" to "An", "data" to """[{"address":"4","body":"in","time":"0"}]""")
        report(false, "title" to "sms_receive", "name" to "An", "data" to """[{"address":"5","body":"in2","time":"0"}]""")
        assertEquals(listOf("in", "in2"), texts(listShown().second, R.id.item_message_tv_message))
        report(true, "title" to "web_history", "name" to "Binh", "data" to """[{"title":"","url":"a.vn"},{"title":"B","url":"b.vn"}]""")
        report(false, "title" to "web_history", "name" to "Binh", "data" to """[{"title":"C","url":"c.vn"}]""")
        assertEquals(listOf("a.vn", "B", "C"), texts(listShown().second, R.id.item_history_web_tv_title))
        TestSupport.waitUntil { asks().size == 6 }
        assertEquals(mapOf("title" to "web_history", "index" to "3"), asks().last().data)
        assertEquals("null_Binh_client", asks().last().topic)
    }

    @Test
    fun resumingMainScreenClearsOnlineAndChecksEachChild() {
        val fcm = TestSupport.installFcm()
        Realm.getDefaultInstance().executeTransaction { child("An").isOnline = true }
        main.pause().resume()
        TestSupport.waitUntil { fcm.messages.size == 2 }
        assertEquals(false, child("An").isOnline)
        assertEquals(setOf("null_An_client", "null_Binh_client"), fcm.messages.map { it.topic }.toSet())
        assertTrue(fcm.messages.all { it.data == mapOf("title" to "check") })
        assertEquals(View.GONE, row("An").findViewById<View>(R.id.item_main_iv_online).visibility)
    }
}

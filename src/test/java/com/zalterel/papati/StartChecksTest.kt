package com.zalterel.papati

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.ConnectivityManager
import android.provider.Settings
import android.telephony.TelephonyManager
import android.widget.TextView
import com.google.firebase.iid.FirebaseInstanceId
import com.zalterel.papati.common.PaPaApplication
import com.zalterel.papati.dialog.AllowDialog
import com.zalterel.papati.dialog.NotInternetDialog
import com.zalterel.papati.fcm.MyFirebaseInstanceIDService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class StartChecksTest {
    private val app = PaPaApplication.getInstance()!!

    @Test
    fun noNetworkAtStartShowsDialogThatClosesOrOpensWifiSettings() {
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val activity = TestSupport.startMain()
        val dialog = TestSupport.dialog<NotInternetDialog>(activity)!!.dialog!!
        assertEquals(app.getString(R.string.no_internet_title), dialog.findViewById<TextView>(R.id.dg_allow_tv_title).text)
        assertEquals(app.getString(R.string.setting), dialog.findViewById<TextView>(R.id.dg_allow_btn_allow).text)
        dialog.findViewById<TextView>(R.id.dg_allow_btn_allow).performClick()
        assertEquals("com.android.settings.wifi.WifiSettings", shadowOf(activity).nextStartedActivity.component!!.className)
        // No permission is asked while there is no network.
        assertNull(shadowOf(activity).lastRequestedPermission)

        val second = TestSupport.startMain()
        TestSupport.dialog<NotInternetDialog>(second)!!.dialog!!.findViewById<TextView>(R.id.dg_allow_btn_close).performClick()
        assertTrue(second.isFinishing)

        // A settings app without that screen: the Wi-Fi settings it has open instead.
        shadowOf(app).checkActivities(true)
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Settings.ACTION_WIFI_SETTINGS),
                ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.android.settings"; name = "Wifi" } })
        val third = TestSupport.startMain()
        TestSupport.dialog<NotInternetDialog>(third)!!.dialog!!.findViewById<TextView>(R.id.dg_allow_btn_allow).performClick()
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(third).nextStartedActivity.action)
    }

    @Test
    fun refusedPermissionShowsAllowDialogAndGrantedOnesReadTheImei() {
        val activity = TestSupport.startMain()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(setOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE), request.requestedPermissions.toSet())
        val refused = IntArray(request.requestedPermissions.size) { if (it == 0) PackageManager.PERMISSION_DENIED else PackageManager.PERMISSION_GRANTED }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, refused)
        TestSupport.idle()
        val dialog = TestSupport.dialog<AllowDialog>(activity)!!.dialog!!
        dialog.findViewById<TextView>(R.id.dg_allow_btn_allow).performClick()
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:com.zalterel.papati", settings.dataString)
        assertNull(app.imei)

        shadowOf(app).grantPermissions(*request.requestedPermissions)
        shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).setDeviceId("356938035643809")
        val second = TestSupport.startMain()
        assertNull(shadowOf(second).lastRequestedPermission)
        assertNull(TestSupport.dialog<AllowDialog>(second))
        assertEquals("356938035643809", app.imei)
    }

    @Test
    fun tokenServiceLogsRefreshedToken() {
        Robolectric.buildService(MyFirebaseInstanceIDService::class.java, Intent("other")).create().startCommand(0, 1)
        assertTrue(ShadowLog.getLogsForTag("Minh").none { it.msg.startsWith("Refreshed token") })
        Robolectric.buildService(MyFirebaseInstanceIDService::class.java, Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                .create().startCommand(0, 2)
        val token = FirebaseInstanceId.getInstance().token
        assertTrue(ShadowLog.getLogsForTag("Minh").any { it.msg == "Refreshed token: $token" })

        // A refresh before the token is ready reads null, and the service does not fail on it.
        FirebaseInstanceId.getInstance().token = null
        Robolectric.buildService(MyFirebaseInstanceIDService::class.java, Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                .create().startCommand(0, 3)
        FirebaseInstanceId.getInstance().token = token
        assertTrue(ShadowLog.getLogsForTag("Minh").any { it.msg == "Refreshed token: null" })
    }
}

package com.zalterel.papati

import android.os.Looper
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import com.android.volley.toolbox.Volley
import com.zalterel.papati.activity.MainActivity
import com.zalterel.papati.common.PaPaApplication
import fcmserver.FcmServerStack
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Shared steps of the tests: start the app as a user does and wait for its work to settle. */
object TestSupport {
    /** Runs what the main thread has queued. */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Points the app's request queue at the FCM endpoint stand-in and returns it. */
    fun installFcm(): FcmServerStack {
        val app = PaPaApplication.getInstance()!!
        // Requests already queued on the earlier queue still go to its old stack, so call this
        // before the app sends anything.
        return FcmServerStack().also { app.requestQueue = Volley.newRequestQueue(app, it) }
    }

    /** The controller of the activity that [startMain] started last, to pause or resume it. */
    lateinit var main: ActivityController<MainActivity>

    /** Starts MainActivity; unless [firstLaunch], the help guide was seen on an earlier start. */
    fun startMain(firstLaunch: Boolean = false): MainActivity {
        // Set before setup() so the activity reads the flag when it is created; a first launch
        // leaves the stored value as it is.
        if (!firstLaunch) PaPaApplication.getInstance()!!.sharePreferenceHelper!!.setBoolean("FIRST", true)
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Runs work the activity posted while starting, such as a map callback.
        return main.get().also { idle() }
    }

    /** Idles the main thread until [done] holds (Volley answers on its own threads), 5 s at most. */
    fun waitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (true) {
            idle()
            // On timeout it returns quietly, so the caller's own assertion reports the failure.
            if (done() || System.currentTimeMillis() > end) return
            Thread.sleep(10)
        }
    }

    /** The dialog of class [T] that is showing, if any. */
    inline fun <reified T : DialogFragment> dialog(activity: FragmentActivity): T? =
        activity.supportFragmentManager.fragments.filterIsInstance<T>().lastOrNull { it.dialog?.isShowing == true }
}

package com.zalterel.papati.common

import android.app.Application
import android.content.Context
import android.telephony.TelephonyManager
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import com.zalterel.papati.database.Migration
import io.realm.Realm
import io.realm.RealmConfiguration

/**
 * The manifest's application: opens the data file (schema version 1 adds Child.isOnline through
 * Migration), the image loader, the request queue that SendFCMApi posts to, and the preferences.
 */
class PaPaApplication : Application() {
    var requestQueue: RequestQueue? = null
    var sharePreferenceHelper: SharePreferenceHelper? = null

    /**
     * The phone's device id, or null while READ_PHONE_STATE is not granted.
     */
    val imei: String?
        get() = try {
            (getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).deviceId
        } catch (e: SecurityException) {
            null
        }

    override fun onCreate() {
        super.onCreate()
        instance = this
        Realm.init(this)
        Realm.setDefaultConfiguration(RealmConfiguration.Builder().schemaVersion(SCHEMA_VERSION).migration(Migration()).build())
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this))
        requestQueue = Volley.newRequestQueue(this)
        sharePreferenceHelper = SharePreferenceHelper(this)
    }

    companion object {
        const val SCHEMA_VERSION = 1L
        private var instance: PaPaApplication? = null

        @JvmStatic
        fun getInstance(): PaPaApplication? = instance
    }
}

package com.zalterel.papati.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import com.zalterel.papati.R
import com.zalterel.papati.common.FCMConstantKey
import com.zalterel.papati.common.FCMConstantValue
import com.zalterel.papati.database.Child
import com.zalterel.papati.dialog.AllowDialog
import com.zalterel.papati.dialog.InformationDialog
import com.zalterel.papati.dialog.NotInternetDialog
import com.zalterel.papati.fragment.BaseFragment
import com.zalterel.papati.fragment.LocationFragment
import com.zalterel.papati.fragment.MainFragment
import com.zalterel.papati.fragment.ReportListFragment
import io.realm.Realm

/**
 * Shows MainFragment, checks the network and the permissions at the start, and routes the report
 * that a tapped notification carries as extras to its screen.
 */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        if (savedInstanceState == null) {
            BaseFragment.setFragment(this, MainFragment())
            checkStart()
        }
    }

    private fun checkStart() {
        val network = (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        if (network == null || !network.isConnected) {
            NotInternetDialog.newInstance(getString(R.string.no_internet_title), getString(R.string.no_internet_message))
                    .show(supportFragmentManager, NotInternetDialog::class.java.simpleName)
            return
        }
        val missing = PERMISSIONS.filter { ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED }
        if (missing.isNotEmpty()) {
            ActivityCompat.requestPermissions(this, missing.toTypedArray(), REQUEST_PERMISSIONS)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_PERMISSIONS && grantResults.any { it != PackageManager.PERMISSION_GRANTED }) {
            AllowDialog.newInstance(getString(R.string.permission_title), getString(R.string.permission_message))
                    .show(supportFragmentManager, AllowDialog::class.java.simpleName)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
    }

    override fun onResumeFragments() {
        super.onResumeFragments()
        running = this
        // Routed once the screens have resumed, so the main screen's own reload comes first.
        val extras = intent.extras ?: return
        intent.replaceExtras(Bundle())
        extras.getString(FCMConstantKey.TITLE)?.let { routeReport(it, extras) }
    }

    override fun onPause() {
        super.onPause()
        running = null
    }

    private fun routeReport(title: String, extras: Bundle) {
        val name = extras.getString(FCMConstantKey.NAME)
        when (title) {
            FCMConstantValue.TITLE_STATUS -> linkChild(name, extras.getString(FCMConstantKey.IMEI), extras.getString(FCMConstantKey.ANDROID_VERSION))
            FCMConstantValue.TITLE_GPS -> {
                val fragment = LocationFragment.newInstance(extras.getString(FCMConstantKey.LATITUDE)?.toDoubleOrNull() ?: 0.0,
                        extras.getString(FCMConstantKey.LONGITUDE)?.toDoubleOrNull() ?: 0.0, name,
                        extras.getString(FCMConstantKey.ACCURACY)?.toDoubleOrNull()?.toInt() ?: 0)
                fragment.fragmentLevel = 2
                BaseFragment.setFragment(this, fragment)
            }
            FCMConstantValue.TITLE_ERROR -> InformationDialog.newInstance(getString(R.string.error), extras.getString(FCMConstantKey.MESSAGE) ?: "")
                    .show(supportFragmentManager, InformationDialog::class.java.simpleName)
            FCMConstantValue.TITLE_TIME_APP, FCMConstantValue.TITLE_SMS_SEND, FCMConstantValue.TITLE_SMS_RECEIVE, FCMConstantValue.TITLE_WEB_HISTORY -> {
                val data = extras.getString(FCMConstantKey.DATA) ?: "[]"
                val showing = supportFragmentManager.findFragmentById(R.id.content) as? ReportListFragment
                if (showing == null || !showing.addRows(title, name, data)) {
                    val fragment = ReportListFragment.newInstance(title, name, data)
                    fragment.fragmentLevel = 2
                    BaseFragment.setFragment(this, fragment)
                }
            }
        }
    }

    override fun onBackPressed() {
        // The main screen is the first back-stack entry: Back there closes the app.
        if (supportFragmentManager.backStackEntryCount <= 1) {
            finish()
        } else {
            super.onBackPressed()
        }
    }

    companion object {
        private const val REQUEST_PERMISSIONS = 7
        private val PERMISSIONS = arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS,
                Manifest.permission.RECEIVE_SMS, Manifest.permission.WRITE_EXTERNAL_STORAGE)

        /** The activity on screen, for the reports that come on the messaging service's thread. */
        @Volatile
        var running: MainActivity? = null

        /**
         * A STATUS report: the named child gets the phone's imei and Android version, which links
         * it, and the main screen, when showing, marks it online.
         */
        fun linkChild(name: String?, imei: String?, androidVersion: String?) {
            val realm = Realm.getDefaultInstance()
            realm.executeTransaction {
                it.where(Child::class.java).equalTo("name", name).findFirst()?.apply {
                    this.imei = imei
                    android_version = androidVersion
                }
            }
            realm.close()
            (running?.supportFragmentManager?.findFragmentById(R.id.content) as? MainFragment)?.updateOnlineLayout(name)
        }
    }
}

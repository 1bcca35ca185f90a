package com.zalterel.papati.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.zalterel.papati.R
import com.zalterel.papati.fragment.BaseFragment
import com.zalterel.papati.fragment.MainFragment

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        if (savedInstanceState == null) {
            BaseFragment.setFragment(this, MainFragment())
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
}

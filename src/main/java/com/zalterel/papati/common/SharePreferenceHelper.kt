package com.zalterel.papati.common

import android.content.Context

class SharePreferenceHelper(context: Context) {
    private val preferences = context.getSharedPreferences("papa", Context.MODE_PRIVATE)

    fun getBoolean(key: String, defValue: Boolean) = preferences.getBoolean(key, defValue)

    fun setBoolean(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }
}

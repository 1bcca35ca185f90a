package com.zalterel.papati.utils

import android.util.Log

/**
 * Thin wrapper over android.util.Log; a null message is logged as "null".
 */
object PapaLog {
    fun e(tag: String, msg: String?) {
        Log.e(tag, msg ?: "null")
    }

    fun d(tag: String, msg: String?) {
        Log.d(tag, msg ?: "null")
    }
}

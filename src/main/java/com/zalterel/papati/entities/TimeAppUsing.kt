package com.zalterel.papati.entities

/**
 * One row of a TIME_APP report: an app and how long it was used, in milliseconds.
 */
class TimeAppUsing {
    var appName: String? = null
    var packName: String = ""
    var timeUsing: Long = 0
}

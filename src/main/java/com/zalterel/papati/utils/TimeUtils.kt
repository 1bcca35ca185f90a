package com.zalterel.papati.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeUtils {
    /**
     * Formats [milisecond] (epoch ms) in the device time zone with the pattern [formartDate].
     */
    fun convertDate(milisecond: Long, formartDate: String = "dd/MM/yyyy HH:mm"): String {
        return SimpleDateFormat(formartDate, Locale.getDefault()).format(Date(milisecond))
    }
}

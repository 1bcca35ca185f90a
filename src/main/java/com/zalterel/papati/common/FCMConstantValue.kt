package com.zalterel.papati.common

/**
 * Values of the TITLE key: the kind of command or report a message carries.
 */
object FCMConstantValue {
    const val TITLE_CHECK = "check"
    const val TITLE_STATUS = "status"
    const val TITLE_GPS = "gps"
    const val TITLE_ERROR = "error"
    const val TITLE_TIME_APP = "time_app"
    const val TITLE_ALARM_SET = "alarm_set"
    const val TITLE_ALARM_DELETE = "alarm_delete"
    const val TITLE_SMS_SEND = "sms_send"
    const val TITLE_SMS_RECEIVE = "sms_receive"
    const val TITLE_WEB_HISTORY = "web_history"
    const val TITLE_SHOW_HIDDEN = "show_hidden"
}

package com.zalterel.papati.common

/**
 * Keys of the FCM data map (and of the JSON text sent by SMS) shared with the child app.
 */
object FCMConstantKey {
    const val TITLE = "title"
    const val NAME = "name"
    const val HOUR = "hour"
    const val MINUTE = "minute"
    const val INDEX = "index"
    const val IMEI = "imei"
    const val ANDROID_VERSION = "android_version"
    const val LATITUDE = "latitude"
    const val LONGITUDE = "longitude"
    const val ACCURACY = "accuracy"
    const val MESSAGE = "message"
    const val DATA = "data"
    const val STATUS = "status"
}

package com.zalterel.papati.sms

interface SMSSendListener {
    fun onDeliverySuccess()

    fun onReceive(resultCode: Int)

    fun onErrorCrash(ex: java.lang.Exception)
}

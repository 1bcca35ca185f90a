package com.zalterel.papati.fcm

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.zalterel.papati.activity.MainActivity
import com.zalterel.papati.common.FCMConstantKey
import com.zalterel.papati.common.FCMConstantValue
import com.zalterel.papati.sms.SMSHandlerReceiver
import org.json.JSONObject

/**
 * Receives the reports on the children's "_server" topics: each posts the notification that an SMS
 * report posts; a STATUS also links and marks the child at once.
 */
class MyFirebaseMessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        val data = remoteMessage?.data ?: return
        if (data[FCMConstantKey.TITLE] == FCMConstantValue.TITLE_STATUS) {
            MainActivity.linkChild(data[FCMConstantKey.NAME], data[FCMConstantKey.IMEI], data[FCMConstantKey.ANDROID_VERSION])
        }
        SMSHandlerReceiver().handleSMS(JSONObject(data).toString(), this)
    }
}

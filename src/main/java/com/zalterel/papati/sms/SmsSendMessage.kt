package com.zalterel.papati.sms

import android.app.Activity
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.telephony.SmsManager
import com.zalterel.papati.utils.PapaLog

object SmsSendMessage {
    private const val SENT = "SMS_SENT"
    private const val DELIVERED = "SMS_DELIVERED"

    /**
     * Sends [text] to [phone] by SMS. The sent result goes to [SMSSendListener.onReceive] (and
     * onErrorCrash when it is not RESULT_OK); a delivery report gives onDeliverySuccess or
     * onErrorCrash. An exception while sending gives onErrorCrash.
     */
    fun sendSMS(activity: Activity, phone: String, text: String, listener: SMSSendListener) {
        val sentPI = PendingIntent.getBroadcast(activity, 0, Intent(SENT), 0)
        val deliveredPI = PendingIntent.getBroadcast(activity, 0, Intent(DELIVERED), 0)
        var sentReceiver: BroadcastReceiver? = null
        var deliveredReceiver: BroadcastReceiver? = null
        try {
            val smsManager = SmsManager.getDefault()
            val parts = divide(smsManager, text)
            val count = if (parts.size > 1) parts.size else 1

            sentReceiver = receiver(activity, count) { resultCode ->
                listener.onReceive(resultCode)
                if (resultCode != Activity.RESULT_OK) {
                    // No delivery report follows a failed send: its receiver goes too.
                    unregister(activity, deliveredReceiver)
                    listener.onErrorCrash(Exception("send failed: $resultCode"))
                    false
                } else true
            }
            deliveredReceiver = receiver(activity, count) { resultCode ->
                if (resultCode == Activity.RESULT_OK) {
                    listener.onDeliverySuccess()
                    true
                } else {
                    listener.onErrorCrash(Exception("delivery failed: $resultCode"))
                    false
                }
            }
            activity.registerReceiver(sentReceiver, IntentFilter(SENT))
            activity.registerReceiver(deliveredReceiver, IntentFilter(DELIVERED))

            if (parts.size > 1) {
                smsManager.sendMultipartTextMessage(phone, null, parts,
                        ArrayList(List(parts.size) { sentPI }), ArrayList(List(parts.size) { deliveredPI }))
            } else {
                smsManager.sendTextMessage(phone, null, text, sentPI, deliveredPI)
            }
        } catch (e: Exception) {
            PapaLog.e("SmsSendMessage", "send error: ${e.message}")
            unregister(activity, sentReceiver)
            unregister(activity, deliveredReceiver)
            listener.onErrorCrash(e)
        }
    }

    /**
     * The parts of [text]; a text that fits one SMS (70 characters even in UCS-2) is not divided,
     * and a failed division sends the text as one part.
     */
    private fun divide(smsManager: SmsManager, text: String): ArrayList<String> {
        if (text.length <= 70) return arrayListOf(text)
        return try {
            smsManager.divideMessage(text) ?: arrayListOf(text)
        } catch (e: Exception) {
            arrayListOf(text)
        }
    }

    /**
     * A receiver that passes each result to [onResult] and unregisters itself after [count]
     * results, or at once when [onResult] returns false (a failure already reported).
     */
    private fun receiver(activity: Activity, count: Int, onResult: (Int) -> Boolean): BroadcastReceiver {
        return object : BroadcastReceiver() {
            private var remaining = count

            override fun onReceive(context: Context?, intent: Intent?) {
                remaining--
                val ok = onResult(resultCode)
                if (!ok || remaining <= 0) unregister(activity, this)
            }
        }
    }

    private fun unregister(activity: Activity, receiver: BroadcastReceiver?) {
        if (receiver == null) return
        try {
            activity.unregisterReceiver(receiver)
        } catch (e: IllegalArgumentException) {
            // not registered, or already unregistered
        }
    }
}

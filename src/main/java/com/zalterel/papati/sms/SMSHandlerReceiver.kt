package com.zalterel.papati.sms

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.telephony.PhoneNumberUtils
import android.telephony.SmsMessage
import android.util.Log
import com.zalterel.papati.R
import com.zalterel.papati.activity.MainActivity
import com.zalterel.papati.common.FCMConstantKey
import com.zalterel.papati.common.FCMConstantValue
import com.zalterel.papati.database.Child
import com.zalterel.papati.utils.PapaLog
import io.realm.Realm
import org.json.JSONObject

class SMSHandlerReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        Log.e("Tobin", "onReceive SMSHandlerReceiver")
        val bundle = intent?.extras

        bundle?.let {
            val pdus = it.get("pdus") as Array<*>
            val messages = arrayOfNulls<SmsMessage>(pdus.size)
            var content = ""
            messages[0] = SmsMessage.createFromPdu(pdus[0] as ByteArray)
            val sender = "${messages[0]?.originatingAddress}"
            messages[0]?.userData!!.forEach { byte ->
                content += byte.toChar()
            }
            Log.e("Tobin", "Receive: $content")

            context?.let {
                if (fromStoredNumber(content, sender)) handleSMS(content, context)
            } ?: run {
                Log.e("Tobin", "context null: ")
            }
        }
    }

    /**
     * A report naming a child whose phone number is stored must come from that number. A child
     * gets its number only once linked, so the report that links it comes from any number.
     */
    private fun fromStoredNumber(content: String, sender: String): Boolean {
        val phone = try {
            Realm.getDefaultInstance().use {
                it.where(Child::class.java).equalTo("name", JSONObject(content).optString(FCMConstantKey.NAME)).findFirst()?.phone_number
            }
        } catch (e: Exception) {
            null
        }
        return phone.isNullOrBlank() || PhoneNumberUtils.compare(phone, sender)
    }

    /** Also handles the reports that come by FCM (fcm.MyFirebaseMessagingService). */
    fun handleSMS(data: String, context: Context) {
        try {
            val json = JSONObject(data)
            PapaLog.e("Tobin", "onLoadedMessage $data")
            json.let {
                if (it.opt(FCMConstantKey.TITLE) == null) {
                    return
                }

                val childName = if (it.opt(FCMConstantKey.NAME) != null) {
                    it.get(FCMConstantKey.NAME).toString()
                } else {
                    ""
                }
                val title = it.get(FCMConstantKey.TITLE)

                // TITLE_GPS, TITLE_ERROR, TITLE_STATUS, TITLE_TIME_APP, and the SMS and web history
                // lists
                when (title) {
                    FCMConstantValue.TITLE_GPS -> {
                        sendNotificationFeature(
                            title = childName,
                            message = "Report for location",
                            context = context,
                            data = data
                        )
                    }
                    FCMConstantValue.TITLE_ERROR -> {
                        sendNotificationFeature(
                            title = childName,
                            message = "Error",
                            context = context,
                            data = data
                        )
                    }
                    FCMConstantValue.TITLE_STATUS -> {
                        sendNotificationFeature(
                            title = childName,
                            message = "Client is online can change model",
                            context = context,
                            data = data
                        )
                    }
                    FCMConstantValue.TITLE_TIME_APP -> {
                        sendNotificationFeature(
                            title = childName,
                            message = "Time using app",
                            context = context,
                            data = data
                        )
                    }
                    FCMConstantValue.TITLE_SMS_SEND, FCMConstantValue.TITLE_SMS_RECEIVE -> {
                        sendNotificationFeature(title = childName, message = "SMS", context = context, data = data)
                    }
                    FCMConstantValue.TITLE_WEB_HISTORY -> {
                        sendNotificationFeature(title = childName, message = "Web history", context = context, data = data)
                    }
                    else -> {
                    }
                }
            }
        } catch (e: java.lang.Exception) {
            PapaLog.e("Tobin", "handleSMS error: ${e.message}")
        }
    }

    private fun sendNotificationFeature(
        title: String,
        message: String,
        context: Context,
        data: String
    ) {
        val intent = Intent(context, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Numbers and lists are passed on as written in the report.
        val json = JSONObject(data)
        json.keys().forEach { t -> intent.putExtra(t, json.get(t).toString()) }
        val pendingIntent =
            PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT)
        val defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(context, "")
            .setSmallIcon(R.mipmap.icon_ok)
            .setContentText(message)
            .setContentTitle(title)
            .setAutoCancel(true)
            .setChannelId(context.getString(R.string.channel_id))
            .setSound(defaultSound)
            .setContentIntent(pendingIntent)

        val channel = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel(
                context.getString(R.string.channel_id),
                context.getString(R.string.channel_name),
                NotificationManager.IMPORTANCE_DEFAULT
            )
        } else {
            null
        }

        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(channel)
        }
        notificationManager.notify(0, notificationBuilder.build())
    }
}

// Stand-in for Firebase's messaging service base class (Firebase is not served here): a plain
// Service that a run or test hands each topic message to through onMessageReceived.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class FirebaseMessagingService : Service() {
    open fun onMessageReceived(remoteMessage: RemoteMessage?) {}

    override fun onBind(intent: Intent?): IBinder? = null
}

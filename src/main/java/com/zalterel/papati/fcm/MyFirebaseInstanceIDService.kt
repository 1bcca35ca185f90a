package com.zalterel.papati.fcm

import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.FirebaseInstanceIdService
import com.zalterel.papati.utils.PapaLog

/**
 * Service:an application component representing either an application's desire to perform a longer-running operation
 * while not interacting with the user or to supply functionality for other applications to use.
 */
class MyFirebaseInstanceIDService : FirebaseInstanceIdService() {

    /**
     * Called when the FirebaseInstanceID results in a new token
     */
    override fun onTokenRefresh() {
        // Get updated InstanceID token.
        val refreshedToken = FirebaseInstanceId.getInstance().token
        // The token is null until Firebase has one.
        PapaLog.d(TAG, "Refreshed token: $refreshedToken")

        // Still empty, so a refreshed token is only logged and goes nowhere else.
        sendRegistrationToServer(refreshedToken)
    }

    /**
     * Implement this method to send any registration to your app's servers.
     */
    private fun sendRegistrationToServer(token: String?) {

    }

    companion object {
        /**
         * Tag passed to PapaLog for messages from this service.
         */
        private val TAG = "Minh"
    }
}

package com.zalterel.papati.entities

/**
 * Answer of the FCM send endpoint: `{"message_id": n}` on success, `{"error": "..."}` otherwise.
 */
class SendFCMResponse {
    var message_id: Long? = null
    var error: String? = null
}

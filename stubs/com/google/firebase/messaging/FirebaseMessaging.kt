// Stand-in for Firebase Cloud Messaging's client (Firebase is not served here): it records the
// topics subscribed, and refuses a topic name outside FCM's character set as FCM does.
package com.google.firebase.messaging

class FirebaseMessaging private constructor() {
    val topics: MutableSet<String> = LinkedHashSet()

    fun subscribeToTopic(topic: String) {
        require(TOPIC.matches(topic)) { "Invalid topic name: $topic" }
        synchronized(topics) { topics.add(topic) }
    }

    companion object {
        val TOPIC = Regex("[a-zA-Z0-9-_.~%]{1,900}")
        private val INSTANCE = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = INSTANCE
    }
}

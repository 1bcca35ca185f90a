// Stand-in for Firebase's RemoteMessage (Firebase is not served here): the data map of one message.
package com.google.firebase.messaging

class RemoteMessage(val data: Map<String, String>)

// Stand-in for Firebase's instance id (Firebase is not served here): one random token per run, which
// reads null before Firebase has one (a test sets that).
package com.google.firebase.iid

import java.util.UUID

class FirebaseInstanceId private constructor() {
    var token: String? = UUID.randomUUID().toString()

    companion object {
        private val INSTANCE by lazy { FirebaseInstanceId() }

        @JvmStatic
        fun getInstance(): FirebaseInstanceId = INSTANCE
    }
}

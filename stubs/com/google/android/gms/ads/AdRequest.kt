// Stand-in for Google Play services' ad request (an ad service, not rebuilt).
package com.google.android.gms.ads

class AdRequest private constructor(val testDevices: List<String>) {
    class Builder {
        private val devices = ArrayList<String>()

        fun addTestDevice(device: String): Builder = apply { devices.add(device) }

        fun build(): AdRequest = AdRequest(devices)
    }
}

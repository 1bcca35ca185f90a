// Stand-ins for Google Maps' initializer and ready callback (a renderer, not rebuilt).
package com.google.android.gms.maps

import android.content.Context

object MapsInitializer {
    @JvmStatic
    fun initialize(context: Context?): Int = 0
}

interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap?)
}

// Stand-ins for Google Maps' model classes (a renderer, not rebuilt).
package com.google.android.gms.maps.model

/**
 * No clamping or wrapping here, unlike Google's LatLng.
 */
data class LatLng(val latitude: Double, val longitude: Double)

class MarkerOptions {
    var title: String? = null
        private set
    var snippet: String? = null
        private set
    var position: LatLng? = null
        private set

    fun title(title: String?) = apply { this.title = title }

    fun snippet(snippet: String?) = apply { this.snippet = snippet }

    fun position(position: LatLng) = apply { this.position = position }
}

class Marker(val options: MarkerOptions)

// Stand-in for Google Maps' GoogleMap (a renderer, not rebuilt): keeps its markers and camera.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

class GoogleMap {
    val uiSettings = UiSettings()
    val markers = ArrayList<Marker>()
    var camera: CameraUpdate? = null
        private set

    fun addMarker(options: MarkerOptions): Marker = Marker(options).also { markers.add(it) }

    /**
     * Jumps to the update at once; Google's map animates.
     */
    fun animateCamera(update: CameraUpdate) {
        camera = update
    }

    class UiSettings {
        var isMyLocationButtonEnabled = true
    }
}

// Stand-in for Google Maps' MapView (a renderer and a map server, not rebuilt): a blank frame that
// hands its GoogleMap to the callback on the main thread, as the real one does once loaded.
package com.google.android.gms.maps

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.FrameLayout

class MapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    val map = GoogleMap()

    fun onCreate(savedInstanceState: Bundle?) {}

    fun getMapAsync(callback: OnMapReadyCallback) {
        Handler(Looper.getMainLooper()).post { callback.onMapReady(map) }
    }

    fun onResume() {}

    fun onDestroy() {}

    fun onSaveInstanceState(outState: Bundle) {}
}

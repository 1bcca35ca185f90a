// Stand-in for Google Play services' banner ad view (an ad service, not rebuilt): a blank view that,
// like an ad view with no ad loaded, takes no room.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View

class AdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    /**
     * Loads no ad, unlike Google's AdView.
     */
    fun loadAd(request: AdRequest) {}

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) = setMeasuredDimension(0, 0)
}

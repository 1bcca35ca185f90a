// Stand-in for the material arc menu library (not served): a frame with its own toggle button
// that shows or hides the item views it holds.
package com.sa90.materialarcmenu

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout

class ArcMenu @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val toggle = Button(context).apply {
        text = "+"
        setOnClickListener { toggleMenu() }
    }
    var isMenuOpened = false
        private set

    override fun onFinishInflate() {
        super.onFinishInflate()
        addView(toggle, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.END))
        showItems()
    }

    fun toggleMenu() {
        isMenuOpened = !isMenuOpened
        showItems()
    }

    private fun showItems() {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child !== toggle) child.visibility = if (isMenuOpened) View.VISIBLE else View.GONE
        }
    }
}

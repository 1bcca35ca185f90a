package com.zalterel.papati.pagerindicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.View

/**
 * Draws one circle per page of a ViewPager, centered horizontally; the current page's circle is
 * filled, the others are outlined.
 */
class CirclePageIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle), ViewPager.OnPageChangeListener {

    private var viewPager: ViewPager? = null

    var currentPage: Int = 0
        private set

    private val radius = 4f * resources.displayMetrics.density

    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = resources.displayMetrics.density
        color = Color.GRAY
    }

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.parseColor("#FF3F51B5")
    }

    fun setViewPager(viewPager: ViewPager?) {
        this.viewPager?.removeOnPageChangeListener(this)
        this.viewPager = viewPager
        viewPager?.addOnPageChangeListener(this)
        currentPage = viewPager?.currentItem ?: 0
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val count = viewPager?.adapter?.count ?: 0
        if (count == 0) return
        val spacing = radius * 3
        val totalWidth = spacing * (count - 1)
        val startX = (width - totalWidth) / 2f
        val cy = height / 2f
        for (i in 0 until count) {
            val cx = startX + i * spacing
            if (i == currentPage) {
                canvas.drawCircle(cx, cy, radius, fillPaint)
            } else {
                canvas.drawCircle(cx, cy, radius - strokePaint.strokeWidth / 2, strokePaint)
            }
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        currentPage = position
        invalidate()
    }

    override fun onPageScrollStateChanged(state: Int) {
    }
}

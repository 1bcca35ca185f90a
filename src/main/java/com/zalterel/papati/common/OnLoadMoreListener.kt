package com.zalterel.papati.common

/**
 * Called by a list adapter when its last row is reached, so the screen can load the next page.
 */
interface OnLoadMoreListener {
    fun onLoadMore()
}

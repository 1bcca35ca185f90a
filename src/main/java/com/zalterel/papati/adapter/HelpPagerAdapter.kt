package com.zalterel.papati.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

import com.zalterel.papati.fragment.HelpVPFragment

/**
 * Help pages are built per position, and the pager's state adapter can recreate a page later.
 */
class HelpPagerAdapter(fm: FragmentManager): FragmentStatePagerAdapter(fm){
    override fun getItem(position: Int): Fragment? {
        return HelpVPFragment.getInstance(position)
    }

    override fun getCount(): Int {
        // The pager always shows exactly four pages, with positions 0 to 3.
        return LENGHTH
    }


    companion object {
        private val LENGHTH = 4
    }
}

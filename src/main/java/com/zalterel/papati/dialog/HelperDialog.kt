/*
 * Shows a no-title, translucent help walkthrough: a ViewPager of help pages with a circle
 * indicator, and a title that follows the selected page. onCreate sets the style. onCreateView
 * inflates the layout, and findViews attaches the adapter and indicator. onActivityCreated then
 * adds the page listener, which relies on mViewPager already set by onCreateView. The go button
 * dismisses the dialog.
 */
package com.zalterel.papati.dialog

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.zalterel.papati.R
import com.zalterel.papati.adapter.HelpPagerAdapter
import com.zalterel.papati.pagerindicator.CirclePageIndicator
import kotlinx.android.synthetic.main.dialog_help.*

class HelperDialog : BaseDialogFragment(), View.OnClickListener {

    private var mViewPager: ViewPager? = null
    private var mCirclePageIndicator: CirclePageIndicator? = null
    private var mAdapter: HelpPagerAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set in onCreate because DialogFragment applies it when it creates the
        // dialog, which happens after this.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogDimTranslucent)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.dialog_help, container, false)
        findViews(v)
        return v
    }

    private fun findViews(v: View) {
        v.findViewById<View>(R.id.dialog_help_btn_go).setOnClickListener(this)
        mViewPager = v.findViewById(R.id.dialog_help_view_guide)
        mCirclePageIndicator = v.findViewById(R.id.dialog_help_indicator)
        // The adapter gets the child fragment manager, which is tied to this dialog rather than
        // the activity.
        mAdapter = HelpPagerAdapter(childFragmentManager)
        // Turning off clipToPadding lets pages draw into the pager's padding, so neighbouring
        // pages can show at the edges.
        mViewPager!!.clipToPadding = false
        mViewPager!!.adapter = mAdapter
        // The indicator is bound after the adapter is set, so it can read the page count.
        mCirclePageIndicator!!.setViewPager(mViewPager)

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mViewPager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Only positions 0 to 3 have a title; any other position leaves the previous title
                // in place.
                when (position) {
                    0 -> dialog_help_tv_title.text = getString(R.string.step_1)
                    1 -> dialog_help_tv_title.text = getString(R.string.step_2)
                    2 -> dialog_help_tv_title.text = getString(R.string.step_3)
                    3 -> dialog_help_tv_title.text = getString(R.string.step_4)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.dialog_help_btn_go -> {
                dismiss()
            }
        }
    }
}

/*
 * Shows one page of a help sequence, choosing one of four step layouts from the position that
 * getInstance stores in the fragment arguments.
 */
package com.zalterel.papati.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.zalterel.papati.R

class HelpVPFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Missing arguments, or a missing key, fall back to step 0.
        val step = if (arguments == null) 0 else arguments!!.getInt(ARG_STEP, 0)
        // For example, position 2 gives dg_step_3, and any value above 2 or below 0 gives
        // dg_step_4.
        val idLayout = when(step) {
            0 -> R.layout.dg_step_1
            1 -> R.layout.dg_step_2
            2 -> R.layout.dg_step_3
            else -> R.layout.dg_step_4
        }
        return inflater.inflate(idLayout, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    companion object {
        private val ARG_STEP = "ARG_STEP"
        /**
         * The position goes into the arguments bundle, so it is still there when the system
         * recreates the fragment.
         */
        fun getInstance(position: Int): HelpVPFragment {
            val fragment = HelpVPFragment()
            val bundle = Bundle()
            bundle.putInt(ARG_STEP, position)
            fragment.arguments = bundle
            return fragment
        }
    }
}

package com.zalterel.papati.fragment

import android.os.Bundle
import com.zalterel.papati.database.Child

class ManagerFragment : BaseFragment() {
    companion object {
        private val CHILD = "CHILD"
        fun newInstance(child: Child): ManagerFragment {
            val fragment = ManagerFragment()
            val bundle = Bundle()
            bundle.putParcelable(CHILD, child)
            fragment.arguments = bundle
            return fragment
        }
    }
}

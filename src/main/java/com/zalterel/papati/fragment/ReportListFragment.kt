package com.zalterel.papati.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.android.volley.Response
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zalterel.child.utils.validationServerText
import com.zalterel.papati.R
import com.zalterel.papati.adapter.SMSAdapter
import com.zalterel.papati.adapter.TimeUsingAppAdapter
import com.zalterel.papati.adapter.WebHistoryAdapter
import com.zalterel.papati.api.SendFCMApi
import com.zalterel.papati.common.FCMConstantKey
import com.zalterel.papati.common.FCMConstantValue
import com.zalterel.papati.common.OnLoadMoreListener
import com.zalterel.papati.common.PaPaApplication
import com.zalterel.papati.entities.TimeAppUsing
import com.zalterel.papati.utils.PapaLog

/**
 * The rows of a child's list report: app usage time, sent or received SMS, or web history. For SMS
 * and web history, reaching the last row asks the child for the rows after it.
 */
class ReportListFragment : BaseFragment(), OnLoadMoreListener {
    private var title: String? = null
    private var name: String? = null
    private val timeRows = ArrayList<TimeAppUsing>()
    private val rows = ArrayList<HashMap<String, String>>()
    private var askedAt = -1
    private var rvMain: RecyclerView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = arguments!!.getString(TITLE)
        name = arguments!!.getString(NAME)
        addRows(title, name, arguments!!.getString(DATA))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_list, container, false)
        val noClick = { _: Int, _: View -> }
        rvMain = view.findViewById(R.id.fr_list_rv_main)
        rvMain!!.layoutManager = LinearLayoutManager(activity)
        rvMain!!.adapter = when (title) {
            FCMConstantValue.TITLE_TIME_APP -> TimeUsingAppAdapter(activity!!, timeRows, noClick)
            FCMConstantValue.TITLE_WEB_HISTORY -> WebHistoryAdapter(activity!!, rows, noClick).apply { setOnLoadMoreListener(this@ReportListFragment) }
            else -> SMSAdapter(activity!!, rows, noClick).apply { setOnLoadMoreListener(this@ReportListFragment) }
        }
        val label = when (title) {
            FCMConstantValue.TITLE_TIME_APP -> R.string.report_time_app
            FCMConstantValue.TITLE_SMS_SEND -> R.string.report_sms_send
            FCMConstantValue.TITLE_SMS_RECEIVE -> R.string.report_sms_receive
            else -> R.string.report_web_history
        }
        view.findViewById<TextView>(R.id.fr_list_tv_title).text = getString(label, name)
        return view
    }

    /**
     * Adds the rows of a report (the JSON text of an array) when it is for this list; false when it
     * is for another child or list.
     */
    fun addRows(title: String?, name: String?, data: String?): Boolean {
        if (title != this.title || name != this.name) {
            return false
        }
        if (title == FCMConstantValue.TITLE_TIME_APP) {
            timeRows.addAll(Gson().fromJson(data, Array<TimeAppUsing>::class.java))
        } else {
            rows.addAll(Gson().fromJson<List<HashMap<String, String>>>(data, object : TypeToken<List<HashMap<String, String>>>() {}.type))
        }
        rvMain?.adapter?.notifyDataSetChanged()
        return true
    }

    override fun onLoadMore() {
        // Binding the last row calls this on every rebind: ask once for each length reached.
        if (askedAt == rows.size) {
            return
        }
        askedAt = rows.size
        val data = hashMapOf(FCMConstantKey.TITLE to title!!, FCMConstantKey.INDEX to rows.size.toString())
        val api = SendFCMApi()
        val topic = PaPaApplication.getInstance()?.imei?.validationServerText() + "_" + name?.validationServerText() + "_client"
        api.sendFCMMessage(Response.Listener { PapaLog.d("Devon", "load more: ${it.message_id}") },
                Response.ErrorListener { PapaLog.d("Devon", "load more: send error") }, api.getJsonObject(data, topic))
    }

    companion object {
        private const val TITLE = "TITLE"
        private const val NAME = "NAME"
        private const val DATA = "DATA"

        fun newInstance(title: String, name: String?, data: String): ReportListFragment {
            val fragment = ReportListFragment()
            val bundle = Bundle()
            bundle.putString(TITLE, title)
            bundle.putString(NAME, name)
            bundle.putString(DATA, data)
            fragment.arguments = bundle
            return fragment
        }
    }
}

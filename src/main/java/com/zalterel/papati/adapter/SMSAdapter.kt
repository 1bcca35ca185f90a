/*
 * Shows SMS records as list rows built from item_sms_message. Each record is a string map with
 * "address", "body" and "time" keys. Binding the final row asks an optional OnLoadMoreListener for
 * more data.
 */
package com.zalterel.papati.adapter

import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.zalterel.papati.R
import com.zalterel.papati.common.OnLoadMoreListener
import com.zalterel.papati.utils.TimeUtils

class SMSAdapter(
    val context: FragmentActivity,
    private val listData: ArrayList<HashMap<String, String>>,
    val itemClick: (Int, View) -> Unit
) : RecyclerView.Adapter<SMSAdapter.ViewHolder>() {

    /**
     * Stays null until setOnLoadMoreListener is called; while it is null, reaching the end of the
     * list requests nothing.
     */
    private var mOnLoadMoreListener: OnLoadMoreListener? = null

    class ViewHolder(
        view: View,
        val itemClick: (Int, View) -> Unit
    ) : RecyclerView.ViewHolder(view) {

        fun bind(context: FragmentActivity, data: HashMap<String, String>, position: Int) {
            try {
                itemView.findViewById<TextView>(R.id.item_message_tv_name)?.apply { setText(data["address"]) }
                itemView.findViewById<TextView>(R.id.item_message_tv_message)?.apply { setText(data["body"]) }
                itemView.findViewById<TextView>(R.id.item_message_tv_time)?.apply {
                    // The "time" string must parse as a Long. If it is absent or not numeric, the
                    // exception is caught below, so the click listener is not set in this bind.
                    setText(TimeUtils.convertDate(data["time"]!!.toLong()))
                }
                // The callback gets the position captured at this bind, together with the row
                // view.
                itemView.setOnClickListener { itemClick.invoke(position, itemView) }
            } catch (e: Exception){
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_sms_message, parent, false)
        return ViewHolder(view, itemClick)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(context, listData[position], position)
        if (mOnLoadMoreListener != null) {
            // With 20 items, binding position 19 calls onLoadMore, and it fires again each time
            // that last row is bound.
            if (position == itemCount -1) {
                mOnLoadMoreListener!!.onLoadMore()
            }
        }
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    fun setOnLoadMoreListener(onLoadMoreListener: OnLoadMoreListener) {
        mOnLoadMoreListener = onLoadMoreListener
    }
}

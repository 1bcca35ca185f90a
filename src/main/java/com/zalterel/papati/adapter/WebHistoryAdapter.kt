/*
 * Shows browser history entries as rows from item_history_web; each entry is a string map with
 * "title" and "url" keys. Clicks are reported with the bound position, and an optional
 * OnLoadMoreListener is asked for more once the last row binds. bind has no try/catch, so anything
 * it throws reaches its caller.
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
import com.zalterel.papati.utils.PapaLog

class WebHistoryAdapter(
    val context: FragmentActivity,
    val listData: ArrayList<HashMap<String, String>>,
    val itemClick: (Int, View) -> Unit
) : RecyclerView.Adapter<WebHistoryAdapter.ViewHolder>() {

    private var mOnLoadMoreListener: OnLoadMoreListener? = null

    class ViewHolder(
        view: View,
        val itemClick: (Int, View) -> Unit
    ) : RecyclerView.ViewHolder(view) {

        fun bind(context: FragmentActivity, data: HashMap<String, String>, position: Int) {
            // A null or blank title falls back to the URL, so an entry with title "" shows its url
            // on both lines.
            itemView.findViewById<TextView>(R.id.item_history_web_tv_title)?.apply { setText(if (data["title"].isNullOrBlank()) data["url"] else data["title"]) }
            itemView.findViewById<TextView>(R.id.item_history_web_tv_url)?.apply { setText(data["url"]) }
            itemView.setOnClickListener { itemClick.invoke(position, itemView) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_history_web, parent, false)
        return ViewHolder(view, itemClick)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(context, listData[position], position)
        if (mOnLoadMoreListener != null) {
            // For a list of 10, binding position 9 triggers onLoadMore, and rebinding that row
            // triggers it again.
            if (position == itemCount -1) {
                mOnLoadMoreListener!!.onLoadMore()
            }
        }
    }

    fun setOnLoadMoreListener(onLoadMoreListener: OnLoadMoreListener) {
        mOnLoadMoreListener = onLoadMoreListener
    }

    override fun getItemCount(): Int {
        // Logs the size on every call, including the itemCount check in onBindViewHolder.
        PapaLog.e("Tobin", "History size : ${listData.size}")
        return listData.size
    }
}

package com.zalterel.papati.adapter

import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.zalterel.papati.R
import com.zalterel.papati.database.AlarmMilisecond
import com.zalterel.papati.utils.TimeUtils

import java.util.ArrayList

/**
 * Lists saved alarms; the delete button of each row reports that row's list index and view to
 * itemClick.
 */
class AlarmAdapter(
    val context: FragmentActivity,
    val listData: ArrayList<AlarmMilisecond>,
    val itemClick: (Int, View) -> Unit
)
    : RecyclerView.Adapter<AlarmAdapter.ViewHolder>(){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlarmAdapter.ViewHolder {
        return AlarmAdapter.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_alarm, parent, false), itemClick)
    }

    override fun onBindViewHolder(holder: AlarmAdapter.ViewHolder, position: Int) {
        holder.bind(context, listData[position], position)
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    class ViewHolder(view: View, val itemClick: (Int, View) -> Unit): RecyclerView.ViewHolder(view){

        fun bind(context: FragmentActivity, alarm: AlarmMilisecond, position: Int){
            with(alarm){
                // Titles are 1-based, so the item at position 0 shows the alarm string followed by
                // " 1:".
                itemView.findViewById<TextView>(R.id.item_alarm_tv_title).text = context.getString(R.string.alarm) + " " + (position+1) + ":"
                // Shows the stored millisecond value as date plus 12-hour clock time with an AM/PM
                // marker.
                itemView.findViewById<TextView>(R.id.item_alarm_tv_time).text = TimeUtils.convertDate(milisecond, "dd/MM/yyyy hh : mm a")

                // The listener captures the position at bind time, so it matches the list only
                // until the list changes and the row is rebound.
                itemView.findViewById<Button>(R.id.item_alarm_btn_delete).setOnClickListener {
                    itemClick(position, itemView)
                }
            }
        }
    }
}

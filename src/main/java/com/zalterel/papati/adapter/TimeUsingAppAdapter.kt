/*
 * Lists per-app usage times as rows from item_time, each with an app name, a duration in hours,
 * minutes and seconds, and an icon. The icon comes either from the locally installed app or from a
 * background lookup against the app's store page. The ImageView's tag holds the package being
 * shown, so a late lookup result can tell whether the row still belongs to its app. Any exception
 * during bind is logged, not thrown.
 */
package com.zalterel.papati.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.zalterel.papati.R
import com.zalterel.papati.entities.TimeAppUsing
import com.zalterel.papati.utils.AppImageUtils
import com.zalterel.papati.utils.ApplicationIconOnline
import com.zalterel.papati.utils.PapaLog
import com.nostra13.universalimageloader.core.ImageLoader

import java.util.concurrent.TimeUnit

class TimeUsingAppAdapter(
    val context: FragmentActivity,
    private val listData: ArrayList<TimeAppUsing>,
    val itemClick: (Int, View) -> Unit
) : RecyclerView.Adapter<TimeUsingAppAdapter.ViewHolder>() {

    class ViewHolder(
        view: View,
        val itemClick: (Int, View) -> Unit
    ) : RecyclerView.ViewHolder(view) {

        fun bind(context: FragmentActivity, data: TimeAppUsing, position: Int) {
            try {
                // A blank name or package clears what the recycled view showed before.
                if (!data.appName.isNullOrBlank()) {
                    itemView.findViewById<TextView>(R.id.item_time_tv_app_name).apply { setText(data.appName) }
                } else {
                    itemView.findViewById<TextView>(R.id.item_time_tv_app_name).text = ""
                }
                // timeUsing is read as milliseconds; getTimer turns it into the shown text.
                itemView.findViewById<TextView>(R.id.item_time_tv_time).apply { setText(getTimer(data.timeUsing)) }
                if (!data.packName.isNullOrBlank()) {
                    val item_time_iv_app_icon = itemView.findViewById<ImageView>(R.id.item_time_iv_app_icon)
                    getImage(context, data.packName, item_time_iv_app_icon)
                } else {
                    // Clearing the tag also makes any lookup still pending for this view drop its
                    // result.
                    itemView.findViewById<ImageView>(R.id.item_time_iv_app_icon).apply { tag = null; setImageResource(R.mipmap.ic_default) }
                }
            } catch (e: Exception) {
                PapaLog.e("Tobin", "error: ${e.message}")
            }
        }

        @SuppressLint("StaticFieldLeak")
        private fun getImage(context: Context, mPackName: String, item_time_iv_app_icon: ImageView) {
            // An installed app shows its local icon; otherwise the icon is fetched from the app's
            // store page. The view's tag names the app it shows now.
            item_time_iv_app_icon.tag = mPackName
            // The tag is set above even when the icon turns out to be local. A lookup still
            // running for the view's previous app then finds a different tag and leaves this icon
            // alone.
            val drawableApp = AppImageUtils(context).getApplicationIcon(mPackName)
            if (drawableApp == null) {
                // App not installed locally: look up its icon on the store page
                object : ApplicationIconOnline() {
                    /**
                     * This callback can finish after the holder has been recycled for another row;
                     * the icon is then no longer this app's to set.
                     */
                    override fun onPostExecute(result: String?) {
                        super.onPostExecute(result)
                        // The check uses != on the tag, so a view rebound to another package, or
                        // cleared to null, skips this result.
                        if (item_time_iv_app_icon.tag != mPackName) return
                        PapaLog.e("Tobin", "image $result")
                        if (result.isNullOrBlank()) {
                            item_time_iv_app_icon.setImageResource(R.mipmap.ic_default)
                        } else {
                            val pathImage = result!!.replace("//", "https://")
                            ImageLoader.getInstance().displayImage(pathImage, item_time_iv_app_icon)
                        }
                    }
                }.execute("https://play.google.com/store/apps/details?id=$mPackName")
            } else {
                item_time_iv_app_icon.setImageDrawable(drawableApp)
            }
        }

        /**
         * Hours are not wrapped at 24, while minutes and seconds are taken modulo 60. For example,
         * 3,723,000 ms gives 1 h, 62 % 60 = 2 min and 3,723 % 60 = 3 s, so "01:02:03". 90,000,000
         * ms gives "25:00:00".
         */
        private fun getTimer(milliSeconds: Long): String {
            val hours = TimeUnit.MILLISECONDS.toHours(milliSeconds)
            val minutes = (TimeUnit.MILLISECONDS.toMinutes(milliSeconds)
                    % TimeUnit.HOURS.toMinutes(1))
            val seconds = (TimeUnit.MILLISECONDS.toSeconds(milliSeconds)
                    % TimeUnit.MINUTES.toSeconds(1))
            return String.format("%02d:%02d:%02d", hours, minutes, seconds)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_time, parent, false)
        return ViewHolder(view, itemClick)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Only binds the row; this adapter has no load-more hook.
        holder.bind(context, listData[position], position)
    }

    override fun getItemCount(): Int {
        return listData.size
    }
}

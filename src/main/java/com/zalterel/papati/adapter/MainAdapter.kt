package com.zalterel.papati.adapter

import android.graphics.BitmapFactory
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.makeramen.roundedimageview.RoundedImageView
import com.zalterel.papati.R
import com.zalterel.papati.common.PaPaApplication
import com.zalterel.papati.database.Child
import com.zalterel.papati.dialog.InformationDialog
import com.zalterel.papati.dialog.QRCodeDialog
import com.zalterel.papati.utils.PapaLog
import com.zalterel.papati.utils.QRCodeUtils

import io.realm.Realm

import java.util.ArrayList

class MainAdapter(
    val context: FragmentActivity,
    val listData: ArrayList<Child>,
    val itemClick: (Int, View?) -> Unit,
    val itemDeleteClick: (Int, View) -> Unit
) :RecyclerView.Adapter<MainAdapter.ViewHolder>(){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MainAdapter.ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_view_main, parent, false), itemClick, itemDeleteClick)
    }

    override fun onBindViewHolder(holder: MainAdapter.ViewHolder, position: Int) {
        holder.bind(context, listData[position], position)
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    inner class ViewHolder(
        view: View,
        val itemClick: (Int, View?) -> Unit,
        val itemDeleteClick: (Int, View) -> Unit)
        : RecyclerView.ViewHolder(view) {

        fun bind(context: FragmentActivity, person: Child, position: Int) {

            // Children that are no longer valid Realm objects are skipped, so a recycled row keeps
            // whatever it showed before.
            if (person.isValid) {
                if (TextUtils.isEmpty(person.base64)) {
                    // With no stored photo, the avatar falls back to the boy or girl icon; isMan
                    // must be non-null here, or the !! throws.
                    itemView.findViewById<RoundedImageView>(R.id.item_main_iv_avarta)?.setImageResource(if (person.isMan!!) R.mipmap.icon_boy else R.mipmap.girl)
                } else {
                    // The photo is stored as Base64 text, so it is decoded to bytes and then to a
                    // bitmap before display.
                    val decodedString = Base64.decode(person.base64, Base64.DEFAULT)
                    val decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
                    itemView.findViewById<RoundedImageView>(R.id.item_main_iv_avarta)?.setImageBitmap(decodedByte)
                }

                itemView.findViewById<TextView>(R.id.item_main_tv_name)?.text = person.name
                // The remove button is only shown for children that have no IMEI yet
                itemView.findViewById<ImageView>(R.id.item_main_iv_remove).visibility = if (person.imei.isNullOrBlank()) View.VISIBLE else View.GONE

                itemView.setOnClickListener {
                    itemClick(position, itemView)
                }

                // The QR content combines the application's IMEI with the child's name; the click
                // handler below rebuilds the same string for the dialog.
                itemView.findViewById<ImageView>(R.id.item_main_iv_qrcode).setImageBitmap(QRCodeUtils.getQRCodeFromText(QRCodeUtils.getQRString(PaPaApplication.getInstance()?.imei, person.name)))

                itemView.findViewById<ImageView>(R.id.item_main_iv_qrcode).setOnClickListener {
                    // The dialog is shown through this manager, so the click is ignored when it is
                    // null.
                    if(context.supportFragmentManager == null){
                        return@setOnClickListener
                    }
                    QRCodeDialog.newInstance(QRCodeUtils.getQRString(PaPaApplication.getInstance()?.imei, person.name)).show(context.supportFragmentManager, "Kiet")
                }

                // Passes the remove icon itself rather than the whole row, unlike the row click.
                itemView.findViewById<ImageView>(R.id.item_main_iv_remove).setOnClickListener {
                        itemDeleteClick(position, itemView.findViewById<ImageView>(R.id.item_main_iv_remove))
                }

                // The online icon appears only when isOnline is exactly true; false and null both
                // hide it.
                if (person.isOnline == true) {
                    itemView.findViewById<ImageView>(R.id.item_main_iv_online).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<ImageView>(R.id.item_main_iv_online).visibility = View.GONE
                }
            }
        }
    }


    /**
     * Deletes the child from Realm and from this list, then refreshes the whole list; any failure
     * shows an error dialog instead.
     */
    fun eventDeleteUser(child: Child, context: FragmentActivity) {
        try {
            Realm.getDefaultInstance().use { it.executeTransaction {
                child.let {
                    // Realm only allows deleting a managed object inside a write transaction,
                    // which executeTransaction provides.
                    child.deleteFromRealm()
                    listData.remove(child)
                    notifyDataSetChanged()
                    // When the last child is removed, itemClick is called with -1 and a null view
                    // to signal the empty list.
                    if (listData.size == 0) {
                        itemClick(-1, null)
                    }
                } ?: run {
                    InformationDialog.newInstance(context.getString(R.string.error), context.getString(R.string.delete_user_message))
                        .show(context.supportFragmentManager, InformationDialog::class.java.simpleName)

                }
            } }
            // Reached only when the transaction block finished without throwing.
            PapaLog.e("Kiet", "delete data OK")
        } catch (e: Exception) {
            // Every exception from the transaction ends here, including any thrown by the list
            // update or itemClick inside it.
            PapaLog.e("Kiet", "delete data Error ${e.message}")
            InformationDialog.newInstance(context.getString(R.string.error), context.getString(R.string.delete_user_message))
                .show(context.supportFragmentManager, InformationDialog::class.java.simpleName)
        }
    }
}

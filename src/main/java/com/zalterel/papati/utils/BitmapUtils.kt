package com.zalterel.papati.utils

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore

object BitmapUtils {

    /**
     * Inserts [bitmap] into the MediaStore images and returns its address, or null when the bitmap
     * is null or the insert fails.
     */
    fun saveImage(activity: Activity, bitmap: Bitmap?): String? {
        if (bitmap == null) return null
        return try {
            MediaStore.Images.Media.insertImage(activity.contentResolver, bitmap,
                    "QRCode_${System.currentTimeMillis()}", "PaPa QR code")
        } catch (e: Exception) {
            PapaLog.e("BitmapUtils", "saveImage error: ${e.message}")
            null
        }
    }

    /**
     * Saves [bitmap] and opens a chooser to share it; does nothing when saving fails.
     */
    fun sendImage(activity: Activity, bitmap: Bitmap?) {
        val address = saveImage(activity, bitmap) ?: return
        try {
            val intent = Intent(Intent.ACTION_SEND)
                    .setType("image/png")
                    .putExtra(Intent.EXTRA_STREAM, Uri.parse(address))
            activity.startActivity(Intent.createChooser(intent, "Share QR code"))
        } catch (e: Exception) {
            PapaLog.e("BitmapUtils", "sendImage error: ${e.message}")
        }
    }
}

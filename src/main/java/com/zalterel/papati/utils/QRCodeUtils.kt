package com.zalterel.papati.utils

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import com.zalterel.papati.common.FCMConstantKey
import org.json.JSONObject

object QRCodeUtils {
    private const val SIZE = 512

    /**
     * JSON text with the parent's imei and the child's name, e.g. {"imei":"123","name":"An"};
     * a null value is written as "".
     */
    fun getQRString(imei: String?, name: String?): String {
        val json = JSONObject()
        json.put(FCMConstantKey.IMEI, imei ?: "")
        json.put(FCMConstantKey.NAME, name ?: "")
        return json.toString()
    }

    /**
     * A black-on-white QR code of [text] (UTF-8), or null for null or empty text or when encoding
     * fails.
     */
    fun getQRCodeFromText(text: String?): Bitmap? {
        if (text.isNullOrEmpty()) return null
        return try {
            val hints = mapOf(EncodeHintType.CHARACTER_SET to "UTF-8", EncodeHintType.MARGIN to 1)
            val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE, hints)
            val width = matrix.width
            val height = matrix.height
            val pixels = IntArray(width * height)
            for (y in 0 until height) {
                for (x in 0 until width) {
                    pixels[y * width + x] = if (matrix.get(x, y)) Color.BLACK else Color.WHITE
                }
            }
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
            bitmap
        } catch (e: WriterException) {
            PapaLog.e("QRCodeUtils", "encode error: ${e.message}")
            null
        } catch (e: IllegalArgumentException) {
            PapaLog.e("QRCodeUtils", "encode error: ${e.message}")
            null
        }
    }
}

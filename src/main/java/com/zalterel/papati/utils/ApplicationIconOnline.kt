package com.zalterel.papati.utils

import android.os.AsyncTask
import java.net.HttpURLConnection
import java.net.URL

/**
 * Reads the store page at the given address and returns the first protocol-relative image
 * address in it (`src="//…"`), or null on any failure.
 */
open class ApplicationIconOnline : AsyncTask<String, Void, String?>() {

    override fun doInBackground(vararg params: String): String? {
        val address = params.firstOrNull() ?: return null
        var connection: HttpURLConnection? = null
        return try {
            connection = URL(address).openConnection() as HttpURLConnection
            connection.requestMethod = "GET"
            connection.connectTimeout = TIMEOUT
            connection.readTimeout = TIMEOUT
            if (connection.responseCode != HttpURLConnection.HTTP_OK) return null
            val page = connection.inputStream.bufferedReader().use { it.readText() }
            ICON_SRC.find(page)?.groupValues?.get(1)
        } catch (e: Exception) {
            PapaLog.e("ApplicationIconOnline", "error: ${e.message}")
            null
        } finally {
            connection?.disconnect()
        }
    }

    companion object {
        private const val TIMEOUT = 10000
        private val ICON_SRC = Regex("src=\"(//[^\"]+)\"")
    }
}

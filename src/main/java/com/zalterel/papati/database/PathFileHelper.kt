package com.zalterel.papati.database

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import com.zalterel.papati.utils.PapaLog
import java.io.File

/**
 * Resolves a file:// or content:// Uri to a readable file path.
 */
object PathFileHelper {

    /**
     * file:// gives the Uri's path; content:// gives the provider's _data column, or else a copy of
     * the content in the cache directory. Null when neither works.
     */
    fun getPath(context: Context?, uri: Uri?): String? {
        if (uri == null) return null
        return try {
            when (uri.scheme) {
                null, ContentResolver.SCHEME_FILE -> uri.path
                ContentResolver.SCHEME_CONTENT -> {
                    if (context == null) null else queryData(context, uri) ?: copyToCache(context, uri)
                }
                else -> null
            }
        } catch (e: Exception) {
            PapaLog.e("PathFileHelper", "getPath error: ${e.message}")
            null
        }
    }

    private fun queryData(context: Context, uri: Uri): String? {
        return try {
            context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use { cursor ->
                val index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)
                if (index >= 0 && cursor.moveToFirst()) {
                    cursor.getString(index)?.takeIf { File(it).isFile }
                } else null
            }
        } catch (e: Exception) {
            null
        }
    }

    private fun copyToCache(context: Context, uri: Uri): String? {
        val input = context.contentResolver.openInputStream(uri) ?: return null
        val file = File(context.cacheDir, "papa_restore.realm")
        input.use { stream -> file.outputStream().use { stream.copyTo(it) } }
        return file.absolutePath
    }
}

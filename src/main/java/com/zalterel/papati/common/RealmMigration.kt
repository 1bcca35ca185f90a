package com.zalterel.papati.common

import android.content.Context
import android.os.Environment
import com.zalterel.papati.utils.PapaLog
import io.realm.Realm
import java.io.File

/**
 * Backs the Realm data file up to external storage and restores it from a file.
 */
class RealmMigration(private val context: Context) {

    /**
     * Writes a copy of the Realm data to external storage and returns its absolute path, or null
     * when the copy could not be written.
     */
    fun backup(): String? {
        return try {
            val file = File(backupDirectory(), BACKUP_NAME)
            if (file.exists()) file.delete()
            val realm = Realm.getDefaultInstance()
            try {
                realm.writeCopyTo(file)
            } finally {
                realm.close()
            }
            if (file.isFile) file.absolutePath else null
        } catch (e: Exception) {
            PapaLog.e("RealmMigration", "backup error: ${e.message}")
            null
        }
    }

    /**
     * Copies the file at [path] over the Realm data file. True on success; false when the path is
     * null, not a readable file, or the copy fails.
     */
    fun restore(path: String?): Boolean {
        if (path.isNullOrBlank()) return false
        return try {
            val source = File(path)
            if (!source.isFile || !source.canRead()) return false
            val target = File(Realm.getDefaultConfiguration()!!.path)
            if (source.canonicalPath == target.canonicalPath) return true
            target.parentFile?.mkdirs()
            source.copyTo(target, overwrite = true)
            true
        } catch (e: Exception) {
            PapaLog.e("RealmMigration", "restore error: ${e.message}")
            false
        }
    }

    private fun backupDirectory(): File {
        val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        if (downloads != null && (downloads.isDirectory || downloads.mkdirs())) return downloads
        val own = context.getExternalFilesDir(null)
        if (own != null && (own.isDirectory || own.mkdirs())) return own
        return context.filesDir
    }

    companion object {
        private const val BACKUP_NAME = "papa_backup.realm"
    }
}

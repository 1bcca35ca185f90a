// Stand-in for Realm's RealmConfiguration: Realm's native library and bytecode transformer can't
// run on this host. The file is always <filesDir of the context given to Realm.init>/default.realm.
package io.realm

import java.io.File

class RealmConfiguration private constructor(
    val path: String,
    internal val schemaVersion: Long,
    internal val migration: RealmMigration?,
) {
    class Builder {
        private var version = 0L
        private var migration: RealmMigration? = null

        fun schemaVersion(v: Long): Builder = apply { version = v }
        fun migration(m: RealmMigration): Builder = apply { migration = m }

        fun build(): RealmConfiguration {
            val context = Realm.appContext ?: throw IllegalStateException("Call Realm.init(Context) first")
            return RealmConfiguration(File(context.filesDir, "default.realm").absolutePath, version, migration)
        }
    }
}

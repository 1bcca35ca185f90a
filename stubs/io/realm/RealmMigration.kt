// Stand-in for Realm's RealmMigration: Realm's native library and bytecode transformer can't run
// on this host. Called once when a stored file is older than the configured schema version.
package io.realm

interface RealmMigration {
    fun migrate(realm: DynamicRealm?, oldVersion: Long, newVersion: Long)
}

// Stand-in for Realm's DynamicRealm: Realm's native library and bytecode transformer can't run
// on this host. Here it is a view over the JSON document of a file being migrated.
package io.realm

import com.google.gson.JsonObject

class DynamicRealm internal constructor(root: JsonObject) {
    val schema: RealmSchema = RealmSchema(root)
}

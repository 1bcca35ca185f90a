// Stand-in for Realm's RealmSchema: Realm's native library and bytecode transformer can't run on
// this host. Reads the "schema" section of the file's JSON.
package io.realm

import com.google.gson.JsonArray
import com.google.gson.JsonObject

class RealmSchema internal constructor(private val root: JsonObject) {
    /** The class's schema as stored in the file, or null if the file has no such class. */
    fun get(className: String): RealmObjectSchema? {
        val fields = root.getAsJsonObject("schema")?.getAsJsonArray(className) ?: return null
        return RealmObjectSchema(fields, root.getAsJsonObject("objects")?.getAsJsonArray(className) ?: JsonArray())
    }
}

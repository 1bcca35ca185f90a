// Stand-in for Realm's RealmObjectSchema: Realm's native library and bytecode transformer can't
// run on this host. Edits one class's field list and stored rows in the file's JSON.
package io.realm

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

class RealmObjectSchema internal constructor(private val fields: JsonArray, private val rows: JsonArray) {

    /** Adds the field to every stored row: false for a required Boolean, null otherwise. */
    fun addField(name: String, type: Class<*>, vararg attributes: FieldAttribute): RealmObjectSchema {
        require(!fields.contains(JsonPrimitive(name))) { "Field already exists: $name" }
        fields.add(name)
        val isBoolean = type == java.lang.Boolean.TYPE || type == java.lang.Boolean::class.java
        val default: JsonElement =
            if (isBoolean && FieldAttribute.REQUIRED in attributes) JsonPrimitive(false) else JsonNull.INSTANCE
        rows.forEach { (it as JsonObject).add(name, default) }
        return this
    }

    /**
     * Ignores its arguments; Realm changes the field's nullability.
     */
    fun setNullable(name: String, nullable: Boolean): RealmObjectSchema = this
}

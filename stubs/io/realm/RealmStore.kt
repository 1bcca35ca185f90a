// Not a Realm class: the in-memory store behind this stand-in for Realm (whose native library and
// bytecode transformer can't run on this host). File format:
// {"schemaVersion": n, "classes": {"Child": "<FQCN>"}, "schema": {"Child": [fields]}, "objects": {"Child": [...]}}
package io.realm

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.realm.annotations.PrimaryKey
import java.io.File
import java.lang.reflect.Field
import java.lang.reflect.Modifier

internal class RealmStore(private val file: File) {
    private class Table(val clazz: Class<*>, val rows: MutableList<RealmObject> = mutableListOf())

    private val gson = Gson()
    private var tables = LinkedHashMap<String, Table>()
    private var config: RealmConfiguration? = null
    private var stamp: Pair<Long, Long>? = null
    var writer: Thread? = null

    fun checkWrite() {
        if (writer !== Thread.currentThread()) {
            throw IllegalStateException("Cannot modify managed objects outside of a write transaction.")
        }
    }

    fun rows(clazz: Class<*>): MutableList<RealmObject> =
        tables.getOrPut(clazz.simpleName) { Table(clazz) }.rows

    /** Appends a Gson copy of obj, so the caller's object stays unmanaged as with Realm's insert. */
    fun add(obj: RealmObject) {
        val copy = gson.fromJson(gson.toJsonTree(obj), obj.javaClass)
        copy.realmStore = this
        rows(obj.javaClass).add(copy)
    }

    fun remove(obj: RealmObject): Boolean = rows(obj.javaClass).removeIf { it === obj }

    fun refresh(c: RealmConfiguration) {
        if (stamp != fileStamp() || c !== config) load(c)
    }

    fun reload() = config?.let { load(it) }

    private fun fileStamp() = file.lastModified() to file.length()

    private fun load(c: RealmConfiguration) {
        val root = if (file.exists()) JsonParser.parseString(file.readText()).asJsonObject else JsonObject()
        val oldVersion = root.get("schemaVersion")?.asLong ?: c.schemaVersion
        require(oldVersion <= c.schemaVersion) {
            "Provided schema version ${c.schemaVersion} is less than last set version $oldVersion."
        }
        val migrate = oldVersion < c.schemaVersion
        if (migrate) {
            val migration = c.migration ?: throw IllegalStateException(
                "Migration is required due to schema version change: $oldVersion -> ${c.schemaVersion}")
            migration.migrate(DynamicRealm(root), oldVersion, c.schemaVersion)
        }
        val loaded = LinkedHashMap<String, Table>()
        root.getAsJsonObject("classes")?.entrySet()?.forEach { (name, fqcn) ->
            val clazz = Class.forName(fqcn.asString, true, javaClass.classLoader)
            val known = root.getAsJsonObject("schema")?.getAsJsonArray(name)?.map { it.asString }.orEmpty()
            val missing = persistedFields(clazz).map { it.name } - known.toSet()
            check(missing.isEmpty()) { "Migration is required: $name lacks field(s) $missing in ${file.name}" }
            val rows = root.getAsJsonObject("objects")?.getAsJsonArray(name).orEmpty().map {
                (gson.fromJson(it, clazz) as RealmObject).also { o -> o.realmStore = this }
            }
            loaded[name] = Table(clazz, rows.toMutableList())
        }
        tables.forEach { (name, table) -> loaded.getOrPut(name) { Table(table.clazz) } }
        tables = loaded
        config = c
        if (migrate) write() else stamp = fileStamp()
    }

    fun toJson(): String {
        val classes = JsonObject()
        val schema = JsonObject()
        val objects = JsonObject()
        tables.forEach { (name, table) ->
            classes.addProperty(name, table.clazz.name)
            schema.add(name, JsonArray().apply { persistedFields(table.clazz).forEach { add(it.name) } })
            objects.add(name, JsonArray().apply { table.rows.forEach { add(gson.toJsonTree(it)) } })
        }
        val root = JsonObject()
        root.addProperty("schemaVersion", config?.schemaVersion ?: 0L)
        root.add("classes", classes)
        root.add("schema", schema)
        root.add("objects", objects)
        return gson.toJson(root)
    }

    fun write() {
        file.parentFile?.mkdirs()
        file.writeText(toJson())
        stamp = fileStamp()
    }

    companion object {
        /** Non-static, non-transient fields declared by the class and its superclasses below RealmObject. */
        fun persistedFields(clazz: Class<*>): List<Field> =
            generateSequence(clazz) { it.superclass }.takeWhile { it != RealmObject::class.java && it != Any::class.java }
                .flatMap { it.declaredFields.asSequence() }
                .filter { !it.isSynthetic && (it.modifiers and (Modifier.STATIC or Modifier.TRANSIENT)) == 0 }
                .onEach { it.isAccessible = true }.toList()

        fun primaryKey(clazz: Class<*>): Field? = persistedFields(clazz).firstOrNull { it.isAnnotationPresent(PrimaryKey::class.java) }
    }
}

private fun JsonArray?.orEmpty(): JsonArray = this ?: JsonArray()

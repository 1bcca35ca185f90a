// Stand-in for Realm's RealmQuery: Realm's native library and bytecode transformer can't run on
// this host. Matches stored objects by reflection on field values.
package io.realm

import java.lang.reflect.Field

class RealmQuery<E : RealmObject> internal constructor(private val store: RealmStore, private val clazz: Class<E>) {
    private val conditions = mutableListOf<Pair<Field, Any?>>()

    fun equalTo(field: String, value: String?): RealmQuery<E> = addCondition(field, value)
    fun equalTo(field: String, value: Long?): RealmQuery<E> = addCondition(field, value)

    fun findFirst(): E? = matches().firstOrNull()
    fun findAll(): RealmResults<E> = RealmResults(matches())

    private fun addCondition(name: String, value: Any?): RealmQuery<E> {
        val field = RealmStore.persistedFields(clazz).firstOrNull { it.name == name }
            ?: throw IllegalArgumentException("Invalid field name '$name' in ${clazz.simpleName}")
        conditions += field to value
        return this
    }

    private fun matches(): List<E> = synchronized(store) {
        store.rows(clazz).filter { row -> conditions.all { (f, v) -> f.get(row) == v } }.map { clazz.cast(it) }
    }
}

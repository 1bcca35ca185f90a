// Stand-in for Realm's Realm class: Realm's native library and bytecode transformer can't run on
// this host. Every instance for a path shares one in-memory store kept in a JSON file.
package io.realm

import android.content.Context
import java.io.Closeable
import java.io.File

class Realm private constructor(private val store: RealmStore) : Closeable {

    fun interface Transaction {
        fun execute(realm: Realm)
    }

    /** Runs the block, then writes the file; on failure the store is reloaded and the error rethrown. */
    fun executeTransaction(transaction: Transaction) = synchronized(store) {
        check(store.writer == null) { "The Realm is already in a write transaction" }
        store.writer = Thread.currentThread()
        try {
            transaction.execute(this)
            store.write()
        } catch (e: Throwable) {
            runCatching { store.reload() }
            throw e
        } finally {
            store.writer = null
        }
    }

    fun <E : RealmObject> where(clazz: Class<E>): RealmQuery<E> = RealmQuery(store, clazz)

    /** Stores a copy of obj; fails if its primary key value is already stored. */
    fun insert(obj: RealmObject) = synchronized(store) {
        store.checkWrite()
        val key = RealmStore.primaryKey(obj.javaClass)
        if (key != null) {
            val value = key.get(obj)
            if (store.rows(obj.javaClass).any { key.get(it) == value }) {
                // Realm throws RealmPrimaryKeyConstraintException here; this throws
                // IllegalArgumentException, so catches of Realm's type don't match.
                throw IllegalArgumentException("Primary key value already exists: $value")
            }
        }
        store.add(obj)
    }

    /** Stores a copy of obj, or copies its fields onto the stored object with the same primary key. */
    fun insertOrUpdate(obj: RealmObject) = synchronized(store) {
        store.checkWrite()
        val rows = store.rows(obj.javaClass)
        if (rows.any { it === obj }) return@synchronized
        val key = RealmStore.primaryKey(obj.javaClass)
        val existing = key?.let { k -> rows.firstOrNull { k.get(it) == k.get(obj) } }
        if (existing != null) RealmStore.persistedFields(obj.javaClass).forEach { it.set(existing, it.get(obj)) }
        else store.add(obj)
    }

    fun writeCopyTo(destination: File) = synchronized(store) { destination.writeText(store.toJson()) }

    /**
     * Does nothing: the instance still reads and writes after close, unlike Realm, which throws.
     */
    override fun close() {}

    companion object {
        internal var appContext: Context? = null
        private var defaultConfig: RealmConfiguration? = null
        private val stores = HashMap<String, RealmStore>()

        @JvmStatic
        fun init(context: Context) {
            appContext = context
            defaultConfig = RealmConfiguration.Builder().build()
        }

        @JvmStatic
        fun setDefaultConfiguration(c: RealmConfiguration) {
            defaultConfig = c
        }

        @JvmStatic
        fun getDefaultConfiguration(): RealmConfiguration? = defaultConfig

        /** Reloads the shared store first if the file changed on disk or the configuration differs. */
        @JvmStatic
        fun getDefaultInstance(): Realm {
            val config = defaultConfig ?: throw IllegalStateException("Call Realm.init(Context) first")
            val store = synchronized(stores) { stores.getOrPut(config.path) { RealmStore(File(config.path)) } }
            synchronized(store) { store.refresh(config) }
            return Realm(store)
        }
    }
}

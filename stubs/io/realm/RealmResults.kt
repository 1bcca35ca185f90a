// Stand-in for Realm's RealmResults: Realm's native library and bytecode transformer can't run on
// this host. A snapshot list of the stored objects that matched a query.
package io.realm

class RealmResults<E> internal constructor(private val items: List<E>) : java.util.AbstractList<E>() {
    override val size: Int get() = items.size
    override fun get(index: Int): E = items[index]
}

// Stand-in for Realm's RealmObject: Realm's native library and bytecode transformer can't run on
// this host. State is @Transient so Gson never stores it.
package io.realm

abstract class RealmObject {
    @Transient internal var realmStore: RealmStore? = null
    @Transient internal var realmRemoved: Boolean = false

    /** False once the object has been deleted from the store. */
    val isValid: Boolean get() = !realmRemoved

    /** Removes this stored object; needs a write transaction in progress. */
    fun deleteFromRealm() {
        val store = realmStore ?: throw IllegalStateException("Object is not managed by Realm")
        synchronized(store) {
            store.checkWrite()
            check(store.remove(this)) { "Object is no longer in the Realm" }
            realmRemoved = true
        }
    }
}

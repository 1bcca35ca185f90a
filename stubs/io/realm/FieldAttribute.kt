// Stand-in for Realm's FieldAttribute: Realm's native library and bytecode transformer can't run
// on this host.
package io.realm

enum class FieldAttribute { INDEXED, PRIMARY_KEY, REQUIRED }

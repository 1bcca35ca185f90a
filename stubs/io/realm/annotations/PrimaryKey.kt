// Stand-in for Realm's PrimaryKey annotation: Realm's native library and bytecode transformer
// can't run on this host. FIELD target puts it on the backing field of a Kotlin property.
package io.realm.annotations

@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class PrimaryKey

/*
 * Upgrades the Realm schema by adding an isOnline field to Child, then making it nullable to fit
 * the Boolean? property.
 */
package com.zalterel.papati.database

import com.zalterel.papati.utils.PapaLog
import io.realm.DynamicRealm
import io.realm.FieldAttribute
import io.realm.RealmMigration

class Migration : RealmMigration {

    override fun migrate(realm: DynamicRealm?, oldVersion: Long, newVersion: Long) {
        // DynamicRealm exposes an editable schema
        var schema = realm?.schema
        PapaLog.e("Minh", "oldVersion: $oldVersion newVersion: $newVersion")
        try {
            // Ignores oldVersion. When isOnline already exists, addField throws and the empty
            // catch skips both steps.
            schema?.get("Child")?.addField("isOnline", Boolean::class.java, FieldAttribute.REQUIRED)
            schema?.get("Child")?.setNullable("isOnline", true)
        } catch (e: Exception) {
        }

    }
}

/*
 * Holds one child's record in Realm, keyed by name, and flattens it into a Parcel. The parcel
 * constructor must read the seven fields in exactly the order writeToParcel writes them. The two
 * Boolean? fields go through writeValue/readValue so that a null value survives the round trip.
 */
package com.zalterel.papati.database

import android.os.Parcel
import android.os.Parcelable
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.io.Serializable

open class Child() : RealmObject(), Serializable, Parcelable {

    /**
     * Primary key, so names must be unique within the Child table.
     */
    @PrimaryKey
    var name: String? = null
    var base64: String? = null
    var isMan: Boolean? = null
    var imei: String? = null
    var android_version: String? = null
    var phone_number: String? = null
    var isOnline: Boolean? = null

    constructor(parcel: Parcel) : this() {
        name = parcel.readString()
        base64 = parcel.readString()
        // The cast uses as?, so a null written by writeValue comes back as null instead of
        // throwing.
        isMan = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        imei = parcel.readString()
        android_version = parcel.readString()
        phone_number = parcel.readString()
        isOnline = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
    }

    /**
     * Leaves imei, android_version, phone_number and isOnline null.
     */
    constructor(name: String, base64: String?, isMan: Boolean) : this() {
        this.name = name
        this.base64 = base64
        this.isMan = isMan
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(base64)
        parcel.writeValue(isMan)
        parcel.writeString(imei)
        parcel.writeString(android_version)
        parcel.writeString(phone_number)
        parcel.writeValue(isOnline)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Child> {
        override fun createFromParcel(parcel: Parcel): Child {
            return Child(parcel)
        }

        override fun newArray(size: Int): Array<Child?> {
            return arrayOfNulls(size)
        }
    }


}

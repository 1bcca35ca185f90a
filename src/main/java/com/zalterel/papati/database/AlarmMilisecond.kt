/*
 * Stores one millisecond value as a Realm record keyed by that value, and makes it a Parcelable.
 * The parcel constructor reads back the single value that writeToParcel writes.
 */
package com.zalterel.papati.database

import android.os.Parcel
import android.os.Parcelable
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.io.Serializable

open class AlarmMilisecond() : RealmObject(), Serializable, Parcelable {
    /**
     * Primary key, so two records holding the same millisecond count cannot coexist in the table.
     */
    @PrimaryKey
    var milisecond: Long = 0

    constructor(milisecond: Long) : this() {
        this.milisecond = milisecond
    }

    constructor(parcel: Parcel) : this() {
        // readValue returns a boxed value, and the cast matches the Long written below.
        milisecond = parcel.readValue(Long::class.java.classLoader) as Long
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(milisecond)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AlarmMilisecond> {
        override fun createFromParcel(parcel: Parcel): AlarmMilisecond {
            return AlarmMilisecond(parcel)
        }

        override fun newArray(size: Int): Array<AlarmMilisecond?> {
            return arrayOfNulls(size)
        }
    }


}

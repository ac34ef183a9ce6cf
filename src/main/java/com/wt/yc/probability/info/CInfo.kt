/*
 * Holds an id and name plus an optional list of Son entries, and flattens itself into an Android
 * Parcel as two strings.
 */
package com.wt.yc.probability.info

import android.os.Parcel
import android.os.Parcelable

import java.util.ArrayList

class CInfo() : Parcelable {
    var id: String? = ""
    var name: String? = ""
    /**
     * Not written to or read from the parcel, so a copy rebuilt by CREATOR has son null.
     */
    var son: ArrayList<Son>? = null

    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        name = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CInfo> {
        override fun createFromParcel(parcel: Parcel): CInfo {
            return CInfo(parcel)
        }

        override fun newArray(size: Int): Array<CInfo?> {
            return arrayOfNulls(size)
        }
    }
}

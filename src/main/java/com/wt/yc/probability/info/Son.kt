/*
 * Parcelable id and name pair, the element type of CInfo.son, written and read as two strings in
 * the same order.
 */
package com.wt.yc.probability.info

import android.os.Parcel
import android.os.Parcelable

class Son() : Parcelable {
    var id: String? = ""
    var name: String? = ""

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

    /**
     * A Son only crosses a parcel on its own, because CInfo does not write its son list.
     */
    companion object CREATOR : Parcelable.Creator<Son> {
        override fun createFromParcel(parcel: Parcel): Son {
            return Son(parcel)
        }

        override fun newArray(size: Int): Array<Son?> {
            return arrayOfNulls(size)
        }
    }
}

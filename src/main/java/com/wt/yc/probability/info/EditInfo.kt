/*
 * Holds one edit element's text, icon and styling and copies part of it through a Parcel, with the
 * reads in the constructor mirroring the write order in writeToParcel.
 */
package com.wt.yc.probability.info

import android.os.Parcel
import android.os.Parcelable

class EditInfo() : Parcelable {
    var text: String = ""
    var content: String = ""
    var icon: String = ""
    var iconStr: String = ""
    var style: String? = ""
    var size: String? = ""
    var align: String? = ""
    var color: String? = ""
    /**
     * Starts at -1, and that value is carried through the parcel unchanged.
     */
    var stylePosition: Int = -1
    /**
     * picid, indexPath and indexVideo are not parcelled, so an instance rebuilt from a parcel has
     * them back at empty strings.
     */
    var picid: String = ""
    var indexPath: String = ""
    var indexVideo: String = ""
    var type: Int = 0
    var intColor: Int = 0

    constructor(parcel: Parcel) : this() {
        // The !! on these four reads holds because the matching fields are non-null Strings and
        // writeToParcel always writes them.
        text = parcel.readString()!!
        content = parcel.readString()!!
        icon = parcel.readString()!!
        iconStr = parcel.readString()!!
        type = parcel.readInt()
        style = parcel.readString()
        size = parcel.readString()
        align = parcel.readString()
        color = parcel.readString()
        intColor = parcel.readInt()
        stylePosition = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text)
        parcel.writeString(content)
        parcel.writeString(icon)
        parcel.writeString(iconStr)
        parcel.writeInt(type)
        parcel.writeString(style)
        parcel.writeString(size)
        parcel.writeString(align)
        parcel.writeString(color)
        parcel.writeInt(intColor)
        parcel.writeInt(stylePosition)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<EditInfo> {
        override fun createFromParcel(parcel: Parcel): EditInfo {
            return EditInfo(parcel)
        }

        override fun newArray(size: Int): Array<EditInfo?> {
            return arrayOfNulls(size)
        }
    }
}

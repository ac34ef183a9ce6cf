/*
 * Carries one record of many optional text, count and time fields and moves it across a Parcel.
 * writeToParcel and the Parcel constructor must list fields in exactly the same order, and that
 * order differs from the declaration order below. Any added field needs a matching write and read
 * at the same position in both. CREATOR is the entry point Android uses to rebuild instances.
 */
package com.wt.yc.probability.info

import android.os.Parcel
import android.os.Parcelable

class DataInfo() : Parcelable {
    var id: String? = ""
    var name: String? = ""
    var icon: String? = ""
    var iconPath: String? = ""
    var content: String? = ""
    var today: String? = ""
    var week: String? = ""
    var jzuser: String? = ""
    var url: String? = ""
    var cover: String? = ""
    /**
     * Nullable Long fields go through writeValue/readValue, which stores a type tag with the
     * value, so a null survives the round trip instead of turning into 0.
     */
    var stime: Long? = 0
    var lasttime: Long? = 0
    /**
     * Non-null Int, unlike the nullable counters, so it uses the plain readInt/writeInt pair.
     */
    var totallong: Int = 0
    var file: String? = ""
    var filePath: String? = ""
    var nickname: String? = ""
    var title: String? = ""
    var clicknum: Int? = 0
    var readlong: Long? = 0
    var totalnum: Int? = 0
    var picid: String? = ""
    var videoid: String? = ""
    var link: String? = ""
    var description: String? = ""
    var icons: String? = ""
    var iconid: String? = ""
    var avatar: String? = ""
    var detail: String = ""
    var style: String? = ""
    var size: String? = ""
    var align: String? = ""
    var color: String? = ""
    var type: Int = 0
    var tid: Int = 0
    var zf: Int = 0

    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        name = parcel.readString()
        icon = parcel.readString()
        iconPath = parcel.readString()
        content = parcel.readString()
        today = parcel.readString()
        week = parcel.readString()
        jzuser = parcel.readString()
        url = parcel.readString()
        cover = parcel.readString()
        // The as? cast yields null rather than throwing if the stored value is not a Long, for
        // example when it was written as null.
        stime = parcel.readValue(Long::class.java.classLoader) as? Long
        lasttime = parcel.readValue(Long::class.java.classLoader) as? Long
        totallong = parcel.readInt()
        file = parcel.readString()
        filePath = parcel.readString()
        nickname = parcel.readString()
        title = parcel.readString()
        clicknum = parcel.readValue(Int::class.java.classLoader) as? Int
        readlong = parcel.readValue(Long::class.java.classLoader) as? Long
        totalnum = parcel.readValue(Int::class.java.classLoader) as? Int
        picid = parcel.readString()
        videoid = parcel.readString()
        link = parcel.readString()
        description = parcel.readString()
        icons = parcel.readString()
        iconid = parcel.readString()
        avatar = parcel.readString()
        // type, tid and zf come before detail here and in writeToParcel, though they are declared
        // after it.
        type = parcel.readInt()
        tid = parcel.readInt()
        zf = parcel.readInt()
        // The !! holds because detail is declared non-null, so writeToParcel always writes a
        // non-null string at this position.
        detail = parcel.readString()!!
        style = parcel.readString()
        size = parcel.readString()
        align = parcel.readString()
        color = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(icon)
        parcel.writeString(iconPath)
        parcel.writeString(content)
        parcel.writeString(today)
        parcel.writeString(week)
        parcel.writeString(jzuser)
        parcel.writeString(url)
        parcel.writeString(cover)
        // Each writeValue here pairs with a readValue at the same position in the constructor;
        // switching one to writeLong would shift every later read.
        parcel.writeValue(stime)
        parcel.writeValue(lasttime)
        parcel.writeInt(totallong)
        parcel.writeString(file)
        parcel.writeString(filePath)
        parcel.writeString(nickname)
        parcel.writeString(title)
        parcel.writeValue(clicknum)
        parcel.writeValue(readlong)
        parcel.writeValue(totalnum)
        parcel.writeString(picid)
        parcel.writeString(videoid)
        parcel.writeString(link)
        parcel.writeString(description)
        parcel.writeString(icons)
        parcel.writeString(iconid)
        parcel.writeString(avatar)
        parcel.writeInt(type)
        parcel.writeInt(tid)
        parcel.writeInt(zf)
        parcel.writeString(detail)
        parcel.writeString(style)
        parcel.writeString(size)
        parcel.writeString(align)
        parcel.writeString(color)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Required by Parcelable; newArray returns a null-filled array of the requested size for the
     * framework to fill.
     */
    companion object CREATOR : Parcelable.Creator<DataInfo> {
        override fun createFromParcel(parcel: Parcel): DataInfo {
            return DataInfo(parcel)
        }

        override fun newArray(size: Int): Array<DataInfo?> {
            return arrayOfNulls(size)
        }
    }
}

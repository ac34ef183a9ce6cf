/*
 * Holds a user's account, contact, bank and payout fields as mutable properties and lets Android
 * pass an instance between components as a Parcelable. writeToParcel flattens the fields into a
 * Parcel in a fixed sequence, and the Parcel constructor, reached through
 * CREATOR.createFromParcel, reads them back in exactly that sequence. The matching order of the
 * two methods is the only contract between them.
 */
package com.wt.yc.probability.info

import android.os.Parcel
import android.os.Parcelable

/**
 * The empty primary constructor gives every property its initial value; the Parcel constructor
 * then overwrites only the properties it reads.
 */
class UserInfo() : Parcelable {
    var id: String? = ""
    var uid: String? = ""
    var username: String? = ""
    var nickname: String? = ""
    var balance: String? = ""
    var vip: String? = ""
    var clicknum: String? = ""
    var readlong: String? = ""
    var icon: String? = ""
    var uicon: String? = ""
    var wx_openid: String? = ""
    var phone: String? = ""
    var email: String? = ""
    var stime: String? = ""
    var lasttime: String? = ""
    var create_time: String? = ""
    var money: String? = ""
    var tixian: String? = ""
    var cardno: String? = ""
    var bankid: String? = ""
    var name: String? = ""
    var bankname: String? = ""
    var idno: String? = ""
    var share_url: String? = ""
    var total_price: String? = ""
    var reason: String? = ""
    var avatar: String? = ""
    var fenhong: String? = ""
    /**
     * Not written to or read from the Parcel, so an instance rebuilt from a Parcel holds 0 here
     * whatever the sender held.
     */
    var expire_time: Long? = 0    // 到期时间

    /**
     * Also left out of the Parcel, so it keeps its initial value after a round trip.
     */
    var grade_star: String = ""

    var type: Int = 0  /*type	int		否	认证状态（0待认证 1初始认证 2成功）*/
    var status: Int = 0  /*status	int		否	审核状态（1，待审核 2，审核成功  3，审核失败）*/


    /**
     * Reads in the same sequence writeToParcel writes. type comes right after lasttime and status
     * right after total_price, so moving either read, or adding a field on one side only, shifts
     * every later value into the wrong property. A string written as null reads back as null.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        uid = parcel.readString()
        username = parcel.readString()
        nickname = parcel.readString()
        balance = parcel.readString()
        vip = parcel.readString()
        clicknum = parcel.readString()
        readlong = parcel.readString()
        icon = parcel.readString()
        uicon = parcel.readString()
        wx_openid = parcel.readString()
        phone = parcel.readString()
        email = parcel.readString()
        stime = parcel.readString()
        lasttime = parcel.readString()
        type = parcel.readInt()
        create_time = parcel.readString()
        money = parcel.readString()
        tixian = parcel.readString()
        cardno = parcel.readString()
        bankid = parcel.readString()
        name = parcel.readString()
        bankname = parcel.readString()
        idno = parcel.readString()
        share_url = parcel.readString()
        total_price = parcel.readString()
        status = parcel.readInt()
        reason = parcel.readString()
        avatar = parcel.readString()
        fenhong = parcel.readString()
    }

    /**
     * Any new field must be written here at the position where the Parcel constructor reads it.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(uid)
        parcel.writeString(username)
        parcel.writeString(nickname)
        parcel.writeString(balance)
        parcel.writeString(vip)
        parcel.writeString(clicknum)
        parcel.writeString(readlong)
        parcel.writeString(icon)
        parcel.writeString(uicon)
        parcel.writeString(wx_openid)
        parcel.writeString(phone)
        parcel.writeString(email)
        parcel.writeString(stime)
        parcel.writeString(lasttime)
        parcel.writeInt(type)
        parcel.writeString(create_time)
        parcel.writeString(money)
        parcel.writeString(tixian)
        parcel.writeString(cardno)
        parcel.writeString(bankid)
        parcel.writeString(name)
        parcel.writeString(bankname)
        parcel.writeString(idno)
        parcel.writeString(share_url)
        parcel.writeString(total_price)
        parcel.writeInt(status)
        parcel.writeString(reason)
        parcel.writeString(avatar)
        parcel.writeString(fenhong)
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field Android looks up to
     * rebuild a UserInfo.
     */
    companion object CREATOR : Parcelable.Creator<UserInfo> {
        override fun createFromParcel(parcel: Parcel): UserInfo {
            return UserInfo(parcel)
        }

        /**
         * Returns an array of the requested size with every slot null.
         */
        override fun newArray(size: Int): Array<UserInfo?> {
            return arrayOfNulls(size)
        }
    }


}

/*
 * Plain mutable holder for one entry of the card and dividend lists in VipInfo; both Int fields
 * start at 0.
 */
package com.wt.yc.probability.info

class Vip {
    var id: String? = ""
    var name: String? = ""


    var member_type: Int = 0
    var type: Int = 0
    var nickname: String? = null
    var icon: String? = null
    var create_time: String? = null
    var mobile: String? = null
    var phone: String? = null
    var money: String? = ""
    var img: String? = null
    var pic: String? = null
    var price: String? = null
    var title: String? = null
}

/*
 * Groups a user's membership level, upgrade conditions, counts, reward and rule text, and three
 * lists of Vip entries as mutable properties. Every list and text field starts as null rather than
 * empty, so readers must handle null before use; the two Int fields start at 0.
 */
package com.wt.yc.probability.info

import java.util.ArrayList

class VipInfo {

    var community: String? = null                // 社群权益
    var condition: String? = null    // 我的升级条件
    var expire_time: String? = null
    var explain: String? = null                // 会员权益
    var grade_star: String? = null             // 升级奖励
    var list: ArrayList<Vip>? = null                     // 升级卡列表
    var member_card: String? = null   // 升级卡数量
    var member_card_list: ArrayList<Vip>? = null           // 获取会员端卡列表
    var member_type: Int = 0           // 会员类型
    var name: String? = null                   // 会员名称

    var next_condition: String? = null    //  下级升级条件
    var next_name: String? = null       //  下级会员名称
    var user_number: Int = 0          //  用户人数


    var profitList: ArrayList<Vip>? = null                     //红利列表

    var straight: String? = null    //  直推奖励

    var tixian: String? = null     // 黑卡
    var w_tixian: String? = null     // 白卡

    var upgrade_rules:String? = null   //普通会员升级规则




}

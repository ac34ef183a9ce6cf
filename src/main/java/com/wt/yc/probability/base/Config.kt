/*
 * Holds the server address and every endpoint URL built from it, in one companion object, each URL
 * paired with an integer request code. Each URL is formed by appending a fixed path to IP when the
 * companion is first initialized, so the host can only be changed before that first access. The
 * codes have private setters and nothing here reassigns them, so outside code can only read them.
 * Every code in this file is distinct, so one number can stand for one endpoint.
 */
package com.wt.yc.probability.base

class Config{
    companion object {

        /**
         * isDebug is false, so IP uses the HTTPS host unless the property is set; setting it to
         * true selects the LAN address on port 801 instead.
         */
        private val isDebug = false

        val IP = System.getProperty("probability.ip") ?: if (isDebug) "http://192.168.0.119:801" else "https://www.app-backend.example"

        /**
         * GET_TOKEN is the only code here that has no URL next to it.
         */
        var GET_TOKEN = 1
            private set
        /**
         * URLs are plain vals computed once from IP when the companion is initialized, so changing
         * the system property afterwards does not affect them.
         */
        val REGISTER_URL = IP + "/app/public/reg"
        var REGISTER_CODE = 2
            private set

        val LOGIN_URL = IP + "/app/public/login"
        var LOGIN_CODE = 3
            private set

        /**
         * The String? type is only a declaration: concatenating onto IP never yields null, but
         * callers of these fields still have to unwrap them.
         */
        val GET_USER_INFO_URL: String? = IP + "/app/user/user"
        var GET_USER_INFO = 4
            private set

        val EDIT_USER_INFO_URL: String? = IP + "/app/user/edit_user"
        var EDIT_USER_INFO = 5
            private set

        val SAVE_JING_URL: String? = IP + "/app/user/jzuser"
        var SAVE_JING_CODE = 6
            private set


        /**
         * Image and video uploads use the same path and share the single code 7, so a response
         * carrying that code cannot be told apart by its code alone.
         */
        val UPLOAD_IMAGE_URL: String? = IP + "/App/Public/uploads"
        val UPLOAD_VIDEO_URL = IP + "/App/Public/uploads"
        var UPLOAD_CODE = 7
            private set

        val GET_CLASSIFY_URL: String? = IP + "/App/Public/sctype"
        var GET_CLASSIFY_CODE = 8
            private set

        val GET_CLASSIFY_SHOP_URL: String? = IP + "/App/Public/sc"
        var GET_CLASSIFY_SHOP_CODE = 9
            private set

        /**
         * 91 falls outside the otherwise sequential 1 to 55 range. GET_DETAILS_BY_ID_URL further
         * down uses this same path with code 35, so the two requests stay distinguishable by code.
         */
        val GET_SC_DETAILS_URL: String? = IP + "/App/Public/getsc"
        var GET_SC_DETAILS_CODE = 91
            private set

        val START_READ_URL: String? = IP + "/app/public/beginscan"
        var START_CODE = 10
            private set

        val END_READ_URL: String? = IP + "/app/public/endscan"
        var END_CODE = 11
            private set

        val GET_MY_SHARE_URL: String? = IP + "/app/user/myfx"
        var GET_MY_SHARE_CODE = 12
            private set

        val COLLECT_URL: String? = IP + "/app/user/add_collection"
        var COLLECT_CODE = 13
            private set

        val SAVE_SAHRE_URL: String? = IP + "/app/user/addfx"
        var SAVE_SHARE_CODE = 14
            private set

        val EDIT_SHARE_URL: String? = IP + "/app/user/editfx"
        var EDIT_SHARE_CODE = 15
            private set

        val DELETE_SHARE_URL: String? = IP + "/app/user/delfx"
        var DELETE_SHARE_CODE = 16
            private set

        val GET_MESSAGE_USER_URL: String? = IP + "/app/user/onewatch"
        var GET_MESSAGE_CODE = 17
            private set

        val GET_SHARE_USER_URL: String? = IP + "/app/user/mywatch"
        var GET_SHARE_USER_CODE = 18
            private set

        val GET_USER_SEARCH_SHARE_URL: String? = IP + "/app/user/personwatch"
        var GET_USER_SEARCH_CODE = 19
            private set

        val GET_LIU_RECORD_URL: String? = IP + "/app/public/scandetail"
        var GET_LIU_CODE = 20
            private set


        val BUY_VIP_URL: String? = IP + "/app/public/vip"
        var BUY_CODE = 21
            private set

        val GET_VIP_MONEY_URL: String? = IP + "/app/Public/vipmoney"
        var GET_VIP_CODE = 22
            private set

        val GET_HONG_RECORD_URL: String? = IP + "/app/user/fenhong"
        var GET_HONG_CODE = 23
            private set

        val GET_HELP_LIST_URL = IP + "/app/public/helplist"
        var GET_HELP_LIST_CODE = 24
            private set

        val GET_HELP_DETAILS_URL: String? = IP + "/app/public/helpdetail"
        var GET_HELP_CODE = 25
            private set

        val FORGET_PWD_URL: String? = IP + "/app/public/forget"
        var FORGET_PWD_CODE = 26
            private set

        val GET_MY_CLIENT_URL: String? = IP + "/app/user/myuser"
        var GET_MY_CLIENT_CODE = 27
            private set

        val ADD_BANK_URL: String? = IP + "/app/user/addcard"
        var ADD_BANK_CODE = 28
            private set

        val GET_MY_BANK_LIST: String? = IP + "/app/user/bankcard"
        var GET_BANK_LIST_CODE = 29
            private set

        val TI_MONEY_URL: String? = IP + "/app/user/tixian"
        var TI_MONEY_CODE = 30
            private set


        val EXIT_URL: String? = IP + "/app/user/logout"
        var EXIT_CODE = 31
            private set

        val GET_MAIN_BANNER_URL: String? = IP + "/app/user/index"
        var GET_MAIN_CODR = 32
            private set

        val ADD_CLASSIFY_URL: String? = IP + "/app/user/addtype"
        var ADD_CODE = 33
            private set

        /**
         * EDIT_CLASSIFY_URL and DELETE_CLASSIFY_URL have no code of their own in this file.
         */
        val EDIT_CLASSIFY_URL = IP + "/app/user/addtype"

        val DELETE_CLASSIFY_URL = IP + "/app/user/delMytype"

        val GET_SHARE_CLASSIFY_URL: String? = IP + "/app/user/mytype"
        var GET_SHARE_CODE = 34
            private set


        val GET_DETAILS_BY_ID_URL: String? = IP + "/app/public/getsc"

        var GET_DETAILS_BY_ID_CODE = 35
            private set

        /**
         * This is not GET_BANK_LIST_CODE (29), which belongs to GET_MY_BANK_LIST under /app/user;
         * this one is 36 and targets a public path.
         */
        val GET_BANK_LIST_URL: String? = IP + "/app/public/bank"
        var GET_BANK_LIST = 36
            private set


        val GET_HANG_LIST_URL: String? = IP + "/app/public/hylist"
        var GET_HANG_CODE = 37
            private set


        val GET_HANG_DETAILS_URL: String? = IP + "/app/public/hydetail"
        var GET_HANG_DETAILS_CODR = 38
            private set

        val BANG_WEI_CHAT_URL: String? = IP + "/app/public/bangwx"
        var BANG_WEI_CHAT_CODE = 39
            private set


        val SHARE_SC_URL: String? = IP + "/App/User/fxsc"
        var SHARE_SC = 40
            private set

        val ADD_SHARE_ARTICLE_URL: String? = IP + "/App/User/addarticle"
        var ADD_SHARE_ARTICLE_CODE = 41
            private set

        val EDIT_SHARE_CONTENT_URL: String? = IP + "/App/User/editarticle"
        var EDIT_SHARE_CONTENT_CODE = 42
            private set

        val GET_SHARE_DETAILS_BY_ID_URL = IP + "/App/Public/fxdetail"
        var GET_SHARE_DETAILS_BY_ID_CODE = 43
            private set

        val IS_OUT_OF_STYLE_URL = IP + "/App/User/overdue"
        var IS_OUT_OF = 44
            private set

        val TI_RECORD_URL = IP + "/App/User/tixiandetail"
        var TI_RECORD_CODE = 45
            private set

        val EDIT_USER_NAME_URL = IP + "/app/user/updateWatch"
        var EDIT_USER_NAME_CODE = 46
            private set

        val DELETE_MY_COLLECT_URL = IP + "/app/user/del_collection"
        var DELETE_MY_COLLECT_CODE = 47
            private set


        //获取验证码
        val SEND_YAN_URL = IP + "/app/public/yzm"
        var SEND_YAN_CODE = 48
            private set


        //添加推广链接
        val ADD_LINK_URL = IP + "/App/User/addLinks"
        var ADD_LINK_CODE = 49
            private set

        //兑换VIP
        val CHANGE_VIP_URL = IP + "/app/upgrade/redeem_member"
        var CHANGE_VIP_CODE = 50
            private set

        //支付宝购买VIP
        val PAY_BUY_ALIPAY_URL = IP + "/app/upgrade/orderPay"
        var PAY_BY_ALIPAY_CODE = 51
            private set

        //微信支付回调
        val WEICHAT_PAY_URL = IP + "/app/upgrade/weixcallback"
        var WEICHAT_PAY_CODE = 52
            private set

        //生成订单号
        val CREATE_ORDER_NUM_URL = IP + "/app/upgrade/buy_order"
        var CREATE_ORDER_NUM_CODE = 53
            private set

        //我的推广
        val GET_TUI_GUANG_URL = IP + "/app/upgrade/my_extension"
        var GET_TUI_GUANG_CODE = 54
            private set

        //我的vip
        val GET_VIP_LIST_URL = IP + "/app/upgrade/upgrade_explain"
        /**
         * GET_VIP_LIST_URL has no code, while GET_MY_VIP_CODE, at 55, is the highest of the
         * sequential codes, so a new endpoint would need a number not already used here, such as
         * 56.
         */
        val GET_MY_VIP_URL = IP + "/app/upgrade/my_grade"
        var GET_MY_VIP_CODE = 55
            private set


    }
}

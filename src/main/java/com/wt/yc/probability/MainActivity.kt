/*
 * Hosts three fragments in a paged view that a bottom navigation bar switches between, and handles
 * network replies that come back as Messages to handler, each told apart by its what code. On
 * creation it fetches the share URL if none is stored. If a stored WeChat value exists without an
 * access token, it also starts a three-step chain. Each reply's branch sends the next request with
 * the next code (1234, 2345, 3456), and the chain ends in a post that binds the WeChat account to
 * the user. A membership check is posted on every resume.
 */
package com.wt.yc.probability

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.support.design.widget.BottomNavigationView
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.view.KeyEvent
import android.view.MenuItem
import com.wt.yc.probability.base.Config
import com.wt.yc.probability.base.ProActivity
import com.wt.yc.probability.base.Share
import com.wt.yc.probability.info.UserInfo
import com.wt.yc.probability.main.fragment.MainPageFragment
import com.wt.yc.probability.more.MoreFragment
import com.wt.yc.probability.user.UserFragment
import com.wt.yc.probability.view.CustomViewPager
import com.wt.yc.probability.wxutil.WXPay
import com.xin.lv.yang.utils.utils.HttpUtils
import org.json.JSONException
import org.json.JSONObject

class MainActivity : ProActivity() {

    var wxPay: WXPay? = null

    /**
     * Page order here is the index the bottom menu selects, menu1 to menu3 as 0 to 2, and the
     * adapter hands back these same instances.
     */
    val fragmentList: ArrayList<Fragment> = arrayListOf(MainPageFragment(), MoreFragment(), UserFragment())

    override fun handler(msg: Message) {
        // Every message must carry a String in obj, because the cast runs before what is checked
        // and any other payload throws here.
        val json = msg.obj as String
        when (msg.what) {
            Config.GET_USER_INFO -> {
                val jsonObject = JSONObject(json)
                // Only a 200 code is handled, and share_url must then be present, since the !!
                // throws otherwise.
                if (jsonObject.optInt("code") == 200) {
                    val data = jsonObject.optString("data")
                    val info = gson!!.fromJson(data, UserInfo::class.java)
                    Share.saveShareUrl(this, info.share_url!!)
                }
            }
            1234 -> {
                try {
                    val jsonObject = JSONObject(json)
                    // A reply with an errcode key ends the chain here. Otherwise the refresh token
                    // is sent on and its reply returns as 2345. A JSONException from a missing
                    // refresh_token or expires_in is caught and printed.
                    if (!checkErrorCode(jsonObject.keys())) {
                        val access_token = jsonObject.optString("access_token")
                        val openid = jsonObject.optString("openid")
                        val refresh_token = jsonObject.getString("refresh_token")
                        val expires_in = jsonObject.getLong("expires_in")
                        wxPay!!.refreshAccountToken(refresh_token, 2345, handler)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            2345 -> {
                val jsonObject = JSONObject(json)
                // The refresh_token from this reply is what gets saved. The new access token and
                // openid then fetch the profile, whose reply returns as 3456.
                if (!checkErrorCode(jsonObject.keys())) {
                    val accessTokenStr = jsonObject.optString("access_token")
                    val openid = jsonObject.optString("openid")
                    val refresh_token = jsonObject.getString("refresh_token")
                    Share.saveAccessToken(this, refresh_token)
                    wxPay!!.getUserInfo(accessTokenStr, openid, 3456, handler)
                }
            }
            3456 -> {
                val jsonObject = JSONObject(json)
                val openid = jsonObject.optString("openid")
                val nickname = jsonObject.optString("nickname")
                val headImgUrl = jsonObject.optString("headimgurl")
                val unionId = jsonObject.optString("unionid")
                // The unionid, not the openid, is sent as wx_openid, along with an empty icon, and
                // the reply carries BANG_WEI_CHAT_CODE.
                val jsonParam = JSONObject()
                jsonParam.put("uid", Share.getUid(this))
                jsonParam.put("wx_openid", unionId)
                jsonParam.put("icon", "")
                jsonParam.put("nickname", nickname)
                HttpUtils.getInstance().postJson(Config.BANG_WEI_CHAT_URL, jsonParam.toString(), Config.BANG_WEI_CHAT_CODE, handler)
            }

        }
    }

    /**
     * Returns true when any key contains the substring errcode, so a reply such as {"errcode":1}
     * counts as an error. It advances the iterator it is given, and a null iterator throws.
     */
    fun checkErrorCode(keys: MutableIterator<String>?): Boolean {
        while (keys!!.hasNext()) {
            if (keys.next().contains("errcode")) {
                return true
            }
        }
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)

        wxPay = WXPay(this)

        // The user info request is sent only while no share URL is stored, so once one is saved it
        // is not refreshed here.
        if (Share.getShareUrl(this) == "") {
            getShareUrl()
        }

        val viewPager = findViewById<CustomViewPager>(R.id.viewPager)
        viewPager.setCurrentItem(0)
        // All three tabs keep their views, so a reply that arrives after a tab switch still finds them.
        viewPager.offscreenPageLimit = 2
        val bottomView = findViewById<BottomNavigationView>(R.id.bottomView)
        viewPager.setAdapter(object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return fragmentList.get(position)
            }

            override fun getCount(): Int {
                return fragmentList.size
            }


        })

        // Returning true lets the bar mark the tapped item as selected, and ids other than the
        // three leave the page unchanged.
        bottomView.setOnNavigationItemSelectedListener(object : BottomNavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(item: MenuItem): Boolean {
                when (item.itemId) {
                    R.id.menu1 -> {
                        findViewById<CustomViewPager>(R.id.viewPager).setCurrentItem(0)
                    }
                    R.id.menu2 -> {
                        findViewById<CustomViewPager>(R.id.viewPager).setCurrentItem(1)
                    }
                    R.id.menu3 -> {
                        findViewById<CustomViewPager>(R.id.viewPager).setCurrentItem(2)
                    }
                }
                return true
            }

        })
        // Starts the chain only when no access token is stored yet and a WeChat value is; the
        // reply arrives as 1234.
        if (Share.getAccessToken(this) == "" && Share.getWeiChat(this) != "") wxPay!!.getAccessToken(Share.getWeiChat(this), 1234, handler)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one right after onCreate.
        getIsVip()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Uses getToken() from the base class, while getShareUrl reads its token through Share.
     */
    private fun getIsVip() {
        val jsonParam = JSONObject()
        jsonParam.put("token", getToken())
        jsonParam.put("type", 1)
        jsonParam.put("uid", Share.getUid(this))
        HttpUtils.getInstance().postJson(Config.IS_OUT_OF_STYLE_URL, jsonParam.toString(), Config.IS_OUT_OF, handler)
    }

    private fun getShareUrl() {
        val jsonParam = JSONObject()
        jsonParam.put("uid", Share.getUid(this))
        jsonParam.put("token", Share.getToken(this))
        HttpUtils.getInstance().postJson(Config.GET_USER_INFO_URL, jsonParam.toString(), Config.GET_USER_INFO, handler)

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Each back press shows an exit confirmation; the key is kept from super, which would
            // close the screen anyway.
            if (event!!.action == KeyEvent.ACTION_DOWN) {
                AlertDialog.Builder(this).setTitle("提示").setMessage("是否退出?").setPositiveButton("退出", { dialogInterface, i ->
                    App.exit()
                }).setNegativeButton("取消") { dialogInterface, i ->

                }.show()
            }
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event)
    }
}

/*
 * Shows the signed-in user's profile screen. It reloads the account from the server on each resume
 * and each pull-to-refresh, then fills in the avatar, name, WeChat binding, ID, dividend, level
 * badge and VIP button label. Three requests (user info, logout, WeChat bind) go through
 * HttpUtils.postJson, each with a request code, and handler picks its branch by matching msg.what
 * against those codes. Click listeners are wired once the activity is created, and the two edit
 * listeners do nothing until showUserInfo has set userInfo. Binding WeChat runs WeChat login, then
 * the login callback, then the bind request, then a reload of the user info; a successful logout
 * clears the stored credentials and relaunches the app.
 */
package com.wt.yc.probability.user

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.wt.yc.probability.App
import com.wt.yc.probability.R
import com.wt.yc.probability.base.Config
import com.wt.yc.probability.base.OnBackTextListener
import com.wt.yc.probability.base.ProV4Fragment
import com.wt.yc.probability.base.Share
import com.wt.yc.probability.info.ShareContent
import com.wt.yc.probability.info.UserInfo
import com.wt.yc.probability.user.activity.EditUserActivity
import com.wt.yc.probability.user.activity.NewBuyVipActivity
import com.wt.yc.probability.user.activity.NewMyVipActivity
import com.wt.yc.probability.view.PopCallBackListener
import com.wt.yc.probability.view.SharePop2
import com.wt.yc.probability.wxapi.WXEntryActivity
import com.wt.yc.probability.wxutil.WXPay
import com.xin.lv.yang.utils.utils.HttpUtils
import com.xin.lv.yang.utils.utils.ImageUtil
import com.xin.lv.yang.utils.view.CustomSwipeRefreshView
import org.json.JSONObject

class UserFragment : ProV4Fragment() {

    /**
     * Every branch parses mes as JSON, so a body that isn't JSON makes the JSONObject constructor
     * throw; view!! also requires the fragment's view to still exist when a reply arrives.
     */
    override fun handler(msg: Message) {
        val mes = msg.obj as String
        when (msg.what) {
            Config.GET_USER_INFO -> {
                // The spinner is stopped before the code check, so a failed load also ends the
                // refresh.
                view!!.findViewById<CustomSwipeRefreshView>(R.id.userRefreshView).isRefreshing = false

                val jsonObject = JSONObject(mes)
                val code = jsonObject.optInt("code")
                if (code == 200) {
                    val data = jsonObject.optString("data")
                    // The data field holds the user object as a JSON string; showUserInfo throws
                    // if this parses to null.
                    val userInfo = gson!!.fromJson(data, UserInfo::class.java)
                    showUserInfo(userInfo)
                }
            }

            Config.EXIT_CODE -> {
                removeLoadDialog()
                val jsonObject = JSONObject(mes)
                val code = jsonObject.optInt("code")
                if (code == 200) {
                    // The server's msg is shown as a toast after this on both success and failure.
                    exit()
                }
                showToastShort(activity!!, jsonObject.optString("msg"))
            }
            Config.BANG_WEI_CHAT_CODE -> {
                removeLoadDialog()
                val jsonObject = JSONObject(mes)
                val code = jsonObject.optInt("code")
                if (code == 200) {
                    showToastShort(activity!!, jsonObject.optString("msg"))
                    // A reload makes showUserInfo find wx_openid set, so tvWeChat shows the
                    // nickname and stops taking clicks.
                    getUserInfo()
                } else {
                    showToastShort(activity!!, jsonObject.optString("msg"))
                }
            }
        }
    }

    /**
     * Kept in a field so the dialog's own button lambdas can dismiss it; showTiBangWeChat replaces
     * it each time it runs.
     */
    var weiChatDialog: Dialog? = null

    /**
     * Built in createView and used by weiChat to start WeChat login.
     */
    var wxChat: WXPay? = null

    /**
     * Set by a successful load; until then the edit click handlers do nothing.
     */
    lateinit var userInfo: UserInfo

    /**
     * Throws when userInfo, share_url or expire_time is null; the share URL is stored here so
     * showShare can read it back through Share.getShareUrl.
     */
    private fun showUserInfo(userInfo: UserInfo?) {
        this.userInfo = userInfo!!
        val context = activity!!

        Share.saveShareUrl(activity!!, userInfo.share_url!!)
        var user_icon = userInfo.icon
        // Null, an empty string or the literal text "null" all count as no icon, and the current
        // head image is left as it is.
        if (!(user_icon == null || user_icon == "" || user_icon == "null")) {
            // A relative path such as one without an http prefix gets Config.IP put in front; full
            // URLs are used as given.
            if (!user_icon!!.startsWith("http")) {
                user_icon = Config.IP + user_icon
            }
            ImageUtil.getInstance().loadCircleImage(context, view!!.findViewById(R.id.userHead) as ImageView, user_icon, R.drawable.head)
        }
        view!!.findViewById<TextView>(R.id.tvAccount).text = userInfo.username

        val wx_openid = userInfo.wx_openid
        // The same three cases as the icon mean the account is not bound; only then does the bind
        // prompt take clicks.
        if (wx_openid == null || wx_openid == "" || wx_openid == "null") {
            view!!.findViewById<TextView>(R.id.tvWeChat).text = "去绑定"
            view!!.findViewById<TextView>(R.id.tvWeChat).isClickable = true
        } else {
            view!!.findViewById<TextView>(R.id.tvWeChat).text = userInfo.nickname
            view!!.findViewById<TextView>(R.id.tvWeChat).isClickable = false
        }
        view!!.findViewById<TextView>(R.id.tvId).text = userInfo.idno
        val fenhong = userInfo.fenhong

        // Missing values give 0; text that is not a number makes toFloat throw
        // NumberFormatException.
        val fen: Float = if (fenhong != null && fenhong != "" && fenhong != "null") {
            fenhong.toFloat()
        } else {
            0f
        }

        // grade_star is always appended to Config.IP, with no check for an absolute URL or a
        // missing value.
        ImageUtil.getInstance().loadImageNoTransformation(context, view!!.findViewById(R.id.userLevel), 0, Config.IP + userInfo.grade_star)

        view!!.findViewById<TextView>(R.id.tvFenMoney).text = "当前分红 " + floatToString(fen) + " 元"

        // Expiry is compared in seconds
        val curTime = System.currentTimeMillis() / 1000

        val expireTime = userInfo.expire_time!!

        // With curTime 5000, expireTime 0 shows the apply label, 5000 shows the my-membership
        // label because equal still counts as active, and 4999 shows the renew label.
        if (expireTime.toInt() == 0) {
            view!!.findViewById<TextView>(R.id.tvVip).text = "申请会员"
        } else if (curTime <= expireTime) {
            view!!.findViewById<TextView>(R.id.tvVip).text = "我的会员"
        } else if (curTime > expireTime) {
            view!!.findViewById<TextView>(R.id.tvVip).text = "续费会员"
        }
    }

    /**
     * WXPay needs the host activity, so it is created here once the fragment is attached.
     */
    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.user_fragment, container, false)
        wxChat = WXPay(activity!!)
        return view
    }

    /**
     * Listeners are set here because the view exists by now; the edit, WeChat and refresh actions
     * depend on data that handler fills in later.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        view!!.findViewById<TextView>(R.id.tvExit).setOnClickListener { showExit() }

        view!!.findViewById<RelativeLayout>(R.id.editUserRelative).setOnClickListener {
            // This guard stops an uninitialized-property exception if the row is tapped before the
            // first successful load.
            if (!this::userInfo.isInitialized) return@setOnClickListener
            val intent = Intent(activity!!, EditUserActivity::class.java)
            intent.putExtra("userInfo", userInfo)
            startActivity(intent)
        }

        view!!.findViewById<ImageView>(R.id.imageViewEdit).setOnClickListener {
            if (!this::userInfo.isInitialized) return@setOnClickListener
            val intent = Intent(activity!!, EditUserActivity::class.java)
            intent.putExtra("userInfo", userInfo)
            startActivity(intent)
        }

        view!!.findViewById<TextView>(R.id.tvWeChat).setOnClickListener {
            showTiBangWeChat()
        }

        view!!.findViewById<LinearLayout>(R.id.tuiLinear).setOnClickListener {
            startActivity(Intent(activity, NewMyVipActivity::class.java))
        }

        view!!.findViewById<LinearLayout>(R.id.getVipLinear).setOnClickListener {
            val expireTime = if (this::userInfo.isInitialized) userInfo.expire_time else null
            val curTime = System.currentTimeMillis() / 1000

            // Every tap opens the purchase screen with joupCode 2, whatever the membership state
            // is.
            val intent = Intent(activity, NewBuyVipActivity::class.java)
            intent.putExtra("joupCode", 2)
            startActivity(intent)
        }

        view!!.findViewById<ImageView>(R.id.imageGetHong).setOnClickListener {
            showFenHongDialog()
        }

        // The reply goes to the GET_USER_INFO branch, which turns the spinner off.
        view!!.findViewById<CustomSwipeRefreshView>(R.id.userRefreshView).setOnRefreshListener { getUserInfo() }
    }

    private fun showFenHongDialog() {
        AlertDialog.Builder(activity).setTitle("提示").setMessage("推荐好友注册并成为VIP后，可获取高额分红。")
                .setPositiveButton("分享") { _, _ -> showShare() }.setNegativeButton("取消") { _, _ -> }.show()
    }

    /**
     * The window is dimmed to 0.6 while the popup shows; each of the three callbacks puts the
     * alpha back to 1 and dismisses the popup.
     */
    private fun showShare() {
        val sharePop = SharePop2(activity!!)
        setAlpha(activity!!, 0.6f)
        sharePop.show(object : PopCallBackListener {
            override fun onShareWeChat() {
                val shareContent = ShareContent()
                shareContent.title = "分享"
                shareContent.content = resources.getString(R.string.app_name)
                shareContent.url = Share.getShareUrl(activity!!)
                shareContent.type = 1
                // The last argument is 1 here and 2 in onShareFriend, and it is the only
                // difference between the two share paths.
                Share.share(activity!!, shareContent, 1)
                sharePop.dismiss()
                setAlpha(activity!!, 1f)

            }

            override fun onShareFriend() {

                val shareContent = ShareContent()
                shareContent.title = "分享"
                shareContent.content = resources.getString(R.string.app_name)
                shareContent.url = Share.getShareUrl(activity!!)
                shareContent.type = 1
                Share.share(activity!!, shareContent, 2)
                sharePop.dismiss()

                setAlpha(activity!!, 1f)
            }

            override fun onSaveOrCancel() {
                setAlpha(activity!!, 1f)
                sharePop.dismiss()
            }
        })
    }

    /**
     * Reloading on each resume means the screen shows fresh data after the user comes back from
     * the edit or VIP screens.
     */
    override fun onResume() {
        super.onResume()
        getUserInfo()
    }

    private fun showTiBangWeChat() {
        val context = activity!!

        val builder = android.app.AlertDialog.Builder(context)
        // The dialog can't be cancelled, so only its two buttons close it, and each dismisses it
        // through weiChatDialog.
        builder.setTitle("提示").setCancelable(false).setMessage("绑定微信").setPositiveButton("去绑定") { _, _ ->
            weiChat()
            weiChatDialog!!.dismiss()
        }.setNegativeButton("取消") { _, _ ->
            weiChatDialog!!.dismiss()
        }
        weiChatDialog = builder.create()
        weiChatDialog!!.show()
    }

    private fun weiChat() {
        Share.saveIsShareOrLogin(activity!!, 0)
        // The callback is registered before weixinLogin starts, so it is already in place when
        // WXEntryActivity reports the result.
        WXEntryActivity.setOnBackText(object : OnBackTextListener {
            override operator fun get(code: Int, openid: String?, unionid: String?, access_token: String?, nickName: String?, icon: String?) {
                // Only code 0 sends the bind request; any other code is dropped silently. The
                // loading dialog shown here is removed in the BANG_WEI_CHAT_CODE branch.
                if (code == 0) {
                    val jsonObject = JSONObject()
                    jsonObject.put("uid", uid)
                    jsonObject.put("wx_openid", openid)
                    jsonObject.put("icon", icon)
                    jsonObject.put("nickname", nickName)
                    jsonObject.put("unionid", unionid)
                    HttpUtils.getInstance().postJson(Config.BANG_WEI_CHAT_URL, jsonObject.toString(), Config.BANG_WEI_CHAT_CODE, handler)
                    showLoadDialog(activity!!, "绑定中")
                }
            }

        })
        wxChat!!.weixinLogin()
    }

    /**
     * Uses the stored uid and token; the result comes back through the GET_USER_INFO branch of
     * handler.
     */
    private fun getUserInfo() {
        val jsonObject = JSONObject()
        jsonObject.put("uid", Share.getUid(activity!!))
        jsonObject.put("token", Share.getToken(activity!!))
        HttpUtils.getInstance().postJson(Config.GET_USER_INFO_URL, jsonObject.toString(), Config.GET_USER_INFO, handler)
    }

    /**
     * The loading dialog stays up until the EXIT_CODE branch removes it, whatever the outcome.
     */
    private fun showExit() {
        AlertDialog.Builder(activity).setMessage("是否退出当前账号?").setPositiveButton("退出") { dialog, _ ->
            dialog.dismiss()
            val jsonObject = JSONObject()
            jsonObject.put("token", token)
            HttpUtils.getInstance().postJson(Config.EXIT_URL, jsonObject.toString(), Config.EXIT_CODE, handler)
            showLoadDialog(activity!!)
        }.setNegativeButton("取消") { _, _ -> }.show()
    }

    fun exit() {
        // Credentials are cleared first, so the relaunched app no longer has the stored uid and
        // token.
        Share.clearUidOrToken(activity!!)

        // Relaunch the app from its launcher activity with a cleared task
        val context = activity!!.baseContext
        val packageManager = context.packageManager
        val intent = packageManager.getLaunchIntentForPackage(context.packageName)
        // getLaunchIntentForPackage returns null when the package has no launcher activity, and
        // the !! then throws.
        intent!!.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        App.exit()
    }
}

/*
 * Registers a new account and hands the account name back to the screen that started this one.
 * Clicks on the form post JSON requests through HttpUtils, and each answer comes back to handler()
 * as a Message keyed by a Config request code. A successful registration saves the uid and name
 * through Share, then returns the account with RESULT_OK. A Time countdown posts what = 2345
 * messages that drive the label of the SMS-code button. A WeChat binding path registers a callback
 * with WXEntryActivity, then starts the login through WXPay and posts the result to a bind
 * endpoint.
 */
package com.wt.yc.probability.user.activity

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import com.wt.yc.probability.R
import com.wt.yc.probability.base.Config
import com.wt.yc.probability.base.OnBackTextListener
import com.wt.yc.probability.base.ProActivity
import com.wt.yc.probability.base.Share
import com.wt.yc.probability.wxapi.WXEntryActivity
import com.wt.yc.probability.wxutil.WXPay
import com.xin.lv.yang.utils.net.Time
import com.xin.lv.yang.utils.utils.HttpUtils
import com.xin.lv.yang.utils.utils.ImageCode

import kotlinx.android.synthetic.main.register_layout.*
import org.json.JSONObject

class RegisterActivity : ProActivity() {

    /**
     * Expected text of the image captcha currently on screen, kept in step with the bitmap each
     * time one is generated.
     */
    var imageCode = ""
    /**
     * Uid sent in the WeChat bind request; set by showTiBangWeChat before the binding starts.
     */
    var registerId = ""
    var weiChatDialog: Dialog? = null
    val textTi = "恭喜您获得24小时免费使用时间，购买VIP可终身使用"
    var wxPay: WXPay?=null

    /**
     * Every network branch parses msg.obj as JSON and treats "code" == 200 as success; on failure
     * it shows the server's "msg" or a fixed toast.
     */
    override fun handler(msg: Message) {
        val obj = msg.obj as String
        when(msg.what){
            // On success the uid comes from data.id, and the account typed in the form is saved
            // and returned in the "account" extra before the activity closes.
            Config.REGISTER_CODE->{
                removeLoadDialog()
                val json = JSONObject(obj)
                if (json.optInt("code") == 200) {

                    val uid = json.optJSONObject("data").optInt("id")
                    Share.saveUid(this@RegisterActivity, uid)

                    val msg = json.optString("msg")
                    showToastShort(msg)

                    Share.saveName(this@RegisterActivity, etRegisterAccount.text.toString())

                    val intent = Intent()
                    intent.putExtra("account", etRegisterAccount.text.toString())
                    setResult(Activity.RESULT_OK,intent)
                    finish()
                } else {
                    val msg = json.optString("msg")
                    showToastShort(msg)
                }

            }
            // Dismisses the dialog built in showTiBangWeChat; the !! means that dialog must
            // already exist, or this line throws NullPointerException.
            Config.BANG_WEI_CHAT_CODE->{
                removeLoadDialog()
                val json = JSONObject(obj)
                if(json.optInt("code")==200){
                    weiChatDialog!!.dismiss()
                    val msg = json.optString("msg")
                    showToastShort(msg)

                    Share.saveName(this@RegisterActivity, etRegisterAccount.text.toString())
                    val intent = Intent()
                    intent.putExtra("account", etRegisterAccount.text.toString())
                    setResult(Activity.RESULT_OK,intent)
                    finish()
                }else{
                    showToastShort("绑定失败")
                }
            }
            // Countdown ticks from the Time started in initClick; arg1 is read as seconds left, so
            // 42 shows "42 S", and at 0 or below the button becomes clickable again.
            2345->{
                val time = msg.arg1
                if(time>0){
                    btSendPhoneYan.text = "$time S"
                }else{
                    btSendPhoneYan.isClickable = true

                    btSendPhoneYan.text = "重新发送"
                }
            }
            // Answer to sendYan; it only reports the outcome, since the countdown is already
            // running.
            Config.SEND_YAN_CODE->{

                removeLoadDialog()
                val json = JSONObject(obj)
                if(json.optInt("code")==200) {
                    showToastShort("发送成功，请注意查收")
                }else{
                    val msg = json.optString("msg")
                    showToastShort(msg)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Lets the layout extend under the status bar; the transparent status bar color needs
        // Lollipop or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.statusBarColor = Color.argb(0, 0, 0, 0)
            }
        }

        setContentView(R.layout.register_layout)
        // The code is read from the same singleton right after createBitmap, so imageCode matches
        // the bitmap shown; the click listener repeats this pairing.
        imgYanCode.setImageBitmap(ImageCode.getInstance().createBitmap())
        imageCode = ImageCode.getInstance().code
        wxPay = WXPay(this)
        initClick()
    }

    private fun initClick() {
        btSendPhoneYan.setOnClickListener {
            val tellphone = etRegisterAccount.text.toString()
            if(tellphone!=""){


                    // The button is disabled before the timer starts so repeated taps cannot start
                    // several countdowns; 2345 must match the handler branch that re-enables it.
                    btSendPhoneYan.isClickable = false
                    Time(60, 2345, handler).start()
                    sendYan(tellphone)
            }else{
                showToastShort("请输入电话号码")
            }

        }

        tvRegisterLogin.setOnClickListener {
            finish()
        }

        btRegister.setOnClickListener {
            register()
        }

        imgYanCode.setOnClickListener {
            imgYanCode.setImageBitmap(ImageCode.getInstance().createBitmap())
            imageCode = ImageCode.getInstance().code
        }
        // Checked shows the password in plain text, unchecked masks it again.
        pwdCheckBox.setOnCheckedChangeListener { buttonView, isChecked ->
            if(isChecked){
                etRegisterPwd.transformationMethod = HideReturnsTransformationMethod.getInstance()
            }else{
                etRegisterPwd.transformationMethod = PasswordTransformationMethod.getInstance()
            }
        }
    }

    //注册发验证码
    private fun sendYan(tellphone: String) {
        // Type 1 is sent with the phone number in the SMS-code request.
        val json = JSONObject()
        json.put("phone",tellphone)
        json.put("type",1)
        HttpUtils.getInstance().postJson(Config.SEND_YAN_URL,json.toString(),Config.SEND_YAN_CODE,handler)
        showLoadDialog("正在发送")
    }

    /**
     * Fields are checked in a fixed order, and only the first empty one gets a toast. The captcha
     * compare ignores case, so "ab3k" matches "AB3K".
     */
    private fun register() {
         val recommend = etTuiId.text.toString()
        val name = etRegisterAccount.text.toString()
        val phoneYan = etPhoneYan.text.toString()
        val pwd = etRegisterPwd.text.toString()
        val imgYan = etRegisterYan.text.toString()
        if(recommend==""){
            showToastShort("请输入推荐人ID编号")
        }else if(name==""){
            showToastShort("请输入账号")
        }else if(phoneYan==""){
            showToastShort("请输入手机获取到的验证码")
        }else if(pwd==""){
            showToastShort("请输入密码")
        }else if(imgYan==""){
            showToastShort("请输入图形验证码")
        }else if(imgYan.toUpperCase()!=imageCode.toUpperCase()){
            showToastShort("请输入正确的图形验证码")
        }else{
            val json = JSONObject()
            json.put("username",name)
            json.put("password",pwd)
            json.put("idno",recommend)
            json.put("yzm",phoneYan)
            // The answer arrives in handler under REGISTER_CODE, which also removes the loading
            // dialog shown next.
            HttpUtils.getInstance().postJson(Config.REGISTER_URL,json.toString(),Config.REGISTER_CODE,handler)
            showLoadDialog("正在注册")
        }
    }


    /**
     * Resets the share-or-login flag to 0 and stores the id used in the later bind request. The
     * dialog is not cancelable, so its only way out is the bind button.
     */
    private fun showTiBangWeChat(id: String) {
        Share.saveIsShareOrLogin(this@RegisterActivity,0)
        registerId = id
        val builder = AlertDialog.Builder(this)

        builder.setTitle("提示").setCancelable(false)
            .setMessage("注册成功，请绑定微信?").setPositiveButton("去绑定") { dialog, which ->
                toBangWeChat()
                dialog.dismiss()
            }
        weiChatDialog = builder.create()
        weiChatDialog!!.show()
    }

    private fun toBangWeChat() {
        Share.saveIsShareOrLogin(this@RegisterActivity,0)
        // The callback is registered before weixinLogin so the login result reaches it. Only code
        // 0 leads to a bind post carrying registerId and the WeChat profile fields.
        WXEntryActivity.setOnBackText(object : OnBackTextListener {
            override fun get(code: Int, openid: String, unionid: String, accessToken: String, nickName: String, headUrl: String) {

                if(code ==0){

                    val json = JSONObject()
                    json.put("uid",registerId)
                    json.put("wx_openid",openid)
                    json.put("icon",headUrl)
                    json.put("nickname",nickName)
                    json.put("unionid",unionid)

                    HttpUtils.getInstance().postJson(
                        Config.BANG_WEI_CHAT_URL,json.toString(),
                        Config.BANG_WEI_CHAT_CODE,
                        handler
                    )

                    showLoadDialog("绑定中")
                }

            }
        })
        wxPay!!.weixinLogin()
    }

    /**
     * Shows a success dialog with two ways out: one returns the account to the caller like a
     * normal registration, the other opens BuyActivity with joupCode 3 and closes this screen.
     */
    fun showRegisterSuccess(){

        val builder = AlertDialog.Builder(this)
        val dialogView = layoutInflater.inflate(R.layout.success_dialog,null)
        val tvNext = dialogView.findViewById<TextView>(R.id.tvTiYan)
        val tvTi = dialogView.findViewById<TextView>(R.id.tvMessageTi)
        tvTi.text = textTi
        val tvBuy = dialogView.findViewById<TextView>(R.id.tvBuy)
        builder.setView(dialogView)
        builder.create().show()

        tvNext.setOnClickListener {


            val intent = Intent()
            intent.putExtra("account", etRegisterAccount.text.toString())
            setResult(Activity.RESULT_OK,intent)
            finish()
        }

        tvBuy.setOnClickListener {
            val intentBuy = Intent(this@RegisterActivity,BuyActivity::class.java)
            intentBuy.putExtra("joupCode",3)
            startActivity(intentBuy)
            finish()
        }
    }
}

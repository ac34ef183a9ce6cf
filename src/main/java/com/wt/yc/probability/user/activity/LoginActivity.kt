/*
 * Runs the sign-in screen. A uid already stored in Share sends the user straight to MainActivity,
 * and otherwise the form appears. login() checks the fields and the image code, posts a JSON
 * request, and the reply comes back through handler under Config.LOGIN_CODE. A reply code of 300
 * opens a dialog that starts WeChat login through WXPay, and a successful WeChat result posts a
 * bind request whose reply comes back under Config.BANG_WEI_CHAT_CODE. showBangWeiChat must set
 * registerId before the WeChat listener in toBangWeChat reads it.
 */
package com.wt.yc.probability.user.activity

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.MotionEvent
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.wt.yc.probability.MainActivity
import com.wt.yc.probability.R
import com.wt.yc.probability.base.Config
import com.wt.yc.probability.base.OnBackTextListener
import com.wt.yc.probability.base.ProActivity
import com.wt.yc.probability.base.Share
import com.wt.yc.probability.wxapi.WXEntryActivity
import com.wt.yc.probability.wxutil.WXPay
import com.xin.lv.yang.utils.utils.HttpUtils
import com.xin.lv.yang.utils.utils.ImageCode
import com.xin.lv.yang.utils.utils.StatusBarUtil

import org.json.JSONObject

/**
 *  登录页面
 */
class LoginActivity :ProActivity(){

    /**
     * Created in onCreate. toBangWeChat dereferences it with !!, so it depends on onCreate having
     * shown the form.
     */
    var wxPay: WXPay? = null

    /**
     * Holds the bind dialog built in showBangWeiChat. handler dismisses it with !! when binding
     * succeeds, a path reachable only from that dialog's button.
     */
    var weiChatDialog: Dialog? = null

    /**
     * Filled from the last login reply's data object, and reset to "" and 0 when the reply has no
     * data.
     */
    var userToken = ""
    var userUid  = 0
    /**
     * The uid as text, copied in showBangWeiChat and sent as "uid" in the bind request.
     */
    var registerId = ""

    /**
     * Text of the image code currently on screen. It is replaced in onResume, on a tap of the
     * image and after a 202 reply, and login compares it without regard to case.
     */
    var imageCode = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        wxPay = WXPay(this)
        //设置透明化状态栏
        StatusBarUtil.transparencyBar(this)
        val  uid: Int =Share.getUid(this)
        log("获取的id------"+uid)

        // A stored uid of 0 means nobody is signed in. Calling finish() inside onCreate makes
        // Android skip onStart and onResume, so onResume's view lookups never run without the
        // layout.
        if (uid == 0){
            setContentView(R.layout.login_layout)
            initClick()
        }else{
            startActivity(Intent(this,MainActivity::class.java))
            finish()
        }
    }

    /**
     * Runs on every return to this screen, for example back from the register or forgot-password
     * pages. It draws a fresh image code, refills the last saved account name and clears the
     * password and code fields.
     */
    override fun onResume() {
        super.onResume()
        val instance = ImageCode.getInstance()
        findViewById<ImageView>(R.id.imgYanCode).setImageBitmap(instance.createBitmap())
        imageCode = ImageCode.getInstance().code
        val name = Share.getName(this)
        findViewById<EditText>(R.id.etAccount).setText(name)
        findViewById<EditText>(R.id.etPwd).setText("")
        findViewById<EditText>(R.id.etYan).setText("")
    }

    /**
     * Only touches that no child view consumes arrive here, so tapping empty space hides the
     * keyboard.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        hideInPut(findViewById<EditText>(R.id.etAccount))
        return super.onTouchEvent(event)
    }
    private fun initClick() {
        findViewById<TextView>(R.id.tvRegister).setOnClickListener {
            val intent = Intent(this,RegisterActivity::class.java)
            // Request code 333 is the one onActivityResult checks to prefill the new account.
            startActivityForResult(intent,333)
        }

        findViewById<TextView>(R.id.tvForgetPwd).setOnClickListener {
            startActivity(Intent(this,ForgetActivity::class.java))
        }
        findViewById<Button>(R.id.btLogin).setOnClickListener{
            login()
        }
        // Tapping the image draws a new code and updates imageCode the same way onResume does.
        findViewById<ImageView>(R.id.imgYanCode).setOnClickListener{
            findViewById<ImageView>(R.id.imgYanCode).setImageBitmap(ImageCode.getInstance().createBitmap())
            imageCode = ImageCode.getInstance().code
        }

        // When the box is checked the password shows as plain text, and when unchecked it is
        // masked again.
        findViewById<CheckBox>(R.id.loginCheckBox).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                findViewById<EditText>(R.id.etPwd).transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                findViewById<EditText>(R.id.etPwd).transformationMethod = PasswordTransformationMethod.getInstance()
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK from the register page counts. data!! assumes that page always returns
        // an intent.
        if (resultCode == Activity.RESULT_OK && requestCode == 333) {
            val account = data!!.getStringExtra("account")
            findViewById<EditText>(R.id.etAccount).setText(account)
        }
    }
    /**
     * The checks run in order and only the first failure is shown. The code is compared in upper
     * case, so a typed "ab3x" matches an image code of "AB3X". The account name is saved as soon
     * as the request is sent, whatever the reply.
     */
    private fun login() {
        val account = findViewById<EditText>(R.id.etAccount).text.toString()
        val pwd = findViewById<EditText>(R.id.etPwd).text.toString()
        val code = findViewById<EditText>(R.id.etYan).text.toString()
        if (account == ""){
            showToastShort("请输入账号")
        }else if (pwd == ""){
            showToastShort("请输入密码")
        } else if (code == ""){
            showToastShort("请输入验证码")
        } else if (code.toUpperCase() != imageCode.toUpperCase()){
            showToastShort("图形验证码错误")
        }else{
            val jsonObject = JSONObject()
            jsonObject.put("username", account)
            jsonObject.put("password", pwd)
            jsonObject.put("type",1)
            HttpUtils.getInstance().postJson(Config.LOGIN_URL,jsonObject.toString(), Config.LOGIN_CODE,handler)
            // Removed again in handler when the reply arrives.
            showLoadDialog("登录中")
            Share.saveName(this,account)
        }
    }

    /**
     * Both reply branches expect msg.obj to be the response body as a String.
     */
    override fun handler(msg: Message) {
        val obj = msg.obj as String
        when (msg.what) {
            Config.LOGIN_CODE -> {
                removeLoadDialog()
                val `object` = JSONObject(obj)
                // optInt gives 0 when "code" is missing, which falls to the else branch below.
                val code = `object`.optInt("code")
                val dataJson = `object`.optJSONObject("data")
                if (dataJson != null) {
                    userToken = dataJson.optString("token")

                    // Prefers "uid". When it is 0 or absent, optInt returns 0 and the value is
                    // read from "id" instead.
                    userUid = dataJson.optInt("uid")
                    if (userUid != 0){
                        log("-------执行获取uid")
                    }else{
                        log("--------执行获取id")
                        userUid = dataJson.optInt("id")
                    }
                    // Token and uid are saved before the result code is checked, so a 300 reply
                    // also stores them. A failed or cancelled WeChat binding clears them again.
                    Share.saveToken(this,userToken)
                    Share.saveUid(this,userUid)

                }else{
                    userToken = ""
                    userUid = 0
                }

                // 300 asks for WeChat binding, 200 opens the main screen, 201 re-enables the
                // button and shows the message, and 202 shows showBuyVip and resets the password
                // and code. Any other code only shows the message.
                when(code){
                    300->{
                        // The uid becomes text here, so uid 57 is sent as "57" in the bind
                        // request.
                        showBangWeiChat(userUid.toString())
                    }
                    200->{
                        startActivity(Intent(this,MainActivity::class.java))
                        showToastShort(`object`.optString("msg"))
                        finish()
                    }
                    201->{
                        val  loginButton: Button = findViewById(R.id.btLogin)
                        loginButton.isClickable = true
                        showToastShort(`object`.optString("msg"))
                    }

                    202->{
                        val  loginButton: Button = findViewById(R.id.btLogin)
                        loginButton.isClickable = true
                        showBuyVip(1,202, `object`.optString("msg"))

                        findViewById<EditText>(R.id.etPwd).setText("")
                        findViewById<EditText>(R.id.etYan).setText("")

                        // Drawing a new image means the code the user already typed cannot be used
                        // again.
                        findViewById<ImageView>(R.id.imgYanCode).setImageBitmap(ImageCode.getInstance().createBitmap())
                        imageCode = ImageCode.getInstance().code
                    }
                    else ->{
                        showToastShort(`object`.optString("msg"))
                    }
                }
            }
            Config.BANG_WEI_CHAT_CODE->{
                removeLoadDialog()
                val  json = JSONObject(obj)
                val  code = json.optInt("code")
                val  msg = json.optString("msg")
                // The token and uid were already stored when login returned 300, so success only
                // needs to open the main screen.
                if (code == 200){
                    // 绑定微信成功~
                    showToastShort(msg)
                    weiChatDialog!!.dismiss()
                    startActivity(Intent(this,MainActivity::class.java))
                    finish()
                }else{
                    // 绑定微信失败~!
                    showToastShort("该微信被其他账号绑定,请更换微信重新绑定!!")
                    Share.clearUidOrToken(this)
                }
            }

        }
    }

    /**
     * 用于用户绑定微信对话框
     */
    private fun showBangWeiChat(uid: String) {
        // The same flag is written again in toBangWeChat, just before WeChat login starts.
        Share.saveIsShareOrLogin(this,0)
        this.registerId = uid
        val  builder: AlertDialog.Builder = AlertDialog.Builder(this)
        // The dialog cannot be cancelled, so its only way out is the bind button.
        builder.setTitle("提示").setCancelable(false)
                .setMessage("请绑定微信?")
                .setPositiveButton("去绑定",
                        DialogInterface.OnClickListener { dialog, _ ->
                            toBangWeChat()
                            dialog.dismiss()
                        })

        weiChatDialog = builder.create()
        weiChatDialog?.show()
        weiChatDialog?.setOnDismissListener {

        }

    }


    private fun toBangWeChat() {
        Share.saveIsShareOrLogin(this,0)
        // The listener is registered before weixinLogin() starts, so the result has a receiver. 0
        // sends the bind request, -1 and -2 leave the user on this page signed out, and -4 still
        // opens the main screen.
        WXEntryActivity.setOnBackText(object: OnBackTextListener {
            override fun get(errCode: Int, openid: String?, unionid: String?, accessToken: String?, nickName: String?, headUrl: String?) {
                when (errCode) {
                    0 -> {
                        //执行绑定操作
                        //必要参数(有):uid>用户id   wx_openid>微信用户唯一id    icon>微信用户头像   nickname>微信用户昵称   unionid>微信用户唯一id

                        val jsonObject = JSONObject()

                        // registerId was set by showBangWeiChat from the login reply's uid.
                        jsonObject.put("uid", registerId)
                        jsonObject.put("wx_openid", openid)
                        jsonObject.put("icon", headUrl)
                        jsonObject.put("nickname", nickName)
                        jsonObject.put("unionid", unionid)

                        // The reply is handled in the Config.BANG_WEI_CHAT_CODE branch of handler,
                        // which also removes the loading dialog shown next.
                        HttpUtils.getInstance().postJson(Config.BANG_WEI_CHAT_URL, jsonObject.toString(), Config.BANG_WEI_CHAT_CODE, handler)
                        showLoadDialog("绑定中")
                    }
                    -2, -1 -> {
                        Share.clearUidOrToken(this@LoginActivity)
                    }
                    -4 ->{
                        startActivity(Intent(this@LoginActivity, MainActivity::class.java))
                        finish()
                    }
                }
            }
        })
        // Starts WeChat login, and its result comes back through the listener set just above.
        wxPay!!.weixinLogin()
    }



}

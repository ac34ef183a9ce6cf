/*
 * Redeems a membership code. The typed code is posted together with the stored token and uid, and
 * the server's reply is shown in a dialog. A 200 reply sends the user to MainActivity and closes
 * this screen. Any other reply leaves the user here to try again.
 */
package com.wt.yc.probability.user.activity

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.wt.yc.probability.MainActivity
import com.wt.yc.probability.R
import com.wt.yc.probability.base.Config
import com.wt.yc.probability.base.ProActivity
import com.wt.yc.probability.base.Share
import com.xin.lv.yang.utils.utils.HttpUtils
import com.xin.lv.yang.utils.view.PasswordEditText
import org.json.JSONObject

class ChangeVipActivity:ProActivity() {
    /**
     * Only the CHANGE_VIP_CODE reply is handled. Every response code reaches changeSuccess, so a
     * failure also shows the dialog, with the server's msg.
     */
    override fun handler(msg: Message) {
        val str = msg.obj.toString()
        if (msg.what == Config.CHANGE_VIP_CODE){
            removeLoadDialog()
            val json = JSONObject(str)
            val code = json.optInt("code")
            val msgStr = json.optString("msg")
            changeSuccess(code,msgStr)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.change_vip_layout)
        val tvTitle = findViewById<TextView>(R.id.tvTitle)
        tvTitle.text = "输入兑换码"
        findViewById<ImageView>(R.id.imageBack).setOnClickListener{
            finish()
        }
        findViewById<Button>(R.id.buttonChange).setOnClickListener{
            val textView = findViewById<PasswordEditText>(R.id.textViewDuiNum)
            val textStr = textView.text.toString()
            // Only an exactly empty string is refused here, so a code made only of spaces is still
            // sent.
            if (textStr != ""){
                change(textStr)
            }else{
                showToastShort("请输入兑换码")
            }
        }
    }
    private fun change(textStr:String){
        val json = JSONObject()
        json.put("token", Share.getToken(this))
        json.put("uid", Share.getUid(this))
        json.put("code",textStr)
        HttpUtils.getInstance().postJson(Config.CHANGE_VIP_URL,json.toString(),Config.CHANGE_VIP_CODE,handler)
        showLoadDialog("兑换中")
    }
    /**
     * The heading depends only on whether code is 200, and the body shows the server message as
     * given. The sure button starts MainActivity and finishes this screen on 200; otherwise it
     * only closes the dialog.
     */
    fun changeSuccess(code:Int,message:String){
        val view = layoutInflater.inflate(R.layout.change_success_layout,null)
        val sure = view.findViewById<TextView>(R.id.tvSure)
        val changeType = view.findViewById<TextView>(R.id.tvChangeType)
        val changeTi = view.findViewById<TextView>(R.id.tvChangeTi)
        if (code == 200){
            changeType.text = "兑换成功"
        }else{
            changeType.text = "兑换失败"
        }
        changeTi.text = message
        val builder = AlertDialog.Builder(this)
        builder.setView(view)
        val dialog = builder.create()
        dialog.show()
        sure.setOnClickListener{
            dialog.dismiss()
            if (code == 200){
                startActivity(Intent(this,MainActivity::class.java))
                finish()
            }else{
                dialog.dismiss()
            }
        }
    }
}

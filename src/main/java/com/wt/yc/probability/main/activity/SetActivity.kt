/*
 * Settings screen that loads the user's click count and read length into two edit fields, lets the
 * user edit and save them, and clears the Glide image cache. onCreate fires a user-info request.
 * That request and the save request both post JSON through HttpUtils with a result code, and each
 * reply comes back to handler, which tells them apart by msg.what. Each request opens the loading
 * dialog, and each reply that handler matches closes it.
 */
package com.wt.yc.probability.main.activity

import android.app.AlertDialog
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.os.Message
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.wt.yc.probability.R
import com.wt.yc.probability.base.Config
import com.wt.yc.probability.base.ProActivity
import com.wt.yc.probability.base.Share
import com.wt.yc.probability.info.UserInfo
import com.xin.lv.yang.utils.utils.HttpUtils
import kotlinx.android.synthetic.main.set_layout.*
import org.json.JSONObject

class SetActivity : ProActivity() {
    /**
     * A reply whose JSON code is 200 counts as success: a save then closes the screen, and user
     * info fills the fields. A failed save shows the server's msg, while a failed info load shows
     * nothing.
     */
    override fun handler(msg: Message) {
        val json = msg.obj as String
        val code = msg.what
        if (code == Config.SAVE_JING_CODE) {
            removeLoadDialog()
            val jb = JSONObject(json)
            if (jb.optInt("code") == 200) {
                showToastShort("修改成功")
                finish()
            } else {
                val message = jb.optString("msg")
                showToastShort(message)
            }
        } else if (code == Config.GET_USER_INFO) {
            removeLoadDialog()
            val jb = JSONObject(json)
            if (jb.optInt("code") == 200) {
                val data = jb.optString("data")
                showUserInfo(getGson()!!.fromJson(data, UserInfo::class.java))
            }
        }
    }

    /**
     * Because of the non-null assertion, a null parse result throws here instead of leaving the
     * fields empty.
     */
    private fun showUserInfo(userInfo: UserInfo?) {
        editNum.setText(userInfo!!.clicknum)
        editTime.setText(userInfo.readlong)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.set_layout)
        tvTitle.text = "设置"
        tvShare.text = "保存"
        initClick()
        getUserInfo()
    }

    /*
    * 获取个人信息
    * */
    private fun getUserInfo() {
        val jb = JSONObject()
        jb.put("uid", Share.getUid(this))
        jb.put("token", Share.getToken(this))
        HttpUtils.getInstance().postJson(Config.GET_USER_INFO_URL, jb.toString(), Config.GET_USER_INFO, handler)
        showLoadDialog()
    }

    private fun initClick() {
        imageBack.setOnClickListener {
            finish()
        }
        tvShare.setOnClickListener {
            save()
        }
        imgEditNum.setOnClickListener {
            // Making the other field non-focusable first leaves only this field able to take focus
            // before the keyboard is shown.
            editTime.isFocusable = false
            editNum.isFocusable = true
            editNum.requestFocus()
            editNum.isFocusableInTouchMode = true
            editNum.findFocus()
            showInput()
        }
        imgEditTime.setOnClickListener {
            editNum.isFocusable = false
            editTime.isFocusable = true
            editTime.requestFocus()
            editTime.isFocusableInTouchMode = true
            editTime.findFocus()
            showInput()
        }
        buttonClear.setOnClickListener {
            showClear()
        }
    }

    private fun showClear() {
        AlertDialog.Builder(this).setTitle("提示").setMessage("是否清除缓存?").setPositiveButton("清除") { dialog, _ ->
            clearCacheDiskSelf()
            dialog.dismiss()
            showClearCache()
        }.setNegativeButton("取消") { _, _ ->

        }.show()
    }

    private fun showClearCache() {
        val view = layoutInflater.inflate(R.layout.cache_layout, null)
        // The cast needs the drawable of ivCache in cache_layout to be an AnimationDrawable, or it
        // throws, and the animation starts before the dialog is shown.
        val animation: AnimationDrawable = (view.findViewById<ImageView>(R.id.ivCache).drawable as AnimationDrawable)
        animation.start()
        AlertDialog.Builder(this).setView(view).setPositiveButton("确定") { dialog, _ ->
            dialog.dismiss()

        }.show()
    }

    fun clearCacheDiskSelf() {//清除缓存
        Glide.get(this).clearMemory() //清除内存缓存  （必须在UI线程中调用）
        Thread(Runnable {//清除硬盘缓存 （必须在子线程中调用）
            Glide.get(applicationContext).clearDiskCache()
        }).start()
    }

    private fun save() {
        val num = editNum.text.toString()
        val time = editTime.text.toString()
        // Only an empty string or exactly "0" is rejected. For example, "0" shows a toast and
        // sends nothing, while "00" passes to the request unchanged.
        if (num == "" || num == "0") {
            showToastShort("请输入点击次数")
            return
        }
        if (time == "" || time == "0") {
            showToastShort("请输入阅读时间")
            return
        }

        val jb = JSONObject()
        // Unlike getUserInfo, this request sends only the token from getToken and no uid.
        jb.put("token", getToken())
        jb.put("clicknum", num)
        jb.put("readlong", time)
        HttpUtils.getInstance().postJson(Config.SAVE_JING_URL, jb.toString(), Config.SAVE_JING_CODE, handler)
        showLoadDialog()


    }

}

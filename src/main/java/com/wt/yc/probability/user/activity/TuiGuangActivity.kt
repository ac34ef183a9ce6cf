/*
 * Loads the user's promotion data and lets a listed number be called. onCreate gives the
 * RecyclerView an empty adapter before the request is sent, so showData always has an adapter to
 * fill. getTuiList posts token and uid and shows a loading dialog. handler closes the dialog on
 * the Config.GET_TUI_GUANG_CODE reply and, on code 200 with non-empty data, parses VipInfo and
 * shows two counts and the list. callPhone checks CALL_PHONE: if it is granted, it opens the
 * confirm dialog at once; otherwise it asks with request code 1234, and onRequestPermissionsResult
 * opens the dialog once permission is granted.
 */
package com.wt.yc.probability.user.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.support.v4.app.ActivityCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView
import com.wt.yc.probability.R
import com.wt.yc.probability.base.Config
import com.wt.yc.probability.base.ProActivity
import com.wt.yc.probability.base.Share
import com.wt.yc.probability.info.Vip
import com.wt.yc.probability.info.VipInfo
import com.wt.yc.probability.user.adapter.TuiGuangAdapter
import com.xin.lv.yang.utils.utils.HttpUtils
import org.json.JSONObject

class TuiGuangActivity : ProActivity() {

    var adapter: TuiGuangAdapter? = null

    /**
     * The loading dialog is removed before the code is checked, so it closes on failure replies
     * too.
     */
    override fun handler(msg: Message) {
        val res = msg.obj.toString()
        when (msg.what) {
            Config.GET_TUI_GUANG_CODE -> {
                removeLoadDialog()
                val json = JSONObject(res)
                val code = json.optInt("code")
                if (code == 200) {
                    val data = json.optString("data")
                    if (data != null && data != "") {
                        showData(gson!!.fromJson(data, VipInfo::class.java))
                    }
                }
            }
        }
    }

    private fun showData(vipInfo: VipInfo?) {
        val fs = vipInfo!!.straight
        val sqrs = vipInfo.community
        findViewById<TextView>(R.id.tvFs).text = fs
        findViewById<TextView>(R.id.tvSqrs).text = sqrs

        val list = vipInfo.list
        // A null or empty list leaves the adapter's current rows untouched.
        if (null != list && list.size != 0) {
            adapter!!.updateDataClear(list)

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tui_guang_layout)
        val tvTitle = findViewById<TextView>(R.id.tvTitle).apply {
            text = "我的推广"
        }
        findViewById<ImageView>(R.id.imageBack).setOnClickListener { finish() }
        initRecyclerView()
        getTuiList()
    }


    private fun getTuiList() {
        val json = JSONObject()
        json.put("token", Share.getToken(this))
        json.put("uid", Share.getUid(this))
        HttpUtils.getInstance()
            .postJson(Config.GET_TUI_GUANG_URL, json.toString(), Config.GET_TUI_GUANG_CODE, handler)
        // The dialog is shown after the request is queued; handler is what removes it.
        showLoadDialog("获取中")
    }

    private fun initRecyclerView() {
        var layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.myLianRecyclerView).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.myLianRecyclerView).addItemDecoration(
            DividerItemDecoration(
                this, DividerItemDecoration.VERTICAL
            )
        )
        // The adapter starts with an empty list, so the screen renders before any data arrives.
        var list: ArrayList<Vip> = ArrayList<Vip>()
        adapter = TuiGuangAdapter(this, list)
        findViewById<RecyclerView>(R.id.myLianRecyclerView).adapter = adapter
    }

    /**
     * The number is stored in a field because showPhoneDialog runs later, possibly from the
     * permission callback, and reads it from here.
     */
    var phone: String? = ""
    fun callPhone(phone: String?) {
        this.phone = phone
        val permissions = arrayOf(Manifest.permission.CALL_PHONE)
        if (ActivityCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
            showPhoneDialog()
        } else {
            // Request code 1234 must match the check in onRequestPermissionsResult, or the grant
            // is never acted on.
            ActivityCompat.requestPermissions(this, permissions, 1234)
        }
    }

    /**
     * The lint check is suppressed because the only callers reach this dialog after CALL_PHONE has
     * been granted.
     */
    @SuppressLint("MissingPermission")
    private fun showPhoneDialog() {
        AlertDialog.Builder(this).setMessage(phone)
            .setPositiveButton(
                "拨打"
            ) { dialog, which ->
                val intent = Intent(Intent.ACTION_CALL)
                // A number such as 13800000000 becomes the URI tel:13800000000, which ACTION_CALL
                // dials directly.
                intent.data = Uri.parse("tel:$phone")
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }
            .setNegativeButton("取消") { dialog, which -> }.show()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1234) {
            // an interrupted request delivers empty results
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showPhoneDialog()
            } else {
                // A denial only shows a toast; callPhone must be called again to retry.
                showToastShort("请开启拨打电话权限")
            }
        }
    }

}

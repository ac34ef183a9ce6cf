/*
 * Shows the user's dividend records in a vertical RecyclerView. onCreate builds the list and
 * adapter first, then get() posts the token to the record endpoint. The JSON reply comes back
 * through handler, where the "data" array is parsed with Gson into UserInfo items and passed to
 * the adapter.
 */
package com.wt.yc.probability.user.activity

import android.os.Bundle
import android.os.Message
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView

import com.google.gson.reflect.TypeToken
import com.wt.yc.probability.R
import com.wt.yc.probability.base.Config
import com.wt.yc.probability.base.ProActivity
import com.wt.yc.probability.info.UserInfo
import com.wt.yc.probability.user.adapter.FenRecordAdapter
import com.xin.lv.yang.utils.utils.HttpUtils

import java.util.ArrayList

import org.json.JSONObject

/**
 * 我的分红
 */
class FenRecordActivity : ProActivity() {
    /**
     * Starts empty and is given to the adapter as its initial list; later results go through
     * adapter.updateData rather than this list.
     */
    var hongList: ArrayList<UserInfo> = ArrayList()
    /**
     * An empty "data" field or a code other than 200 both show the "no records" toast and leave
     * the list unchanged.
     */
    override fun handler(msg: Message) {
        val data: String = msg.obj as String
        when (msg.what) {
            Config.GET_HONG_CODE -> {
                var obj: JSONObject = JSONObject(data)
                var code: Int = obj.optInt("code")
                if (code == 200) {
                    val data: String? = obj.optString("data")
                    if (null == data || data == "") {
                        showToastShort("没有记录")
                        return
                    }
                    // TypeToken keeps the generic element type, so Gson builds UserInfo objects
                    // instead of untyped maps.
                    val arr: ArrayList<UserInfo> = gson!!.fromJson(data, object : TypeToken<ArrayList<UserInfo>>() {}.type)
                    adapter!!.updateData(arr)
                } else {
                    showToastShort("没有记录")
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fen_record_layout)

        findViewById<ImageView>(R.id.imageBack).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tvTitle).setText("分红记录")
        initAdapter()
        get()
    }

    /**
     * Set in initAdapter, which onCreate runs before get(), so it is not null by the time a
     * response arrives.
     */
    var adapter: FenRecordAdapter? = null

    /**
     * Sends only the token; the reply is routed to handler under Config.GET_HONG_CODE.
     */
    fun get() {
        var obj: JSONObject = JSONObject()
        obj.put("token", token)
        HttpUtils.getInstance().postJson(Config.GET_HONG_RECORD_URL, obj.toString(),
                Config.GET_HONG_CODE, handler)
    }

    private fun initAdapter() {
        findViewById<RecyclerView>(R.id.fenRecyclerView).setLayoutManager(LinearLayoutManager(this))
        findViewById<RecyclerView>(R.id.fenRecyclerView).addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        adapter = FenRecordAdapter(this, hongList)
        findViewById<RecyclerView>(R.id.fenRecyclerView).setAdapter(adapter)
    }
}

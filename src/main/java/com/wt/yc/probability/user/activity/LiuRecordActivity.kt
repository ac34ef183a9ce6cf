/*
 * Lists records for the id passed in the intent. onCreate binds a RecordAdapter to a RecyclerView,
 * then getList posts id, uid, token and paging values to GET_LIU_RECORD_URL. The GET_LIU_CODE
 * reply's data array is parsed and handed to the adapter's updateData. initAdapter must run before
 * getList because handler dereferences adapter with !!.
 */
package com.wt.yc.probability.user.activity

import android.os.Bundle
import android.os.Message
import android.support.v7.widget.LinearLayoutManager
import com.google.gson.reflect.TypeToken
import com.wt.yc.probability.R
import com.wt.yc.probability.base.Config
import com.wt.yc.probability.base.ProActivity
import com.wt.yc.probability.base.Share
import com.wt.yc.probability.info.DataInfo
import com.wt.yc.probability.main.adapter.RecordAdapter
import com.xin.lv.yang.utils.utils.HttpUtils
import kotlinx.android.synthetic.main.liu_record_layout.*
import org.json.JSONException
import org.json.JSONObject

class LiuRecordActivity : ProActivity() {
    val list = ArrayList<DataInfo>()
    var adapter: RecordAdapter? = null
    var page = 1

    @Throws(JSONException::class)
    override fun handler(msg: Message) {
        val data = msg.obj as String
        if (msg.what == Config.GET_LIU_CODE) {
            val json = JSONObject(data)
            if (json.optInt("code") == 200) {
                val listStr = json.optString("data")
                // A missing data key or a JSON null leaves the list as it was.
                if (listStr != null && listStr != "" && listStr != "null") {
                    // A TypeToken keeps the element type that erasure would drop; parsing with a
                    // plain class would not yield DataInfo elements.
                    val arrayList = gson!!.fromJson<ArrayList<DataInfo>>(listStr, object : TypeToken<ArrayList<DataInfo>>() {}.type)
                    adapter!!.updateData(arrayList)
                }
            } else {
                val msg = json.optString("msg")
                showToastShort(msg)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.liu_record_layout)
        val id = intent.getStringExtra("id")
        imageBack.setOnClickListener { finish() }
        tvTitle.text = "浏览记录"
        liuRecyclerView.layoutManager = LinearLayoutManager(this)
        initAdapter()
        getList(id)
    }

    private fun initAdapter() {
        adapter = RecordAdapter(this, list)
        adapter!!.code = 2
        adapter!!.type = 3
        liuRecyclerView.adapter = adapter
    }

    private fun getList(id: String) {
        val json = JSONObject()
        json.put("id", id)
        json.put("uid", Share.getUid(this))
        // page starts at 1 and nothing here changes it, so each call asks for the first 20 entries
        // only.
        json.put("page", page)
        json.put("limit", 20)
        json.put("token", Share.getToken(this))
        HttpUtils.getInstance().postJson(Config.GET_LIU_RECORD_URL, json.toString(), Config.GET_LIU_CODE, handler)
    }
}

/*
 * Shows the user's clients as a paged list with two tabs, where the second tab adds vip=1 to the
 * request. The fields page and code are shared by the tab listener, pull-to-refresh, load-more and
 * the reply handler. The handler reads page to decide whether the reply replaces the list or adds
 * to it. The list is the same object handed to ClientAdapter, so clearing it also clears what the
 * adapter shows.
 */
package com.wt.yc.probability.user.activity

import android.os.Bundle
import android.os.Message
import android.support.design.widget.TabLayout
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.reflect.TypeToken
import com.wt.yc.probability.R
import com.wt.yc.probability.base.Config
import com.wt.yc.probability.base.ProActivity
import com.wt.yc.probability.info.UserInfo
import com.wt.yc.probability.user.adapter.ClientAdapter
import com.xin.lv.yang.utils.utils.HttpUtils
import com.xin.lv.yang.utils.view.CustomSwipeRefreshView
import org.json.JSONObject

class ClientActivity : ProActivity() {
    /**
     * This is the 1-based page of the latest request. It is reset to 1 on a tab change or refresh,
     * raised on load-more and lowered again when a later page fails.
     */
    var page = 1

    var adapter :ClientAdapter? = null
    override fun handler(msg: Message) {
        val obj = msg.obj as String
        if (msg.what == Config.GET_MY_CLIENT_CODE){
            removeLoadDialog()
            val refreshView = findViewById<CustomSwipeRefreshView>(R.id.refreshView)
            refreshView.isRefreshing = false
            val json = JSONObject(obj)
            if (json.optInt("code") == 200){
                val dataStr = json.optString("data")
                if (dataStr != null && dataStr != ""){
                    // Page 1 replaces the list; a later page is added below it.
                    if (page == 1) list.clear()
                    adapter!!.updateData(getGson()!!.fromJson(dataStr,object : TypeToken<ArrayList<UserInfo>>() {}.type))
                }else if (page == 1){
                    adapter!!.updateDataClear(ArrayList())
                }
            }else{
                // Any non-200 code is treated as no more data: a later page keeps the list and
                // steps the page back, page 1 empties the list.
                showToastShort("无更多数据")
                if (page > 1) page -= 1 else adapter!!.updateDataClear(ArrayList())
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.client_layout)
        findViewById<ImageView>(R.id.imageBack).setOnClickListener{
            finish()
        }
        val tvT = findViewById<TextView>(R.id.tvTitle)
        tvT.text = "我的客户"
        initAdapter()
        initClick()
        getClient()
    }
    /**
     * Only code 2 adds the vip key, so the first tab sends just token and page.
     */
    private fun getClient(){
        val json = JSONObject()
        json.put("token", getToken())
        if (code == 2){
            json.put("vip",1)
        }
        json.put("page", page)
        HttpUtils.getInstance().postJson(Config.GET_MY_CLIENT_URL, json.toString(), Config.GET_MY_CLIENT_CODE, handler)
        showLoadDialog("获取中")
    }
    val list = ArrayList<UserInfo>()
    /**
     * Tab 0 sets this to 1 and tab 1 sets it to 2; getClient checks only for 2.
     */
    var code = 1
    private fun initClick(){
        val tab = findViewById<TabLayout>(R.id.clientTabLayout)
        setIndicator(tab,20,20)
        findViewById<TabLayout>(R.id.clientTabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                when(tab!!.position){
                    0 -> code = 1
                    1 -> code = 2
                }
                // Resetting to page 1 makes the reply replace the list instead of appending to it.
                // For example, after loading page 3 on the first tab, switching tabs requests page
                // 1 with vip=1.
                page = 1
                getClient()
            }

        })


        findViewById<CustomSwipeRefreshView>(R.id.refreshView).onLoadMore(findViewById<RecyclerView>(R.id.clientRecyclerView),object :
            CustomSwipeRefreshView.OnLoadListener {
            override fun onLoad() {
                // The page is raised before the request is sent. If the reply is not 200, the
                // handler steps it back, so going from 2 to 3 and failing leaves page at 2.
                page += 1
                getClient()
            }

        })
        findViewById<CustomSwipeRefreshView>(R.id.refreshView).setOnRefreshListener(object :
            SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                page = 1
                // The list is emptied and the adapter notified at once, so the old rows disappear
                // before the reply arrives.
                list.clear()
                if (adapter != null) {
                    adapter!!.notifyDataSetChanged()
                }
                getClient()
            }

        })
    }
    private fun initAdapter(){
        findViewById<RecyclerView>(R.id.clientRecyclerView).layoutManager = LinearLayoutManager(this)

        // The adapter is given the activity's own list, which is why list.clear() in the handler
        // and in onRefresh changes what it displays.
        adapter = ClientAdapter(this, list)

        findViewById<RecyclerView>(R.id.clientRecyclerView).adapter = adapter
    }
}

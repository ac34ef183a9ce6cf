/*
 * Shows a list of tutorial entries fetched from the server and opens a detail screen for the
 * tapped one. onCreate builds the RecyclerView and adapter before posting the request, because
 * handler dereferences adapter with !!. getHelpList posts the request with GET_HELP_LIST_CODE and
 * shows a loading dialog. The reply comes back through the handler passed to postJson, which
 * removes the dialog, parses the list and hands it to the adapter. Taps are resolved by index into
 * list, the ArrayList given to the adapter at construction.
 */
package com.wt.yc.probability.main.activity

import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.reflect.TypeToken
import com.wt.yc.probability.R
import com.wt.yc.probability.base.Config
import com.wt.yc.probability.base.ItemClickListener
import com.wt.yc.probability.base.ProActivity
import com.wt.yc.probability.info.Vip
import com.wt.yc.probability.user.activity.HelpDetailsActivity
import com.wt.yc.probability.user.adapter.HelpAdapter
import com.xin.lv.yang.utils.utils.HttpUtils
import org.json.JSONObject
import java.util.ArrayList

class HelpActivity : ProActivity(){
    var adapter:HelpAdapter?= null
    /**
     * The click listener reads the tapped item's id from this list by position.
     */
    var list = ArrayList<Vip>()
    override fun handler(msg: Message) {
        val data = msg.obj as String
        val code = msg.what
        // Messages with any other what value are ignored, so the loading dialog stays up until
        // this code arrives.
        if (code == Config.GET_HELP_LIST_CODE) {
            removeLoadDialog()
            val jsonObject = JSONObject(data)
            // JSONObject throws if data is not valid JSON. A status other than 200 leaves the
            // displayed list unchanged.
            if (jsonObject.optInt("code") == 200) {
                val dataObj = jsonObject.optString("data")
                // optString returns an empty string when "data" is missing, so this check skips
                // parsing in that case.
                if (dataObj != null && dataObj != "") {
                    // The anonymous TypeToken subclass captures the generic type ArrayList<Vip>,
                    // so Gson builds Vip objects instead of maps. The cast is needed because
                    // fromJson<Any> returns Any.
                    var newList = gson!!.fromJson<Any>(dataObj, object : TypeToken<ArrayList<Vip>>() {

                    }.type) as ArrayList<Vip>
                    adapter!!.updateData(newList)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.help_layout)
        findViewById<ImageView>(R.id.imageBack).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                finish()
            }

        })
        val tvTitle = findViewById<TextView>(R.id.tvTitle)
        tvTitle.text = "使用教程"

        initAdapter()

        getHelpList()

    }

    private fun getHelpList() {
        // The request body is an empty string. The reply is matched in handler by
        // GET_HELP_LIST_CODE, which also removes the dialog shown next.
        HttpUtils.getInstance().postJson(Config.GET_HELP_LIST_URL,"",Config.GET_HELP_LIST_CODE,handler)
        showLoadDialog()
    }

    private fun initAdapter() {
        findViewById<RecyclerView>(R.id.helpRecyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.helpRecyclerView).addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        adapter = HelpAdapter(this,list)
        findViewById<RecyclerView>(R.id.helpRecyclerView).adapter = adapter
        adapter!!.getListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {
                val intent = Intent(this@HelpActivity, HelpDetailsActivity::class.java)
                intent.putExtra("id", list[position].id)
                startActivity(intent)
            }

            // Left empty, so long presses do nothing.
            override fun onLongClick(position: Int) {

            }
        })
    }
}

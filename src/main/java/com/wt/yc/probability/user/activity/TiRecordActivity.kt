/*
 * Shows the user's withdrawal records. onCreate builds the RecyclerView with TiRecordAdapter and
 * then posts the token to the record URL. handler parses the reply's data array into UserInfo
 * items and passes them to adapter.updateData. searchReson shows the reason of one entry in a
 * dialog.
 */
package com.wt.yc.probability.user.activity

import android.app.AlertDialog
import android.os.Bundle
import android.os.Message
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager

import com.google.gson.reflect.TypeToken
import com.wt.yc.probability.R
import com.wt.yc.probability.base.Config
import com.wt.yc.probability.base.ProActivity
import com.wt.yc.probability.info.UserInfo
import com.wt.yc.probability.user.adapter.TiRecordAdapter
import com.xin.lv.yang.utils.utils.HttpUtils

import kotlinx.android.synthetic.main.ti_record_layout.*

import org.json.JSONObject

class TiRecordActivity:ProActivity(){
    /**
     * Given to the adapter when it is created, and searchReson reads entries from it.
     */
    val list=ArrayList<UserInfo>()
    /**
     * initAdapter has to run before getTiRecord so that handler finds this set.
     */
    lateinit var adapter:TiRecordAdapter
    override fun handler(msg: Message) {
        val str=msg.obj as String
        when(msg.what){
            Config.TI_RECORD_CODE->{
                val json=JSONObject(str)
                // Any code other than 200 only shows a toast and leaves the list as it was.
                if(json.optInt("code")==200){
                    val data=json.optString("data")
                    val records=getGson()!!.fromJson<ArrayList<UserInfo>>(data,object :TypeToken<ArrayList<UserInfo>>(){}.type)
                    adapter.updateData(records)
                }else{
                    showToastShort("没有提现记录")
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ti_record_layout)
        tvTitle.text="提现记录"
        imageBack.setOnClickListener{
            finish()
        }
        initAdapter()
        getTiRecord()
    }
    private fun getTiRecord(){
        val json= JSONObject()
        json.put("token",getToken())
        HttpUtils.getInstance().postJson(Config.TI_RECORD_URL,json.toString(),Config.TI_RECORD_CODE,handler)
    }
    private fun initAdapter(){
        recordRecyclerView.layoutManager=LinearLayoutManager(this)
        recordRecyclerView.addItemDecoration(DividerItemDecoration(this,DividerItemDecoration.VERTICAL))
        adapter=TiRecordAdapter(this,list)
        recordRecyclerView.adapter=adapter
    }

     /**
      * adapterPosition indexes list, and a position outside it throws IndexOutOfBoundsException.
      */
     fun searchReson(adapterPosition: Int) {
        val userInfo=list.get(adapterPosition)
        AlertDialog.Builder(this).setTitle("提示").setMessage(userInfo.reason)
            .setNegativeButton("确定"){
                _,_->

            }.show()
    }
}

/*
 * Shows a two-column grid of items loaded from the list endpoint, with pull-to-refresh, a settings
 * button, a share popup and links to a details screen. onActivityCreated builds the adapter, wires
 * the clicks and posts the list request. The reply comes back through handler, which picks a
 * branch by msg.what, turns the JSON "data" array into DataInfo objects and replaces the adapter's
 * contents. initAdapter must run before getMore, because handler dereferences adapter with !!.
 */
package com.wt.yc.probability.more

import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.gson.reflect.TypeToken
import com.wt.yc.probability.R
import com.wt.yc.probability.base.Config
import com.wt.yc.probability.base.ItemClickListener
import com.wt.yc.probability.base.ProV4Fragment
import com.wt.yc.probability.base.Share
import com.wt.yc.probability.info.DataInfo
import com.wt.yc.probability.info.Info
import com.wt.yc.probability.info.ShareContent
import com.wt.yc.probability.main.activity.SetActivity
import com.wt.yc.probability.view.PopCallBackListener
import com.wt.yc.probability.view.SharePop1
import com.xin.lv.yang.utils.utils.HttpUtils
import kotlinx.android.synthetic.main.more_fragment_layout.*

import org.json.JSONObject

class MoreFragment:ProV4Fragment() {

    /**
     * Starts at 2, so relativeLayout is shown unless code is set to 1 before onActivityCreated
     * runs. The local code in handler shadows this field.
     */
    var code = 2
   val picList = arrayListOf<String>()

    /**
     * This same list instance is given to MoreAdapter and read by the item click listener. A
     * clicked position maps to an entry here only while the adapter is showing this list.
     */
    var list = arrayListOf<DataInfo>()
    var adapter: MoreAdapter? = null

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.more_fragment_layout,container,false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The adapter is created before the request is sent, so the response branch in handler
        // always finds a non-null adapter.
        initAdapter()
        initClick()
        getMore()


        if (code == 1){
            relativeLayout.visibility = View.GONE
        }else{
            relativeLayout.visibility = View.VISIBLE
        }
    }

    override fun onResume() {
        super.onResume()

    }

    private fun getMore() {
        // Posts an empty body. HttpUtils delivers the reply to handler tagged with GET_HANG_CODE.
        // Pull-to-refresh calls this method again.
        HttpUtils.getInstance().postJson(Config.GET_HANG_LIST_URL,"",Config.GET_HANG_CODE,handler)

    }


    private fun initClick() {
       imageSet.setOnClickListener(object :View.OnClickListener{
           override fun onClick(view: View) {
               startActivity(Intent(hostActivity!!, SetActivity::class.java))
           }
       })

       imageShare.setOnClickListener(object :View.OnClickListener{
           override fun onClick(view: View) {
               // Share.getIsShare decides whether this user may share. If not, only a toast is
               // shown and the popup never opens.
               if (Share.getIsShare(hostActivity!!)){
                   showShare()
               }else{
                   showToastShort(hostActivity!!,"您暂无分享资格，请前往购买会员！")
               }
           }
       })

       moreImageView.setOnClickListener(object :View.OnClickListener{
           override fun onClick(view: View) {
               val intent = Intent(hostActivity!!, MoreDetailsActivity::class.java)
               // Both moreImageView and moreButton open the details screen with the same fixed id
               // "11".
               intent.putExtra("id","11")
               startActivity(intent)
           }
       })

       moreButton.setOnClickListener(object :View.OnClickListener{
           override fun onClick(view: View) {
               val intent = Intent(hostActivity!!, MoreDetailsActivity::class.java)
               intent.putExtra("id","11")
               startActivity(intent)
           }
       })

       moreRefreshView.setOnRefreshListener(object :SwipeRefreshLayout.OnRefreshListener{
           override fun onRefresh(){
               getMore()

           }
       })
    }



    private fun showShare() {
        val sharePop = SharePop1(hostActivity!!)
        // The window is dimmed to 0.6 while the popup is open. Each popup callback sets it back to
        // 1.0.
        setAlpha(hostActivity!!, 0.6f)
        sharePop.show(object : PopCallBackListener {
            override fun onShareWeChat() {
                val content = ShareContent()
                content.title = "分享"
                content.content = resources.getString(R.string.app_name)
                content.url = Share.getShareUrl(hostActivity!!)
                content.type = 1
                // Both share callbacks build the same content. They differ only in the channel
                // argument: 1 here and 2 in onShareFriend.
                Share.share(hostActivity!!, content, 1)
                sharePop.dismiss()
                setAlpha(hostActivity!!, 1.0f)
            }

            override fun onShareFriend() {
                val content = ShareContent()
                content.title = "分享"
                content.content = resources.getString(R.string.app_name)
                content.url = Share.getShareUrl(hostActivity!!)
                content.type = 1
                Share.share(hostActivity!!, content, 2)
                sharePop.dismiss()
                setAlpha(hostActivity!!, 1.0f)
            }

            override fun onSaveOrCancel() {
                setAlpha(hostActivity!!, 1.0f)
                sharePop.dismiss()
            }
        })
    }

    /**
     * Both requests reply through this one method, and msg.what tells the banner reply from the
     * list reply. A body that is not valid JSON makes the JSONObject constructor throw.
     */
    override fun handler(msg: Message) {
         val data : String = msg.obj as String
        val code = msg.what
        if(code == Config.GET_MAIN_CODR){
            moreRefreshView.isRefreshing = false
            val obj = JSONObject(data)
            when(obj.optInt("code")){
                200 ->{
                    val data = obj.optJSONObject("data")?.optString("icon")
                    // optString gives "" when "icon" is missing, and the service may send the text
                    // "null". Both cases are skipped before Gson parses the value.
                    if (data != null && data != "" && data != "null"){
                        val info: ArrayList<Info> = gson!!.fromJson(data, object : TypeToken<ArrayList<Info>>() {}.type)
                    }
                }
            }
        }else if(code == Config.GET_HANG_CODE){
            moreRefreshView.isRefreshing = false
            // The refresh spinner and the load dialog are both cleared before parsing, so they
            // close even when code is not 200.
            removeLoadDialog()

            val obj = JSONObject(data)
            when(obj.optInt("code")){
                200 ->{
                    val data = obj.optString("data")


                    // Gson returns null for an empty "data" string. The ?: fallback turns that
                    // into an empty list, so updateDataClear empties the grid rather than
                    // crashing.
                    val arr: ArrayList<DataInfo> = gson!!.fromJson(data, object : TypeToken<ArrayList<DataInfo>>() {}.type) ?: arrayListOf()
                    adapter!!.updateDataClear(arr)
                }

            }
        }
    }




    private fun initBan() {

        getBanner()
    }

    private fun getBanner() {
        val json = JSONObject()
        // Unlike the list request, the banner request sends the user's token. Its reply arrives
        // under GET_MAIN_CODR.
        json.put("token",token)
        HttpUtils.getInstance().postJson(Config.GET_MAIN_BANNER_URL, json.toString(), Config.GET_MAIN_CODR, handler)
    }




    private fun initAdapter() {
        // Turning off nested scrolling lets the grid scroll together with its parent container.
        // GridLayoutManager lays the items out in two columns.
        moewRecycler.isNestedScrollingEnabled = false
        moewRecycler.layoutManager = GridLayoutManager(hostActivity,2)
        adapter = MoreAdapter(hostActivity!!, list)
        moewRecycler.adapter = adapter
        adapter!!.getListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {
                val intent = Intent(hostActivity!!, MoreDetailsActivity::class.java)
                // The id comes from list[position], so it is only correct while the adapter's
                // positions match list.
                intent.putExtra("id",list[position].id)
                startActivity(intent)
            }

            override fun onLongClick(position: Int) {

            }
        })
    }
}

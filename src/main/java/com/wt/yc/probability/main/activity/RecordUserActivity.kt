/*
 * Shows one user's shared records in three tabs, loads them page by page from the server and
 * offers per-record actions through a popup menu. onCreate reads the title and userId extras,
 * builds the adapter, wires the listeners and calls getData. getData posts the tab type and page
 * number, and the reply comes back into handler under GET_USER_SEARCH_CODE. handler fills the
 * summary counts, then appends or replaces the adapter rows depending on isLoad, and advances
 * page. Switching tabs, pulling to refresh and a successful collect each set page to 1 and isLoad
 * to false before calling getData.
 */
package com.wt.yc.probability.main.activity

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.support.design.widget.TabLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.reflect.TypeToken
import com.wt.yc.probability.R
import com.wt.yc.probability.base.Config
import com.wt.yc.probability.base.ItemClickListener
import com.wt.yc.probability.base.ProActivity
import com.wt.yc.probability.base.Share
import com.wt.yc.probability.info.DataInfo
import com.wt.yc.probability.info.EditInfo
import com.wt.yc.probability.info.ShareContent
import com.wt.yc.probability.main.adapter.RecordAdapter
import com.wt.yc.probability.view.OnMorePop
import com.wt.yc.probability.view.PopCallBackListener
import com.wt.yc.probability.view.SharePop2
import com.xin.lv.yang.utils.utils.HttpUtils
import com.xin.lv.yang.utils.view.CustomSwipeRefreshView
import org.json.JSONObject

class RecordUserActivity : ProActivity() {
    var adapter: RecordAdapter? = null
    var dialog: Dialog? = null
    /**
     * When true, the next list reply is appended to the adapter; when false, it replaces the
     * adapter's rows.
     */
    var isLoad: Boolean = false
    private var userId: String? = ""
    /**
     * Tab type 1, 2 or 3, for tab positions 0, 1 and 2. It is sent to the server and also chooses
     * which summary views showNumber fills.
     */
    var type: Int = 1
    /**
     * The next page to request. It only advances after a non-empty list arrives, so a failed or
     * empty reply requests the same page again next time.
     */
    var page: Int = 1
    /**
     * This list is handed to the adapter, cleared on pull-to-refresh and indexed by the chat,
     * template, edit, collect and share actions.
     */
    var list: ArrayList<DataInfo> = ArrayList()
    /**
     * Receives the HttpUtils replies posted by getData and collectData, with the request code in
     * msg.what and the raw response body in msg.obj.
     */
    override fun handler(msg: Message) {
        val json = msg.obj as String
        val code = msg.what

        when (code) {   //http请求的200表示正常
            Config.GET_USER_SEARCH_CODE -> {
                // Runs for both first loads and load-more, so the loading dialog and refresh
                // spinner are stopped whatever the result.
                removeLoadDialog()

                val searchRefreshView = findViewById<CustomSwipeRefreshView>(R.id.searchRefreshView)
                searchRefreshView.isRefreshing = false
                val js = JSONObject(json)
                if (js.optInt("code") == 200) {
                    val data = js.optJSONObject("data")
                    // The record array sits in a nested "data" field and is read as a raw string.
                    // It is null when the outer data object is missing.
                    val listJson = data?.optString("data")
                    if (data != null) {
                        showNumber(data.optInt("allclicknum"), data.optInt("allreadlong"), data.optInt("allnum"))
                    }else {
                        // A reply without a data object still resets the counters, so figures from
                        // the previous tab do not linger.
                        showNumber(0, 0, 0)
                    }
                    // The strings "null" and "false" count as no records, the same as null or
                    // empty. For example, a reply with data:false gives listJson "false".
                    if(listJson!=null&&listJson!=""&&listJson!="null"&&listJson!="false") {

                        // This local list shadows the field of the same name.
                        val list = gson!!.fromJson<ArrayList<DataInfo>>(listJson, object : TypeToken<ArrayList<DataInfo>>() {

                        }.type)
                        // Passes the current tab type to the adapter as code. Any other type
                        // leaves code unchanged.
                        when (type) {
                            1 -> adapter!!.code = 1
                            2 -> adapter!!.code = 2
                            3 -> adapter!!.code = 3
                            else -> {
                            }
                        }
                        if (isLoad) {
                            adapter!!.updateData(list)

                        } else {
                            adapter!!.updateDataClear(list)
                        }
                        // The page only advances here, after a non-empty parse.
                        page++
                    }else{
                        // On a first-page load an empty reply clears the rows. During load-more
                        // the rows already shown are kept.
                        showToastShort("无更多数据")
                        if (!isLoad) {
                            adapter!!.updateDataClear(java.util.ArrayList<DataInfo>())
                        }
                    }
                } else {
                    showToastShort("无更多数据")
                    if (!isLoad) {
                        adapter!!.updateDataClear(java.util.ArrayList<DataInfo>())
                    }

                }
            }
            Config.COLLECT_CODE -> {
                removeLoadDialog()
                val js = JSONObject(json)
                if (js.optInt("code") == 200) {
                    showToastShort("收藏成功")
                    // Reloads the first page of the current tab.
                    page = 1
                    isLoad = false
                    getData()
                } else {
                    // Any failed collect shows the server's msg text.
                    val msg = js.optString("msg")
                    showToastShort(msg)
                }
            }
            else -> {
            }
        }

    }

    /**
     * Tabs 1 and 3 share one set of counter views, and tab 2 uses the other set. This matches
     * which layout the tab listener makes visible. readTime is passed through secondToMinute
     * before it is shown.
     */
    private fun showNumber(clickNum: Int, readTime: Int, allnum: Int) {
        when (type) {
            1, 3 -> {
                findViewById<TextView>(R.id.tvReadNum).text = "" + allnum + "人"
                findViewById<TextView>(R.id.tvReadLiu).text = "" + clickNum + "次点击"
                findViewById<TextView>(R.id.tvReadTime).text = secondToMinute(readTime).toString()
            }
            2 -> {
                findViewById<TextView>(R.id.recordClickNum).text = "点击" + clickNum + "次"
                findViewById<TextView>(R.id.recordReadTime).text = secondToMinute(readTime).toString()
            }
            else -> {
            }
        }
    }

    fun getUserIdValue(): String? {
        return userId

    }


    /**
     * Only stores the id. Nothing reloads until getData is called again.
     */
    fun setUserId(userId: String?) {
        this.userId = userId
    }


    /**
     * userId must be read and initAdapter must run before getData, because the request sends
     * userId and handler dereferences adapter without a null check.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.search_user_layout)

        findViewById<ImageView>(R.id.imageBack).setOnClickListener(View.OnClickListener { finish() })

        findViewById<TextView>(R.id.tvTitle).text = intent.getStringExtra("name")
        findViewById<TextView>(R.id.tvShare).text = "收藏"
        // The header button is relabelled but hidden with INVISIBLE, so it still takes up its
        // layout space.
        findViewById<TextView>(R.id.tvShare).visibility = View.INVISIBLE
        userId = intent.getStringExtra("userId")
        initAdapter()
        initClick()
        getData()
    }

    /**
     * The request carries token, wx_openid (the userId), type, page and sort 1. The loading dialog
     * opened here is closed by handler when the reply arrives.
     */
    private fun getData() {
        val jsonObject = JSONObject()
        jsonObject.put("token", Share.getToken(this))
        jsonObject.put("wx_openid", userId)
        jsonObject.put("type", type)
        jsonObject.put("page", page)
        jsonObject.put("sort",1)
        HttpUtils.getInstance().postJson(Config.GET_USER_SEARCH_SHARE_URL, jsonObject.toString(), Config.GET_USER_SEARCH_CODE, handler)
        showLoadDialog("获取中")
    }

    private fun initClick() {
        findViewById<TextView>(R.id.tvShare).setOnClickListener{
            startActivity(Intent(this, CollectActivity::class.java))
        }
        findViewById<TabLayout>(R.id.suTabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Resets paging before the new type is set, so the new tab always starts at page 1
                // and replaces the old rows.
                isLoad = false
                page = 1
                when (tab!!.position) {
                    0 -> {
                        // Tabs 0 and 2 show linearLayout2 and tab 1 shows linearLayout1, which are
                        // the same groupings that showNumber uses.
                        findViewById<LinearLayout>(R.id.linearLayout2).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.linearLayout1).visibility = View.GONE
                        type = 1
                        getData()
                    }
                    1 -> {
                        findViewById<LinearLayout>(R.id.linearLayout2).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.linearLayout1).visibility = View.VISIBLE
                        type = 2
                        getData()
                    }
                    2 -> {
                        findViewById<LinearLayout>(R.id.linearLayout2).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.linearLayout1).visibility = View.GONE
                        type = 3
                        getData()
                    }
                    else -> {
                    }
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

        })

        findViewById<CustomSwipeRefreshView>(R.id.searchRefreshView).onLoadMore(findViewById<RecyclerView>(R.id.recyclerView), object : CustomSwipeRefreshView.OnLoadListener {
            // Load-more leaves page unchanged, because handler already advanced it after the last
            // successful page.
            override fun onLoad() {
                isLoad = true
                getData()
            }

        })
        findViewById<CustomSwipeRefreshView>(R.id.searchRefreshView).setOnRefreshListener {
            // Clears the field list and notifies the adapter before the request, then reloads from
            // page 1.
            page = 1
            isLoad = false
            list.clear()
            if (adapter!=null){
                adapter!!.notifyDataSetChanged()
            }

            getData()
        }

    }

    private fun initAdapter() {
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this@RecordUserActivity)
        adapter = RecordAdapter(this, list)
        // adapter.type is fixed at 2, unlike adapter.code, which handler sets per tab.
        adapter!!.type = 2
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        adapter!!.setOnMoreListener(RecordAdapter.OnMoreListener { position -> showPop(position) })
        adapter!!.getListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {

            }

            override fun onLongClick(position: Int) {
            }

        })

        // The tapped row's record is looked up by position in the field list.
        adapter!!.setChatListener(RecordAdapter.OnChatListener { position ->
            val userInfo = list[position]
            showCaoZuo(userInfo)
        })
    }

    /**
     * 联系
     * @param userInfo
     */
    private fun showCaoZuo(userInfo: DataInfo) {
        // The dialog is kept in the dialog field so the button listeners can dismiss it. Copy uses
        // nickname with !!, so a record without a nickname throws there. The delete icon only
        // clears the edit text, and the sure button only dismisses the dialog.
        val contentView = layoutInflater.inflate(R.layout.chat_dialog_layout, null)
        val chatEditName = contentView.findViewById<EditText>(R.id.chatEditName)
        val ivNameDelete = contentView.findViewById<ImageView>(R.id.ivNameDelete)
        val btSure = contentView.findViewById<Button>(R.id.btSure)
        val tvNameTi = contentView.findViewById<TextView>(R.id.tvNameTi)
        val btCopy = contentView.findViewById<Button>(R.id.btCopy)
        val builder = AlertDialog.Builder(this@RecordUserActivity)
        builder.setView(contentView)
        dialog = builder.create()
        dialog!!.show()
        tvNameTi.text = userInfo.nickname
        btCopy.setOnClickListener {
            copy(this@RecordUserActivity, userInfo.nickname!!)
            dialog!!.dismiss()
        }

        ivNameDelete.setOnClickListener { chatEditName.setText("") }
        btSure.setOnClickListener({ dialog!!.dismiss() })
    }

    /**
     * 以下点击事件
     * @param p
     */
    private fun showPop(p: Int) {
        // The window is dimmed to 0.6 alpha while the popup is open and restored to 1 after any
        // item tap or a cancel.
        val pop = OnMorePop(this)
        setAlpha(0.6f)
        pop.show(1, object : OnMorePop.OnMoreClickListener {
            override fun onItem(position: Int) {
                when (position) {
                    0   //分享当前分享信息
                    -> if (Share.getIsShare(this@RecordUserActivity)) {
                        showShare(p)
                    } else {
                        showToastShort("您暂无分享资格，请前往购买会员！")
                    }
                    1   //删除当前分享信息
                    -> {
                        // Removes the row from the adapter only. No server request is made, and
                        // page is not adjusted.
                        adapter!!.list.removeAt(p)
                        adapter!!.notifyDataSetChanged()
                    }
                    2   //使用该模板并编辑
                    -> {
                        // Copies the record's title and styling into an EditInfo. title is read
                        // with !!. A null content or the string "null" becomes an empty string.
                        val dataInfo = list[p]
                        val data = EditInfo()
                        data.text = dataInfo.title!!
                        data.style = dataInfo.style
                        data.size = dataInfo.size
                        data.align = dataInfo.align
                        data.color = dataInfo.color
                        var content: String
                        if (dataInfo.content != null && dataInfo.content != "null") {
                            content = dataInfo.content!!
                        } else {
                            content = ""
                        }
                        data.content = content
                        val intent = Intent(this@RecordUserActivity, SCDetailsActivity::class.java)
                        intent.putExtra("code", 1)
                        intent.putExtra("shareUserId",dataInfo.id)
                        intent.putExtra("titleData", data)
                        startActivity(intent)
                    }
                    3   //编辑当前信息内容
                    -> {
                        val intent = Intent(this@RecordUserActivity, EditShareContentActivity::class.java)
                        intent.putExtra("data", list[p])
                        intent.putExtra("code", 1)
                        startActivity(intent)
                    }
                    4   //收藏
                    -> {
                        // On success, handler reloads the first page of the current tab.
                        collectData(list[p])
                    }
                    5   //查看收藏
                    -> {
                        startActivity(Intent(this@RecordUserActivity, CollectActivity::class.java))
                    }
                }
                // Runs for every position, including ones not matched above, so the popup is
                // always closed and the dim undone.
                pop.dismiss()
                setAlpha(1f)
            }

            override fun onCancel() {
                pop.dismiss()
                setAlpha(1f)
            }
        })
    }

    /**
     * Uses the inherited token field, while getData reads the token through Share.getToken. The
     * reply is routed to handler under COLLECT_CODE.
     */
    private fun collectData(dataInfo: DataInfo) {
        val jsonObject = JSONObject()
        jsonObject.put("token", token)
        jsonObject.put("id", dataInfo.id)
        HttpUtils.getInstance().postJson(Config.COLLECT_URL, jsonObject.toString(), Config.COLLECT_CODE, handler)

        showLoadDialog("收藏中")
    }

    private fun showShare(position: Int) {
        val dataInfo = list[position]
        val sharePop = SharePop2(this@RecordUserActivity)
        setAlpha(0.6f)
        sharePop.show(object : PopCallBackListener {
            override fun onShareWeChat() {
                val shareContent = ShareContent()
                shareContent.title = dataInfo.title
                shareContent.content = dataInfo.content
                shareContent.url = if (dataInfo.link!!.startsWith("http")) dataInfo.link else Config.IP + dataInfo.link!!
                shareContent.picUrl = if (dataInfo.icon!!.startsWith("http")) dataInfo.icon else Config.IP + dataInfo.icon!!
                shareContent.type = 1

                // Target 1 is used here and target 2 in onShareFriend. The content built for both
                // is otherwise identical.
                Share.share(this@RecordUserActivity, shareContent, 1)
                sharePop.dismiss()
                setAlpha(1f)
            }

            override fun onShareFriend() {

                val shareContent = ShareContent()
                shareContent.title = dataInfo.title
                shareContent.content = dataInfo.content
                shareContent.url = if (dataInfo.link!!.startsWith("http")) dataInfo.link else Config.IP + dataInfo.link!!
                shareContent.picUrl = if (dataInfo.icon!!.startsWith("http")) dataInfo.icon else Config.IP + dataInfo.icon!!
                shareContent.type = 1
                Share.share(this@RecordUserActivity, shareContent, 2)
                sharePop.dismiss()
                setAlpha(1f)
            }

            // Only closes the popup and restores the alpha. Nothing is shared or saved.
            override fun onSaveOrCancel() {
                setAlpha(1f)
                sharePop.dismiss()
            }
        })
    }
}

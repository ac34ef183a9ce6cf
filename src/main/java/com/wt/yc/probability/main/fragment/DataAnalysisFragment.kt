/*
 * Shows the user's shared records in a paged, searchable list with pull-to-refresh and load-more,
 * and handles the actions on each row. Every request goes out through HttpUtils.postJson with a
 * request code. handler then receives the reply under that code and updates the two backing lists
 * and the adapter. list is the adapter's data and newList follows it, so both must stay
 * index-aligned: deletes and collects remove the same index from each. Row actions first store a
 * position field (clickDataInfoPosition or indexPosition), and handler reads whatever that field
 * holds when the reply arrives.
 */
package com.wt.yc.probability.main.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.wt.yc.probability.R
import com.wt.yc.probability.base.Config
import com.wt.yc.probability.base.ItemClickListener
import com.wt.yc.probability.base.ProV4Fragment
import com.wt.yc.probability.base.Share
import com.wt.yc.probability.info.DataInfo
import com.wt.yc.probability.info.EditInfo
import com.wt.yc.probability.info.ShareContent
import com.wt.yc.probability.main.activity.CollectActivity
import com.wt.yc.probability.main.activity.EditShareContentActivity
import com.wt.yc.probability.main.activity.RecordDetailsActivity
import com.wt.yc.probability.main.activity.SCDetailsActivity
import com.wt.yc.probability.main.activity.MyShareWebViewActivity
import com.wt.yc.probability.main.adapter.RecordAdapter
import com.wt.yc.probability.view.OnMorePop
import com.wt.yc.probability.view.PopCallBackListener
import com.wt.yc.probability.view.SharePop1
import com.xin.lv.yang.utils.adapter.AdapterCallBack
import com.xin.lv.yang.utils.utils.HttpUtils
import com.xin.lv.yang.utils.view.CustomSwipeRefreshView

import org.json.JSONObject

class DataAnalysisFragment : ProV4Fragment(){

    /**
     * Created in initAdapter over the field list; null until then and used with !! afterwards.
     */
    var adapter:RecordAdapter? = null
    /**
     * True while a load-more request is pending; handler then appends the page instead of
     * replacing the list.
     */
    var isLoad = false
    /**
     * Next page to request; search and refresh reset it to 1, and only a reply that carries data
     * advances it.
     */
    private var page = 1
    /**
     * The data the adapter was built over; row positions from click callbacks index into it.
     */
    var list = arrayListOf<DataInfo>()
    /**
     * Holds the incoming data for the adapter; on append it is the old items plus the new page,
     * compared against list.
     */
    var newList = arrayListOf<DataInfo>()
    /**
     * Menu index last picked in the more pop; both onCancel callbacks read it.
     */
    public var clickPosition = -1
    /**
     * Row the more menu was opened on; the COLLECT_CODE reply removes this index.
     */
    var clickDataInfoPosition = -1
    /**
     * Row being deleted, read by the DELETE_SHARE_CODE reply; showSharePop sets it back to -1.
     */
    var indexPosition = -1
    // The key of the last first-page request, which load-more pages on.
    var key = ""

    override fun handler(msg: Message) {
        // The reply body arrives as a String in obj, and msg.what is the request code that was
        // given to postJson.
        val data = msg.obj as String
        when(msg.what){
            Config.GET_MY_SHARE_CODE->{
                // The refresh spinner and loading dialog are cleared first, so they stop on every
                // outcome, including an error code.
                this.view!!.findViewById<CustomSwipeRefreshView>(R.id.refreshView).isRefreshing = false
                removeLoadDialog()
                val json = JSONObject(data)
                if (json.optInt("code") == 200){
                    val d = json.optString("data")
                    // An empty value or the text "null" counts as no data.
                    if (d != null && d != "" && d != "null"){
                        // The TypeToken subclass keeps the element type, so Gson builds DataInfo
                        // objects rather than maps.
                        val type = DataInfoListTypeToken().type
                        // This local list shadows the field of the same name.
                        val list = gson!!.fromJson<ArrayList<DataInfo>>(d, type)
                        if (isLoad){
                            updateData(list)
                        }else {
                            updateDataClear(list)
                        }

                        // page moves on only after a non-empty page. The first load sends page 1,
                        // and if data comes back the next load-more sends page 2; an empty or
                        // failed reply leaves page unchanged, so the same page is asked for again.
                        page++
                    }else {
                        if (isLoad) showToastShort(activity!!, "无更多数据") else showToastShort(activity!!, "无数据")
                    }
                }else {
                    if (isLoad) showToastShort(activity!!, "无更多数据")
                }
            }
            Config.COLLECT_CODE->{
                removeLoadDialog()
                val json = JSONObject(data)
                if (json.optInt("code") == 200){
                    showToastShort(activity!!,"收藏成功")
                    // The collected row is removed at the same index from both lists so they stay
                    // aligned, then the adapter is told of the removal.
                    list.removeAt(clickDataInfoPosition)
                    newList.removeAt(clickDataInfoPosition)
                    adapter!!.notifyItemRemoved(clickDataInfoPosition)
                }else {
                    showToastShort(activity!!, json.optString("msg"))
                }
            }
            Config.DELETE_SHARE_CODE->{
                removeLoadDialog()
                val json = JSONObject(data)
                if (json.optInt("code") == 200){
                    showToastShort(activity!!,"删除成功")
                    // The index comes from deleteData; on a non-200 code nothing changes and no
                    // message is shown.
                    list.removeAt(indexPosition)
                    newList.removeAt(indexPosition)
                    adapter!!.notifyItemRemoved(indexPosition)
                }
            }
        }
    }

    /**
     * Replaces the shown data. Both field lists are emptied so a new search or refresh does not
     * append, newList takes the parsed page, and the page itself goes to the adapter's
     * updateDataClear.
     */
    private fun updateDataClear(list: ArrayList<DataInfo>?) {
        log("执行添加数据-----")
        newList.clear()
        this.list.clear()
        newList.addAll(list!!)
        adapter!!.updateDataClear(list)
    }

    /**
     * Appends a page: newList gains the new items, and the adapter receives it with a callback
     * comparing the field list (old) to newList (new).
     */
    private fun updateData(list: ArrayList<DataInfo>?) {
        log("执行刷新------")
        newList.addAll(list!!)
        adapter!!.update(newList,object :AdapterCallBack<DataInfo>(this.list, newList){
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                // Rows are matched by id, so old and new entries with equal ids count as the same
                // item.
                return this@DataAnalysisFragment.list[oldItemPosition].id == newList[newItemPosition].id
            }

            override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
                val bundle = Bundle()
                val oldBean = oldList[oldItemPosition]
                val newBean = newList[newItemPosition]
                // 如果 id 不相等，把新数据 put 进去
                if (oldBean.id != newBean.id){
                    bundle.putParcelable("data", newBean)
                }
                return bundle
            }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                // Contents are never reported equal, so every matched row is treated as changed.
                return false
            }

        })
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.data_analysis_fragment, container,false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The adapter is set up before any listener or request, since handler uses it with !!.
        initAdapter()
        //搜索
        view!!.findViewById<EditText>(R.id.editSearch).setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER)){
                log("点击enter-------")
                isLoad = false
                page = 1
                getData(view!!.findViewById<EditText>(R.id.editSearch).text.toString())
                return@OnEditorActionListener true
            }
            return@OnEditorActionListener false
        })
        //刷新
        view!!.findViewById<CustomSwipeRefreshView>(R.id.refreshView).setOnRefreshListener {
            // Refresh clears both lists and redraws before asking again. It requests with an empty
            // key, so any search term is dropped.
            page = 1
            list.clear()
            newList.clear()
            isLoad = false
            adapter?.notifyDataSetChanged()
            getData("")
        }
        //加载更多
        view!!.findViewById<CustomSwipeRefreshView>(R.id.refreshView).onLoadMore(view!!.findViewById(R.id.recyclerView), object :CustomSwipeRefreshView.OnLoadListener{
            override fun onLoad() {
                // Load-more reuses page as advanced by the last non-empty response, with the key
                // of the list shown.
                isLoad = true
                getData(key)
            }
        })
        //点击搜索
        view!!.findViewById<ImageView>(R.id.imageSure).setOnClickListener(object :View.OnClickListener{
            // The search button does the same as the keyboard action.
            override fun onClick(v: View?) {
                page = 1
                isLoad = false
                getData(view!!.findViewById<EditText>(R.id.editSearch).text.toString())
            }
        })
        // Initial load: first page, no search key.
        page = 1
        getData("")
    }

    private fun getData(searchKey:String) {
        // key is overwritten on every call, including load-more, which passes key back in.
        key = searchKey
        val json = JSONObject()
        json.put("token",token)
        json.put("page", page)
        // Each page asks for 16 records, and collection is always sent as 0 from here.
        json.put("limit", 16)
        json.put("key", searchKey)
        json.put("collection", 0)
        // The reply reaches handler under GET_MY_SHARE_CODE, which also removes the dialog shown
        // next.
        HttpUtils.getInstance().postJson(Config.GET_MY_SHARE_URL, json.toString(), Config.GET_MY_SHARE_CODE, handler)
        showLoadDialog(activity!!)
    }

    private fun initAdapter() {
        // newList starts with the same items as list.
        newList.addAll(list)
        view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(activity)
        // The adapter is built over the field list itself, so click positions index straight into
        // list.
        adapter = RecordAdapter(activity!!, list)
        adapter!!.type = 1
        view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        adapter!!.getListener(object :ItemClickListener{
            override fun onItemClick(position: Int) {
                val intent = Intent(activity, RecordDetailsActivity::class.java)
                intent.putExtra("id", list[position].id)
                intent.putExtra("name", list[position].name)
                startActivity(intent)
            }

            override fun onLongClick(position: Int) {
                // A long press opens the row's link instead of its details.
                startActivity(Intent(activity, MyShareWebViewActivity::class.java).putExtra("link", list[position].link))
            }

        })
        adapter!!.setOnMoreListener(object : RecordAdapter.OnMoreListener {
            override fun onMore(position: Int) {
                showMore(position)
            }

        })
    }

    private fun showMore(p: Int) {
        // Stored for the COLLECT_CODE reply, which removes this row.
        clickDataInfoPosition = p
        val pop = OnMorePop(activity!!)
        // The window is dimmed to 0.6 while the pop shows; each action and onCancel set it back to
        // 1.
        setAlpha(activity!!, 0.6f)
        // When zf == 1 the pop is shown with 4 and menu indexes 0 to 4. Any other value shows it
        // with 1 and indexes 0 to 5, where 3 opens the copy editor and pushes collect to 4 and the
        // folder to 5. For example, index 4 collects when zf is not 1 but opens the folder when zf
        // is 1.
        if (list[p].zf == 1){
            pop.show(4, object :OnMorePop.OnMoreClickListener{
                override fun onItem(position: Int) {
                    clickPosition = position
                    when(position){
                        0->{//分享好友
                            setAlpha(activity!!, 1f)
                            pop.dismiss()
                            // Sharing needs Share.getIsShare to be true; otherwise only a toast is
                            // shown.
                            if (Share.getIsShare(activity!!))
                                showSharePop(p) else showToastShort(activity!!, "您暂无分享资格，请前往购买会员！")
                        }
                        1->{//删除
                            deleteData(p)
                            pop.dismiss()
                            setAlpha(activity!!, 1f)
                        }
                        2->{//编辑
                            var data = list[p]
                            val editInfo = EditInfo()
                            // title!! throws if the record has no title; content that is null or
                            // the text "null" becomes empty.
                            editInfo.text = data.title!!
                            editInfo.style = data.style
                            editInfo.size = data.size
                            editInfo.align = data.align
                            editInfo.color = data.color
                            editInfo.content = if (data.content == null || data.content == "null") "" else data.content!!
                            val intent = Intent(activity, SCDetailsActivity::class.java)
                            intent.putExtra("code", 1)
                            intent.putExtra("shareUserId", data.id)
                            intent.putExtra("titleData", editInfo)
                            startActivity(intent)
                            pop.dismiss()
                            setAlpha(activity!!, 1f)
                        }
                        3->{//收藏
                            // id!! throws for a record without an id.
                            collectContent(list[p].id!!)
                            pop.dismiss()
                            setAlpha(activity!!, 1f)
                        }
                        4->{//收藏夹
                            val intent = Intent(activity!!, CollectActivity::class.java)
                            startActivity(intent)
                            pop.dismiss()
                            setAlpha(activity!!, 1f)
                        }
                    }
                }

                override fun onCancel() {
                    // Both branches restore full alpha, so cancelling always undims the window.
                    if (clickPosition != 0){
                        setAlpha(activity!!, 1f)
                    }else {
                        setAlpha(activity!!, 1f)
                    }
                }

            })
        }else {
            pop.show(1, object :OnMorePop.OnMoreClickListener{
                override fun onItem(position: Int) {
                    clickPosition = position
                    when(position){
                        0->{//分享好友
                            pop.dismiss()
                            setAlpha(activity!!, 1f)
                            if (Share.getIsShare(activity!!))
                                showSharePop(p) else showToastShort(activity!!, "您暂无分享资格，请前往购买会员！")
                        }
                        1->{//删除
                            deleteData(p)
                            pop.dismiss()
                            setAlpha(activity!!, 1f)
                        }
                        2->{//编辑
                            var data = list[p]
                            val editInfo = EditInfo()
                            editInfo.text = data.title!!
                            editInfo.style = data.style
                            editInfo.size = data.size
                            editInfo.align = data.align
                            editInfo.color = data.color
                            editInfo.content = if (data.content == null || data.content == "null") "" else data.content!!
                            val intent = Intent(activity, SCDetailsActivity::class.java)
                            intent.putExtra("code", 1)
                            intent.putExtra("shareUserId", data.id)
                            intent.putExtra("titleData", editInfo)
                            startActivity(intent)
                            pop.dismiss()
                            setAlpha(activity!!, 1f)
                        }
                        3->{//修改文案
                            val intent = Intent(activity!!, EditShareContentActivity::class.java)
                            // The whole record is passed to the copy editor, with code 1.
                            intent.putExtra("data", list[p])
                            intent.putExtra("code", 1)
                            startActivity(intent)
                            pop.dismiss()
                            setAlpha(activity!!, 1f)
                        }
                        4->{//收藏
                            collectContent(list[p].id!!)
                            pop.dismiss()
                            setAlpha(activity!!, 1f)
                        }
                        5->{//收藏夹
                            val intent = Intent(activity!!, CollectActivity::class.java)
                            startActivity(intent)
                            pop.dismiss()
                            setAlpha(activity!!, 1f)
                        }
                    }
                }

                override fun onCancel() {
                    if (clickPosition != 0){
                        setAlpha(activity!!, 1f)
                    }else {
                        setAlpha(activity!!, 1f)
                    }
                }

            })
        }
    }
    //删除
    private fun deleteData(p: Int) {
        // Saved so the DELETE_SHARE_CODE reply knows which row to remove.
        indexPosition = p
        val json = JSONObject()
        json.put("token", token)
        json.put("id", list[p].id)
        HttpUtils.getInstance().postJson(Config.DELETE_SHARE_URL, json.toString(), Config.DELETE_SHARE_CODE, handler)
        showLoadDialog(activity!!)
    }
    //收藏
    private fun collectContent(id: String) {
        val json = JSONObject()
        json.put("token", token)
        json.put("id", id)
        HttpUtils.getInstance().postJson(Config.COLLECT_URL, json.toString(), Config.COLLECT_CODE, handler)
        // Unlike delete, the row to remove on success is the one saved as clickDataInfoPosition in
        // showMore.
        showLoadDialog(activity!!, "收藏中")
    }

    private fun showSharePop(p: Int) {
        indexPosition = -1
        // The record is taken from list when the pop opens, and both share actions use it.
        var info = list[p]
        val pop = SharePop1(activity!!)
        setAlpha(activity!!, 0.6f)
        pop.show(object : PopCallBackListener {
            override fun onShareWeChat() {
                val shareInfo = ShareContent()
                shareInfo.url = info.link
                shareInfo.title = info.title
                shareInfo.content = info.content
                // The cover path is appended to Config.IP to form the picture URL.
                shareInfo.picUrl = Config.IP + info.cover
                shareInfo.type = 1
                // Both share actions build the same ShareContent and differ only in the last
                // argument to Share.share: 1 here, 2 below.
                Share.share(activity!!, shareInfo, 1)
                pop.dismiss()
                setAlpha(activity!!, 1f)
            }

            override fun onShareFriend() {
                val shareInfo = ShareContent()
                shareInfo.url = info.link
                shareInfo.title = info.title
                shareInfo.content = info.content
                shareInfo.type = 1
                shareInfo.picUrl = Config.IP + info.cover
                Share.share(activity!!, shareInfo, 2)
                pop.dismiss()
                setAlpha(activity!!, 1f)
            }

            override fun onSaveOrCancel() {
                setAlpha(activity!!, 1f)
                pop.dismiss()
            }
        })
    }
}

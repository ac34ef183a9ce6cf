/*
 * Shows the user's collected items in a paged, keyword-searchable list and lets them open, share,
 * edit or remove each one. onCreate requests the first page, builds a RecordAdapter over
 * collectList, then wires pull-to-refresh, load-more and search, all of which end in getData. Each
 * request posts JSON through HttpUtils with a message code, and the reply comes back to handler on
 * that code. The paging state lives in page and isLoad. Deletion depends on dataIndexPosition
 * having been set by the more button or a long press before the request goes out.
 */
package com.wt.yc.probability.main.activity

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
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
import com.wt.yc.probability.view.SharePop1
import com.xin.lv.yang.utils.utils.HttpUtils
import com.xin.lv.yang.utils.view.CustomSwipeRefreshView

import java.util.ArrayList

import org.json.JSONObject

class CollectActivity : ProActivity() {
    /**
     * Stays null until initAdapter runs, and every later use dereferences it with !!.
     */
    var adapter: RecordAdapter? = null
    /**
     * When true, the next list reply is appended to the rows; when false, it replaces them.
     */
    var isLoad = false
    /**
     * Page number sent to the server. Refresh and search reset it to 1, and each load-more adds 1.
     */
    var page = 1
    var collectList = ArrayList<DataInfo>()
    /**
     * Row removed from both adapter and collectList when a delete reply reports success; -1 until
     * a row is picked.
     */
    var dataIndexPosition = -1
    /**
     * Set to 0 while the share popup is opened from the more menu, so the menu's onCancel leaves
     * the window dimmed; reset to -1 when the share popup closes.
     */
    var indexPosition = -1
    /**
     * Routes each HTTP reply by msg.what and expects msg.obj to be the raw response string.
     */
    override fun handler(msg: Message) {
        val result = msg.obj as String
        val jsonObject: JSONObject
        when (msg.what) {
            Config.GET_MY_SHARE_CODE -> {
                // Stops the refresh spinner whatever the outcome, so a failed or empty reply
                // doesn't leave it spinning.
                findViewById<CustomSwipeRefreshView>(R.id.refreshView).isRefreshing = false
                removeLoadDialog()
                jsonObject = JSONObject(result)
                if (jsonObject.optInt("code") == 200) {
                    val data = jsonObject.optString("data")
                    // Empty data clears the list only on a fresh load; during load-more the rows
                    // already shown are kept and only the toast appears.
                    if (data == null || data == "") {
                        if (!isLoad) {
                            adapter!!.updateDataClear(ArrayList())
                        }
                        showToastShort("无数据")
                    } else {
                        // A TypeToken is needed because a plain class literal can't carry the
                        // DataInfo element type of the generic list.
                        val list =
                                gson!!.fromJson<ArrayList<DataInfo>>(
                                        data,
                                        object : TypeToken<ArrayList<DataInfo>>() {}.type
                                )
                        // Load-more appends the new page; refresh, search and the first load
                        // replace the whole list.
                        if (isLoad) adapter!!.updateData(list)
                        else adapter!!.updateDataClear(list)
                    }
                } else {
                    // Any non-200 code is treated exactly like an empty result.
                    if (!isLoad) {
                        adapter!!.updateDataClear(ArrayList())
                    }
                    showToastShort("无数据")
                }
            }
            Config.DELETE_MY_COLLECT_CODE -> {
                removeLoadDialog()
                jsonObject = JSONObject(result)
                if (jsonObject.optInt("code") == 200) {
                    showToastShort("取消收藏成功")
                    // The adapter is told about the removal first, and then the same index is
                    // dropped from collectList.
                    adapter!!.notifyItemRemoved(dataIndexPosition)
                    collectList.removeAt(dataIndexPosition)
                }
            }
        }
        return
    }

    /**
     * Requests the first page with an empty keyword before the adapter exists; the reply is
     * handled later through the handler, which dereferences the adapter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.collect_layout)
        findViewById<ImageView>(R.id.imageBack).setOnClickListener { finish() }
        val title = findViewById<TextView>(R.id.tvTitle)
        title.text = "收藏"

        getData("")
        initAdapter()
        initClick()

    }


    private fun initClick() {

        // Pull-to-refresh starts paging again from page 1 with whatever keyword is currently
        // typed.
        findViewById<CustomSwipeRefreshView>(R.id.refreshView)
                .setOnRefreshListener {
                    isLoad = false
                    page = 1
                    collectList.clear()
                    // collectList is cleared directly, so the adapter is notified to keep its view
                    // in step with the emptied list.
                    if (adapter != null) adapter!!.notifyDataSetChanged()
                    getData(findViewById<EditText>(R.id.edKeyWord).text.toString())
                }
        // Scrolling to the end fetches the next page, and handler appends it because isLoad is
        // true.
        findViewById<CustomSwipeRefreshView>(R.id.refreshView)
                .onLoadMore(findViewById<RecyclerView>(R.id.collectRecyclerView),
                        object : CustomSwipeRefreshView.OnLoadListener {
                            override fun onLoad() {
                                isLoad = true
                                page++
                                getData(findViewById<EditText>(R.id.edKeyWord).text.toString())
                            }
                        }
                )
        // Search by keyword when the IME action or the enter key is pressed
        findViewById<EditText>(R.id.edKeyWord)
                .setOnEditorActionListener { v, actionId, event ->
                    if (actionId == EditorInfo.IME_ACTION_SEND || event != null && event.keyCode == KeyEvent.KEYCODE_ENTER) {
                        log("点击enter-------")
                        // Unlike refresh, the list isn't cleared here; the reply replaces it
                        // through updateDataClear.
                        isLoad = false
                        page = 1
                        getData(findViewById<EditText>(R.id.edKeyWord).text.toString())
                        // Returning true consumes the editor action; other actions return false
                        // and keep the default handling.
                        true
                    } else {
                        false
                    }
                }
    }

    /**
     * Builds the request body and posts it with GET_MY_SHARE_CODE, so handler receives the reply.
     * For example, page 3 with key "abc" sends token, "page":3, "key":"abc" and "collection":1.
     */
    private fun getData(keyWord: String) {
        val obj = JSONObject()
        obj.put("token", Share.getToken(this@CollectActivity))
        obj.put("page", page)
        obj.put("key", keyWord)
        obj.put("collection", 1)
        HttpUtils.getInstance().postJson(Config.GET_MY_SHARE_URL, obj.toString(), Config.GET_MY_SHARE_CODE, handler)
        // The loading dialog is removed by handler once the reply arrives.
        showLoadDialog()
    }

    private fun initAdapter() {
        findViewById<RecyclerView>(R.id.collectRecyclerView).layoutManager = LinearLayoutManager(this)
        adapter = RecordAdapter(this, collectList)
        adapter!!.code = 1
        findViewById<RecyclerView>(R.id.collectRecyclerView).adapter = adapter
        // The more button records the row for a later delete, then opens the action menu.
        adapter!!.setOnMoreListener(object : RecordAdapter.OnMoreListener {
            override fun onMore(position: Int) {
                dataIndexPosition = position
                showMore(position)

            }
        })
        // A tap opens the detail screen with the item's id and name, and a long press records the
        // row and asks for delete confirmation.
        adapter!!.getListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {
                val intent = Intent(this@CollectActivity, RecordDetailsActivity::class.java)
                intent.putExtra("id", collectList[position].id)
                intent.putExtra("name", collectList[position].name)
                startActivity(intent)
            }

            override fun onLongClick(position: Int) {
                dataIndexPosition = position
                showDelete(collectList[position])
            }

        })
    }

    /**
     * Only the positive button sends the delete request; the negative button just closes the
     * dialog.
     */
    private fun showDelete(dataInfo: DataInfo) {
        AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("是否删除该条数据?")
                .setPositiveButton("删除") { _, _ -> delete(dataInfo) }
                .setNegativeButton("取消") { _, _ -> }.show()

    }

    /**
     * Posts the item id with the token. The list itself changes only when handler sees code 200
     * and removes the row at dataIndexPosition.
     */
    fun delete(dataInfo: DataInfo) {
        val jsonObject = JSONObject()
        jsonObject.put("id", dataInfo.id)
        jsonObject.put("token", getToken())

        HttpUtils.getInstance()
                .postJson(
                        Config.DELETE_MY_COLLECT_URL,
                        jsonObject.toString(),
                        Config.DELETE_MY_COLLECT_CODE,
                        handler
                )
        showLoadDialog()
    }

    /**
     * Dims the window to 0.6 alpha and opens the action menu, passing 5 to OnMorePop.show when zf
     * is 1 and 3 otherwise. The zf == 1 listener handles options 0 to 2, and the other listener
     * adds option 3.
     */
    private fun showMore(p: Int) {

        val pop = OnMorePop(this@CollectActivity)

        setAlpha(0.6f)
        val data = collectList[p]
        if (data.zf == 1) {
            pop.show(5, object : OnMorePop.OnMoreClickListener {
                override fun onItem(position: Int) {
                    when (position) {
                        0 -> {
                            // Marks that the share popup follows, so this menu's onCancel keeps
                            // the dim for it.
                            indexPosition = 0
                            pop.dismiss()
                            showSharePop(p)
                        }
                        1 -> {
                            pop.dismiss()
                            setAlpha(1.0f)
                            // Deletes without a confirmation dialog; dataIndexPosition was already
                            // set to p by onMore.
                            delete(collectList[p])
                        }
                        2 -> {
                            val info = collectList[p]
                            // Copies the item's title text and styling into an EditInfo. A null
                            // content or the literal string "null" becomes an empty string.
                            val editInfo = EditInfo()
                            editInfo.text = info.title!!
                            editInfo.style = info.style
                            editInfo.size = info.size
                            editInfo.align = info.align
                            editInfo.color = info.color
                            editInfo.content = if (info.content == null || info.content == "null") "" else {
                                info.content!!
                            }
                            val intent = Intent(this@CollectActivity, SCDetailsActivity::class.java)
                            intent.putExtra("code", 1)
                            intent.putExtra("shareUserId", info.id)
                            intent.putExtra("titleData", editInfo)
                            startActivity(intent)
                            pop.dismiss()
                            setAlpha(1.0f)
                        }

                    }
                }

                override fun onCancel() {
                    // Restores full alpha unless the share popup has taken over the dimmed window.
                    if (indexPosition != 0) {
                        setAlpha(1.0f)
                    }
                }

            })

        } else {
            pop.show(3, object : OnMorePop.OnMoreClickListener {
                override fun onItem(position: Int) {
                    when (position) {
                        0 -> {
                            // Same share path as the zf == 1 menu: the dim is kept for the share
                            // popup.
                            indexPosition = 0
                            pop.dismiss()
                            showSharePop(p)
                        }
                        1 -> {
                            pop.dismiss()
                            setAlpha(1.0f)
                            // As in the other menu, the delete is sent immediately and relies on
                            // dataIndexPosition from onMore.
                            delete(collectList[p])
                        }
                        2 -> {
                            val info = collectList[p]
                            val editInfo = EditInfo()
                            editInfo.text = info.title!!
                            editInfo.style = info.style
                            editInfo.size = info.size
                            editInfo.align = info.align
                            editInfo.color = info.color
                            // Same "null"-to-empty normalisation as the zf == 1 branch.
                            editInfo.content = if (info.content == null || info.content == "null") "" else {
                                info.content!!
                            }
                            val intent = Intent(this@CollectActivity, SCDetailsActivity::class.java)
                            intent.putExtra("code", 1)
                            intent.putExtra("shareUserId", info.id)
                            intent.putExtra("titleData", editInfo)
                            startActivity(intent)
                            pop.dismiss()
                            setAlpha(1.0f)
                        }
                        3 -> {
                            // Option 3 exists only in this menu and hands the whole DataInfo to
                            // the edit screen.
                            val intent = Intent(this@CollectActivity, EditShareContentActivity::class.java)
                            intent.putExtra("data", collectList[p])
                            intent.putExtra("code", 1)
                            startActivity(intent)
                            pop.dismiss()
                            setAlpha(1.0f)
                        }
                    }
                }

                override fun onCancel() {
                    // Same rule as the other menu: keep the dim only when the share popup is open.
                    if (indexPosition != 0) {
                        setAlpha(1.0f)
                    }
                }

            })
        }
    }

    private fun showSharePop(p: Int) {
        val dataInfo = collectList[p]
        val url = dataInfo.link

        val sharePop = SharePop1(this@CollectActivity)
        sharePop.show(object : PopCallBackListener {
            override fun onShareWeChat() {
                val shareContent = ShareContent()
                shareContent.url = url
                shareContent.type = 1
                shareContent.picUrl = if (!dataInfo.cover.isNullOrEmpty())
                    if (dataInfo.cover!!.startsWith("http")) dataInfo.cover!! else {
                        Config.IP + dataInfo.cover
                    }
                else if (!dataInfo.icon.isNullOrEmpty())
                    if (dataInfo.icon!!.startsWith("http")) dataInfo.icon!! else {
                        Config.IP + dataInfo.icon
                    }
                else "";
                shareContent.content = dataInfo.content
                shareContent.title = dataInfo.title
                // The last argument, 1 here and 2 in onShareFriend, is the only difference between
                // the two share targets.
                Share.share(this@CollectActivity, shareContent, 1)

            }

            override fun onShareFriend() {
                val shareContent = ShareContent()
                shareContent.url = url
                shareContent.type = 1
                shareContent.picUrl = if (!dataInfo.cover.isNullOrEmpty())
                    if (dataInfo.cover!!.startsWith("http")) dataInfo.cover!! else {
                        Config.IP + dataInfo.cover
                    }
                else if (!dataInfo.icon.isNullOrEmpty())
                    if (dataInfo.icon!!.startsWith("http")) dataInfo.icon!! else {
                        Config.IP + dataInfo.icon
                    }
                else "";
                shareContent.content = dataInfo.content
                shareContent.title = dataInfo.title
                Share.share(this@CollectActivity, shareContent, 2)

            }

            // Undims the window, closes the popup and clears indexPosition, so later cancels of
            // the more menu restore alpha again.
            override fun onSaveOrCancel() {
                setAlpha(1.0f)
                sharePop.dismiss()
                indexPosition = -1
            }

        })
    }
}

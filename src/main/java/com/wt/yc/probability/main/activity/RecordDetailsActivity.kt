/*
 * Shows reading statistics for one item, whose id comes from the intent: header totals and a
 * paged, sortable list of users fetched from the server. getData posts the current id, type, page
 * and sort values, and handler picks up the reply by msg.what. The list reply fills the totals,
 * then replaces or appends rows depending on isLoad, and advances page. The radio groups and
 * pull-to-refresh reset page to 1 and isLoad to false before asking again, while reaching the list
 * end or tapping tvAddMore fetches the next page in append mode. The rename dialog posts a new
 * nickname and, on success, reloads from page 1.
 */
package com.wt.yc.probability.main.activity

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import com.wt.yc.probability.user.activity.LiuRecordActivity
import android.os.Bundle
import android.os.Message
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView

import com.google.gson.reflect.TypeToken
import com.wt.yc.probability.R
import com.wt.yc.probability.base.Config
import com.wt.yc.probability.base.ItemClickListener
import com.wt.yc.probability.base.ProActivity
import com.wt.yc.probability.base.Share
import com.wt.yc.probability.info.UserInfo
import com.wt.yc.probability.main.adapter.RecordDetailsAdapter
import com.xin.lv.yang.utils.utils.HttpUtils
import com.xin.lv.yang.utils.view.CustomSwipeRefreshView

import java.util.ArrayList

import org.json.JSONObject

class RecordDetailsActivity : ProActivity() {

    /**
     * Item id read from the "id" extra; it goes into every list request and is passed on to
     * LiuRecordActivity.
     */
    var id = ""

    /**
     * Set in initAdapter, which onCreate runs before the first getData, so the `!!` uses in
     * handler find it set.
     */
    var adapter: RecordDetailsAdapter? = null

    /**
     * True means the next list reply is appended as a further page; false means it replaces the
     * rows shown.
     */
    var isLoad = false

    /**
     * True only while the list is being dragged or is settling, so layout-driven onScrolled calls
     * do not trigger paging.
     */
    var isScrolling = false

    // A scroll-triggered page request is in flight until its reply arrives.
    var isSending = false

    /**
     * Filter value set to 1, 2 or 3 by dtRadioGroup and sent as "type".
     */
    var type = 1

    //1:总排行    2：时间排行  3：时长排行
    var sort = 1
    /**
     * One-based page number; handler increments it only after a non-empty page arrives.
     */
    var page = 1
    /**
     * Backing rows handed to the adapter; item click and chat callbacks index into this list by
     * position.
     */
    var list = ArrayList<UserInfo>()

    var detector: GestureDetector? = null

    /**
     * Rename dialog, created anew on each showCaoZuo call and dismissed by its own buttons.
     */
    var dialog: Dialog? = null

    override fun handler(msg: Message) {
        val data = msg.obj as String
        if (msg.what == Config.GET_MESSAGE_CODE) {
            // Any list reply ends the in-flight state, which lets the next scroll-triggered
            // request fire.
            isSending = false
            removeLoadDialog()
            val srf = findViewById<View>(R.id.swipeRefresh) as CustomSwipeRefreshView
            srf.isRefreshing = false
            val rootJson = JSONObject(data)
            val code = rootJson.optInt("code")
            if (code == 200) {
                val dataObject = rootJson.optJSONObject("data")
                val personNum = dataObject.optString("allperson")
                val clickNum = dataObject.optString("allclicknum")
                val readTime = dataObject.optString("allreadlong")
                showNum(personNum, clickNum, readTime)

                val dataString = dataObject.optString("data")
                // optString gives "" for a missing key, and a JSON null can come back as the text
                // "null", so both count as an empty page.
                if (dataString != null && dataString != "" && dataString != "null") {

                    val itemBeans = gson!!.fromJson<ArrayList<UserInfo>>(
                        dataString,
                        object : TypeToken<ArrayList<UserInfo>>() {

                        }.type
                    )
                    if (isLoad) {
                        addData(itemBeans)
                    } else {
                        adapter!!.updateDataClear(itemBeans)
                    }
                    // Example: page 1 arrives and page becomes 2; if page 2 then comes back empty,
                    // page stays 2, so tapping tvAddMore asks for page 2 again.
                    page++
                } else {
                    // An empty page in append mode shows the no-more-data footer; in replace mode
                    // it toasts and clears the rows.
                    if (isLoad) {
                        findViewById<View>(R.id.tvAddMore).visibility = View.VISIBLE
                        (findViewById<View>(R.id.tvAddMore) as TextView).text = "无更多数据"
                    } else {
                        showToastShort("暂无数据")
                        adapter!!.updateDataClear(ArrayList<UserInfo>())
                    }
                }

            }
        } else if (msg.what == Config.EDIT_USER_NAME_CODE) {
            removeLoadDialog()
            val rootJson = JSONObject(data)
            val code = rootJson.optInt("code")
            if (code == 200) {
                page = 1
                isLoad = false
                getData()
            }
            val message = rootJson.optString("msg")
            showToastShort(message)
        }
    }

    /**
     * Appends through updateData, while a fresh load goes through updateDataClear.
     */
    private fun addData(list: ArrayList<UserInfo>) {
        adapter!!.updateData(list)
    }


    /**
     * Fills the three header totals; the click count and read time fall back to zero text when
     * they are missing or "null".
     */
    private fun showNum(personNum: String?, clickNum: String?, readTime: String?) {
        findViewById<TextView>(R.id.tvNum1).text = personNum + "人"
        if (clickNum != null && clickNum != "null" && clickNum != "") {
            findViewById<TextView>(R.id.tvNum2).text = clickNum + "次点击"
        } else {
            findViewById<TextView>(R.id.tvNum2).text = "0次点击"
        }

        if (readTime != null && readTime != "" && readTime != "null") {
            // readTime must be numeric text, because toFloat throws NumberFormatException
            // otherwise; the float goes through secondToMinute before display.
            findViewById<TextView>(R.id.tvNum3).text = secondToMinute(readTime.toFloat()).toString()
        } else {
            findViewById<TextView>(R.id.tvNum3).text = "0小时"
        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.record_details_layout)
        id = intent.getStringExtra("id")
        val name = intent.getStringExtra("name")
        // An empty name extra falls back to the default title.
        findViewById<TextView>(R.id.tvTitle).text = if (name != "") name else "详情"
        findViewById<TextView>(R.id.tvNum2).setOnClickListener { startActivity(Intent(this, LiuRecordActivity::class.java).putExtra("id", id)) }
        initAdapter()
        initClick()
        getData()
    }


    /**
     * Posts token, id, type, page and sort as a JSON body; the GET_MESSAGE_CODE request code sends
     * the reply to handler's first branch. The first call sends page 1, type 1 and sort 1.
     */
    private fun getData() {
        val map = JSONObject()
        map.put("token", Share.getToken(this))
        map.put("id", id)
        map.put("type", type)
        map.put("page", page)
        map.put("sort", sort)
        HttpUtils.getInstance().postJson(Config.GET_MESSAGE_USER_URL, map.toString(), Config.GET_MESSAGE_CODE, handler)
        showLoadDialog()
    }

    /**
     * Wires the list: a row tap opens RecordUserActivity with that row's wx_openid and nickname,
     * and the chat action opens the rename dialog.
     */
    private fun initAdapter() {
        findViewById<RecyclerView>(R.id.recordRecyclerView).layoutManager = LinearLayoutManager(this)
        adapter = RecordDetailsAdapter(this, list)
        findViewById<RecyclerView>(R.id.recordRecyclerView).adapter = adapter
        adapter!!.getListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {

                val intent = Intent(this@RecordDetailsActivity, RecordUserActivity::class.java)
                val userInfo = list[position]
                intent.putExtra("userId", userInfo.wx_openid)
                intent.putExtra("name", userInfo.nickname)
                startActivity(intent)
            }

            override fun onLongClick(position: Int) {

            }
        })
        adapter!!.setChatListener(object : RecordDetailsAdapter.OnChatListener {
            override fun onChat(position: Int) {
                showCaoZuo(list[position])
            }
        })
    }

    /**
     * Builds the rename dialog with the current nickname filled in. Copy copies the nickname (it
     * must be non-null because of `!!`), the delete icon clears the field, and confirm dismisses
     * the dialog before sending.
     */
    private fun showCaoZuo(userInfo: UserInfo) {
        val view = layoutInflater.inflate(R.layout.chat_dialog_layout, null)
        val chatEditName = view.findViewById<EditText>(R.id.chatEditName)
        val ivNameDelete = view.findViewById<ImageView>(R.id.ivNameDelete)
        val btSure = view.findViewById<Button>(R.id.btSure)
        val tvNameTi = view.findViewById<TextView>(R.id.tvNameTi)
        val btCopy = view.findViewById<Button>(R.id.btCopy)

        val builder = AlertDialog.Builder(this)
        builder.setView(view)
        dialog = builder.create()
        dialog!!.show()
        tvNameTi.text = userInfo.nickname
        chatEditName.setText(userInfo.nickname)
        btCopy.setOnClickListener {
            copy(this@RecordDetailsActivity, userInfo.nickname!!)
            dialog!!.dismiss()
        }
        ivNameDelete.setOnClickListener { chatEditName.setText("") }
        btSure.setOnClickListener {
            dialog!!.dismiss()
            val newName = chatEditName.text.toString()
            // An empty name is rejected with a toast and no request is sent.
            if (newName != "") {
                alterName(userInfo, newName)
            } else {
                showToastShort("请输入昵称")
            }
        }
    }

    /**
     * Sends the row's wx_openid with the new name plus the inherited token and uid; the
     * EDIT_USER_NAME_CODE reply goes to handler's second branch.
     */
    private fun alterName(userInfo: UserInfo, newName: String) {
        val map = JSONObject()
        map.put("wx_openid", userInfo.wx_openid)
        map.put("name", newName)
        map.put("token", token)
        map.put("uid", uid)
        HttpUtils.getInstance().postJson(Config.EDIT_USER_NAME_URL, map.toString(), Config.EDIT_USER_NAME_CODE, handler)
        showLoadDialog("修改中")
    }

    private fun initClick() {
        // Returns true for the send action or an Enter key event, which consumes them; no request
        // is made here.
        findViewById<EditText>(R.id.detailsEditSearch).setOnEditorActionListener { v, actionId, event ->
            actionId == EditorInfo.IME_ACTION_SEND || event != null && event.keyCode == KeyEvent.KEYCODE_ENTER
        }
        findViewById<ImageView>(R.id.imageBack).setOnClickListener { finish() }
        // Changing the sort hides the footer and restarts paging in replace mode before fetching.
        findViewById<RadioGroup>(R.id.radioGroup).setOnCheckedChangeListener { group, checkedId ->
            findViewById<View>(R.id.tvAddMore).visibility = View.GONE
            isLoad = false
            page = 1
            when (checkedId) {
                R.id.tvSumPH -> sort = 1
                R.id.tvTimePH -> sort = 2
                R.id.tvTimeLen -> sort = 3
            }
            getData()
        }
        // Same reset as the sort group, but this group sets the type filter.
        findViewById<RadioGroup>(R.id.dtRadioGroup).setOnCheckedChangeListener { group, checkedId ->
            findViewById<View>(R.id.tvAddMore).visibility = View.GONE
            isLoad = false
            page = 1
            when (checkedId) {
                R.id.rb1 -> type = 1
                R.id.rb2 -> type = 2
                R.id.rb3 -> type = 3
            }
            getData()
        }
        // Pull-to-refresh empties the rows first, so the list is blank until page 1 arrives.
        findViewById<CustomSwipeRefreshView>(R.id.swipeRefresh).setOnRefreshListener {
            list.clear()
            page = 1
            isLoad = false
            adapter?.notifyDataSetChanged()
            getData()
        }
        findViewById<RecyclerView>(R.id.recordRecyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                isScrolling = newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING
            }

            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Scrolling upward (negative dy) hides the load-more footer.
                if (dy < 0) {
                    findViewById<View>(R.id.tvAddMore).visibility = View.GONE
                }

                log("recyclerView--------111111$dy")
                val layoutManager = recyclerView!!.layoutManager
                if (layoutManager is LinearLayoutManager) {
                    val allItemCount = layoutManager.itemCount
                    val lastVisiblePositionFirst = layoutManager.findLastCompletelyVisibleItemPosition()
                    // load the next page once the last item is fully visible during a scroll, one request at a time
                    if (isScrolling && allItemCount != lastVisiblePositionFirst) {
                        // Example: with 20 items, a last fully visible position of 19 equals 20 -
                        // 1 and fires one request, and isSending blocks repeats until the reply
                        // arrives.
                        if (lastVisiblePositionFirst == allItemCount - 1 && !isSending) {
                            isSending = true
                            isLoad = true
                            getData()
                        }
                    }
                }
            }
        })

        // A manual load-more tap requests the current page in append mode without checking
        // isSending.
        findViewById<TextView>(R.id.tvAddMore).setOnClickListener {
            isLoad = true
            getData()
        }
    }


}

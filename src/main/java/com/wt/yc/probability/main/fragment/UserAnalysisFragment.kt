/*
 * Shows a paged, sortable list of users from the share-user endpoint, with totals, a nickname
 * search and a rename dialog. getUser builds its request from the shared page, type and sort
 * fields, and alterName sends a rename; both replies come back to handler, told apart by message
 * code. Tab, sort and pull-to-refresh changes clear list and restart at page 1, while load-more
 * sets isLoad so handler appends instead of replacing. resultList holds a copy of the rows shown,
 * for the local search, and a successful rename reloads from page one.
 */
package com.wt.yc.probability.main.fragment

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
import com.wt.yc.probability.base.ProV4Fragment
import com.wt.yc.probability.base.Share
import com.wt.yc.probability.info.UserInfo
import com.wt.yc.probability.main.activity.RecordUserActivity
import com.wt.yc.probability.main.adapter.RecordDetailsAdapter
import com.xin.lv.yang.utils.utils.HttpUtils
import com.xin.lv.yang.utils.view.CustomSwipeRefreshView

import org.json.JSONObject

class UserAnalysisFragment : ProV4Fragment() {

    var adapter: RecordDetailsAdapter? = null
    var dialog: Dialog? = null
    /**
     * When true, the next user-list reply is appended and an empty reply shows the no-more-data
     * toast; when false, the reply replaces the adapter's rows.
     */
    var isLoad = false
    /**
     * Handles the replies to both requests; msg.obj is cast to String, so every reply must carry
     * its JSON body as text.
     */
    override fun handler(msg: Message) {
        val obj = msg.obj as String
        if (msg.what == Config.GET_SHARE_USER_CODE) {
            removeLoadDialog()
            // Stops the pull-to-refresh spinner as soon as a list reply arrives, whether or not
            // the server reports success.
            val swipeRefreshLayout = view!!.findViewById(R.id.customRefreshView) as CustomSwipeRefreshView
            swipeRefreshLayout.isRefreshing = false
            val jsonObject = JSONObject(obj)
            val code = jsonObject.optInt("code")
            if (code == 200) {
                val jsonObjectData = jsonObject.optJSONObject("data")
                val allperson = jsonObjectData.optString("allperson")
                val allclicknum = jsonObjectData.optString("allclicknum")
                val allreadlong = jsonObjectData.optString("allreadlong")
                // Totals are shown before the rows are checked, so even an empty last page
                // refreshes them.
                showNum(allperson,allclicknum, allreadlong)
                val data = jsonObjectData.optString("data")
                // An empty string, the text "null" or "false" all count as an empty page; page is
                // not advanced then, so a later load-more asks for the same page again.
                if (data == null || data.equals("") || data == "null"||data=="false") {
                    if(isLoad){
                        showShortToast(activity!!, "无更多数据")
                    }
                } else {
                    // resultList takes this page's rows here and all rows shown after the update
                    // below, so the search filters everything loaded.
                    resultList = gson!!.fromJson(data, object : TypeToken<ArrayList<UserInfo>>() {}.type)
                    if(isLoad){
                        adapter!!.updateData(resultList)
                    }else{
                        adapter!!.updateDataClear(resultList)
                    }
                    // ArrayList(list) makes a separate copy, so later clears of list on refresh or
                    // tab change do not empty the search source.
                    resultList = ArrayList(list)
                    // page advances only after a non-empty page: after pages 1 and 2 have loaded,
                    // page is 3 and the next load-more requests page 3.
                    page++
                }
            }
        } else if (msg.what == Config.EDIT_USER_NAME_CODE) {
            removeLoadDialog()
            val jsonObject = JSONObject(obj)
            val code = jsonObject.optInt("code")
            // On success the first page is reloaded in replace mode so the new name shows; the
            // server's msg is toasted either way.
            if(code==200){
                page=1
                isLoad=false
                getUser()
            }
            showToastShort(activity!!,jsonObject.optString("msg"))
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showNum(allperson: String?, allclicknum: String?, allreadlong: String?) {
        val mAllPerson = view!!.findViewById(R.id.tvUserNum1) as TextView
        // A null, empty or "null" total shows as "0"; for example "12" becomes "12人".
        mAllPerson.text = (if(allperson==null||allperson==""||allperson=="null")  "0" else allperson) +"人"

        val mAllClick = view!!.findViewById(R.id.tvUserNum2) as TextView
        mAllClick.text = (if(allclicknum==null||allclicknum=="null"||allclicknum=="")  "0" else allclicknum) +"次点击"

        val mAllReadLong = view!!.findViewById(R.id.tvUserNum3) as TextView
        // An empty or "null" reading time shows "0秒"; any other value is parsed with toFloat and
        // formatted by secondToMinute.
        mAllReadLong.text = (if(allreadlong=="" || allreadlong=="null" )"0秒"  else secondToMinute(allreadlong!!.toFloat()))
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.user_analysis_fragment, container, false)

    }

    /**
     * Source of the search: selectorUser filters it, and clearing the search box shows it again.
     */
    var resultList = ArrayList<UserInfo>()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val radioGroup = view!!.findViewById(R.id.dtUserRadioGroup) as RadioGroup
        // Rows are cleared at once so the old tab's data is not shown while loading; rb1, rb2 and
        // rb3 map to type 1, 2 and 3, and paging restarts at 1.
        radioGroup.setOnCheckedChangeListener { group, checkedId ->
            list.clear()
            adapter?.notifyDataSetChanged()
            when (checkedId) {
                R.id.rb1 -> {
                    type = 1
                }
                R.id.rb2 -> {
                    type = 2
                }
                R.id.rb3 -> {
                    type = 3
                }
            }
            page = 1
            getUser()

        }

        val sortRadioGroup = view!!.findViewById(R.id.userRadioGroup) as RadioGroup
        // Same flow as the tab group, but the three sort buttons set sort to 1, 2 or 3.
        sortRadioGroup.setOnCheckedChangeListener { group, checkedId ->
            list.clear()
            adapter?.notifyDataSetChanged()
            when (checkedId) {
                R.id.tvSumPH -> {
                    sort = 1
                }
                R.id.tvTimePH -> {
                    sort = 2
                }
                R.id.tvTimeLen -> {
                    sort = 3
                }
            }
            page = 1
            getUser()

        }
        initAdapter()
        (view!!.findViewById(R.id.userEditSearch) as EditText)
                .addTextChangedListener(object : TextWatcher {
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        val textView = view!!.findViewById(R.id.userEditSearch) as EditText
                        // Clearing the search box restores all unfiltered rows loaded.
                        if (textView.text.toString() == "") {
                            adapter!!.updateDataClear(resultList)
                        }
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    }

                    override fun afterTextChanged(s: Editable?) {

                    }
                })
        (view!!.findViewById(R.id.userEditSearch) as EditText)
                .setOnEditorActionListener(object : TextView.OnEditorActionListener {
                    // Returning true consumes the action; other actions return false and keep
                    // their default handling.
                    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                        // Search on the send action or the Enter key
                        if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER)) {
                            log("点击enter-------")
                            val textView = view!!.findViewById(R.id.userEditSearch) as EditText
                            val content = textView.getText().toString()
                            if (content != "") {
                                selectorUser(content)
                            }else {
                                adapter!!.updateDataClear(resultList)
                            }
                            return true
                        }
                        return false
                    }
                })
        // Pull-to-refresh resets page, empties list and switches to replace mode before fetching
        // again.
        val refreshLayout = view!!.findViewById(R.id.customRefreshView) as CustomSwipeRefreshView
        refreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                page = 1
                list.clear()
                isLoad=false
                adapter?.notifyDataSetChanged()
                getUser()
            }
        })
        val customSwipeRefreshView = view!!.findViewById(R.id.customRefreshView) as CustomSwipeRefreshView
        // Load-more requests the current page value, which handler has already moved past the last
        // page loaded.
        customSwipeRefreshView.onLoadMore(view!!.findViewById(R.id.recordRecyclerView) as RecyclerView, object : CustomSwipeRefreshView.OnLoadListener {
            override fun onLoad() {
                isLoad=true
                getUser()
            }
        })
        // First load uses the defaults: type 1, sort 1, page 1.
        getUser()
    }

    /**
     * Reused buffer, cleared on every search, and handed to the adapter as is.
     */
    val matches = ArrayList<UserInfo>()
    /**
     * Filters the copy in resultList, not list, so it searches every row loaded so far whatever
     * the adapter currently shows.
     */
    private fun selectorUser(content: String) {
        log("--------------" + resultList.size)
        matches.clear()
        for (userInfo in resultList) {
            val nickname = userInfo.nickname
            // The match is case-sensitive, and a user with a null nickname is left out.
            if (nickname != null && nickname.contains(content)) {
                matches.add(userInfo)
            }
        }
        log("-------" + matches.size)
        // Matches replace the shown rows, then the keyboard is hidden.
        adapter!!.updateDataClear(matches)
        val editText = view!!.findViewById(R.id.userEditSearch) as EditText
        hideInPut(editText)
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Next page to request; starts at 1, reset to 1 by tab, sort, refresh and rename, and raised
     * only by a non-empty reply.
     */
    var page = 1
    var sort = 1
    var type = 1
    /**
     * Backing list given to the adapter in initAdapter; clearing it and calling
     * notifyDataSetChanged empties the view.
     */
    var list = ArrayList<UserInfo>()
    /**
     * Sends token, type, page and sort; the loading dialog shown here is closed in handler when
     * the reply arrives.
     */
    private fun getUser() {
        val jsonObject = JSONObject()
        jsonObject.put("token", Share.getToken(activity!!))
        jsonObject.put("type", type)
        jsonObject.put("page", page)
        jsonObject.put("sort", sort)
        HttpUtils.getInstance().postJson(Config.GET_SHARE_USER_URL, jsonObject.toString(), Config.GET_SHARE_USER_CODE, handler)
        showLoadDialog(activity!!)

    }

    /**
     * Needs the inflated view, so it runs from onActivityCreated after createView; both click
     * handlers read list[position].
     */
    private fun initAdapter() {
        val recyclerView = view!!.findViewById(R.id.recordRecyclerView) as RecyclerView?
        recyclerView!!.setLayoutManager(LinearLayoutManager(activity))

        adapter = RecordDetailsAdapter(activity!!, list)
        view!!.findViewById<RecyclerView>(R.id.recordRecyclerView).adapter = adapter
        adapter!!.getListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {
                // Passes wx_openid under "userId" and nickname under "name".
                val intent = Intent(activity, RecordUserActivity::class.java)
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
                val userInfo = list[position]
                showCaoZuo(userInfo)
            }
        })
    }

    /**
     * Opens a dialog with the nickname as its title and prefilled in an edit box, plus copy, clear
     * and confirm actions.
     */
    private fun showCaoZuo(userInfo: UserInfo) {

        val messageLayout = layoutInflater.inflate(R.layout.chat_dialog_layout, null)
        val editName = messageLayout.findViewById(R.id.chatEditName) as EditText
        val deleteBtn = messageLayout.findViewById(R.id.ivNameDelete) as ImageView
        val sure = messageLayout.findViewById(R.id.btSure) as Button
        val tvNameTi = messageLayout.findViewById(R.id.tvNameTi) as TextView

        val btCopy = messageLayout.findViewById(R.id.btCopy) as Button

        val builder = AlertDialog.Builder(activity!!)
        builder.setView(messageLayout)
        dialog = builder.create()
        dialog!!.show()
        tvNameTi.text = userInfo.nickname
        editName.setText(userInfo.nickname)
        btCopy.setOnClickListener {
            // Copies the original nickname, not the edited text, then closes the dialog.
            copy(activity!!,userInfo.nickname!!)
            dialog!!.dismiss()
        }
        deleteBtn.setOnClickListener { editName.setText("") }
        // Sends whatever the box holds, including an empty string, after closing the dialog.
        sure.setOnClickListener { v ->
            dialog!!.dismiss()
            val name = editName.text.toString()
            alterName(userInfo,name)
        }
    }

    /**
     * Unlike getUser, takes token and uid from the token and uid properties instead of
     * Share.getToken; the reply is handled in handler's EDIT_USER_NAME_CODE branch.
     */
    private fun alterName(userInfo: UserInfo, name: String) {
        val jsonObject = JSONObject()
        jsonObject.put("wx_openid",userInfo.wx_openid)
        jsonObject.put("name",name)
        jsonObject.put("token",token)
        jsonObject.put("uid",uid)
        HttpUtils.getInstance().postJson(Config.EDIT_USER_NAME_URL,jsonObject.toString(), Config.EDIT_USER_NAME_CODE,handler)
        showLoadDialog(activity!!,"修改中")
    }
}

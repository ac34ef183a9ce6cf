/*
 * Shows curated shops by category. onCreate prepares the list adapter and click handlers, then
 * posts a request for the category tree. Each response comes back into handler, which tells them
 * apart by msg.what. The category reply fills resultArr, names the title after the first category
 * and builds one tab per sub-category through initTabLayout. That in turn asks for the shops of
 * the first sub-category, and the shop reply replaces the list contents. Two popups let the user
 * switch the top-level category or jump straight to a sub-category tab. All of these paths share
 * resultArr, chooseSon, chooseSonInfo and page.
 */
package com.wt.yc.probability.main.activity

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Message
import android.support.design.widget.TabLayout
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.gson.reflect.TypeToken
import com.wt.yc.probability.R
import com.wt.yc.probability.base.Config
import com.wt.yc.probability.base.ItemClickListener
import com.wt.yc.probability.base.ProActivity
import com.wt.yc.probability.info.CInfo
import com.wt.yc.probability.info.DataInfo
import com.wt.yc.probability.info.Son
import com.wt.yc.probability.main.adapter.ChooseAdapter
import com.wt.yc.probability.main.adapter.TextAdapter
import com.xin.lv.yang.utils.utils.HttpUtils
import com.xin.lv.yang.utils.view.CustomSwipeRefreshView

import org.json.JSONObject

/**
 * 精选页面
 */
class ChooseActivity : ProActivity() {
    /**
     * Created in initAdapter. handler dereferences it with !!, so initAdapter must run before any
     * request is sent.
     */
    var adapter: ChooseAdapter? = null
    /**
     * Sent as the page field of every shop request. Pull-to-refresh resets it to 1, and the
     * starting value is also 1.
     */
    var page = 1
    /**
     * Handed to ChooseAdapter, and the item click handler reads the clicked item from this list by
     * position.
     */
    var contentList: ArrayList<DataInfo> = ArrayList()
    /**
     * Stays null until the first successful category reply, so tapping the title before then does
     * nothing.
     */
    var resultArr: ArrayList<CInfo>? = null
    //分类获取到的子分类
    var chooseSon: ArrayList<Son>? = null
    //精选页面当前展示的子分类
    var chooseSonInfo: Son? = null

    /**
     * msg.obj is cast to String, so a message carrying any other object throws here.
     */
    override fun handler(msg: Message) {
        val data = msg.obj as String
        val code = msg.what

        if (code == Config.GET_CLASSIFY_CODE) {
            removeLoadDialog()

            val refreshView = findViewById<CustomSwipeRefreshView>(R.id.refreshView)
            refreshView.isRefreshing = false

            // JSONObject throws on text that is not valid JSON.
            val dataJson = JSONObject(data)

            // Replies with any code other than 200 are ignored, so the title, tabs and list keep
            // whatever they showed before.
            if (dataJson.optInt("code") == 200) {
                val content = dataJson.optString("data")
                if (content != null && content != "") {
                    resultArr =
                        gson!!.fromJson<ArrayList<CInfo>>(content, object : TypeToken<ArrayList<CInfo>>() {}.getType())

                    //获取到了分类
                    val classifyInfo = resultArr!!.getOrNull(0) ?: return
                    val tvChooseTitle = findViewById<TextView>(R.id.tvChooseTitle)
                    tvChooseTitle.setText(classifyInfo!!.name)

                    //初始化Tab
                    val tabList = classifyInfo.son
                    // Tabs are built only when the first category has sub-categories, and building
                    // them starts the first shop request.
                    if (tabList != null && tabList.size != 0) initTabLayout(tabList)

                }
            }

        } else if (code == Config.GET_CLASSIFY_SHOP_CODE) {
            val refreshView = findViewById<CustomSwipeRefreshView>(R.id.refreshView)
            refreshView.isRefreshing = false

            removeLoadDialog()
            val dataJson = JSONObject(data)

            if (dataJson.optInt("code") == 200) {
                val content = dataJson.optString("data")
                if (content != null && content != "") {
                    val list =
                        gson!!.fromJson<ArrayList<DataInfo>>(
                            content,
                            object : TypeToken<ArrayList<DataInfo>>() {}.getType()
                        )
                    // The parsed list goes to updateDataClear. The empty-data and non-200 branches
                    // pass an empty list instead.
                    adapter!!.updateDataClear(list)
                } else {
                    adapter!!.updateDataClear(ArrayList())
                }
            } else {
                adapter!!.updateDataClear(ArrayList())
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.choose_su_layout)
        // This order matters, because a reply could otherwise reach handler while adapter is still
        // null.
        initAdapter()
        initClick()
        getClassify()
    }

    private fun getClassify() {
        // The body is empty, and the reply comes back to handler tagged GET_CLASSIFY_CODE.
        HttpUtils.getInstance().postJson(Config.GET_CLASSIFY_URL, "", Config.GET_CLASSIFY_CODE, getHandler())
        showLoadDialog()
    }

    private fun initClick() {
        val imageChooseBack = findViewById<ImageView>(R.id.imageChooseBack)
        imageChooseBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                finish()
            }
        })

        val tvChooseTitle = findViewById<TextView>(R.id.tvChooseTitle)
        tvChooseTitle.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Opens the top-level category popup, but only after categories have loaded.
                if (resultArr != null) showClassifyPop(resultArr!!)
            }
        })

        val imgClassify = findViewById<ImageView>(R.id.imgClassify)
        imgClassify.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                //展示二级分类
                if (chooseSon == null || chooseSon!!.size == 0) return

                showClassifyTwoPop()

            }
        })

        //下拉刷新
        val swipeRefreshView = findViewById<CustomSwipeRefreshView>(R.id.refreshView)
        swipeRefreshView.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Refresh reloads the current sub-category from page 1. With no sub-category
                // selected, no reply would ever clear the spinner, so it is stopped here instead.
                page = 1
                if (chooseSonInfo != null) getClassifyShop(chooseSonInfo!!) else swipeRefreshView.isRefreshing = false
            }
        })
    }

    /**
     * 展示二级分类
     */
    private fun showClassifyTwoPop() {
        // Uses the same popup layout as the top-level picker, but fills it with the current
        // category's sub-category names.
        val layoutView = layoutInflater.inflate(R.layout.classify_pop, null)

        val popClose = layoutView.findViewById<ImageView>(R.id.popClose)
        val popRecyclerView = layoutView.findViewById<RecyclerView>(R.id.popRecyclerView)

        val pop = PopupWindow(layoutView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        pop.setBackgroundDrawable(BitmapDrawable())
        pop.isOutsideTouchable = false
        pop.animationStyle = R.style.up_in_down

        // Opens below relativeLayout, shifted 12 pixels down.
        pop.showAsDropDown(findViewById<RelativeLayout>(R.id.relativeLayout), 0, 12)

        pop.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                setAlpha(1.0f)
                pop.dismiss()
            }

        })

        // Dims the screen while the popup is open. Both the close button and the dismiss listener
        // set the alpha back to 1.0.
        setAlpha(0.6f)

        popClose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                pop.dismiss()
                setAlpha(1.0f)
            }
        })

        val textList = ArrayList<String>()

        chooseSon!!.forEach {
            // A sub-category with a null name throws here.
            textList.add(it.name!!)
        }

        val adapter = TextAdapter(this, textList, 3)
        // The grid has 3 columns, so for example 7 names lay out as rows of 3, 3 and 1.
        popRecyclerView.setLayoutManager(GridLayoutManager(this, 3))
        popRecyclerView.adapter = adapter
        adapter.getListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {

                pop.dismiss()
                //Tab滑动到该位置
                chooseSonInfo = chooseSon!!.get(position)
                getClassifyShop(chooseSonInfo!!)

                val tab = findViewById<TabLayout>(R.id.tabLayout).getTabAt(position)
                // Selecting the tab keeps the tab strip in step with the choice made in the grid.
                tab!!.select()
            }

            override fun onLongClick(position: Int) {

            }

        })

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * 行业分类列表
     */
    private fun showClassifyPop(resultArr: ArrayList<CInfo>) {
        val layoutView = layoutInflater.inflate(R.layout.classify_pop, null)

        val popClose = layoutView.findViewById<ImageView>(R.id.popClose)
        val popRecyclerView = layoutView.findViewById<RecyclerView>(R.id.popRecyclerView)

        val pop = PopupWindow(layoutView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        pop.setBackgroundDrawable(BitmapDrawable());
        pop.isOutsideTouchable = false
        pop.animationStyle = R.style.up_in_down

        pop.showAsDropDown(findViewById<RelativeLayout>(R.id.relativeLayout), 0, 12)

        pop.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                setAlpha(1.0f)
                pop.dismiss()
            }

        })

        setAlpha(0.6f)

        popClose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                pop.dismiss()
                setAlpha(1.0f)
            }
        })

        val textList = ArrayList<String>()

        resultArr.forEach {
            // A category with a null name throws here.
            textList.add(it.name!!)
        }

        val adapter = TextAdapter(this, textList, 3)
        popRecyclerView.setLayoutManager(GridLayoutManager(this, 3))
        popRecyclerView.adapter = adapter
        adapter.getListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {

                pop.dismiss()

                // position comes from the grid built from resultArr, so it always lies within this
                // list.
                var classifyInfo = resultArr.get(position)

                if (classifyInfo != null) {
                    val tvChooseTitle = findViewById<TextView>(R.id.tvChooseTitle)
                    tvChooseTitle.setText(classifyInfo!!.name)

                    val tabList = classifyInfo.son
                    //初始化Tab
                    if (tabList != null && tabList.size != 0) {
                        initTabLayout(tabList)
                    } else {
                        //隐藏Tab
                        chooseSonInfo = null
                        // 换成新列表，避免清空其他分类共用的子分类数据
                        chooseSon = ArrayList()
                        findViewById<TabLayout>(R.id.tabLayout).removeAllTabs()
                        // A category without sub-categories has nothing to load, so the shop list
                        // is emptied.
                        this@ChooseActivity.adapter!!.updateDataClear(ArrayList())
                    }
                }
            }

            override fun onLongClick(position: Int) {

            }

        })

    }

    /**
     * 初始化Tab
     */
    fun initTabLayout(tabList: ArrayList<Son>) {
        // This stores the caller's list itself, not a copy. That is why the no-sub-category path
        // assigns a new list instead of clearing this one.
        this.chooseSon = tabList
        //刷新数据
        findViewById<TabLayout>(R.id.tabLayout).removeAllTabs()
        // 去掉旧分类的监听，避免按旧列表的位置取子分类
        findViewById<TabLayout>(R.id.tabLayout).clearOnTabSelectedListeners()
        chooseSonInfo = tabList.get(0)
        getClassifyShop(chooseSonInfo!!)

        tabList.forEach {
            findViewById<TabLayout>(R.id.tabLayout).addTab(
                findViewById<TabLayout>(R.id.tabLayout).newTab().setText(it.name)
            )
        }

        findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tabList.size != 0) {
                    // The tab position indexes the tabList captured by this listener. For example,
                    // selecting tab 2 loads tabList[2].
                    chooseSonInfo = tabList.get(tab!!.position)
                    getClassifyShop(chooseSonInfo!!)
                }
            }
        })

    }

    /**
     * Sends a body such as typeid set to the sub-category id, page 1 and limit 16. The reply
     * arrives in handler tagged GET_CLASSIFY_SHOP_CODE.
     */
    private fun getClassifyShop(info: Son) {
        var json = JSONObject()
        json.put("typeid", info.id)
        json.put("page", page)
        json.put("limit", 16)

        HttpUtils.getInstance()
            .postJson(Config.GET_CLASSIFY_SHOP_URL, json.toString(), Config.GET_CLASSIFY_SHOP_CODE, getHandler())
    }

    fun initAdapter() {
        // The shop list is a single vertical column.
        findViewById<RecyclerView>(R.id.chooseRecyclerView).layoutManager = LinearLayoutManager(this)
        adapter = ChooseAdapter(this, contentList)
        findViewById<RecyclerView>(R.id.chooseRecyclerView).adapter = adapter
        adapter!!.getListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {
                var intent = Intent(this@ChooseActivity, SCDetailsActivity::class.java);
                // The item is sent as a Parcelable, with code 2 for the detail page.
                intent.putExtra("dataInfo", contentList.get(position))
                intent.putExtra("code", 2)
                startActivity(intent)
                // The activity finishes after starting the detail page, so going back from there
                // skips this screen.
                finish()
            }

            override fun onLongClick(position: Int) {

            }
        })
    }

}

/*
 * Lets the user add a bank card by entering the cardholder name, typing the card number twice and
 * picking a bank from a popup list loaded from the server. Tapping the bank row fetches that list
 * only while the cached chooseBankList is empty. The reply is stored in the cache and opens the
 * popup. Picking an item sets chooseBank and shows its name. addBank checks the inputs and posts
 * them, and the handler finishes the screen when the add succeeds.
 */
package com.wt.yc.probability.user.activity

import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Message
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.google.gson.reflect.TypeToken
import com.wt.yc.probability.R
import com.wt.yc.probability.base.Config
import com.wt.yc.probability.base.ItemClickListener
import com.wt.yc.probability.base.ProActivity
import com.wt.yc.probability.info.UserInfo
import com.wt.yc.probability.user.adapter.BankAdapter
import com.xin.lv.yang.utils.utils.HttpUtils
import org.json.JSONObject

class AddBankActivity:ProActivity() {
    /**
     * Replies from both postJson calls arrive here and are told apart by msg.what. Each path
     * closes the loading dialog, but a non-200 code does nothing else: no toast is shown and the
     * screen stays open.
     */
    override fun handler(msg: Message) {
        val str = msg.obj as String
        val code = msg.what
        if (code == Config.ADD_BANK_CODE) {
            removeLoadDialog()
            val json = JSONObject(str)
            if (json.optInt("code") == 200) {
                val msgStr = json.optString("msg")
                showToastShort(msgStr)
                finish()
            }
        }else if (code == Config.GET_BANK_LIST){
            removeLoadDialog()
            val json = JSONObject(str)
            if (json.optInt("code") == 200) {
                val dataStr = json.optString("data")
                // The parsed array replaces the cache, and the popup opens straight away, so the
                // first tap on the bank row shows the list once this reply arrives.
                chooseBankList = getGson()!!.fromJson(dataStr,object : TypeToken<java.util.ArrayList<UserInfo>>() {}.type)
                showChooseBank()
            }
        }
    }

    /**
     * An empty list means the banks are not loaded yet. If the server returns an empty array,
     * every tap on the bank row fetches again.
     */
    var chooseBankList = ArrayList<UserInfo>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.add_bank_layout)
        findViewById<ImageView>(R.id.imageBack).setOnClickListener{
            finish()
        }
        val tvT = findViewById<TextView>(R.id.tvTitle)
        tvT.text = "添加银行卡"
        initClick()
    }
    private fun initClick(){
        findViewById<LinearLayout>(R.id.chooseBankLinear).setOnClickListener{
            if (chooseBankList.size != 0){
                showChooseBank()
            }else{
                getChooseBankList()
            }
        }
        findViewById<Button>(R.id.buttonAddBank).setOnClickListener{
            addBank()
        }
    }
    private fun getChooseBankList(){
        HttpUtils.getInstance().postJson(Config.GET_BANK_LIST_URL, "", Config.GET_BANK_LIST, handler)
        showLoadDialog()
    }
    private fun showChooseBank(){
        val view = layoutInflater.inflate(R.layout.choose_bank_list,null)
        val close = view.findViewById<ImageView>(R.id.ivClose)
        val recyclerView = view.findViewById<RecyclerView>(R.id.chooseRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.addItemDecoration(DividerItemDecoration(this,DividerItemDecoration.VERTICAL))
        val adapter = BankAdapter(this,chooseBankList,2)
        recyclerView.adapter = adapter
        // More than 4 banks cap the popup at half of getH(). For example, 6 banks with getH() of
        // 1600 give 800. With 4 or fewer banks the popup wraps its content.
        val h = if (chooseBankList.size > 4){
            getH() / 2
        }else{
            ViewGroup.LayoutParams.WRAP_CONTENT
        }
        val pop = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, h, true)
        //            dismiss消失动画
        pop.animationStyle = R.style.pop_anima
        pop.isOutsideTouchable = true
        // PopupWindow needs a background drawable for isOutsideTouchable to dismiss it on older
        // platform versions.
        pop.setBackgroundDrawable(BitmapDrawable())
        pop.showAtLocation(view, Gravity.BOTTOM, 0, 0)
        // The window stays dimmed while the popup is shown. The close button, an item click and
        // the dismiss listener each restore the alpha to 1.0.
        setAlpha(0.6f)
        close.setOnClickListener {
            setAlpha(1.0f)
            pop.dismiss()
        }
        adapter.getListener(object :ItemClickListener{
            override fun onLongClick(position: Int) {

            }

            override fun onItemClick(position: Int) {
                pop.dismiss()
                setAlpha(1.0f)
                // This is the UserInfo whose id addBank later sends as bankid.
                chooseBank = chooseBankList[position]
                findViewById<TextView>(R.id.tvBank).text = chooseBank!!.name
            }
        })
        pop.setOnDismissListener {
            setAlpha(1.0f)
        }
    }
    /**
     * This stays null until a bank is picked from the popup, and addBank will not submit while it
     * is null.
     */
    var chooseBank:UserInfo? = null
    private fun addBank(){
        val name = findViewById<EditText>(R.id.etBankName).text.toString()

        val bankNum = findViewById<EditText>(R.id.etBankNumber).text.toString()

        val bankNumAgain = findViewById<EditText>(R.id.etBankNumberAgain).text.toString()
        // The checks run in order and the first failure shows a toast and stops. Only an exactly
        // empty field fails, so spaces count as input. The two card numbers must match character
        // for character, so "6222 01" and "622201" count as different.
        if (name == ""){
            showToastShort("请输入持卡人姓名")
        } else if (bankNum==""){
            showToastShort("请输入卡号")
        }else if (bankNumAgain == ""){
            showToastShort("请确认您输入的卡号")
        }else if (chooseBank == null){
            showToastShort("请选择银行")
        }else if (bankNum != bankNumAgain){
            showToastShort("银行卡号输入错误")
        }else{
            val json = JSONObject()
            json.put("token", getToken())
            json.put("bankid", chooseBank!!.id)
            json.put("name", name)
            json.put("cardno", bankNum)
            // The loading dialog opens after the request is posted, and the ADD_BANK_CODE branch
            // of the handler closes it.
            HttpUtils.getInstance().postJson(Config.ADD_BANK_URL, json.toString(), Config.ADD_BANK_CODE, handler)
            showLoadDialog()
        }

    }
}

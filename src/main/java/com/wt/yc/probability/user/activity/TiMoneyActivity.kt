/*
 * Runs the withdrawal screen. It loads the user's bank cards on every resume, lets the user pick
 * one from a bottom popup, checks the entered amount against the balance passed in the "money"
 * extra, and posts the withdrawal request. Both network replies come back through handler, sorted
 * by request code. The fields bankList, bankId and money link these steps, and a request is sent
 * only after a card has been picked in the popup, since that is the only place bankId gets set.
 */
package com.wt.yc.probability.user.activity

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Message
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow

import com.google.gson.reflect.TypeToken
import com.wt.yc.probability.R
import com.wt.yc.probability.base.Config
import com.wt.yc.probability.base.ItemClickListener
import com.wt.yc.probability.base.ProActivity
import com.wt.yc.probability.info.UserInfo
import com.wt.yc.probability.user.adapter.BankAdapter
import com.xin.lv.yang.utils.utils.HttpUtils

import kotlinx.android.synthetic.main.ti_money_layout.*

import org.json.JSONObject

class TiMoneyActivity:ProActivity(){
    /**
     * Replaced as a whole on each successful bank-list reply. Its size decides whether tapping the
     * bank row opens the picker or goes to AddBankActivity.
     */
    var bankList=ArrayList<UserInfo>()
    var money=""
    /**
     * Empty until a card is chosen in the popup, and saveTi treats "" as no card selected.
     */
    var bankId=""
    /**
     * msg.what is the request code passed to postJson, and msg.obj is treated as the raw JSON
     * reply body.
     */
    override fun handler(msg: Message) {
        val str=msg.obj as String
        when(msg.what){
            Config.GET_BANK_LIST_CODE->{
                removeLoadDialog()
                val json=JSONObject(str)
                if(json.optInt("code")==200){
                    val data=json.optString("data")
                    // When data is empty, bankList stays as onResume cleared it, so the row keeps
                    // asking the user to add a card.
                    if(data!=null&&data!=""){
                        bankList=getGson()!!.fromJson(data,object :TypeToken<ArrayList<UserInfo>>(){}.type)
                        tvAddTi.text="请选择银行卡"
                    }else{
                        tvAddTi.text="请添加银行卡"
                    }

                }else{
                    tvAddTi.text="请选择添加银行卡"
                }
            }
            Config.TI_MONEY_CODE->{
                removeLoadDialog()
                val json=JSONObject(str)
                if(json.optInt("code")==200){
                    showToastShort("提现成功,等待审核中!")
                    finish()
                }else{
                    showToastShort(json.optString("msg"))
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ti_money_layout)
        imageBack.setOnClickListener{
            finish()
        }
        tvTitle.text="提现"
        tvShare.text="提现记录"
        // This is expected to hold a numeric string, because it is parsed with toFloat here, in
        // the fill-all action and in saveTi.
        money=intent.getStringExtra("money")
        etTiMoney.hint="可提现金额${floatToString(money.toFloat())}元"
        initClick()

    }

    override fun onResume() {
        super.onResume()
        // Clearing and refetching on every resume lets a card added in AddBankActivity appear on
        // return. bankId is not reset here.
        bankList.clear()
        getMyBank()
    }

    private fun getMyBank(){
        val json= JSONObject()
        json.put("token",getToken())
        HttpUtils.getInstance().postJson(Config.GET_MY_BANK_LIST,json.toString(),Config.GET_BANK_LIST_CODE,handler)
        showLoadDialog()

    }
    private fun initClick(){
        tvShare.setOnClickListener{
            startActivity(Intent(this,TiRecordActivity::class.java))
        }
        tiAllLinear.setOnClickListener{
            etTiMoney.setText(floatToString(money.toFloat()))
        }
        buttonTi.setOnClickListener{
            saveTi()
        }
        bankLinear.setOnClickListener {
            if(bankList.size!=0){
                showBankList()
            }else{
                startActivity(Intent(this,AddBankActivity::class.java))
            }
        }
    }
    /**
     * The checks run in order and the first failure shows a toast and stops. For example, with
     * balance "50", input "abc" fails the parse check, while input "60" with a card chosen fails
     * 60 > 50.
     */
    private fun saveTi(){
        val str=etTiMoney.text.toString()
        if(str.toFloatOrNull()==null){
            showToastShort("请输入提现金额")
        }else if(bankId==""){
            showToastShort("请选择提现的银行卡")
        }else if(str.toFloat()>money.toFloat()){
            showToastShort("余额不足")
        }else{
            val json=JSONObject()
            json.put("token",getToken())
            json.put("cardid",bankId)
            // Sends the text exactly as typed, not a reformatted float.
            json.put("money",str)
            HttpUtils.getInstance().postJson(Config.TI_MONEY_URL,json.toString(),Config.TI_MONEY_CODE,handler)
            showLoadDialog()
        }
    }
    fun showBankList(){
        val view= layoutInflater.inflate(R.layout.bank_list,null)
        val pop= PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,true)
       val recyclerView=view.findViewById<RecyclerView>(R.id.bankRecyclerView)
       val addBank=view.findViewById<LinearLayout>(R.id.addBank)
       recyclerView.layoutManager=LinearLayoutManager(this)
       recyclerView.addItemDecoration(DividerItemDecoration(this,DividerItemDecoration.VERTICAL))
       val adapter=BankAdapter(this,bankList,1)
       recyclerView.adapter=adapter
        pop.animationStyle=R.style.pop_anima
        pop.isOutsideTouchable=true
        // Setting a background together with isOutsideTouchable lets a touch outside the popup
        // close it.
        pop.setBackgroundDrawable(BitmapDrawable())
        pop.showAtLocation(view, Gravity.BOTTOM,0,0)
        // The window is dimmed while the popup is shown, and each close path puts the alpha back
        // to 1f.
        setAlpha(0.6f)
        addBank.setOnClickListener {
            startActivity(Intent(this,AddBankActivity::class.java))
            pop.dismiss()
            setAlpha(1f)
        }
       // position indexes bankList, the same list the adapter was built with.
       adapter.getListener(object :ItemClickListener{
           override fun onItemClick(position: Int) {
               pop.dismiss()
               setAlpha(1f)
               val userInfo=bankList[position]
               bankId=userInfo.id!!
               var no=userInfo.cardno!!
               // bank name followed by the last four digits of the card
               tvAddTi.text="${userInfo.bankname}("+no.substring(no.length-4,no.length)+")"
           }

           override fun onLongClick(position: Int) {

           }
       })

        // This runs for closes that bypass the item and add-card handlers, such as an outside
        // touch or the back key.
        pop.setOnDismissListener {
            pop.dismiss()
            setAlpha(1f)
        }
    }
}

/*
 * Binds each UserInfo in the list to a bank_item row that shows a bank icon and a label. The
 * constructor's code decides which field supplies the bank name and whether the card's last digits
 * are added to it. The icon is then chosen from that name by substring match. Row views are
 * inflated through the base adapter's inflater and held in VH.
 */
package com.wt.yc.probability.user.adapter

import android.content.Context
import android.graphics.BitmapFactory
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.wt.yc.probability.R
import com.wt.yc.probability.base.ProBaseAdapter
import com.wt.yc.probability.info.UserInfo

class BankAdapter(context: Context,list: ArrayList<UserInfo>,val code:Int):ProBaseAdapter<UserInfo>(context,list){
    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return VH(getInflater().inflate(R.layout.bank_item,parent,false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
       holder as VH
        val info = list[position]
        // Stays empty when code is neither 1 nor 2, so the icon falls back to f3 and the label is
        // not set.
        var bankname:String=""
        // code 1 shows the bank name with the card number, code 2 only the name
        when(code){
            1 ->{
                // The !! throws if the chosen field is null, so the rows for each code must carry
                // that field.
                bankname=info.bankname!!
            }
            2 ->{
                bankname=info.name!!
            }
        }
        var res:Int = R.drawable.f3
        // The first matching substring wins, and a name that matches none keeps the default f3.
        when{
            bankname.contains("中国银行")-> res = R.drawable.f3
            bankname.contains("建设银行")-> res = R.drawable.f9
            bankname.contains("农业银行")-> res = R.drawable.f1
            bankname.contains("工商银行")-> res = R.drawable.f14
            bankname.contains("交通银行")-> res = R.drawable.f4
            bankname.contains("招商银行")-> res = R.drawable.f10
            bankname.contains("邮政")-> res = R.drawable.f11
            bankname.contains("光大银行")-> res = R.drawable.f6
            bankname.contains("浦发银行")-> res = R.drawable.f15
        }

        holder.imageBank.setImageBitmap(BitmapFactory.decodeResource(context.resources,res))

        when(code){
            1 ->{
                val cardno = info.cardno!!
                // Only the last four digits are shown: cardno 6222001234567890 gives substring(12,
                // 16) = 7890. Numbers of four characters or fewer appear in full.
                if(cardno.length>4) {
                    holder.textBank.text = "$bankname(${cardno.substring(cardno.length - 4, cardno.length)})"
                }else{
                    holder.textBank.text = "$bankname(${cardno})"
                }
            }

            2 ->{
                holder.textBank.text=bankname
            }
        }
    }

    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {}
    inner class VH(view: View): RecyclerView.ViewHolder(view){
        val imageBank = view.findViewById<ImageView>(R.id.imageBank)
        val textBank = view.findViewById<TextView>(R.id.textBank)
    }
}

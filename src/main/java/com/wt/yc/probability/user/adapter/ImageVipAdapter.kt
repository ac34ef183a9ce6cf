/*
 * Binds each Vip row to an image card with a price label. Each bind starts an asynchronous bitmap
 * load from Config.IP plus vip.img. When the bitmap arrives, the callback sizes the image view
 * from the getW result and the bitmap's aspect ratio, then reveals the frame. The price text and
 * its colour are set straight away, without waiting for the image.
 */
package com.wt.yc.probability.user.adapter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.wt.yc.probability.R
import com.wt.yc.probability.base.Config
import com.wt.yc.probability.base.ProBaseAdapter
import com.wt.yc.probability.info.Vip
import com.xin.lv.yang.utils.utils.ImageUtil
import kotlinx.android.synthetic.main.image_padding_layout.view.*

class ImageVipAdapter(context: Context, list: ArrayList<Vip>) : ProBaseAdapter<Vip>(context, list) {

    // Every completed image callback overwrites scanW and scanH, so they hold the size of the most
    // recently loaded row rather than the size of any particular row.
    var scanW: Int = 0
    var scanH: Int = 0

    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return VH(inflater.inflate(R.layout.image_padding_layout, parent, false))
    }




    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val vh = holder as VH
        val vip = list[position]
        ImageUtil.getInstance().loadByBitmap(context, Config.IP + vip.img, object : ImageUtil.OnGetBitmap {
            override fun getBitmap(bitmap: Bitmap?) {
                // A late image for a holder since bound to another row is dropped.
                if (vh.adapterPosition != position) return
                val picW = bitmap!!.width
                val picH = bitmap!!.height
                // Half of what remains after taking the dp_36 dimension off the getW width; for
                // example, 1080 and 108 px give (1080 - 108) / 2 = 486, and a 600×900 bitmap then
                // gets scanH = 486 * 900 / 600 = 729, with integer division truncating.
                scanW = (getW(context) - context.resources.getDimension(R.dimen.dp_36).toInt()) / 2
                // keep the picture's aspect ratio at the scaled width
                scanH = scanW * picH / picW

                Log.i("result", "picW-----" + picW + "----picH-----" + picH)
                Log.i("result", "ppp-----" + scanW + "----hhhhh-----" + scanH)

                vh.imageView.layoutParams = FrameLayout.LayoutParams(scanW, scanH)
                vh.imageView.setImageBitmap(bitmap)
                // The frame is shown only after a bitmap has arrived and the view has been sized
                // to it.
                vh.frameLayout.visibility = View.VISIBLE

            }

            override fun getDrawable(drawable: Drawable?) {
            }

        })


        // A Typeface is created from the asset on every bind.
        val typeface = Typeface.createFromAsset(context.assets, "fonts/text.ttf")
        vh.tvTextMoney.typeface = typeface
        vh.tvTextMoney.text = vip.price


        // Types 1 and 3 share the dark colour; every other type, including unknown ones, uses
        // R.color.write.
        when (vip.type) {
            1 -> {
                vh.tvTextMoney.setTextColor(Color.parseColor("#423328"))
            }
            3 -> {
                vh.tvTextMoney.setTextColor(Color.parseColor("#423328"))
            }
            else -> {
                vh.tvTextMoney.setTextColor(context.resources.getColor(R.color.write))
            }
        }

    }

    // Payload-based partial updates do nothing here, so only full binds change a row.
    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {

    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {

        val imageView = view.picImageView
        val tvTextMoney = view.tvTextMoney
        val frameLayout = view.frameLayout


    }


}

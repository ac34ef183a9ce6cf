/*
 * Shows a list of image or video paths, each with a delete button. The column count code sizes
 * every cell, and type picks how the thumbnail is drawn. A delete first tells the registered
 * OnDeleteListener the position, then removes that entry from the shared list and redraws every
 * item. add appends a path and redraws the same way. Views are looked up once per VH, and cells
 * are resized on each bind.
 */
package com.wt.yc.probability.base

import android.content.Context
import android.media.MediaMetadataRetriever
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import com.wt.yc.probability.R
import com.xin.lv.yang.utils.utils.ImageUtil

class PicDeleteAdapter(context: Context, list: ArrayList<String>,val  code:Int ,val type: Int) : ProBaseAdapter<String>(context, list) {


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as VH
        // Cell width splits what remains of getW(context) after dp_16 into code equal parts: 1080
        // with 48 px removed and code 3 gives 344. code must not be 0.
        val itemWidth = (getW(context) - context.resources.getDimension(R.dimen.dp_16).toInt()) /code
        // Height is the width less dp_20, so 344 with 60 px removed gives 284.
        val itemHeight = itemWidth - context.resources.getDimension(R.dimen.dp_20).toInt()
        Log.i("result","wwww-----"+itemWidth+"---hhhhh------"+itemHeight)
        vh.picImage.layoutParams = RelativeLayout.LayoutParams(itemWidth, itemHeight)
        vh.relativeLayout.layoutParams = RelativeLayout.LayoutParams(itemWidth, itemHeight)
        vh.picDelete.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Without a listener the button does nothing and the item is not removed; the
                // NO_POSITION check skips a holder that is already detached.
                if (onDelete != null && vh.adapterPosition != RecyclerView.NO_POSITION) {
                    onDelete!!.onDelete(vh.adapterPosition)
                    // The listener is called before this removal, so it sees the position while
                    // the entry still exists.
                    list.removeAt(vh.adapterPosition)
                    notifyDataSetChanged()
                }
            }
        })
        /**
         * 1 图片 2视频
         */
        when (type) {
            // Types other than 1 and 2 draw nothing here, so a recycled view keeps its previous
            // image.
            1->{
                ImageUtil.getInstance().loadImageNoTransformation(context,vh.picImage,0,list.get(position))
            }
            2->{
                val retriever = MediaMetadataRetriever()
                // Frame extraction runs on the UI thread each bind, with no request headers. A
                // source the retriever cannot read gives no frame.
                val frame = try {
                    retriever.setDataSource(list.get(position), HashMap<String, String>())
                    retriever.frameAtTime
                } catch (e: RuntimeException) {
                    null
                } finally {
                    retriever.release()
                }
                // With no frame, a recycled view is cleared of its previous image.
                if (frame != null)
                    vh.picImage.setImageBitmap(frame)
                else
                    vh.picImage.setImageDrawable(null)
            }
        }

    }

    fun add(path: String) {
        list.add(path)
        notifyDataSetChanged()
    }

    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.pic_item_item, parent, false)
        return VH(view)
    }

    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {

    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {

        val picImage: ImageView
        val picDelete: ImageView
        val relativeLayout: RelativeLayout

        init {
            picImage = view.findViewById(R.id.picImage)
            picDelete = view.findViewById(R.id.picDelete)
            relativeLayout = view.findViewById(R.id.relativeLayout)
        }
    }

    /**
     * Optional, and setOnDelete replaces any earlier listener.
     */
    private var onDelete: OnDeleteListener? = null
    fun setOnDelete(listener: OnDeleteListener) { onDelete = listener }

    interface OnDeleteListener {
        fun onDelete(position: Int)
    }
}

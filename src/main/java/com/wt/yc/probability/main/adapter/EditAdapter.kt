/*
 * Shows a list of EditInfo entries in one shared row layout, with each row showing text, an image
 * or a video depending on its type and hiding the other two sections. onBindViewHolder picks a
 * helper by type: addTitleOrContent, addImage or addVideo. onUpdateHolder reruns the same helpers
 * for partial updates that arrive as a Bundle payload. The backing list is shared state: delete
 * clicks, updateAdd and insertData change it and then notify the adapter. A video row shows a
 * screenshot and a play button until tapped, and http sources play through the App proxy.
 */
package com.wt.yc.probability.main.adapter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView

import com.wt.yc.probability.App
import com.wt.yc.probability.R
import com.wt.yc.probability.base.Config
import com.wt.yc.probability.base.ProBaseAdapter
import com.wt.yc.probability.info.EditInfo
import com.wt.yc.probability.main.activity.EditShareContentActivity
import com.xin.lv.yang.utils.utils.ImageUtil

import java.io.File
import java.util.HashMap

class EditAdapter(context: Context, list: ArrayList<EditInfo>) :
    ProBaseAdapter<EditInfo>(context, list) {
    /**
     * Types 1 and 2 share text rendering; a type outside 1 to 4 changes nothing in the row, so
     * each section keeps the visibility it already had.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as VH
        val info = list[position]
        when (info.type) {
            1, 2 -> addTitleOrContent(vh, info)
            3 -> addImage(vh, info)
            4 -> addVideo(vh, info)
            else ->{

            }
        }
        vh.imageDelete.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The position is read when the click happens, not when the row was bound, because
                // earlier deletes shift rows. An unbound holder reports -1, which getOrNull turns
                // into null, so the click is ignored.
                val inf = list.getOrNull(vh.adapterPosition) ?: return
                inf.iconStr = ""
                inf.text = ""
                list.removeAt(vh.adapterPosition)
                // A full refresh rebinds every row, so rows below the removed one get their new
                // positions and their click handlers read the right index.
                notifyDataSetChanged()
            }
        })
    }

    /**
     * The source is picked in this order: indexVideo as a local path, then text prefixed with
     * Config.IP, then iconStr. For example, text "" and iconStr "v/a.mp4" give Config.IP +
     * "v/a.mp4". A text of "null" is skipped the same way as an empty one.
     */
    private fun addVideo(vh: VH, info: EditInfo) {
        vh.frameLayout.visibility = View.GONE
        vh.tvTitleEdit.visibility = View.GONE
        // The VideoView itself stays hidden until the play button is tapped; only the cover image
        // and button show at first.
        vh.videoView.visibility = View.GONE
        val text = info.text
        val indexVideo = info.indexVideo
        val iconStr = info.iconStr
        val url: String?
        if (indexVideo != null && indexVideo != "") {
            Log.i("result","执行加载本地视频")
            url = indexVideo
        } else if (text != null && text != "" && text != "null") {
               url = Config.IP + text
        } else if (iconStr != null && iconStr != "") {
            if (iconStr.startsWith("http")) {
                url = iconStr
            }else{
                url = Config.IP + iconStr
            }
        } else {
            url = ""
        }
        // url is never null at this point, so only the empty case from the last branch hides the
        // video section.
        if (url != null && url != "") {
            vh.videoFrameLayout.visibility = View.VISIBLE
            vh.imageVideoBg.visibility = View.VISIBLE
            vh.imagePlay.visibility = View.VISIBLE
            Log.i("result", "result------" + File(url).exists())
            if (url.startsWith("http")){
                // For http sources, the VideoView gets the proxy address from App.getProxy. Local
                // paths are parsed into a Uri instead.
                val proxyUrl = App.getProxy(context).getProxyUrl(url)
                vh.videoView.setVideoPath(proxyUrl)
            }else{
                vh.videoView.setVideoURI(Uri.parse(url))
            }

            // The screenshot is loaded from the plain url, not the proxy one. If playback has
            // already started by the time it arrives, the cover is kept hidden so it does not sit
            // over the video.
            ImageUtil.getInstance().loadVideoScreenshot(context,url,vh.imageVideoBg,0,object :ImageUtil.OnGetBitmap{
                override fun getBitmap(bitmap: Bitmap?) {
                }
                override fun getDrawable(drawable: Drawable?) {
                    if (vh.videoView.isPlaying){
                        vh.imageVideoBg.visibility = View.GONE
                    }else{
                        vh.imageVideoBg.visibility = View.VISIBLE
                    }
                    vh.imageVideoBg.setImageDrawable(drawable)
                }
            })
            // A tap swaps the cover and button for the VideoView and starts it. The path was
            // already set above, so playback starts from what binding prepared.
            vh.imagePlay.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    vh.imageVideoBg.visibility = View.GONE
                    vh.imagePlay.visibility = View.GONE
                    vh.videoView.visibility = View.VISIBLE
                   initVideoView(vh.videoView,url)
                }
            })
        } else {
            vh.videoFrameLayout.visibility = View.GONE
            vh.imageVideoBg.visibility = View.GONE
        }
        // When playback ends, only the play button comes back. The cover stays hidden and the
        // VideoView stays visible.
        vh.videoView.setOnCompletionListener {
            vh.imagePlay.visibility = View.VISIBLE
        }
    }

    /**
     * 依次按本地路径、图标地址、结果图片加载图片
     */
    private fun addImage(vh: VH, info: EditInfo) {
        vh.tvTitleEdit.visibility = View.GONE
        vh.videoFrameLayout.visibility = View.GONE
        // indexPath is loaded as given, while iconStr and text are relative and get Config.IP
        // prepended.
        if (info.indexPath != "") {
            Log.i("result", "只加载图片信息-----本地图片")
            vh.frameLayout.visibility = View.VISIBLE
            ImageUtil.getInstance()
                .loadRoundCircleImage(context, vh.editImageViewPic, info.indexPath, 0, 6)
        } else if (info.iconStr != "") {
            vh.frameLayout.visibility = View.VISIBLE
            ImageUtil.getInstance()
                .loadRoundCircleImage(
                    context,
                    vh.editImageViewPic,
                    Config.IP + info.iconStr,
                    0,
                    6
                )
        } else if (info.text != "") {
            // This branch also stores the full address and picid on the host activity. It requires
            // the adapter's context to be an EditShareContentActivity; any other context throws
            // ClassCastException here.
            Log.i("result", "执行到此------")
            //设置结果里的图片
            vh.frameLayout.visibility = View.VISIBLE
            (context as EditShareContentActivity).resultPicStr = Config.IP + info.text
            (context as EditShareContentActivity).resultId = info.picid
            // Only this branch passes R.mipmap.logo as the placeholder; the other two pass 0.
            ImageUtil.getInstance()
                .loadRoundCircleImage(
                    context,
                    vh.editImageViewPic,
                    Config.IP + info.text,
                    R.mipmap.logo,
                    6
                )
        } else {
            vh.frameLayout.visibility = View.GONE
        }
    }

    /**
     * 添加标题或者内容,1:标题，2：内容
     */
    private fun addTitleOrContent(vh: VH, info: EditInfo) {
        vh.tvTitleEdit.visibility = View.VISIBLE
        vh.frameLayout.visibility = View.GONE
        vh.videoFrameLayout.visibility = View.GONE
        // Colour priority is a colour resource id in intColor, then a colour string such as
        // "#FF0000", then black. Color.parseColor throws IllegalArgumentException on a string it
        // cannot read.
        if (info.intColor != 0) {
            vh.tvTitleEdit.setTextColor(context.resources.getColor(info.intColor))
        } else if (info.color != null && info.color != "") {
            vh.tvTitleEdit.setTextColor(Color.parseColor(info.color))
        } else {
            vh.tvTitleEdit.setTextColor(context.resources.getColor(R.color.black))
        }
        val size = info.size
        val align = info.align
        // size is parsed as a float in sp, so "18" gives 18sp. A non-numeric value throws
        // NumberFormatException. The skipped values leave whatever size the recycled view already
        // had.
        if (size != null && size != "" && size != "0" && size != "null") {
            vh.tvTitleEdit.textSize = size.toFloat()
        }
        if (align != null && align != "") {
            // An align value matching none of the three labels leaves the gravity unchanged.
            when (align) {
                "左对齐" -> vh.tvTitleEdit.gravity = Gravity.LEFT
                "右对齐" -> vh.tvTitleEdit.gravity = Gravity.RIGHT
                "居中对齐" -> vh.tvTitleEdit.gravity = Gravity.CENTER_HORIZONTAL
            }

        }
        val text = info.text
        val stylePosition = info.stylePosition
        Log.i("result", "获取的content-------" + info.style + "-------" + stylePosition)
        // A stylePosition of -1 means the style name decides. Otherwise the index maps 0 to
        // normal, 1 to bold, 2 to italic and 3 to bold italic, and any other value falls back to
        // normal. The font family is monospace in every case.
        if (stylePosition == -1) {
            var style: Int
            when (info.style) {
                "正常" -> style = Typeface.NORMAL
                "黑体" -> style = Typeface.BOLD
                "斜体" -> style = Typeface.ITALIC
                "斜体-黑体" -> style = Typeface.BOLD_ITALIC
                else -> style = Typeface.NORMAL
            }
            vh.tvTitleEdit.setTypeface(Typeface.MONOSPACE, style)
        } else {
            when (stylePosition) {
                0 -> vh.tvTitleEdit.setTypeface(Typeface.MONOSPACE, Typeface.NORMAL)
                1 -> vh.tvTitleEdit.setTypeface(Typeface.MONOSPACE, Typeface.BOLD)
                2 -> vh.tvTitleEdit.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC)
                3 -> vh.tvTitleEdit.setTypeface(Typeface.MONOSPACE, Typeface.BOLD_ITALIC)
                else ->  vh.tvTitleEdit.setTypeface(Typeface.MONOSPACE,Typeface.NORMAL)
            }
        }
        // Line breaks stored as "<br />" markup are turned into real newlines for display.
        vh.tvTitleEdit.text = text.replace("<br />", "\n")
    }

    private fun initVideoView(videoView: VideoView,url:String){
        videoView.start()
    }


    /**
     * Every viewType inflates the same layout; rows differ only in which sections the bind helpers
     * make visible.
     */
    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.edit_image_text_item, parent, false)
        return VH(view)
    }

    override fun onUpdateHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // Only the first payload is read, and it must be a Bundle or the cast throws. Each key
        // reruns its helper with the EditInfo parcelled in the Bundle rather than the list entry,
        // so the list itself is not updated along this path.
        val bundle = payloads[0] as Bundle
        for (key in bundle.keySet()) {
            if (key == null)
                continue
            when (key) {
                "updateText" -> {
                    val info = bundle.getParcelable<EditInfo>("updateText")
                    Log.i("result", "info-------$info")
                    if (info != null)
                        addTitleOrContent(holder as VH, info)
                }
                "addIcon" -> {
                    val info = bundle.getParcelable<EditInfo>("addIcon")
                    if (info != null)
                        addImage(holder as VH, info)
                }
                "addVideo"->{
                    val info = bundle.getParcelable<EditInfo>("addVideo")
                    if (info != null)
                        addVideo(holder as VH, info)
                }
            }
        }
    }

    /**
     * Holds every section of the row layout; each bind helper switches visibility among the text,
     * image and video parts.
     */
    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val tvTitleEdit: TextView
        val editImageViewPic: ImageView
        val imageDelete: ImageView
        val frameLayout: FrameLayout
        val videoFrameLayout:FrameLayout
        val videoView: VideoView
        val imagePlay: ImageView
        val imageVideoBg: ImageView

        init {
            tvTitleEdit = view.findViewById(R.id.tvTitleEdit)
            editImageViewPic = view.findViewById<ImageView>(R.id.editImageViewPic)
            imageDelete = view.findViewById<ImageView>(R.id.imageDelete)
            frameLayout = view.findViewById(R.id.frameLayout)
            videoFrameLayout = view.findViewById(R.id.videoFrameLayout)
            videoView = view.findViewById(R.id.videoView)
            imagePlay = view.findViewById(R.id.imagePlay)
            imageVideoBg = view.findViewById(R.id.imageVideoBg)
        }
    }

    /**
     * Extracts a frame on a background thread and shows it on the video cover. http sources use
     * the overload that takes a header map, and here that map is empty.
     */
    inner class FirstFrameTask(val vh: VH) : AsyncTask<String, Int, Bitmap>() {
        override fun doInBackground(vararg params: String?): Bitmap {
            val retriever = MediaMetadataRetriever()
            val url = params[0]!!
            if (url.startsWith("http")) {
                retriever.setDataSource(params[0], HashMap())
            } else {
                retriever.setDataSource(params[0])
            }
            val bitmap = retriever.getFrameAtTime()
            retriever.release()
            return bitmap
        }

        override fun onPostExecute(result: Bitmap?) {
            super.onPostExecute(result)
            vh.imageVideoBg.setImageBitmap(result)
        }


    }

    /**
     * Replaces the entry at indexPosition but keeps the old entry's type. For example, an image
     * entry of type 3 at index 2 makes the new entry type 3 as well. An index outside the list
     * throws IndexOutOfBoundsException.
     */
    fun updateAdd(editInfo: EditInfo, indexPosition: Int) {
        var info = list[indexPosition]
        list.removeAt(indexPosition)
        editInfo.type = info.type
        list.add(indexPosition, editInfo)
        notifyDataSetChanged()
    }

    /**
     * Position may range from 0 to the list size. Only the inserted row is announced, so existing
     * rows shift without being rebound.
     */
    fun insertData(editInfo: EditInfo, position: Int) {
        list.add(position, editInfo)
        notifyItemInserted(position)
    }

}

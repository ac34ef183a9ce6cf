package com.wt.yc.probability.main.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.media.MediaMetadataRetriever
import android.os.AsyncTask
import android.os.Bundle
import android.os.Message
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.VideoView

import com.google.gson.reflect.TypeToken
import com.wt.yc.probability.App
import com.wt.yc.probability.R
import com.wt.yc.probability.base.Config
import com.wt.yc.probability.base.OnShareCallBackListener
import com.wt.yc.probability.base.ProActivity
import com.wt.yc.probability.base.Share
import com.wt.yc.probability.info.DataInfo
import com.wt.yc.probability.info.EditInfo
import com.wt.yc.probability.info.ShareContent
import com.wt.yc.probability.view.PopCallBackListener
import com.wt.yc.probability.view.SharePop1
import com.wt.yc.probability.wxapi.WXEntryActivity
import com.xin.lv.yang.utils.utils.HttpUtils
import com.xin.lv.yang.utils.utils.ImageUtil

import org.json.JSONObject

/**
 * Shows one content item in one of two modes chosen by the "code" extra. Modes 1 and 3 load rows
 * by share id and render them as text, image or video rows. Mode 2 loads the item's details for
 * editing, records reading start and end times, and can request a share link to send out.
 */
class SCDetailsActivity : ProActivity() {

    /**
     * 1、3  按分享id加载内容，不显示编辑按钮
     * 2    编辑的时候
     */
    var joupCode = 1

    /**
     * Filled from the first picture's icon in showDataInfo and used as the share image; it stays
     * empty when the picture list is empty.
     */
    var sharePicUrl = ""
    /**
     * Assigned only in showDataInfo, so the edit button throws an uninitialized-property error if
     * pressed before the details response arrives.
     */
    lateinit var arrayList: ArrayList<DataInfo>
    /**
     * Set only by the details response path, through showDataInfo. When it is non-null, onDestroy
     * sends endRead.
     */
    var dataInfo: DataInfo? = null
    /**
     * Comes from the intent in mode 2; only its id is read, to request the details.
     */
    var getDataInfo: DataInfo? = null
    /**
     * Comes from the intent in modes 1 and 3 and is dereferenced with !! whenever the title is
     * drawn.
     */
    var editTitleData: EditInfo? = null  //标题
    /**
     * Shared between initVideoPlay and getFirstPic, which read it immediately, so each video row
     * must assign it just before calling initVideoPlay.
     */
    var videoUrl = ""
    /**
     * Points to the most recently set up video view, so the back icon stops only that one.
     */
    var playVideoView: VideoView? = null

    /**
     * Routes each HTTP response by its request code and assumes msg.obj is the response body as a
     * String. END_CODE has no branch, so the endRead response is ignored.
     */
    override fun handler(msg: Message) {
        val result = msg.obj as String
        when(msg.what){
            // Answer to saveSc: the dialog is closed whatever the result, but the link is stored
            // and the share popup opened only on code 200.
            Config.SHARE_SC ->{
                removeLoadDialog()
                val json = JSONObject(result)
                if (json.optInt("code") == 200) {
                    val data = json.optJSONObject("data")
                    shareLink = data.optString("link")
                    shareUrl()
                }
            }
            Config.START_CODE -> {
            }
            // Builds the item from id and name only; "detail" holds a JSON array text that Gson
            // parses into picture rows.
            Config.GET_SC_DETAILS_CODE ->{
                val json = JSONObject(result)
                if(json.optInt("code") == 200){
                    val data = json.optJSONObject("data")
                    val id = data.optString("id")
                    val name = data.optString("name")
                    val info = DataInfo()
                    info.id = id
                    info.name = name
                    val piclist: ArrayList<DataInfo>
                    val details = data.optString("detail")
                    // org.json's optString returns the text "null" for a JSON null, so that text
                    // is treated as empty, like a missing field.
                    if (details != null && details != "" && details != "null") {
                        piclist = gson!!.fromJson(details, object : TypeToken<ArrayList<DataInfo>>() {

                        }.type)
                    } else {
                        piclist = ArrayList<DataInfo>()
                    }
                    showDataInfo(info, piclist)
                    // Sent only after the content is shown, so a start record always precedes the
                    // endRead sent from onDestroy.
                    startRead(id)
                }
            }
            // On code 200 with a non-empty list, the rows are rebuilt; an empty "data" or empty
            // list leaves the screen unchanged.
            Config.GET_SHARE_DETAILS_BY_ID_CODE ->{
                removeLoadDialog()
                val json = JSONObject(result)
                if(json.optInt("code") == 200){
                    val data = json.optString("data")
                    if (null != data && data != "") {
                        val list = gson!!.fromJson<ArrayList<EditInfo>>(data, object : TypeToken<ArrayList<EditInfo>>() {

                        }.type)
                        if (null != list && list.size != 0) {
                            addData(list)
                        }
                    }
                }else {
                    // Any non-200 code falls back to drawing only the title from the intent data,
                    // as both the header and a single title row.
                    showTextData(findViewById<TextView>(R.id.scTitle), editTitleData!!, 1)
                    createArr()
                }
            }
        }
    }

    /**
     * 如果没有获取到数据
     */
    private fun createArr() {
        // Builds a one-row list whose text comes from the title data's content and whose type 2
        // renders it as a title.
        val items = arrayListOf<EditInfo>()
        val editInfo = EditInfo()
        editInfo.text = editTitleData!!.content
        editInfo.style = editTitleData!!.style
        editInfo.type = 2
        editInfo.size = editTitleData!!.size
        editInfo.align = editTitleData!!.align
        editInfo.color = editTitleData!!.color
        items.add(editInfo)
        addContentList(items)
    }

    /**
     * Clears existing rows first so a repeated response does not append duplicates; the title is
     * redrawn only in modes 1 and 3.
     */
    private fun addData(items: ArrayList<EditInfo>) {
        val contentLinear = findViewById<LinearLayout>(R.id.contentLinear)
        contentLinear.removeAllViews()
        if (joupCode == 1 || joupCode == 3) {
            showTextData(findViewById<TextView>(R.id.scTitle), editTitleData!!, 1)
        }

        addContentList(items)
    }

    /**
     * 添加数据
     */
    private fun addContentList(items: ArrayList<EditInfo>) {
        // Inflates one row per item and uses the type to pick which of the text, image and video
        // areas stays visible. The delete icon is always hidden because rows here are view-only.
        for (item in items) {
            val view = layoutInflater.inflate(R.layout.edit_image_text_item, null)
            val tvTitle = view.findViewById<TextView>(R.id.tvTitleEdit)
            val picIv = view.findViewById<ImageView>(R.id.editImageViewPic)
            val deleteIv = view.findViewById<ImageView>(R.id.imageDelete)
            val frameLayout = view.findViewById<FrameLayout>(R.id.frameLayout)//图片的父布局
            val videoBgIv = view.findViewById<ImageView>(R.id.imageVideoBg)
            val videoView = view.findViewById<VideoView>(R.id.videoView)
            val videoPlayIv = view.findViewById<ImageView>(R.id.imagePlay)
            val videoLayout = view.findViewById<FrameLayout>(R.id.videoFrameLayout)
            deleteIv.visibility = View.GONE
            when (item.type) {
                1//文字
                    , 2//标题
                -> {
                    tvTitle.visibility = View.VISIBLE
                    frameLayout.visibility = View.GONE
                    videoLayout.visibility = View.GONE
                    showTextData(tvTitle, item, 2)
                }
                3//图片

                -> {
                    videoLayout.visibility = View.GONE
                    tvTitle.visibility = View.GONE
                    // An empty image path hides the picture. A relative path is prefixed with
                    // Config.IP, e.g. "img/a.jpg" becomes Config.IP + "img/a.jpg", while a path
                    // starting with "http" is used as is.
                    if (item.text == null || item.text == "") {
                        frameLayout.visibility = View.GONE
                    } else {
                        frameLayout.visibility = View.VISIBLE
                        val url: String
                        if (item.text.startsWith("http")) {
                            url = item.text
                        } else {
                            url = Config.IP + item.text
                        }
                        ImageUtil.getInstance().loadRoundCircleImage(this, picIv, url, R.mipmap.logo_small, 6)
                    }
                }
                4 -> {//视频
                    frameLayout.visibility = View.GONE
                    tvTitle.visibility = View.GONE
                    val url = item.text
                    // The text "null" counts as no video, like null or empty.
                    if (url == null || url == "" || url == "null") {
                        videoLayout.visibility = View.GONE
                    } else {
                        if (!url.startsWith("http")) {
                            videoUrl = Config.IP + url
                        } else {
                            videoUrl = url
                        }
                        videoLayout.visibility = View.VISIBLE
                        // Must follow the videoUrl assignment, because initVideoPlay and
                        // getFirstPic read the field rather than a parameter.
                        initVideoPlay(videoView, videoPlayIv, videoBgIv)
                    }
                }
            }
            // Rows whose type is not 1 to 4 are still added, keeping the layout's default
            // visibility.
            findViewById<LinearLayout>(R.id.contentLinear).addView(view)
        }
    }


    /**
     * 显示文字
     */
    private fun showTextData(tvTitle: TextView, item: EditInfo, code: Int) {
        // Applies size, color, alignment, line breaks and style from the item. Empty values or "0"
        // leave the size unchanged and reset the color to black.
        tvTitle.visibility = View.VISIBLE
        if (item.size != null && item.size != "" && item.size != "0") {
            // The size must be numeric text, e.g. "18" gives 18sp; other text makes toFloat throw.
            tvTitle.textSize = item.size!!.toFloat()
        }

        if (item.color != null && item.color != "" && item.color != "0") {
            val result = item.color
            Log.i("result", "result------$result")
            // Color.parseColor accepts forms like "#RRGGBB" and throws IllegalArgumentException
            // for anything else.
            tvTitle.setTextColor(Color.parseColor(result))
        } else {
            tvTitle.setTextColor(resources.getColor(R.color.black))
        }

        if (item.align != null && item.align != "" && item.align != "0") {
            // Only the three alignment labels change gravity; any other label keeps the view's
            // current gravity.
            when (item.align) {
                "左对齐" -> tvTitle.gravity = Gravity.START
                "居中对齐" -> tvTitle.gravity = Gravity.CENTER_HORIZONTAL
                "右对齐" -> tvTitle.gravity = Gravity.END
            }

        }

        // Turns the HTML break tag stored in the text into real line breaks.
        tvTitle.text = item.text.replace("<br />", "\n")
        Log.i("result", "result--------" + item.style)
        // Every style uses the monospace family; an unknown or null style falls back to normal.
        when (item.style) {
            "正常" -> tvTitle.setTypeface(Typeface.MONOSPACE, Typeface.NORMAL)
            "斜体" -> tvTitle.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC)
            "黑体" -> tvTitle.setTypeface(Typeface.MONOSPACE, Typeface.BOLD)
            "斜体-黑体" -> tvTitle.setTypeface(Typeface.MONOSPACE, Typeface.BOLD_ITALIC)
            else -> tvTitle.setTypeface(Typeface.MONOSPACE, Typeface.NORMAL)
        }
    }

    private fun chuliText(result: String, code: Int): String {
        val builder = StringBuilder()
        if (result.contains("\r\n\r\n")) {
            val arr = result.split("\r\n\r\n")
            if (arr != null && arr.size != 0) {
                for (temp in arr) {
                    if (temp.startsWith("\r\n\t")) {
                        val temp = temp.replace("\r\n\t", "")
                        if (temp.startsWith("　　")) {
                            builder.append(temp)
                        } else {
                            builder.append("　　")
                            builder.append(temp)
                        }
                    } else {
                        if (temp.startsWith("　　")) {
                            builder.append(temp)
                        } else {
                            builder.append("　　")
                            builder.append(temp)
                        }
                    }

                    // Checked on the whole builder, so a paragraph that already ends in a newline
                    // gets no second one.
                    if (!builder.toString().endsWith("\n")) {
                        builder.append("\n")
                    }
                }
            } else {
                if (result.startsWith("　　")) {
                    builder.append(result)
                } else {
                    builder.append("　　")
                    builder.append(result)
                }
                if (!builder.toString().endsWith("\n")) {
                    builder.append("\n")
                }
            }


        } else {
            if (result.startsWith("　　") && result.startsWith("　")) {
                builder.append(result)
            } else {
                builder.append("　　")
                builder.append(result)
            }

            if (!builder.toString().endsWith("\n")) {
                builder.append("\n")
            }
        }

        return builder.toString()
    }

    /**
     * Stores the item and picture list used later by edit and share, shows the name in both title
     * views and adds one picture row per entry with Config.IP prefixed to its icon.
     */
    private fun showDataInfo(info: DataInfo?, piclist: ArrayList<DataInfo>) {
        dataInfo = info
        arrayList = piclist
        findViewById<TextView>(R.id.tvTitle).text = info!!.name
        findViewById<TextView>(R.id.scTitle).text = info.name

        val contentLinear = findViewById<LinearLayout>(R.id.contentLinear)
        contentLinear.removeAllViews()
        for (i in 0 until piclist.size) {
            val pic = piclist[i]
            val view = layoutInflater.inflate(R.layout.image_text_item, null)
            val itemTitle = view.findViewById<TextView>(R.id.tvTitle)
            val itemPic = view.findViewById<ImageView>(R.id.imageViewPic)
            itemTitle.text = pic.content
            // Only index 0 sets the share image, so the first picture represents the item when
            // shared.
            if (i == 0) {//默认取第一张图片作为分享图标
                sharePicUrl = Config.IP + pic.icon
            }
            ImageUtil.getInstance().loadRoundCircleImage(this, itemPic, Config.IP + pic.icon, 0, 6)
            contentLinear.addView(view)
        }

        // The text "null" or an empty file hides the video area; only a file name ending in "mp4"
        // is shown as a video.
        if (info.file == "null" || info.file == "") {
            findViewById<FrameLayout>(R.id.videoFrame).visibility = View.GONE
        } else {
            if (info.file!!.endsWith("mp4")) {
                findViewById<FrameLayout>(R.id.videoFrame).visibility = View.VISIBLE
                val videoPlay = findViewById<ImageView>(R.id.imagePlay)
                videoPlay.visibility = View.VISIBLE
                val videoBg = findViewById<ImageView>(R.id.imageViewBg)
                videoBg.visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.videoFrameLayout).visibility = View.GONE
                videoUrl = Config.IP + info.file
                initVideoPlay(findViewById<VideoView>(R.id.videoView), videoPlay, videoBg)
            } else {
                findViewById<FrameLayout>(R.id.videoFrame).visibility = View.GONE
            }
        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout must be set before findViewById and initClick, which attach listeners to its
        // buttons.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.details_layout)
        findViewById<ImageView>(R.id.imageBack).setOnClickListener {
            // Playback is stopped before finishing so the video does not keep running while the
            // screen closes.
            playVideoView?.stopPlayback()//关闭
            finish()
        }
        initClick()

        this.joupCode = intent.getIntExtra("code", 0)
        when (joupCode) {
            1, 3 -> {
                findViewById<LinearLayout>(R.id.editLinearLayout).visibility = View.GONE
                editTitleData = intent.getParcelableExtra<EditInfo>("titleData")
                // The header shows the title data's text, while title rows built later use its
                // content.
                findViewById<TextView>(R.id.tvTitle).text = editTitleData!!.text
                getContentById(intent.getStringExtra("shareUserId"))
            }
            2 -> {//编辑的时候
                getDataInfo = intent.getParcelableExtra<DataInfo>("dataInfo")
                findViewById<LinearLayout>(R.id.editLinearLayout).visibility = View.VISIBLE

                // The details response then calls showDataInfo and startRead.
                getScDetails(getDataInfo!!.id)
            }
        }
    }

    /**
     * Posts {"id": id}; the reply comes back through handler with GET_SHARE_DETAILS_BY_ID_CODE. A
     * null id leaves the key out, because org.json drops a put with a null value.
     */
    private fun getContentById(id: String?) {
        val json = JSONObject()
        json.put("id", id)
        HttpUtils.getInstance().postJson(Config.GET_SHARE_DETAILS_BY_ID_URL, json.toString(), Config.GET_SHARE_DETAILS_BY_ID_CODE, handler)
    }

    /**
     * Posts {"id": id}; the reply arrives in handler under GET_SC_DETAILS_CODE.
     */
    private fun getScDetails(id: String?) {
        val json = JSONObject()
        json.put("id", id)
        HttpUtils.getInstance().postJson(Config.GET_SC_DETAILS_URL, json.toString(), Config.GET_SC_DETAILS_CODE, handler)
    }

    private fun initVideoPlay(
            playVideoView: VideoView,
            videoPlay: ImageView,
            videoBg: ImageView) {
        // Stored before getFirstPic runs, because its callback dereferences this field with !!.
        this.playVideoView = playVideoView
        getFirstPic(videoBg)
        // The path comes from App.getProxy applied to the shared videoUrl, not the raw URL.
        playVideoView.setVideoPath(App.getProxy(this).getProxyUrl(videoUrl))
        // The play icon reappears when playback ends, so the video can be replayed.
        playVideoView.setOnCompletionListener {
            videoPlay.visibility = View.VISIBLE
        }

        playVideoView.setOnPreparedListener {
        }
        // Tapping play hides the cover image and icon, then starts the video.
        videoPlay.setOnClickListener {
            videoBg.visibility = View.GONE
            videoPlay.visibility = View.GONE
            playVideoView.visibility = View.VISIBLE
            playVideoView.start()
        }
    }

    /**
     * 提取第一帧图片作为背景
     */
    private fun getFirstPic(imageViewBg: ImageView) {
        // Requests a screenshot at time 0 for the current videoUrl. The callback hides the cover
        // if the video behind playVideoView, which by then may be a later row's view, is already
        // playing.
        ImageUtil.getInstance().loadVideoScreenshot(this, videoUrl, imageViewBg, 0L,
                object : ImageUtil.OnGetBitmap {
                    override fun getDrawable(dd: Drawable?) {
                        if (playVideoView!!.isPlaying) {
                            imageViewBg.visibility = View.GONE
                        } else {
                            imageViewBg.visibility = View.VISIBLE
                        }

                        imageViewBg.setImageDrawable(dd)
                    }

                    override fun getBitmap(bitmap: Bitmap?) {}
                })
    }

    /**
     * Reads one frame from the URL in params[0] on a background thread, using no extra request
     * headers, and shows it in imageBg on the main thread.
     */
    inner class FirstFrameTask(val imageBg: ImageView) : AsyncTask<String, Int, Bitmap>() {
        override fun doInBackground(vararg params: String): Bitmap {
            val mediaMetadataRetriever = MediaMetadataRetriever()
            mediaMetadataRetriever.setDataSource(params[0], emptyMap()) //设置data源
            val firstFrameBitmap = mediaMetadataRetriever.frameAtTime
            // The retriever is released before returning; the frame bitmap it produced is still
            // returned and used.
            mediaMetadataRetriever.release()
            return firstFrameBitmap
        }

        override fun onPostExecute(bitmap: Bitmap?) {
            super.onPostExecute(bitmap)
            imageBg.setImageBitmap(bitmap)

            // Same visibility rule as getFirstPic: the cover stays hidden if playback has already
            // started.
            if (playVideoView!!.isPlaying) {
                imageBg.visibility = View.GONE
            } else {
                imageBg.visibility = View.VISIBLE
            }

        }

    }

    /**
     * 结束阅读
     */
    private fun endRead() {
        // Requires dataInfo, so it is only called from onDestroy after the details have loaded. It
        // sends the item id, the user id and the end time in epoch milliseconds.
        val json = JSONObject()
        json.put("id", dataInfo!!.id.toString())
        json.put("uid", Share.getUid(this))
        json.put("etime", System.currentTimeMillis())
        HttpUtils.getInstance().postJson(Config.END_READ_URL, json.toString(), Config.END_CODE, handler)
    }

    /**
     * 开始阅读
     */
    private fun startRead(id: String) {
        // Pairs with endRead: same id and user, with the start time in epoch milliseconds.
        val json = JSONObject()
        json.put("id", id)
        json.put("uid", Share.getUid(this))
        json.put("stime", System.currentTimeMillis())
        HttpUtils.getInstance().postJson(Config.START_READ_URL, json.toString(), Config.START_CODE, handler)
    }

    private fun initClick() {
        // Hands the loaded item and picture list to the editor in mode 2, then finishes this
        // screen so returning does not show stale content.
        findViewById<Button>(R.id.btEdit).setOnClickListener {
            val intent = Intent(this@SCDetailsActivity, EditShareContentActivity::class.java)
            intent.putExtra("data", dataInfo)
            intent.putParcelableArrayListExtra("picList", arrayList)
            intent.putExtra("code", 2)
            startActivity(intent)
            finish()
        }

        findViewById<Button>(R.id.btShare).setOnClickListener {
            // Sharing first asks the server for a link; the popup opens only when the SHARE_SC
            // response returns code 200.
            saveSc()
        }
    }

    /**
     * 保存锁存
     */
    private fun saveSc() {
        // Sends the item id, the login token and type 1. The loading dialog shown here is closed
        // in the SHARE_SC branch of handler.
        val json = JSONObject()
        json.put("id", dataInfo!!.id)
        json.put("token", token)
        json.put("type", 1)
        HttpUtils.getInstance().postJson(Config.SHARE_SC_URL, json.toString(), Config.SHARE_SC, handler)
        showLoadDialog("分享中")
    }


    /**
     * Filled from the SHARE_SC response before shareUrl runs.
     */
    var shareLink = ""
    private fun shareUrl() {
        // Records a share flag before the popup opens, then dims the window to 60%. Every popup
        // action restores full opacity before dismissing.
        Share.saveIsShareOrLogin(this, 1)
        val pop = SharePop1(this)
        setAlpha(0.6f)
        pop.show(object : PopCallBackListener {
            override fun onShareWeChat() {
                val shareContent = ShareContent()
                shareContent.title = dataInfo!!.name
                shareContent.content = dataInfo!!.content
                shareContent.picUrl = sharePicUrl
                // A relative link is prefixed with Config.IP, e.g. "s/1" becomes Config.IP +
                // "s/1", so the shared URL is always absolute.
                if (shareLink.startsWith("http")) {
                    shareContent.url = shareLink
                } else {
                    shareContent.url = Config.IP + shareLink
                }
                shareContent.type = 1
                // The last argument picks the target: 1 for this option and 2 for onShareFriend;
                // both use the same content.
                Share.share(this@SCDetailsActivity, shareContent, 1)
                setAlpha(1.0f)
                pop.dismiss()
            }

            override fun onShareFriend() {
                val shareContent = ShareContent()
                shareContent.title = dataInfo!!.name
                shareContent.content = dataInfo!!.content
                shareContent.picUrl = sharePicUrl
                if (shareLink.startsWith("http")) {
                    shareContent.url = shareLink
                } else {
                    shareContent.url = Config.IP + shareLink
                }
                shareContent.type = 1
                Share.share(this@SCDetailsActivity, shareContent, 2)
                setAlpha(1.0f)
                pop.dismiss()
            }

            override fun onSaveOrCancel() {
                setAlpha(1.0f)
                pop.dismiss()
            }
        })

        // Registers the share result callback; only in mode 2 does a share result close this
        // screen.
        WXEntryActivity.setOnShareCallBack(object : OnShareCallBackListener{
            override fun onShare(code: Int) {
                if(joupCode == 2){
                    finish()
                }
            }

        })
    }

    override fun onDestroy() {
        // Sent before super.onDestroy, and only when the details loaded, because endRead
        // dereferences dataInfo.
        if (dataInfo != null) endRead()
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key falls through to the default handling, so unlike the back icon it does not
        // stop playback first.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            event!!.action
        }
        return super.onKeyDown(keyCode, event)
    }

}

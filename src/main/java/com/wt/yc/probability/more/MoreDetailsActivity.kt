/*
 * Shows the detail screen for one item fetched by the id passed in the Intent. onCreate posts that
 * id to the details endpoint, and handler parses the reply into DataInfo and passes it to show,
 * which fills in the title, cover image, optional mp4 video and reformatted body text. When the
 * user is allowed to share, the share button posts the loaded item's id to get a share link;
 * handler stores the link and opens a popup that passes the content to Share. The fields info,
 * shareLink, picIcon and url are filled from responses and read later by the share callbacks and
 * video handlers, while playIndex carries the playback position between the inline and full-screen
 * players.
 */
package com.wt.yc.probability.more

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.media.MediaMetadataRetriever
import android.os.AsyncTask
import android.os.Bundle
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView
import com.wt.yc.probability.App
import com.wt.yc.probability.R
import com.wt.yc.probability.base.Config
import com.wt.yc.probability.base.ProActivity
import com.wt.yc.probability.base.Share
import com.wt.yc.probability.info.DataInfo
import com.wt.yc.probability.info.ShareContent
import com.wt.yc.probability.main.activity.AllClassifyActivity
import com.wt.yc.probability.main.activity.PlayVideoViewActivity
import com.wt.yc.probability.view.PopCallBackListener
import com.wt.yc.probability.view.SharePop2
import com.xin.lv.yang.utils.utils.HttpUtils
import com.xin.lv.yang.utils.utils.ImageUtil
import android.content.Intent
import org.json.JSONObject

class MoreDetailsActivity:ProActivity() {
    /**
     * Stays null until the details response arrives, so share taps before then do nothing.
     */
    var info:DataInfo? = null
    /**
     * Playback position in milliseconds, as used by VideoView.seekTo and currentPosition.
     */
    var playIndex = 0
    var shareLink = ""/*分享链接地址*/
    var picIcon = ""/*获取封面地址*/
    var moreId = ""
    /**
     * Full video address (Config.IP plus the file path); used for the proxy, the cover screenshot
     * and the full-screen player.
     */
    var url = ""

    /**
     * Both branches cast msg.obj to String before the switch, so every message sent here must
     * carry a String; on a non-200 code only the loading dialog is removed.
     */
    override fun handler(msg: Message) {
        val result = msg.obj as String
        when (msg.what) {
            Config.GET_HANG_DETAILS_CODR -> {
                removeLoadDialog()
                val resultJson = JSONObject(result)
                if (resultJson.optInt("code") == 200) {
                    val info = getGson()!!.fromJson(resultJson.optString("data"), DataInfo::class.java)
                    show(info)
                }
            }

            Config.SHARE_SC -> {
                removeLoadDialog()
                val response = JSONObject(result)
                if (response.optInt("code") == 200)
                {
                    shareLink = response.optJSONObject("data").optString("link")
                    showShare()
                }
            }
        }
    }

    /**
     * The video frame is shown only for a non-empty file ending in "mp4"; e.g. file "v/a.mp4"
     * gives url = Config.IP + "v/a.mp4". The cover is hidden when icon is empty or the literal
     * text "null".
     */
    fun show(info: DataInfo) {
        this.info = info
        if (info.file == null || info.file == "")
        {
            findViewById<FrameLayout>(R.id.videoFrame).visibility = View.GONE
        }else if (info.file != null && info.file!!.endsWith("mp4"))
        {
            findViewById<FrameLayout>(R.id.videoFrame).visibility = View.VISIBLE
            // url must be set before initVideoPlay, because getFirstPic and the proxy lookup both
            // read it.
            this.url = Config.IP+info.file
            initVideoPlay()
        }else{
            findViewById<FrameLayout>(R.id.videoFrame).visibility = View.GONE
        }



        if (info.icon == "" || info.icon == "null")
        {
            findViewById<ImageView>(R.id.imageViewPic).visibility = View.GONE

        }else{
            findViewById<ImageView>(R.id.imageViewPic).visibility = View.VISIBLE
            // Kept in a field so the share callbacks can send it as the share picture.
            picIcon = Config.IP+info.icon
            ImageUtil.getInstance().loadImageNoTransformation(this,findViewById<ImageView>(R.id.imageViewPic),0,picIcon)
        }

        findViewById<TextView>(R.id.tvTitle).text = info.name
        val result = info.detail
        Log.i("result","返回结果----------$result")
        findViewById<TextView>(R.id.tvContentDetails).text = chuliData(result)

    }

    /**
     * Removes every space first, then all CR and LF characters, so the output holds no original
     * line breaks.
     */
    private fun chuliDataByNull(result:String):String{
        var r = result
        //移除空格
        r = r.replace(" ","")
        //移除换行
        if (r.contains("\r")){
            r = r.replace("\r","")
        }

        if (r.contains("\n"))
        {
            r = r.replace("\n","")
        }

        if (r.contains("</p >")){
            r = r.replace("</p >","\n")
        }

        if (r.contains("<br />"))
        {
            r = r.replace("<br />","\n")
        }

        if (r.contains("<p >")){
            r = r.replace("<p >","")
        }

        return r
    }

    private fun chuliData(result:String):String{
        val sb = StringBuilder()
        if (result.contains("\r\n\r\n"))
        {
            val dataList = result.split("\r\n\r\n")
            if (dataList.isNotEmpty())
            {
                dataList.forEach {
                    Log.i("result","截取数据------$it")
                    if (it.startsWith("\r\n\t"))
                    {
                        val newIt = it.replace("\r\n\t","")
                        Log.i("result","------------------$newIt----------------${newIt.contains("\r\n")}")
                        if (newIt.contains("\r\n"))
                        {
                            val lines = newIt.split("\r\n")
                            lines.forEach { line ->
                                if (line.startsWith("　　"))
                                {
                                    sb.append(line)
                                }else{
                                    sb.append("　　").append(line)
                                }
                                // Multi-line paragraphs already end in "\n" here, so the check
                                // below adds nothing for them; single-line paragraphs get their
                                // newline from that check.
                                sb.append("\n")
                            }
                        }else{
                            if (newIt.startsWith("　　"))
                            {
                                sb.append(newIt)
                            }else{
                                sb.append("　　").append(newIt)
                            }
                        }
                    }else{
                        Log.i("result","1111------------------$it--22222222--------------${it.contains("\r\n")}")
                        if (it.contains("\r\n"))
                        {
                            val lines = it.split("\r\n")
                            lines.forEach { line ->
                                if (line.startsWith("　　"))
                                {
                                    sb.append(line)
                                }else{
                                    sb.append("　　").append(line)
                                }
                                sb.append("\n")
                            }
                        }else{
                            if (it.startsWith("　　"))
                            {
                                sb.append(it)
                            }else{
                                sb.append("　　").append(it)
                            }
                        }
                    }
                    // Checks the whole builder, so exactly one trailing newline is added per
                    // single-line paragraph.
                    if (!sb.toString().endsWith("\n"))
                    {
                        sb.append("\n")
                    }
                }
            }else{
                if (result.startsWith("　　"))
                {
                    sb.append(result)
                }else{
                    sb.append("　　").append(result)
                }
                if (!sb.toString().endsWith("\n")) {
                    sb.append("\n")
                }
            }
        }else{
            // Without a blank-line separator the whole text is one paragraph, indented once; any
            // inner "\r\n" stays as it is.
            if (!result.startsWith("　　"))
            {
                sb.append("　　").append(result)
            }else{
                sb.append(result)
            }
            if (!sb.toString().endsWith("\n")) {
                sb.append("\n")
            }
        }

        return sb.toString()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.more_details_layout)
        findViewById<TextView>(R.id.tvShare).text="分享"
        // The "id" extra is required; the !! throws if the Intent lacks it.
        moreId = intent.getStringExtra("id")!!

        findViewById<ImageView>(R.id.imageBack).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.tvShare).setOnClickListener {
            // Share.getIsShare decides eligibility; users without it only get a toast and no
            // request is sent.
            if (Share.getIsShare(this))
            {
                // info is set only after the details load; a tap before that does nothing.
                info?.let { addMore(it.id!!) }
            }else{
                showToastShort("您暂无分享资格，请前往购买会员！")
            }
        }

        initClick()
        findViewById<TextView>(R.id.tvTitle).setOnClickListener { startActivity(Intent(this, AllClassifyActivity::class.java)) }

        // The request is sent last, after all listeners are attached, so the response can update
        // views that are already wired.
        getData(moreId)
    }

    /**
     * The body holds the item id, the user token and a type field; the reply comes back through
     * handler's SHARE_SC branch, which opens the share popup.
     */
    private fun addMore(id: String) {
        log("执行构建分享信息")
        val js = JSONObject()
        js.put("id",id)
        js.put("token",getToken())
        js.put("type",2)
        HttpUtils.getInstance().postJson(Config.SHARE_SC_URL,js.toString(),Config.SHARE_SC,handler)
        showLoadDialog("分享中")
    }

    private fun getData(moreId: String) {
        val js = JSONObject()
        js.put("typeid",moreId)
        // The item id is sent under the key "typeid", and the reply goes to handler under
        // GET_HANG_DETAILS_CODR.
        HttpUtils.getInstance().postJson(Config.GET_HANG_DETAILS_URL,js.toString(),Config.GET_HANG_DETAILS_CODR,handler)
        showLoadDialog("获取中")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 333 matches the request code used when the full-screen player is opened; its "time"
        // extra becomes the position the next inline play seeks to.
        if (requestCode == 333 && resultCode == RESULT_OK)
        {
            playIndex = data!!.getIntExtra("time",0)
        }
    }

    private fun initClick()
    {
        findViewById<ImageView>(R.id.imageBack).setOnClickListener {
            finish()
        }

        // Hides the play button and cover, shows the inline frame and resumes from playIndex.
        findViewById<ImageView>(R.id.imagePlay).setOnClickListener {
            findViewById<ImageView>(R.id.imagePlay).visibility = View.GONE
            findViewById<ImageView>(R.id.imageViewBg).visibility = View.GONE
            findViewById<FrameLayout>(R.id.videoFrameLayout).visibility = View.VISIBLE
            findViewById<VideoView>(R.id.videoView).seekTo(playIndex)
            findViewById<VideoView>(R.id.videoView).start()
        }

        // A tap on the playing video pauses it, saves the position and hands the url and position
        // to the full-screen player, which reports back through onActivityResult.
        findViewById<VideoView>(R.id.videoView).setOnClickListener {
            findViewById<VideoView>(R.id.videoView).pause()
            findViewById<ImageView>(R.id.imagePlay).visibility = View.VISIBLE
            playIndex = findViewById<VideoView>(R.id.videoView).currentPosition
            val intent = Intent(this, PlayVideoViewActivity::class.java)
            intent.putExtra("url",url)
            intent.putExtra("indexTime",playIndex)
            startActivityForResult(intent,333)
        }
    }

    /**
     * The cover is loaded from the direct url, while playback uses the address returned by
     * App.getProxy for the same url; when playback ends the play button is shown again.
     */
    private fun initVideoPlay() {
        getFirstPic()

        val proxy = App.getProxy(this)
        val proxyUrl = proxy.getProxyUrl(url)

        findViewById<VideoView>(R.id.videoView).setVideoPath(proxyUrl)
        findViewById<VideoView>(R.id.videoView).setOnCompletionListener {
            findViewById<ImageView>(R.id.imagePlay).visibility = View.VISIBLE
        }
        findViewById<VideoView>(R.id.videoView).setOnPreparedListener {
        }
    }

    private fun getFirstPic() {
        ImageUtil.getInstance().loadVideoScreenshot(this, url,
                findViewById<ImageView>(R.id.imageViewBg), 0,object:ImageUtil.OnGetBitmap{
            override fun getBitmap(result: Bitmap?) {

            }

            // The screenshot may arrive after playback has started, so the cover is hidden in that
            // case instead of covering the video.
            override fun getDrawable(result: Drawable?) {
                if (findViewById<VideoView>(R.id.videoView).isPlaying)
                {
                    findViewById<ImageView>(R.id.imageViewBg).visibility = View.GONE
                }else{
                    findViewById<ImageView>(R.id.imageViewBg).visibility = View.VISIBLE
                }
                findViewById<ImageView>(R.id.imageViewBg).setImageDrawable(result)
            }

        })
    }

    /**
     * Grabs one frame from the video at params[0] off the main thread, releasing the retriever
     * before returning; onPostExecute applies the same cover-visibility rule as getFirstPic.
     */
    inner class FirstFrameTask:AsyncTask<String,Int,Bitmap>(){
        override fun doInBackground(vararg params: String): Bitmap {
            //执行耗时操作
            //获得帧
            val retriever = MediaMetadataRetriever()
            //根据路径获得缩略图
            retriever.setDataSource(params[0], emptyMap())
            val bitmap = retriever.frameAtTime
            retriever.release()
            return bitmap!!

        }

        override fun onPostExecute(result: Bitmap?) {
            super.onPostExecute(result)
            if (findViewById<VideoView>(R.id.videoView).isPlaying)
            {
                findViewById<ImageView>(R.id.imageViewBg).visibility = View.GONE
            }else{
                findViewById<ImageView>(R.id.imageViewBg).visibility = View.VISIBLE
            }
            findViewById<ImageView>(R.id.imageViewBg).setImageBitmap(result)
        }
    }

    /**
     * Dims the window to 0.6 alpha while the popup is open; each of the three callbacks restores
     * it to 1.0 and dismisses the popup.
     */
    private fun showShare(){

        val sharePop = SharePop2(this)
        setAlpha(0.6f)
        sharePop.show(object :PopCallBackListener{
            override fun onShareFriend() {
                val content = ShareContent()
                content.title = info!!.name
                // A link starting with "http" is used as it is; anything else, including an empty
                // link, is prefixed with Config.IP, e.g. "/s/1" becomes Config.IP + "/s/1".
                content.url = if (shareLink != "" && shareLink.startsWith("http"))
                    shareLink else Config.IP+shareLink
                content.content = resources.getString(R.string.app_name)
                content.picUrl = picIcon
                content.type = 1
                Share.share(this@MoreDetailsActivity,content,2)
                setAlpha(1.0f)
                sharePop.dismiss()
            }

            override fun onShareWeChat() {
                val content = ShareContent()
                content.title = info!!.name
                content.url = if (shareLink != "" && shareLink.startsWith("http"))
                    shareLink else Config.IP+shareLink
                content.content = resources.getString(R.string.app_name)
                content.picUrl = picIcon
                content.type = 1
                // Same content as onShareFriend; only the last argument to Share.share differs (1
                // here, 2 there).
                Share.share(this@MoreDetailsActivity,content,1)
                setAlpha(1.0f)
                sharePop.dismiss()
            }

            override fun onSaveOrCancel() {
                setAlpha(1.0f)
                sharePop.dismiss()
            }

        })

    }

}

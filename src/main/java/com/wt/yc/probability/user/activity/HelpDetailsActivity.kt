/*
 * Shows one help entry. onCreate posts the id extra and token to GET_HELP_DETAILS_URL, and the
 * GET_HELP_CODE reply is parsed with gson into a DataInfo that showData renders. When the entry's
 * file is an mp4, showData sets url, reveals videoFrame and wires up a VideoView. A background
 * FirstFrameTask puts the video's first frame in imageViewBg as a still until imagePlay is tapped.
 */
package com.wt.yc.probability.user.activity

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Message
import android.view.View
import android.widget.MediaController
import com.wt.yc.probability.R
import com.wt.yc.probability.base.Config
import com.wt.yc.probability.base.ProActivity
import com.wt.yc.probability.info.DataInfo
import com.xin.lv.yang.utils.utils.HttpUtils
import com.xin.lv.yang.utils.utils.ImageUtil
import kotlinx.android.synthetic.main.help_details_layout.*
import org.json.JSONException
import org.json.JSONObject

class HelpDetailsActivity : ProActivity() {

    /**
     * Filled by showData before initVideoPlay and FirstFrameTask read it. It stays empty until the
     * detail response arrives.
     */
    var url = ""

    @Throws(JSONException::class)
    override fun handler(msg: Message) {
        val data = msg.obj as String
        when (msg.what) {
            Config.GET_HELP_CODE -> {
                val json = JSONObject(data)
                // Replies whose code is not 200 are dropped without any message, so the screen
                // keeps its layout defaults.
                if (json.optInt("code") == 200) {
                    var dataInfoStr = json.optString("data")
                    // optString gives "" for a missing key and "null" for a JSON null; both are skipped.
                    if (dataInfoStr != null && dataInfoStr != "" && dataInfoStr != "null") {
                        val dataInfo = gson!!.fromJson<DataInfo>(dataInfoStr, DataInfo::class.java)
                        showData(dataInfo)
                    }
                }
            }
        }
    }

    private fun showData(dataInfo: DataInfo) {
        ImageUtil.getInstance().loadRoundCircleImage(this, detailsPic, Config.IP+dataInfo.icon, 0, 6)
        tvTextContent.text = dataInfo.content
        tvTitle.text = dataInfo.name
        tvTextTitle.text = dataInfo.name
        val file = dataInfo.file
        // The check is case-sensitive. A relative "media/a.mp4" becomes Config.IP plus that path,
        // a value starting with http is used as is, and "a.MP4" hides the video frame.
        if (file != null && file != "" && file != "null" && file.endsWith("mp4")) {
            url = if (file.startsWith("http")) {
                file
            } else {
                Config.IP + file
            }
            videoFrame.visibility = View.VISIBLE
            initVideoPlay()
        } else {
            videoFrame.visibility = View.GONE
        }
    }

    private fun initVideoPlay() {
        // The frame task is started before the URI is set; both read the url field that showData
        // has just assigned.
        getFirstPic()
        videoView.setVideoURI(Uri.parse(url))
        val controller = object :MediaController(this){}
        videoView.setMediaController(controller)
        // The controller is attached in both directions so its on-screen controls drive videoView.
        controller.setMediaPlayer(videoView)
        // When playback ends, only the play button comes back; the preview image stays hidden from
        // the first tap.
        videoView.setOnCompletionListener {
            imagePlay.visibility = View.VISIBLE
        }
        videoView.setOnPreparedListener {

        }
    }

    private fun getFirstPic() {
        FirstFrameTask().execute(url)
    }

    /** Loads the first frame of the video as a preview image. */
    inner class FirstFrameTask: AsyncTask<String, Int, Bitmap>() {

        /**
         * Runs off the main thread because reading a frame from a remote source can block.
         * The retriever is released after the frame is taken or the source fails; a failed source
         * gives no preview.
         */
        override fun doInBackground(vararg urls: String?): Bitmap? {
            var media = MediaMetadataRetriever()
            try {
                // The overload that takes a header map is the one MediaMetadataRetriever uses for
                // network URIs; here it is given no headers.
                media.setDataSource(urls[0], emptyMap<String, String>())
                return media.frameAtTime
            } catch (e: RuntimeException) {
                return null
            } finally {
                media.release()
            }
        }

        override fun onPostExecute(result: Bitmap?) {
            super.onPostExecute(result)
            // This runs on the main thread, so touching the view is allowed; a null result clears
            // the image.
            imageViewBg.setImageBitmap(result)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.help_details_layout)
        imageBack.setOnClickListener { finish() }
        initClick()
        var id = intent.getStringExtra("id")
        var json = JSONObject()
        json.put("token", token)
        json.put("id", id)
        HttpUtils.getInstance().postJson(Config.GET_HELP_DETAILS_URL, json.toString(), Config.GET_HELP_CODE, handler)
    }

    private fun initClick() {
        // One tap starts playback and swaps the still preview and play button for the video
        // container.
        imagePlay.setOnClickListener {
            videoView.start()
            imagePlay.visibility = View.GONE
            imageViewBg.visibility = View.GONE
            videoFrameLayout.visibility = View.VISIBLE
        }
    }
}

/*
 * Drives the home screen: on creation it sizes the video frame, wires the navigation tiles and
 * requests the main data, and on each resume it re-requests the user record. Both requests go
 * through HttpUtils with a message code and come back through handler, which fills the click
 * counter, parses the icon list into banList and, when that list has entries, sets up the inline
 * player for its first item. The playback position is shared through baseIndexTime: a tap on the
 * inline video stores it and opens the full-screen player, whose returned time overwrites it, and
 * the play button seeks to it before starting.
 */
package com.wt.yc.probability.main.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
import com.wt.yc.probability.base.ProV4Fragment
import com.wt.yc.probability.base.Share
import com.wt.yc.probability.info.Info
import com.wt.yc.probability.info.ShareContent
import com.wt.yc.probability.info.UserInfo
import com.wt.yc.probability.main.activity.FriendActivity
import com.wt.yc.probability.main.activity.HelpActivity
import com.wt.yc.probability.main.activity.PlayVideoViewActivity
import com.wt.yc.probability.main.activity.ScanRecordActivity
import com.wt.yc.probability.main.activity.SetActivity
import com.wt.yc.probability.user.activity.NewBuyVipActivity
import com.wt.yc.probability.view.PopCallBackListener
import com.wt.yc.probability.view.SharePop2
import com.wt.yc.probability.wxapi.WXEntryActivity
import com.xin.lv.yang.utils.utils.HttpUtils
import com.xin.lv.yang.utils.utils.ImageUtil
import com.xin.lv.yang.utils.view.CustomSwipeRefreshView

import org.json.JSONObject

class MainPageFragment : ProV4Fragment() {
    /**
     * Runs for every reply posted with this fragment's handler; msg.obj is cast to String for each
     * message code, and the body is parsed as JSON whose numeric code field counts as success only
     * when it is 200.
     */
    override fun handler(msg: Message) {
        val json = msg.obj as String
        when (msg.what) {
            Config.GET_MAIN_CODR -> {
                // The spinner is stopped before the status check, so a failed refresh does not
                // leave it running.
                requireView().findViewById<CustomSwipeRefreshView>(R.id.refreshView).isRefreshing = false
                val obj = JSONObject(json)
                if (obj.optInt("code") == 200) {
                    val dataObj = obj.optJSONObject("data")
                    val todaynum = dataObj.optString("todaynum")
                    val monthnum = dataObj.optString("monthnum")
                    if (requireView().findViewById<TextView>(R.id.tvTextTi) != null) {
                        val tvTextTi = requireView().findViewById<TextView>(R.id.tvTextTi)
                        // Example: todaynum "12" and monthnum "340" put 12 and 340 into the label;
                        // optString gives an empty string when a key is missing.
                        tvTextTi.text = "今日点击${todaynum}次,本月${monthnum}人"
                    }

                    val banListStr = dataObj.optString("icon")
                    log("---------" + banListStr)
                    // optString returns the literal text "null" for a JSON null, so that text is
                    // rejected along with empty input before Gson parses the list.
                    if (banListStr != null && banListStr != "null" && banListStr != "") {
                        // Replaces banList with a new list rather than adding to it; the player is
                        // only set up when at least one item came back.
                        banList = gson!!.fromJson(banListStr, object :TypeToken<ArrayList<Info>>() {}.type)
                        if (banList.size != 0) initVideoViewData()
                    }
                }


            }
            Config.GET_USER_INFO -> {
                val jsonObject=JSONObject(json)
                if(jsonObject.optInt("code")==200){
                    val dataInfo=jsonObject.optString("data")

                    // Only the vip field of the parsed user record is kept.
                    vipCode= gson!!.fromJson(dataInfo,UserInfo::class.java).vip
                }
            }
        }
    }

    /**
     * Playback position in milliseconds used by the play button's seekTo; it is written from the
     * inline player's position on tap and from the full-screen player's result.
     */
    var baseIndexTime = 0
    /**
     * Only the first item's file is used; its path is joined to Config.IP for both the thumbnail
     * and the stream, and nothing is set up when the path is empty. Each call assigns all three
     * listeners again, so a refresh replaces them rather than stacking them.
     */
    private fun initVideoViewData() {
        val url = banList!![0].file
        if (url != null && url != "") {
            ImageUtil.getInstance().loadVideoScreenshot(activity!!, Config.IP+url, requireView().findViewById(R.id.imageBg), 0, object : ImageUtil.OnGetBitmap {
                override fun getBitmap(bitmap: Bitmap?) {

                }

                // The thumbnail loads asynchronously, so the video may already be playing when it
                // arrives; in that case the background stays hidden so it does not cover the
                // running video.
                override fun getDrawable(drawable: Drawable?) {
                    if (requireView().findViewById<ImageView>(R.id.imageBg) != null) {
                        if (requireView().findViewById<VideoView>(R.id.videoView) != null && requireView().findViewById<VideoView>(R.id.videoView).isPlaying) {
                            requireView().findViewById<ImageView>(R.id.imageBg).visibility = View.GONE
                        } else {
                            requireView().findViewById<ImageView>(R.id.imageBg).visibility = View.VISIBLE
                        }
                        if (drawable != null) {
                            requireView().findViewById<ImageView>(R.id.imageBg).setImageDrawable(drawable)
                        }
                    }
                }
            })
            // The video view plays the address returned by the app's proxy for the full URL, while
            // the full-screen player receives the direct URL.
            val proxyUrl = App.getProxy(activity).getProxyUrl(Config.IP+url)
            requireView().findViewById<VideoView>(R.id.videoView).setVideoPath(proxyUrl)
            requireView().findViewById<ImageView>(R.id.imagePlay).setOnClickListener {
                requireView().findViewById<ImageView>(R.id.imagePlay).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.imageBg).visibility = View.GONE
                requireView().findViewById<VideoView>(R.id.videoView).visibility = View.VISIBLE
                requireView().findViewById<VideoView>(R.id.videoView).seekTo(baseIndexTime)
                requireView().findViewById<VideoView>(R.id.videoView).start()
            }
            // Only the play button comes back on completion; the video view itself is left
            // visible.
            requireView().findViewById<VideoView>(R.id.videoView).setOnCompletionListener (object :MediaPlayer.OnCompletionListener{
                override fun onCompletion(player: MediaPlayer?) {
                    requireView().findViewById<ImageView>(R.id.imagePlay).visibility = View.VISIBLE
                }

            })
            // Shows the play button, stores the current position and opens the full-screen player
            // with the same URL and position under request code 999, which onActivityResult
            // matches.
            requireView().findViewById<VideoView>(R.id.videoView).setOnClickListener {
                requireView().findViewById<ImageView>(R.id.imagePlay).visibility = View.VISIBLE
                val indexTime = requireView().findViewById<VideoView>(R.id.videoView).currentPosition
                baseIndexTime = indexTime
                startActivityForResult(Intent(activity!!, PlayVideoViewActivity::class.java).apply {
                    putExtra("url", Config.IP+url)
                    putExtra("indexTime", indexTime)
                }, 999)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // playback position handed back by the full-screen player
        if(requestCode==999&&resultCode==Activity.RESULT_OK){
            // A result without the time extra resets the position to 0.
            baseIndexTime=data!!.getIntExtra("time",0)
        }
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.main_page_layout, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<FrameLayout>(R.id.videoFrame).visibility = View.VISIBLE
        // The frame width is the screen width minus dp_24, and the height is half of that, giving
        // a 2:1 box; for example, 1080 px minus 72 px gives 1008 by 504.
        val videoWidth = getW(activity!!) - resources.getDimension(R.dimen.dp_24).toInt()
        val videoHeight = videoWidth / 2

        requireView().findViewById<FrameLayout>(R.id.videoFrame).layoutParams = LinearLayout.LayoutParams(videoWidth, videoHeight)
        requireView().findViewById<ImageView>(R.id.imageSet).setOnClickListener {
            startActivity(Intent(activity!!, SetActivity::class.java))
        }
        requireView().findViewById<ImageView>(R.id.imageShare).setOnClickListener {
            // Sharing and the friend list both require Share.getIsShare; otherwise a toast tells
            // the user to buy membership.
            if (Share.getIsShare(activity!!)) {
                showShare()
            } else {
                showToastShort(activity!!, "您暂无分享资格，请前往购买会员！")
            }

        }
        requireView().findViewById<LinearLayout>(R.id.linearLayout1).setOnClickListener {
            startActivity(Intent(activity!!, ScanRecordActivity::class.java))
        }
        requireView().findViewById<LinearLayout>(R.id.linearLayout2).setOnClickListener {
            if (Share.getIsShare(activity!!)) {
                startActivity(Intent(activity!!, FriendActivity::class.java))
            } else {
                showToastShort(activity!!, "您暂无分享资格，请前往购买会员！")
            }

        }
        requireView().findViewById<LinearLayout>(R.id.linearLayout3).setOnClickListener {
            startActivity(Intent(activity, NewBuyVipActivity::class.java))
        }
        requireView().findViewById<LinearLayout>(R.id.linearLayout4).setOnClickListener {
            startActivity(Intent(activity!!, HelpActivity::class.java))
        }
        // Pull-to-refresh clears both lists and re-requests the main data and the user record; the
        // spinner is cleared in handler when the main data reply arrives.
        requireView().findViewById<CustomSwipeRefreshView>(R.id.refreshView).setOnRefreshListener {
            banList.clear()
            picList.clear()
            getBanner()
            getUserInfo()
        }
        // The user record is not requested here because onResume, which runs after this, requests
        // it.
        getBanner()
    }

    override fun onResume() {
        super.onResume()
        // Each return to the screen restores the play button and the thumbnail overlay, so the
        // user must tap play again to resume inline.
        requireView().findViewById<ImageView>(R.id.imagePlay).visibility=View.VISIBLE
        requireView().findViewById<ImageView>(R.id.imageBg).visibility=View.VISIBLE
        getUserInfo()
    }

    private fun getUserInfo(){
        val jsonObject = JSONObject()
        // The request carries the stored uid and token; the reply arrives in handler under
        // GET_USER_INFO.
        jsonObject.put("uid", Share.getUid(activity!!))
        jsonObject.put("token", Share.getToken(activity!!))
        HttpUtils.getInstance().postJson(Config.GET_USER_INFO_URL, jsonObject.toString(), Config.GET_USER_INFO, handler)
    }

    lateinit var sharePop: SharePop2
    /**
     * Builds a new popup on each call and dims the window to 0.6 alpha; every popup action
     * restores alpha 1 and dismisses it.
     */
    private fun showShare() {
        val shareUrl = Share.getShareUrl(activity!!)

        sharePop = SharePop2(activity!!)
        setAlpha(activity!!, 0.6f)
        sharePop.show(object : PopCallBackListener {
            override fun onShareWeChat() {
                val shareContent = ShareContent()
                shareContent.title = (resources.getString(R.string.app_name))
                shareContent.content = ("")
                shareContent.url = (shareUrl)
                shareContent.type = (1)
                // Channel 1 here and 2 in onShareFriend select the share target passed to
                // Share.share; the content is otherwise identical.
                Share.share(activity!!, shareContent, 1)
                setAlpha(activity!!, 1f)
                sharePop.dismiss()
            }

            override fun onShareFriend() {
                val shareContent = ShareContent()
                shareContent.title = (resources.getString(R.string.app_name))
                shareContent.content = ("")
                shareContent.url = (shareUrl)
                shareContent.type = (1)
                Share.share(activity!!, shareContent, 2)
                setAlpha(activity!!, 1f)
                sharePop.dismiss()
            }

            override fun onSaveOrCancel() {

                setAlpha(activity!!, 1f)
                sharePop.dismiss()
            }

        })
        // Registers a callback with the WeChat entry activity; only state 0 produces the success
        // toast.
        WXEntryActivity.setOnShareCallBack(object : OnShareCallBackListener {
            override fun onShare(state: Int) {
                if (state == 0) {
                    showToastShort(activity!!, "分享成功")
                }
            }

        })
    }

    var banList=ArrayList<Info>()
    val picList = arrayListOf<String>()
    private fun getBanner() {

        val jsonObject = JSONObject()
        // token is inherited from the base fragment; the reply is routed to handler under
        // GET_MAIN_CODR.
        jsonObject.put("token", token)
        HttpUtils.getInstance().postJson(Config.GET_MAIN_BANNER_URL, jsonObject.toString(), Config.GET_MAIN_CODR, handler)
    }

    var vipCode:String?="0"
}

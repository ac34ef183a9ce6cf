/*
 * Base fragment that reads the stored uid and token in onCreate and creates a main-looper
 * ProHandler, a Gson and the input manager. Replies posted to that handler as String JSON either
 * trigger a relaunch of the app (code 501) or go to the subclass's abstract handler(msg).
 * initViewPager fills a ViewPager and a RadioGroup with image or mp4 banner pages from a shared
 * viewList. Video pages get a first-frame cover from VideoFrameTask, and playIndex carries their
 * playback position between the inline player and PlayVideoViewActivity. The rest are helpers for
 * toasts, the loading dialog, number formatting, the clipboard and display size.
 */
package com.wt.yc.probability.base

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.support.v4.app.Fragment
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.SearchView
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.VideoView
import butterknife.Unbinder
import com.google.gson.Gson
import com.wt.yc.probability.App
import com.wt.yc.probability.R
import com.wt.yc.probability.info.Info
import com.wt.yc.probability.main.activity.PlayVideoViewActivity
import com.xin.lv.yang.utils.utils.ImageUtil
import com.xin.lv.yang.utils.view.CustomProgressDialog
import com.xin.lv.yang.utils.view.CustomToast
import java.lang.ref.WeakReference
import java.math.BigDecimal
import java.text.DecimalFormat
import org.json.JSONException
import org.json.JSONObject

abstract class ProV4Fragment : Fragment() {

    /**
     * Null until onCreate runs.
     */
    open var gson: Gson? = null
    /**
     * Set in onCreate to a ProHandler. Replies sent through it reach handler(msg) unless they
     * carry code 501.
     */
    var handler: Handler? = null
    /**
     * uid and token are read from Share only in onCreate, so a later change to the stored values
     * is not seen by this instance.
     */
    var uid: Int = 0
    var token: String = ""
    /**
     * Captured in onCreate. ProHandler and initViewPager dereference it with !!, so they need
     * onCreate to have run first.
     */
    var hostActivity: Activity? = null
    /**
     * Throws when the fragment has no view, such as before onCreateView returns.
     */
    fun requireView(): View = view!!
    /**
     * Left for a subclass to set; onDestroy unbinds it when present.
     */
    var unbinder: Unbinder? = null
    var inPutManager: InputMethodManager? = null
    /**
     * Created by the first showLoadDialog call and then reused, so the context from that first
     * call is kept.
     */
    var customProgressDialog: CustomProgressDialog? = null
    companion object {
        /**
         * Runs on the main looper, so handleMessage can touch views. The fragment is read from the
         * weak reference at each message; a reply for a fragment already collected is dropped.
         */
        class ProHandler(proV4Fragment: ProV4Fragment) : Handler(Looper.getMainLooper()) {

            /**
             * Read again on each access, so it becomes null once the fragment has been collected.
             */
            val fragment: ProV4Fragment?
                get() = weak!!.get()
            var weak: WeakReference<ProV4Fragment>? = null

            init {
                weak = WeakReference(proV4Fragment)
            }

            override fun handleMessage(msg: Message?) {
                super.handleMessage(msg)
                val fragment = fragment ?: return
                // The message obj must be a String; any other type throws a ClassCastException
                // here.
                val obj = msg!!.obj
                val result: String = obj as String
                // Empty text and the literal "null" are dropped without reaching handler(msg).
                if (result != "" && result != "null") {
                    // Text that is not a JSON object throws JSONException, and nothing here
                    // catches it.
                    val json = JSONObject(result)
                    // optInt yields 0 when "code" is missing, so such replies go to handler(msg).
                    val code = json.optInt("code")
                    if (code == 501) {
                        // For 501 the "msg" text is shown and Share.clearUidOrToken runs on the
                        // host activity. The launch intent is then started with CLEAR_TOP and
                        // CLEAR_TASK, and App.exit() is called.
                        val context = fragment!!.hostActivity!!
                        fragment.showToastShort(context, json.optString("msg"))
                        Share.clearUidOrToken(context)
                        val intent = context.baseContext
                                .packageManager
                                .getLaunchIntentForPackage(context.baseContext.packageName)

                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or
                                Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        context.startActivity(intent)
                        App.exit()
                    } else {
                        fragment!!.handler(msg)
                    }
                }
            }
        }

        /**
         * Run with execute(url). The bitmap reaches the callback on the main thread only when both
         * are non-null.
         */
        class VideoFrameTask(val callBack: OnGetBitmapCallBack?) : AsyncTask<String, Int, Bitmap?>() {

            /**
             * Runs off the main thread. Returns null, with the retriever released, when the
             * retriever cannot read the URL.
             */
            override fun doInBackground(vararg uri: String): Bitmap? {
                val media = MediaMetadataRetriever()
                val videoUrl = uri[0]
                return try {
                    // The empty map sends no extra request headers.
                    media.setDataSource(videoUrl, HashMap())
                    val bitmap = media.frameAtTime
                    media.release()
                    bitmap
                } catch (e: RuntimeException) {
                    media.release()
                    null
                }

            }

            /**
             * Runs on the main thread, after doInBackground returns.
             */
            override fun onPostExecute(bitmap: Bitmap?) {
                super.onPostExecute(bitmap)
                if (callBack != null && bitmap != null) {
                    callBack.onBitmap(bitmap)
                }
            }
        }
    }

    /**
     * Delegates to the abstract createView so each subclass supplies its own layout.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return createView(inflater, container, savedInstanceState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come first, because the next lines read hostActivity through !!.
        hostActivity = activity
        uid = Share.getUid(hostActivity!!)
        token = Share.getToken(hostActivity!!)
        handler = ProHandler(this)
        gson = Gson()
        inPutManager = hostActivity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    }

    abstract fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View

    @Throws(JSONException::class)
    abstract fun handler(msg: Message)

    fun hideInPut(view: View) {
        if (inPutManager != null) {
            inPutManager!!.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    fun log(message: String) {
        // isDebug is a constant true, so every message is written at info level under the tag
        // "result".
        if (isDebug) {
            Log.i("result", message)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (unbinder != null) {
            unbinder!!.unbind()
        }
    }


    fun showShortToast(activity: Activity, str: String, time: Int = 0) {
        // Same centred CustomToast as showToastShort, but this one takes an Activity.
        CustomToast.showToast(activity, Gravity.CENTER, 0, str)
    }

    fun setAlpha(activity: Activity, alpha: Float) {
        // The attributes are changed and then assigned back, because the window applies new layout
        // params through that setter. The alpha value sets the opacity of the whole window, from 0
        // to 1.
        val lp = activity.window.attributes
        lp.alpha = alpha
        activity.window.attributes = lp
    }

    fun showToastShort(context: Context, str: String) {
        CustomToast.showToast(context, Gravity.CENTER, 0, str)
    }

    fun showLoadDialog(context: Context, string: String = "加载中") {
        // With the default text, a later call with no string resets a custom text to "加载中".
        if (customProgressDialog == null) {
            customProgressDialog = CustomProgressDialog(context)
        }
        customProgressDialog!!.setText(string);
        customProgressDialog!!.show()
    }

    fun removeLoadDialog() {
        // Dismisses only a dialog that exists and is showing, so calling this repeatedly does
        // nothing extra.
        if (customProgressDialog != null) {
            if (customProgressDialog!!.isShowing) {
                customProgressDialog!!.dismiss()
            }
        }
    }

    /**
     * 将秒转为分秒
     */
    fun secondToMinute(second: Float): String {
        var matchTime = ""
        // Whole minutes and the rest: 170f gives "2分50秒". Exactly 60f takes the else branch and
        // gives "60秒".
        matchTime = if (second > 60f) {
            val minute = (second / 60).toInt().toString()
            // The remainder is rounded with stringToInt, so 90.4f gives "1分30秒".
            val remainder = stringToInt((second % 60).toString())
            minute + "分" + remainder + "秒"
        } else {
            val s = stringToInt(second.toString())
            "${s}秒"
        }
        return matchTime
    }

    fun stringToInt(str: String): String {
        // DecimalFormat rounds half-even by default, so "2.5" gives "2" and "3.5" gives "4".
        // BigDecimal throws NumberFormatException for text such as "NaN".
        val df = DecimalFormat("#0")
        return df.format(BigDecimal(str))
    }

    fun floatToString(ff: Float): String {
        // Always two decimals with at least one integer digit, so 0.5f gives "0.50". The decimal
        // separator follows the default locale.
        val df = DecimalFormat("#0.00")
        return df.format(ff)
    }

    /**
     * 复制
     */
    fun copy(context: Context, text: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.text = text
    }

    fun setLine(searchView: SearchView, color: Int) {
        try {
            // getDeclaredField looks only at the exact runtime class. For a SearchView subclass it
            // throws NoSuchFieldException, which is caught below, and the colour is not applied.
            val field = searchView.javaClass.getDeclaredField("mSearchPlate")
            field.isAccessible = true
            val searchPlate = field.get(searchView) as View
            searchPlate.setBackgroundColor(color)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Shared by initViewPager, the adapter and the page listener. A new initViewPager call clears
     * it, which also empties the pages behind any earlier adapter.
     */
    var viewList: ArrayList<View>? = ArrayList()

    /**
     * @param code 1只显示图片,2只有圆角图片
     */
    fun initViewPager(context: Context, picViewPager: ViewPager, radioGroup: RadioGroup, picList: ArrayList<Info>, handler: Handler, code: Int, callBack: PicCallBackListener) {
        // Clears the pager, the dots and viewList so that repeated calls do not add pages on top
        // of old ones.
        picViewPager.removeAllViews()
        radioGroup.removeAllViews()
        viewList!!.clear()
        for (i in picList.indices) {
            val info = picList[i]

            // One dot per Info, so the RadioGroup child at index i matches page i.
            val rd = RadioButton(context)
            rd.setButtonDrawable(R.drawable.point)
            rd.setPadding(4, 0, 0, 0)
            radioGroup.addView(rd)
            var path = info.icon
            val videoUrl = info.file
            //一张视频，一张图片，可通过视频路径，判断
            //如果播放过程中，点击进入播放页面，播放时长，获取上一个视频的播放时长
            val w = this.getW(hostActivity!!)
            // Each page is as wide as the display and half as tall, so 1080 px gives 540 px.
            val h = w / 2
            val view = LayoutInflater.from(context).inflate(R.layout.main_banner_layout, null)
            view.layoutParams = ViewGroup.LayoutParams(w, h)
            val imageView = view.findViewById<View>(R.id.img_image_view) as ImageView
            val frameLayout = view.findViewById<View>(R.id.videoFrameLayout) as FrameLayout
            // A page shows video only when file is non-empty and ends with "mp4"; otherwise icon
            // is shown as an image.
            if (videoUrl != null && videoUrl != "" && videoUrl.endsWith("mp4")) {
                imageView.visibility = View.GONE
                frameLayout.visibility = View.VISIBLE
                frameLayout.layoutParams = RelativeLayout.LayoutParams(w, h)
                //videoView生成第一张图片
                initVideoView(view, videoUrl)
            } else {
                imageView.visibility = View.VISIBLE
                frameLayout.visibility = View.GONE
                // A relative path starting with "/" is prefixed with Config.IP; for example
                // "/a.png" becomes Config.IP + "/a.png".
                if (!path.startsWith("http") && path.startsWith("/")) {
                    path = Config.IP + path
                }

                if (path.startsWith("http")) {
                    // With code 2 the image gets corners of dp_12; any other code loads it
                    // untransformed.
                    if (code == 2) {
                        val round = context.resources.getDimension(R.dimen.dp_12).toInt()
                        ImageUtil.getInstance().loadRoundCircleImage(context, imageView, path, 0, round)
                    } else {
                        ImageUtil.getInstance().loadImageNoTransformation(context, imageView, 0, path)
                    }
                } else {
                    // A non-http path must be the decimal text of a drawable id; any other text
                    // throws NumberFormatException.
                    val resourceId = Integer.parseInt(path)
                    val bitmap = BitmapFactory.decodeResource(context.resources, resourceId)
                    imageView.setImageBitmap(bitmap)
                }
            }

            viewList!!.add(view)
        }

        val viewPagerAdapter = object : PagerAdapter() {

            override fun isViewFromObject(view: View, obj: Any): Boolean {
                // Pages are the prebuilt views themselves, so the view returned by instantiateItem
                // is also its key.
                return view == obj
            }

            override fun getCount(): Int {
                return viewList!!.size
            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                // Removes by position from viewList, so viewList must not change while the adapter
                // is in use.
                container.removeView(viewList!![position])
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                container.addView(viewList!![position])
                return viewList!![position]
            }
        }
        picViewPager.adapter = viewPagerAdapter
        picViewPager.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {


            override fun onPageSelected(position: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                (radioGroup.getChildAt(position) as RadioButton).isChecked = true
                val picPosition = picViewPager.currentItem
                val view = viewList!![picPosition]
                val videoView = view.findViewById<View>(R.id.im_video_view) as VideoView
                val button = view.findViewById<View>(R.id.im_image_play) as ImageView
                playIndex = videoView.currentPosition
                videoView.pause()
                val frameLayout = this@ProV4Fragment.view!!.findViewById<View>(R.id.videoFrameLayout) as FrameLayout
                frameLayout.visibility = View.VISIBLE
                button.visibility = View.VISIBLE
            }
        })
    }

    /**
     * The cover frame is fetched in the background from Config.IP + videoUrl. The play button
     * hides the cover and plays inline from playIndex. Tapping the video saves its position and
     * opens PlayVideoViewActivity with "url" and "indexTime", using request code 999.
     */
    private fun initVideoView(view: View, videoUrl: String) {
        val llView = view.findViewById<FrameLayout>(R.id.llView)
        val videoView = view.findViewById<VideoView>(R.id.im_video_view)
        val button = view.findViewById<ImageView>(R.id.im_image_play)
        val imageView = view.findViewById<ImageView>(R.id.imgVideoCover)
        VideoFrameTask(object : OnGetBitmapCallBack {
            override fun onBitmap(bitmap: Bitmap) {
                imageView!!.visibility = View.VISIBLE
                imageView.setImageBitmap(bitmap)
            }
        }).execute(Config.IP + videoUrl)
        button!!.setOnClickListener {
            button.visibility = View.GONE
            imageView.visibility = View.GONE
            videoView.visibility = View.VISIBLE
            llView.visibility = View.VISIBLE
            videoView.setVideoURI(Uri.parse(Config.IP + videoUrl))
            videoView.seekTo(playIndex)
            videoView.start()
        }
        // Shows the play button again when playback ends, so the video can be restarted.
        videoView!!.setOnCompletionListener { button.visibility = View.VISIBLE }
        videoView.setOnClickListener {
            button.visibility = View.VISIBLE
            val playTime = videoView.currentPosition
            playIndex = playTime
            log("播放时长-------$playTime")
            val intent = Intent(hostActivity!!, PlayVideoViewActivity::class.java)
            intent.putExtra("url", Config.IP + videoUrl)
            intent.putExtra("indexTime", playTime)
            startActivityForResult(intent, 999)
        }
    }

    /**
     * Milliseconds, as returned by VideoView.currentPosition and taken by seekTo. One value is
     * shared by every video page.
     */
    var playIndex: Int = 0
    var viewpagerRunnable: Runnable? = null
    /**
     * Delay between automatic page turns, in milliseconds.
     */
    private val time = 5000
    private fun initRunnable(handler: Handler, viewPager: ViewPager) {
        // Moves one page forward and wraps to the first page at the end, so with three pages it
        // goes 0→1→2→0. It then posts itself again, so it keeps running until removeCallbacks is
        // called with it.
        viewpagerRunnable = Runnable {
            var currentItem = viewPager.currentItem
            // Needs an adapter already set on the pager, or !! throws.
            val count = viewPager.adapter!!.count
            currentItem++
            if (currentItem >= count) {
                viewPager.currentItem = 0
            } else {
                viewPager.currentItem = currentItem
            }
            handler.postDelayed(viewpagerRunnable, time.toLong())
        }

        handler.postDelayed(viewpagerRunnable, time.toLong())
    }


    fun getW(activity: Activity): Int {
        // Width in pixels of the default display.
        val display = activity.windowManager.defaultDisplay
        return display.width
    }

    fun getH(activity: Activity): Int {
        val display = activity.windowManager.defaultDisplay
        return display.height
    }

    /**
     * VideoFrameTask calls this on the main thread and only with a non-null frame.
     */
    interface OnGetBitmapCallBack {
        fun onBitmap(bitmap: Bitmap)
    }


    val isDebug = true
}

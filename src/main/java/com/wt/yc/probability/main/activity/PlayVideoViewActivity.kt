/*
 * Plays a video full screen and returns the playback position to the caller when the back image is
 * tapped. onCreate reads the "url" and "indexTime" extras and routes the URL through the App-level
 * proxy. It then links a MyMediaController to the VideoView, seeks to the start offset and begins
 * playback. The position goes into the "time" extra of a RESULT_OK Intent, which a caller that
 * started this with startActivityForResult can use to resume. It extends AppCompatActivity rather
 * than ProActivity, so it has no message handler.
 */
package com.wt.yc.probability.main.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.VideoView
import com.wt.yc.probability.App
import com.wt.yc.probability.R
import com.wt.yc.probability.view.MyMediaController
import com.xin.lv.yang.utils.utils.StatusBarUtil

class PlayVideoViewActivity : AppCompatActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setStatusBarLightMode(window)
        //设置全屏
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.play_video)

        //隐藏底部虚拟导航按钮
        hideBottomUIMenu()

        findViewById<ImageView>(R.id.imageBack).setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                val intent = Intent()
                // currentPosition is in milliseconds, the same unit seekTo takes. Leaving at 65000
                // and reopening with indexTime 65000 resumes at 1:05.
                intent.putExtra("time",findViewById<VideoView>(R.id.playVideoView).currentPosition)
                // Only this button sets a result. Leaving with the system back key finishes with
                // the default RESULT_CANCELED and no time extra.
                setResult(Activity.RESULT_OK,intent)
                finish()
            }

        })


        val url = intent.getStringExtra("url")
        // Defaults to 0, so without the extra playback starts from the beginning.
        val indexTime = intent.getIntExtra("indexTime",0)

        Log.i("result","url---------${url}")

        // The VideoView is given the URL returned by the proxy, not the original one.
        val proxyUrl = App.getProxy(this).getProxyUrl(url)

        findViewById<VideoView>(R.id.playVideoView).setVideoPath(proxyUrl)
        val controller = MyMediaController(this)
        findViewById<VideoView>(R.id.playVideoView).setMediaController(controller)
        // Linking both ways lets the controller's buttons drive this VideoView.
        controller.setMediaPlayer(findViewById<VideoView>(R.id.playVideoView))
        // Seeking before start works because VideoView keeps the seek target and applies it once
        // the media is prepared.
        findViewById<VideoView>(R.id.playVideoView).seekTo(indexTime)
        findViewById<VideoView>(R.id.playVideoView).start()
    }

    //全面屏虚拟按键适配(隐藏底部虚拟按钮)
    fun hideBottomUIMenu() {
        //隐藏虚拟按键，并且全屏
        val decorView = window.decorView
        // IMMERSIVE keeps the bars hidden while the user touches the screen until they swipe from
        // an edge, and it only has effect together with HIDE_NAVIGATION. The LAYOUT_ flags let
        // content sit behind the bars, so the layout does not shift when they reappear.
        val uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE
        decorView.systemUiVisibility = uiOptions
        this.window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
    }
}

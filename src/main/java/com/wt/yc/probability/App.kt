/*
 * Keeps app-wide state in a companion: the list of open screens, used to close them all or only
 * FriendActivity, and one lazily made video cache proxy server shared by every caller.
 */
package com.wt.yc.probability

import android.app.Activity
import android.app.Application
import android.content.Context
import com.danikula.videocache.HttpProxyCacheServer
import com.wt.yc.probability.main.activity.FriendActivity

class App : Application() {

    companion object {
        /**
         * Every open ProActivity: each adds itself in onCreate and removes itself in onDestroy.
         */
        @JvmField
        val activityList = ArrayList<Activity>()

        private var proxy: HttpProxyCacheServer? = null

        fun exit() {
            // Finishes a snapshot of the list, so removals made as screens are destroyed cannot
            // disturb the loop; screens created after the call are not touched.
            activityList.toList().forEach { it.finish() }
        }

        /**
         * Closes the entry screen of the share flow (新增分享内容), so a finished share returns to the main page.
         */
        fun finishIndexActivity() {
            activityList.filter { it is FriendActivity }.forEach { it.finish() }
        }

        /**
         * One cache server for the whole app.
         */
        fun getProxy(context: Context?): HttpProxyCacheServer {
            if (proxy == null) {
                proxy = HttpProxyCacheServer(context!!.applicationContext)
            }
            return proxy!!
        }
    }
}

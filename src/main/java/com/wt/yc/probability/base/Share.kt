/*
 * Stores the signed-in user's data and some flags in two private SharedPreferences files, sends
 * share requests to WeChat through its open SDK, and manages one shared progress dialog. Most
 * values go to the file named by USER, including user id, token, name, share URL, WeChat code,
 * access token and several flags. Only the isShare flag uses the STATE_USER file. share creates
 * and registers the WeChat API handle and writes 1 under shareOrLogin. It then gets a thumbnail
 * bitmap and passes it, with the content and target code, to shareData, which builds and sends the
 * request.
 */
package com.wt.yc.probability.base

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.util.Log

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMusicObject
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXVideoObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.wt.yc.probability.R
import com.wt.yc.probability.info.ShareContent
import com.xin.lv.yang.utils.utils.ImageUtil
import com.xin.lv.yang.utils.view.CustomProgressDialog

class Share {
    companion object {
        /**
         * Name of the preferences file behind almost every getter and saver here. Changing this
         * string means values saved earlier are no longer read.
         */
        val USER = "user"

        /**
         * Because this is a var, reassigning it changes which file both isShare methods read and
         * write.
         */
        var STATE_USER = "state"

        /**
         * share sets this handle and shareData then uses it, so shareData depends on share having
         * run first.
         */
        var wxApi: IWXAPI? = null

        /**
         * Returns 0 when no id has been saved or after clearUidOrToken has removed it.
         */
        fun getUid(context: Context): Int {
            return context.getSharedPreferences(USER, Context.MODE_PRIVATE)
                .getInt("userId", 0)
        }

        fun saveUid(context: Context, uid: Int) {
            val sharedPreferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            editor.putInt("userId", uid)
            editor.apply()
        }

        fun getToken(context: Context): String {
            return context.getSharedPreferences(USER, Context.MODE_PRIVATE).getString("token", "")
        }

        fun saveToken(context: Context, token: String) {
            val sharedPreferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            editor.putString("token", token)
            editor.apply()
        }

        /**
         * commit writes synchronously, unlike the apply calls elsewhere. Only token and userId are
         * removed; name, URLs and flags stay.
         */
        fun clearUidOrToken(context: Context) {
            val sharedPreferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            editor.remove("token")
            editor.remove("userId")
            editor.commit()
        }

        fun saveIsShareOrLogin(context: Context, num: Int) {
            val sharedPreferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            editor.putInt("shareOrLogin", num)
            editor.apply()
        }

        /**
         * Returns 0 until saveIsShareOrLogin has stored a value; share stores 1.
         */
        fun getShareOrLogin(context: Context): Int {
            return context.getSharedPreferences(USER, Context.MODE_PRIVATE)
                .getInt("shareOrLogin", 0)
        }

        /**
         * code picks the WeChat scene in shareData: 1 for a friend chat, 2 for the timeline, and
         * any other value for favorites.
         */
        fun share(context: Context, content: ShareContent, code: Int) {
            // Each call creates and registers a new handle and replaces the one held in wxApi.
            wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", false)
            wxApi!!.registerApp("YOUR_WX_APP_ID")
            saveIsShareOrLogin(context, 1)
            Log.i("result", "picUrl========" + content.picUrl)
            // A null or empty picUrl uses the logo synchronously. Otherwise the bitmap arrives
            // through a callback, so shareData can run after share has returned.
            if (content.picUrl == null || content.picUrl == "") {
                // no picture given: fall back to the scaled app logo as thumbnail
                var result = BitmapFactory.decodeResource(context.resources, R.mipmap.logojpeg)
                // The logo is scaled to 80x80, while a loaded picture is requested at 50x50.
                result = Bitmap.createScaledBitmap(result, 80, 80, true)
                Log.i("result", "result-----------" + result)

                shareData(content, result, code)
            } else {
                // Only the getBitmap callback leads to a share; getDrawable ignores what it
                // receives.
                ImageUtil.getInstance().loadByBitmap(context, content.picUrl, 50, 50, object : ImageUtil.OnGetBitmap {
                    override fun getBitmap(bitmap: Bitmap?) {
                        shareData(content, bitmap!!, code)
                    }

                    override fun getDrawable(drawable: Drawable?) {

                    }
                })
            }
        }

        var loadDialog: CustomProgressDialog? = null

        /**
         * One dialog is shared by all callers. It is built again when another screen's context is
         * given, as a dialog shows only in the window of the screen it was built for. A dialog
         * that is already showing is dismissed and shown again with the new text.
         */
        fun showLoadDialog(context: Context, string: String = "加载中") {
            if (loadDialog == null || loadDialog!!.ownerActivity != context) {
                loadDialog = CustomProgressDialog(context)
            }
            if (loadDialog!!.isShowing) {
                loadDialog!!.dismiss()
            }
            // Because the dialog is cancelable, the back key can close it, and a later
            // removeLoadDialog then finds it not showing and does nothing.
            loadDialog!!.setCancelable(true)
            loadDialog!!.setText(string)
            loadDialog!!.show()
        }

        /**
         * The dialog object is kept so that the next showLoadDialog can reuse it; if no dialog was
         * ever built, nothing happens.
         */
        fun removeLoadDialog() {
            if (loadDialog != null) {
                if (loadDialog!!.isShowing) {
                    loadDialog!!.dismiss()
                }
            }
        }

        /**
         * Builds one WeChat request from content.type: 1 is a web page with content as extInfo, 2
         * is text, 3 is an image from the local path imageUrl, 4 is a video URL and 5 is a music
         * URL. Every branch then gets the same title, description and thumbnail.
         */
        private fun shareData(content: ShareContent, bitmap: Bitmap, code: Int) {
            var message: WXMediaMessage? = null
            val type = content.type
            val req = SendMessageToWX.Req()
            // For example, code 2 gives WXSceneTimeline, while code 0 or 3 falls to
            // WXSceneFavorite.
            when (code) {
                1 -> //朋友
                    req.scene = SendMessageToWX.Req.WXSceneSession
                2 -> //朋友圈
                    req.scene = SendMessageToWX.Req.WXSceneTimeline
                else -> //收藏
                    req.scene = SendMessageToWX.Req.WXSceneFavorite
            }

            if (type == 1) {
                val webpage = WXWebpageObject()
                webpage.webpageUrl = content.url
                webpage.extInfo = content.content
                message = WXMediaMessage(webpage)
            } else if (type == 2) {
                val textObj = WXTextObject()
                textObj.text = content.content
                message = WXMediaMessage(textObj)
            } else if (type == 3) {
                val imageObj = WXImageObject()
                imageObj.imagePath = content.imageUrl
                message = WXMediaMessage(imageObj)
            } else if (type == 4) {
                val video = WXVideoObject()
                video.videoUrl = content.video
                message = WXMediaMessage(video)
            } else if (type == 5) {
                val music = WXMusicObject()
                music.musicUrl = content.music
                message = WXMediaMessage(music)
            }
            message!!.title = content.title
            // content.content serves as the description and also, for types 1 and 2, as extInfo or
            // the message text.
            message.description = content.content
            message.setThumbImage(bitmap)
            // The current time in milliseconds, as a string, tags each request with an id that
            // differs between sends made in different milliseconds.
            req.transaction = System.currentTimeMillis().toString()
            req.message = message
            wxApi!!.sendReq(req)
        }

        fun saveName(context: Context, name: String) {
            val sharedPreferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            editor.putString("userName", name)
            editor.apply()
        }

        fun getName(context: Context): String {
            return context.getSharedPreferences(USER, Context.MODE_PRIVATE)
                .getString("userName", "")
        }

        fun saveShareUrl(context: Context, shareurl: String) {
            val sharedPreferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            editor.putString("shareUrl", shareurl)
            editor.apply()
        }

        fun getShareUrl(context: Context): String {
            return context.getSharedPreferences(USER, Context.MODE_PRIVATE)
                .getString("shareUrl", "")
        }

        fun saveWeiChatCode(context: Context, code: String) {
            val sharedPreferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            editor.putString("weiChatCode", code)
            editor.apply()
        }

        fun saveAccessToken(context: Context, token: String) {
            val sharedPreferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            editor.putString("AccessToken", token)
            editor.apply()
        }

        /**
         * No return type is declared, so it is inferred from getString. An unsaved token reads as
         * an empty string.
         */
        fun getAccessToken(context: Context) =
            context.getSharedPreferences(USER, Context.MODE_PRIVATE)
                .getString("AccessToken", "")

        /**
         * Reads the code stored by saveWeiChatCode; an unsaved code reads as an empty string.
         */
        fun getWeiChat(context: Context) =
            context.getSharedPreferences(USER, Context.MODE_PRIVATE)
                .getString("weiChatCode", "")

        /**
         * Returns false until saveIsBuy stores a value.
         */
        fun getIsBuy(context: Context): Boolean {
            return context.getSharedPreferences(USER, Context.MODE_PRIVATE)
                .getBoolean("isBuy", false)
        }

        fun saveIsBuy(context: Context, b: Boolean) {
            val sharedPreferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            editor.putBoolean("isBuy", b)
            editor.apply()
        }

        fun saveIsTiYan(context: Context, b: Boolean) {
            val sharedPreferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            editor.putBoolean("isTiYan", b)
            editor.apply()
        }

        /**
         * Defaults to true, unlike isBuy, so a fresh install reads true until saveIsTiYan(false)
         * is called.
         */
        fun getIsTiYan(context: Context): Boolean {
            return context.getSharedPreferences(USER, Context.MODE_PRIVATE)
                .getBoolean("isTiYan", true)
        }

        /**
         * shareIsShare is a separate key in the USER file and is distinct from isShare in
         * STATE_USER.
         */
        fun getShareIsShare(context: Context): Boolean {
            return context.getSharedPreferences(USER, Context.MODE_PRIVATE)
                .getBoolean("shareIsShare", false)
        }

        fun saveShareIsShare(context: Context, b: Boolean) {
            val sharedPreferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            editor.putBoolean("shareIsShare", b)
            editor.apply()
        }

        fun saveIsShare(context: Context, b: Boolean) {
            val sharedPreferences = context.getSharedPreferences(STATE_USER, Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            editor.putBoolean("isShare", b)
            editor.apply()
        }

        /**
         * Defaults to true. It lives in the STATE_USER file, so clearUidOrToken never touches it.
         */
        fun getIsShare(context: Context): Boolean {
            return context.getSharedPreferences(STATE_USER, Context.MODE_PRIVATE)
                .getBoolean("isShare", true)
        }
    }
}

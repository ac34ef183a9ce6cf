/*
 * Covers screens reached outside the home flow. These are the older text-and-picture editor with
 * ContentEditActivity and ShareNextActivity, share preview, a share's browse records,
 * featured-article reading reports and the profile's phone change. Each test logs in with its own
 * number, drives taps under Robolectric and checks toasts, started intents, list sizes or what
 * Stand.backend recorded. When an existing share is needed, it is created through the API and its
 * JSON is converted by Gson into DataInfo. The editor is then built directly with that object as
 * the data extra and code 1.
 */
package com.wt.yc.probability.main

import android.Manifest.permission.*
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.wt.yc.probability.*
import com.wt.yc.probability.R
import com.wt.yc.probability.base.Share
import com.wt.yc.probability.main.activity.*
import com.wt.yc.probability.more.mainScreen
import com.wt.yc.probability.user.UserFragment
import com.wt.yc.probability.user.activity.*
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import java.io.File

@RunWith(RobolectricTestRunner::class)
class OrphanTest {

    @Test
    fun olderEditorChecksItsFieldsThenSavesAndSendsANewShare() {
        loggedIn("13500000011")
        click(friend(), R.id.shareLinear4)
        val tp = next(TextPicShareActivity::class.java)
        permissionsBrokenOff(tp)
        // Preview is refused until content is saved. Save then checks the title, the content and
        // at least one image in that order, with one toast for each missing field.
        click(tp, R.id.tvShareScan); assertEquals("请添加内容并保存", lastToast())
        click(tp, R.id.tvShare); assertEquals("请输入标题", lastToast())
        tp.findViewById<EditText>(R.id.editTitle).setText("旧版")
        click(tp, R.id.tvShare); assertEquals("请输入内容", lastToast())
        click(tp, R.id.contentLinear)
        // Tapping the content area starts ContentEditActivity for a result. The test builds that
        // editor from the same intent and feeds its result back by hand.
        val req = shadowOf(tp).nextStartedActivityForResult.intent
        val ce = Robolectric.buildActivity(ContentEditActivity::class.java, req).setup().get()
        ce.findViewById<EditText>(R.id.editText).setText("正文一"); click(ce, R.id.tvShare)
        shadowOf(tp).receiveResult(req, Activity.RESULT_OK, shadowOf(ce).resultIntent)
        click(tp, R.id.tvShare); assertEquals("请添加至少一张图片", lastToast())
        // A picture is added through the popup's photo choice and a picked PNG. The upload counts
        // as done once picIdList holds one id.
        click(tp, R.id.picLinear); popClick(R.id.btPhoto)
        pick(tp, png("t.png"))
        idleUntil { tp.picIdList.size == 1 }
        click(tp, R.id.tvShare); idleUntil { tp.isFinishing }
        val nx = next(ShareNextActivity::class.java)
        permissionsBrokenOff(nx)
        // The saved share keeps the text item first and the picture, type 3, second.
        val saved = items(nx.resultId!!)
        assertEquals("正文一", saved.getJSONObject(0).getString("text"))
        assertEquals(3, saved.getJSONObject(1).getInt("type"))
        val cover = nx.findViewById<ImageView>(R.id.imagePic)
        // The cover starts as the add placeholder and must be replaced by the uploaded picture.
        idleUntil { shadowOf(cover.drawable).createdFromResId != R.drawable.add }
        shadowOf(getApplication().packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" }) // WeChat on the phone
        // Once that package is installed, confirming saves the share and then starts an activity
        // in com.tencent.mm. Its extras carry the editor's title and the /s/<id> link of the saved
        // share.
        click(nx, R.id.shareNextSure); idleUntil { lastToast() == "保存成功" }
        idleUntil { shadowOf(getApplication()).peekNextStartedActivity().component!!.packageName == "com.tencent.mm" }
        val sent = shadowOf(getApplication()).nextStartedActivity
        assertEquals("旧版", sent.getStringExtra("_wxobject_title"))
        assertEquals(Stand.backend.url + "/s/" + nx.resultId, sent.getStringExtra("_wxwebpageobject_webpageUrl"))
    }

    @Test
    fun oldEditorPreviewOpensTheShareLink() {
        loggedIn("13500000012")
        api("/app/user/addfx", JSONObject().put("title", "t").put("name", "t").put("content", "c").put("icon", "").put("file", ""))
        val share = com.google.gson.Gson().fromJson(myShare().toString(), com.wt.yc.probability.info.DataInfo::class.java)
        val tp = Robolectric.buildActivity(TextPicShareActivity::class.java, Intent().putExtra("data", share).putExtra("code", 1)).setup().get()
        // A share without pictures still cannot be saved, but preview is allowed and opens a
        // WebView on the share's own link.
        click(tp, R.id.tvShare); assertEquals("请添加至少一张图片", lastToast())
        click(tp, R.id.tvShareScan)
        val web = next(WebViewActivity::class.java)
        assertEquals(share.link, shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }

    @Test
    fun editorShowsAShareWhoseVideoCannotBeRead() {
        loggedIn("13500000016")
        api("/app/user/addfx", JSONObject().put("title", "t").put("name", "t").put("content", "c").put("icon", "").put("file", ""))
        val share = com.google.gson.Gson().fromJson(myShare().put("file", "/uploads/gone.mp4").put("videoid", "9").toString(), com.wt.yc.probability.info.DataInfo::class.java)
        // The metadata shadow is set to throw for this video's full URL, so reading it fails. The
        // editor must still open and leave the video row's picture empty.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(Stand.backend.url + share.file), RuntimeException("setDataSource failed"))
        val tp = Robolectric.buildActivity(TextPicShareActivity::class.java, Intent().putExtra("data", share).putExtra("code", 1)).setup().get()
        assertNull(row(tp.findViewById(R.id.videoRecyclerView), 0).findViewById<ImageView>(R.id.picImage).drawable)
    }

    @Test
    fun shareVisitorsLeadToItsBrowseRecordsAndItsPage() {
        loggedIn("13500000013")
        val id = api("/app/user/addfx", JSONObject().put("title", "t").put("name", "t").put("content", "c").put("icon", "").put("file", ""))
            .getJSONObject("data").getString("id")
        // Two visitors give a single share row. The details' click count then leads to a list of
        // exactly those two visits.
        Stand.backend.visit(id.toInt(), "v1", "甲", 75); Stand.backend.visit(id.toInt(), "v2", "乙", 5)
        click(mainScreen(), R.id.linearLayout1)
        val scan = next(ScanRecordActivity::class.java)
        val rv = scan.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil { rv.adapter!!.itemCount == 1 }
        // A long press opens the share page at /s/<id>, while a plain press opens its details.
        row(rv, 0).performLongClick()
        val web = next(MyShareWebViewActivity::class.java)
        assertEquals(Stand.backend.url + "/s/" + id, shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        row(rv, 0).performClick()
        val rd = next(RecordDetailsActivity::class.java)
        click(rd, R.id.tvNum2)
        val liu = next(LiuRecordActivity::class.java)
        val lv = liu.findViewById<RecyclerView>(R.id.liuRecyclerView)
        idleUntil { lv.adapter!!.itemCount == 2 }
        assertEquals("浏览记录", liu.findViewById<TextView>(R.id.tvTitle).text)
    }

    @Test
    fun featuredReadingIsReportedFromOpenToClose() {
        loggedIn("13500000014")
        click(friend(), R.id.shareLinear3)
        val ch = next(ChooseActivity::class.java)
        idleUntil { ch.contentList.size == 1 }
        row(ch.findViewById(R.id.chooseRecyclerView), 0).performClick()
        val sc = Robolectric.buildActivity(SCDetailsActivity::class.java, shadowOf(getApplication()).nextStartedActivity).setup()
        val uid = Share.getUid(getApplication())
        // Opening the featured article must report beginscan with the article id and the reader's
        // uid.
        idleUntil { Stand.backend.reads().contains("beginscan ${ch.contentList[0].id} $uid") }
        // Back is followed by pause, stop and destroy run by hand. After that, endscan must be
        // reported for the same article and uid.
        click(sc.get(), R.id.imageBack); sc.pause().stop().destroy()
        idleUntil { Stand.backend.reads().contains("endscan ${ch.contentList[0].id} $uid") }
    }

    @Test
    fun profileEditOpensPhoneChange() {
        loggedIn("13500000015")
        val main = mainScreen()
        tab<UserFragment>(main, R.id.menu3)
        // The test waits until the profile shows the logged-in number, then opens the edit screen
        // and its phone change.
        idleUntil { main.findViewById<TextView>(R.id.tvAccount).text == "13500000015" }
        click(main, R.id.editUserRelative)
        click(next(EditUserActivity::class.java), R.id.updateLinearLayout)
        assertEquals("修改手机号", next(UpdatePhoneActivity::class.java).findViewById<TextView>(R.id.tvTitle).text)
    }
}

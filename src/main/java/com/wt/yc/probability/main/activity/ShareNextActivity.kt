/*
 * Lets the user edit a share's title, intro text, cover image and category, store it on the
 * server, and then share it to chat or to moments. onCreate reads a mode from the "code" extra.
 * Modes 1 to 3 edit an existing result identified by resultId. Mode 4 builds a new link share from
 * a URL. Every server call posts JSON through HttpUtils with a Config request code, and handler
 * switches on that code to update fields, refill the category list or continue the share flow.
 * Fields such as iconId, iconStr, shareUrl and isSaveShare carry state between these steps, and a
 * stored Share flag makes onResume close the screen after sharing.
 */
package com.wt.yc.probability.main.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.os.Parcelable
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.EditText

import com.google.gson.reflect.TypeToken
import com.wt.yc.probability.App
import com.wt.yc.probability.R
import com.wt.yc.probability.base.Config
import com.wt.yc.probability.base.ItemClickListener
import com.wt.yc.probability.base.OnShareCallBackListener
import com.wt.yc.probability.base.ProActivity
import com.wt.yc.probability.base.Share
import com.wt.yc.probability.info.DataInfo
import com.wt.yc.probability.info.ShareContent
import com.wt.yc.probability.main.adapter.ClassifyAdapter
import com.wt.yc.probability.view.CustomPop
import com.wt.yc.probability.view.PopCallBackListener
import com.wt.yc.probability.view.SharePop1
import com.wt.yc.probability.wxapi.WXEntryActivity
import com.xin.lv.yang.utils.activity.PictureSelectorActivity
import com.xin.lv.yang.utils.utils.BitmapUtil
import com.xin.lv.yang.utils.utils.HttpUtils
import com.xin.lv.yang.utils.utils.ImageUtil

import kotlinx.android.synthetic.main.share_next_layout.*

import org.json.JSONObject

class ShareNextActivity : ProActivity() {
    /**
     * The share being edited. In mode 4 it is a fresh DataInfo holding only the link, and
     * shareCaoZuo later fills in its title and content.
     */
    var dataInfo: DataInfo? = null
    /**
     * Server id of the cover image. It comes from the passed DataInfo, an upload reply or a
     * details reply. While it is empty, saveContent and addLinkShare refuse to send.
     */
    private var iconId = ""
    var isShare = false
    var customPop: CustomPop? = null
    /**
     * True once the server has accepted the edited content. panDuanUpdate overwrites it, so it
     * also means the fields still match what was last shared.
     */
    var isSaveShare = false
    var shareUrl = ""
    var classifyInfo: DataInfo? = null
    var resultId: String? = ""
    /**
     * Path of the cover image. A value starting with "http" is used as is, and anything else, such
     * as "upload/a.jpg", is prefixed with Config.IP.
     */
    var iconStr = ""
    /**
     * Screen mode from the intent, defaulting to 1. It decides which extras are read and whether
     * the confirm button saves or registers a link.
     */
    var code = 1
    /**
     * Title and intro as they were when toShare last opened the share pop, kept for comparison in
     * panDuanUpdate.
     */
    var titleName: String? = ""
    var contentName: String? = ""
    var classifyList = ArrayList<DataInfo>()
    var adapter: ClassifyAdapter? = null
    /**
     * Category chosen in the drawer. It stays empty until an item is tapped and is sent as
     * shart_type.
     */
    var classifyId = ""
    /**
     * 1 makes the category dialog add a new category. 2 makes it rename classifyInfo.
     */
    var addCode = 1
    /**
     * Share target from the intent. 1 keeps the title row visible and sends the title field as the
     * title. 2 hides both title views and sends the intro as the title.
     */
    var friendShare = 0

    override fun handler(msg: Message) {
        // Each reply is cast to String before the branch is chosen, so every message sent to this
        // handler must carry a String body.
        val str = msg.obj as String
        if (msg.what == Config.UPLOAD_CODE) {
            removeLoadDialog()
            val jsonObject = JSONObject(str)
            if (jsonObject.optInt("code") == 200) {
                // An upload reply replaces both the id and the path. With several uploads in
                // flight, whichever reply arrives last sets the cover.
                iconId = jsonObject.optString("id")
                iconStr = jsonObject.optString("pic")
                ImageUtil.getInstance().loadRoundCircleImage(this, imagePic, Config.IP + iconStr, R.mipmap.logo, 6)
            }
        } else if (msg.what == Config.EDIT_SHARE_CONTENT_CODE) {
            removeLoadDialog()
            val jsonObject = JSONObject(str)
            if (jsonObject.optInt("code") == 200) {
                // The save succeeded, so the content is shared straight away through
                // finishShareSure rather than through the share pop.
                isSaveShare = true
                finishShareSure()
            } else {
                isSaveShare = false
                removeLoadDialog()
            }
            showToastShort(jsonObject.optString("msg"))
        } else if (msg.what == Config.ADD_CODE) {
            removeLoadDialog()
            val jsonObject = JSONObject(str)
            if (jsonObject.optInt("code") == 200) {
                // Adding, renaming and deleting a category all reply with ADD_CODE, so a success
                // in any of them reloads the whole list.
                getClassify()
            }
            showToastShort(jsonObject.optString("msg"))
        } else if (msg.what == Config.GET_SHARE_CODE) {
            removeLoadDialog()
            val jsonObject = JSONObject(str)
            if (jsonObject.optInt("code") == 200) {
                val data = jsonObject.optString("data")
                val list = gson!!.fromJson<ArrayList<DataInfo>>(data, object : TypeToken<ArrayList<DataInfo>>() {

                }.type)
                // updateDataClear replaces the adapter's rows, and any reply other than 200 leaves
                // the list empty.
                adapter!!.updateDataClear(list)
            } else {
                adapter!!.updateDataClear(ArrayList())
            }
        } else if (msg.what == Config.GET_DETAILS_BY_ID_CODE) {
            removeLoadDialog()
            val jsonObject = JSONObject(str)
            if (jsonObject.optInt("code") == 200) {
                val data = jsonObject.optJSONObject("data")
                // This reply gives only the image id and icon path. iconStr is left unchanged, so
                // toShare still uses the earlier path.
                iconId = data.optString("picid")
                val icon = data.optString("icon")
                ImageUtil.getInstance().loadRoundCircleImage(this, imagePic, Config.IP + icon, 0, 6)
            }
        }else if(msg.what==Config.ADD_LINK_CODE){
            removeLoadDialog()
            val jsonObject = JSONObject(str)
            val code = jsonObject.optInt("code")
            showToastShort(jsonObject.optString("msg"))
            if(code==200){
                // The server returns the final link. It replaces shareUrl and the DataInfo link
                // before toShare opens the share pop.
                shareUrl=jsonObject.optJSONObject("data").optString("link")
                dataInfo!!.link=shareUrl
                toShare()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.share_next_layout)
        tvTitle.text = "编辑图文分享"
        tvShare.text = "分享"
        tvShare.visibility=View.GONE
        imageBack.setOnClickListener {
            finish()
        }
        // Mode from the caller. It is read before the when below, because each branch reads a
        // different set of extras.
        code = intent.getIntExtra("code", 1)
        log("获取的code------$code")

        when (code) {
            1,2->{
                resultId=intent.getStringExtra("resultId")
                shareUrl=intent.getStringExtra("url")
                dataInfo=intent.getParcelableExtra("userInfo")
                friendShare=intent.getIntExtra("friendShare",0)
                // Modes 1 and 2 both pass 1 here, so both use the "http" check on the icon path.
                showdata(1)
            }
            3 -> {
                shareUrl = intent.getStringExtra("url")
                resultId = intent.getStringExtra("resultId")
                dataInfo = intent.getParcelableExtra("userInfo")
                friendShare=intent.getIntExtra("friendShare",0)
                log("resultId---------$resultId")
                showdata(3)
            }
            4 -> {
                friendTitleTi.visibility=View.GONE
                shareUrl=intent.getStringExtra("url")
                // Mode 4 has no existing DataInfo, so one is created holding only the link.
                // showdata is skipped, which leaves iconId empty until the user uploads a cover.
                dataInfo = DataInfo()
                dataInfo!!.link=shareUrl
            }
        }
        initClick()
        initClassifyRecycler()
        // The category list is fetched on every create, and the reply fills the drawer's adapter
        // through GET_SHARE_CODE.
        getClassify()
    }


    override fun onResume() {
        super.onResume()
        removeLoadDialog()
        // toShare sets this flag before the share pop opens. When the user returns from sharing,
        // the flag is cleared so later screens do not see it, and this screen closes.
        isShare = Share.getShareIsShare(this)
        Log.i("result", "result-----$isShare")
        if (isShare) {
            Share.saveShareIsShare(this, false)
            finish()
        }
    }

    private fun showdata(code:Int) {
        log("friendShare---------$code")
        // Both values are forced non-null, so callers in modes 1 to 3 must pass a DataInfo with
        // picid and iconPath set.
        iconId=dataInfo!!.picid!!
        iconStr=dataInfo!!.iconPath!!
        if(friendShare==1){
            shareLinear.visibility=View.VISIBLE
            etClassifyTitle.setText(dataInfo!!.name)
            friendTitleTi.visibility=View.GONE
        }else if(friendShare==2){
            friendTitleTi.visibility=View.GONE
            shareLinear.visibility=View.GONE
        }
        when (code) {
            1 -> {
                log("iconPath---------------"+dataInfo!!.iconPath)
                // Only in this branch can iconPath be a full URL. Otherwise the server base is
                // prepended, for example Config.IP + "img/1.png".
                if (dataInfo!!.iconPath!!.startsWith("http")) {
                    ImageUtil.getInstance().loadRoundCircleImage(this, imagePic, dataInfo!!.iconPath, R.drawable.add, 6)
                } else {
                    ImageUtil.getInstance().loadRoundCircleImage(this, imagePic, Config.IP + dataInfo!!.iconPath, R.drawable.add, 6)
                }
            }
            2,3 -> {
                ImageUtil.getInstance().loadRoundCircleImage(this, imagePic, Config.IP + dataInfo!!.iconPath, R.drawable.add, 6)
            }

        }
    }

    private fun getClassify() {
        val jsonObject = JSONObject()
        jsonObject.put("token", token)
        HttpUtils.getInstance().postJson(Config.GET_SHARE_CLASSIFY_URL, jsonObject.toString(), Config.GET_SHARE_CODE, handler)

    }

    private fun initClassifyRecycler() {
        addClassifyRecycler.layoutManager = LinearLayoutManager(this)
        addClassifyRecycler.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        adapter = ClassifyAdapter(this, classifyList)
        addClassifyRecycler.adapter = adapter
        adapter!!.getListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {
                // The click is resolved against classifyList, so this relies on that list holding
                // the rows the adapter shows. The chosen id is only used by a later saveContent.
                val classify = classifyList[position]
                tvClassify.text = classify.name
                drawerLayout.closeDrawer(Gravity.END)
                classifyId = classify.id!!
            }

            override fun onLongClick(position: Int) {

            }

        })
    }

    private fun initClick() {
        //分享
        tvShare.setOnClickListener {
            hideInPut(etContentJieSao)
            shareCaoZuo()
        }
        //确定按钮
        shareNextSure.setOnClickListener { v ->
            hideInPut(etContentJieSao)
            // In mode 4 the button registers a new link share. In modes 1 to 3 it always saves the
            // edited content, and a successful save then shares directly.
            if(code==4) {
                shareCaoZuo()
            }else{
                saveContent()
            }
        }
        //选择图片逻辑
        imagePic.setOnClickListener {
            hideInPut(etClassifyTitle)
            showChoosePop()
        }
        //选择分类逻辑
        chooseClassify.setOnClickListener {
            drawerLayout.openDrawer(Gravity.END)
        }
        ivTitleDelete.setOnClickListener { etClassifyTitle.setText("") }
        //新增分类
        tvAddClassify.setOnClickListener {
            addCode = 1
            showAdd()
        }
        drawerLayout.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {

            }

            override fun onDrawerOpened(drawerView: View) {

            }

            override fun onDrawerClosed(drawerView: View) {

            }

            override fun onDrawerStateChanged(newState: Int) {}
        })
        // The callback is registered on WXEntryActivity, which lies outside this activity. A
        // result of 0 closes the index screen, clears the share flag and finishes this screen
        // after 100 ms, so the post runs after the callback returns.
        WXEntryActivity.setOnShareCallBack(object : OnShareCallBackListener {
            override fun onShare(share: Int) {
                Log.i("result", "朋友圈分享返回数据-------$share")
                if (share == 0) {
                    App.finishIndexActivity()
                    Share.saveShareIsShare(this@ShareNextActivity, false)
                    handler!!.postDelayed({
                        finish()
                    }, 100)
                }
            }
        })
    }

    private fun finishShareSure() {
        val shareContent = ShareContent()
        val titleName = etClassifyTitle.text.toString()
        val contentName = etContentJieSao.text.toString()
        // Mirrors saveContent: for friendShare 1 the title and intro fields are used, and
        // otherwise the intro becomes the title and the stored DataInfo content is the body.
        if(friendShare==1) {
            shareContent.title = titleName
            shareContent.content= contentName
        }else{
            shareContent.title = contentName
            shareContent.content = dataInfo!!.content
        }
        shareContent.url = shareUrl
        shareContent.picUrl = if (iconStr != "" && iconStr.startsWith
                ("http")
        ) iconStr else Config.IP + iconStr
        shareContent.type = 1
        // Any friendShare value other than 1 or 2 builds the content but shares nothing.
        if (friendShare == 1) {
            Share.share(this, shareContent, 1)
        } else if (friendShare == 2) {
            Share.share(this, shareContent, 2)
        }

    }

    private fun shareCaoZuo(){
        when(code){
            1,2,3->{
                // panDuanUpdate runs first, so isSaveShare is true only when the fields are
                // unchanged since the last share pop. In that case the pop reopens without saving
                // again.
                panDuanUpdate()
                if (isSaveShare) {
                    toShare()
                } else {
                    saveContent()
                }
            }
            4->{
                dataInfo!!.title=etClassifyTitle.text.toString()
                dataInfo!!.content=etContentJieSao.text.toString()
                addLinkShare()
            }
        }
    }


    private fun addLinkShare() {
        // The checks run in order content, title, cover id, so only the first missing value is
        // reported.
        if(dataInfo!!.content==""){
            showToastShort("请输入分享介绍！！")
        }else if(dataInfo!!.title==""){
            showToastShort("请输入分享标题！！")
        }else if(iconId==""){
            showToastShort("请上传封面图！！")
        }else{
            val jsonObject=JSONObject()
            jsonObject.put("shart_content",dataInfo!!.content)
            jsonObject.put("shart_title",dataInfo!!.title)
            jsonObject.put("shart_icon",iconId)
            jsonObject.put("url",shareUrl)
            jsonObject.put("token",Share.getToken(this))
            HttpUtils.getInstance().postJsonWithHeader(Config.ADD_LINK_URL, jsonObject.toString(), Config.ADD_LINK_CODE,Share.getToken(this),handler)
            showLoadDialog("分享中")
        }

    }

    private fun panDuanUpdate() {
        val titleName = etClassifyTitle.text.toString()
        val contentName = etContentJieSao.text.toString()
        // titleName and contentName start as "", so on a first call two empty fields count as
        // unchanged and skip saving.
        isSaveShare = titleName == this.titleName && contentName == this.contentName
    }

    private fun showAdd() {
        val inflaterView = layoutInflater.inflate(R.layout.edit_layout, null)
        val editText = inflaterView.findViewById<EditText>(R.id.editText)
        if (classifyInfo != null) {
            editText.setText(classifyInfo!!.name)
        }

        AlertDialog.Builder(this)
                .setTitle("提示")
                .setView(inflaterView)
                .setPositiveButton("确定"
                ) { di, i ->
                    val text = editText.text.toString()
                    // An empty name keeps the dialog's flow going no further than a toast, and
                    // nothing is sent.
                    if (text != "") {
                        if (addCode == 1) {
                            val json = JSONObject()
                            json.put("token", token)
                            json.put("name", text)
                            HttpUtils.getInstance().postJson(Config.ADD_CLASSIFY_URL, json.toString(), Config.ADD_CODE, handler)
                            showLoadDialog("正在添加")
                        } else if (addCode == 2) {
                            val json = JSONObject()
                            json.put("token", token)
                            json.put("name", text)
                            // Renaming needs classifyInfo, which only editTextData sets before
                            // showing this dialog with addCode 2.
                            json.put("id", classifyInfo!!.id)
                            HttpUtils.getInstance().postJson(Config.EDIT_CLASSIFY_URL, json.toString(), Config.ADD_CODE, handler)
                            showLoadDialog("修改")
                        }
                        di.dismiss()
                        showInput()
                    } else {
                        showToastShort("请输入内容")
                    }
                }
                .setNegativeButton("取消"
                ) { di, i -> }.show()
    }

    private fun showChoosePop() {
        customPop = CustomPop(this)
        // The window is dimmed while the chooser is open. Every exit path, whether onClose or a
        // successful onActivityResult, resets the alpha to 1.
        setAlpha(0.6f)
        customPop!!.show(object : CustomPop.OnCheckListener {
            override fun onCamera() {
                if (customPop!!.checkCameraPremission()) {
                    startActivityForResult(BitmapUtil.requestCamera(this@ShareNextActivity), CustomPop.CAMERA_CODE)
                } else {
                    checkCamera()
                }
            }

            override fun onPhoto() {
                if (customPop!!.checkPhotoPremission()) {
                    val intent = Intent(this@ShareNextActivity, PictureSelectorActivity::class.java)
                    startActivityForResult(intent, CustomPop.PHOTO_CODE)
                } else {
                    checkPhoto(CustomPop.PHOTO_PERMISSION_CODE)
                }
            }

            override fun onClose() {
                setAlpha(1.0f)
                customPop!!.dismiss()
            }
        })
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == CustomPop.CAMERA_PERMISSION_CODE) {
            // The camera needs three permissions granted. If the result array has any other size,
            // or any entry is denied, nothing starts.
            if (grantResults.size == 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(BitmapUtil.requestCamera(this), CustomPop.CAMERA_CODE)
            }
        } else if (requestCode == CustomPop.PHOTO_PERMISSION_CODE) {
            // The gallery needs two permissions. Any other result size or a denial ends the flow
            // silently.
            if (grantResults.size == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                val intent = Intent(this, PictureSelectorActivity::class.java)
                startActivityForResult(intent, CustomPop.PHOTO_CODE)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled or failed results fall through without closing the chooser.
        if (resultCode == Activity.RESULT_OK) {
            if (customPop != null) {
                customPop!!.dismiss()
                setAlpha(1.0f)
            }
            if (requestCode == CustomPop.CAMERA_CODE) {
                val imageFile = BitmapUtil.getImageFile()
                // The camera writes to a file known to BitmapUtil. It is uploaded only if that
                // file now exists.
                if (imageFile.exists()) {
                    HttpUtils.getInstance().postImageOneNoProgress(Config.UPLOAD_IMAGE_URL, imageFile.absolutePath, Config.UPLOAD_CODE, handler)
                    showLoadDialog("上传中")
                }
            } else if (requestCode == CustomPop.PHOTO_CODE) {
                // data is forced non-null here, so the picker must return an Intent with the
                // selected URIs. Each one is uploaded with its own request and loading dialog.
                val selectMediaList = data!!.getParcelableArrayListExtra<Parcelable>(Intent.EXTRA_RETURN_RESULT)
                for (parcelable in selectMediaList) {
                    val uri = parcelable as Uri
                    HttpUtils.getInstance().postImageOneNoProgress(Config.UPLOAD_IMAGE_URL, uri.path, Config.UPLOAD_CODE, handler)
                    showLoadDialog("上传中")
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun saveContent() {
        // Both values stay empty for any friendShare other than 1 or 2 and are sent that way.
        var shart_content=""
        var shart_title=""
        if(friendShare==1){
            shart_title =  etClassifyTitle.text.toString()
            shart_content=etContentJieSao.text.toString()
        }else if(friendShare==2){
            // for moments sharing the intro text is sent as the title
            shart_title=etContentJieSao.text.toString()
            shart_content=dataInfo!!.content ?: ""
        }
        if(iconId==""){
            showToastShort("请添加图片")
            return
        }else {
            val jsonObject = JSONObject()
            log("----------------" + resultId)
            // resultId tells the server which existing share to update. classifyId may still be
            // empty if no category was picked.
            jsonObject.put("id", resultId)
            jsonObject.put("shart_title", shart_title)
            jsonObject.put("token", token)
            jsonObject.put("shart_content", shart_content)
            jsonObject.put("shart_type", classifyId)
            jsonObject.put("shart_icon", iconId)
            // the token is left out of the log
            val logObject = JSONObject(jsonObject.toString())
            logObject.remove("token")
            log("---------------" + logObject)
            HttpUtils.getInstance().postJson(Config.EDIT_SHARE_CONTENT_URL, jsonObject.toString(), Config.EDIT_SHARE_CONTENT_CODE, handler)
            showLoadDialog("分享中")
        }
    }

    private fun toShare() {
        // The share-or-login marker and the is-share flag are stored before the pop opens.
        // onResume reads the second flag and closes the screen.
        Share.saveIsShareOrLogin(this, 1)
        if (iconStr != "") {
            Share.saveShareIsShare(this,true)
            val updateName = etClassifyTitle.text.toString()
            val updateContent = etContentJieSao.text.toString()
            // The texts being shared are recorded here, so a later panDuanUpdate can tell whether
            // the user edited them since.
            titleName = updateName
            contentName = updateContent
            setAlpha(0.6f)
            val pop = SharePop1(this)
            log("shareUrl-------"+shareUrl)
            pop.show(object : PopCallBackListener {
                override fun onShareWeChat() {
                    val shareContent = ShareContent()
                    shareContent.title = updateName
                    shareContent.content = updateContent
                    shareContent.url = shareUrl
                    shareContent.picUrl = if (iconStr != "" && iconStr.startsWith
                            ("http")
                    ) iconStr else Config.IP + iconStr
                    shareContent.type = 1
                    // The last argument picks the target: onShareWeChat passes 1, and
                    // onShareFriend passes 2.
                    Share.share(this@ShareNextActivity, shareContent, 1)
                    setAlpha(1.0f)
                    pop.dismiss()
                }

                override fun onShareFriend() {
                    val shareContent = ShareContent()
                    shareContent.title = updateName
                    shareContent.content = updateContent
                    shareContent.url = shareUrl
                    shareContent.picUrl = if (iconStr != "" && iconStr.startsWith
                            ("http")
                    ) iconStr else Config.IP + iconStr
                    shareContent.type = 1
                    Share.share(this@ShareNextActivity, shareContent, 2)
                    setAlpha(1.0f)
                    pop.dismiss()
                }

                override fun onSaveOrCancel() {
                    setAlpha(1.0f)
                    pop.dismiss()
                }
            })
        } else {
            showToastShort("请上传分享封面图片")
        }
    }

    /**
     * Deletes the category at this position in classifyList. The reply uses ADD_CODE, so a success
     * reloads the list.
     */
    fun delete(position: Int) {
        val json = JSONObject()
        json.put("id", classifyList[position].id)
        json.put("token", token)
        HttpUtils.getInstance().postJson(Config.DELETE_CLASSIFY_URL, json.toString(), Config.ADD_CODE, handler)
        showLoadDialog("删除中")
    }

    fun editTextData(position: Int) {
        // Sets edit mode and the target category before showing the dialog, which then starts with
        // that category's name filled in.
        addCode = 2
        classifyInfo = classifyList[position]
        showAdd()
    }
}

/*
 * Lets the user fill in a share entry (title, content text, pictures and videos), uploads each
 * chosen file, saves the entry and then opens ShareNextActivity. onCreate reads the mode from the
 * intent extra "code" and, when a DataInfo is passed as "data", fills the form through showData.
 * Clicking a section marks it and opens the title input, the content editor, the picture source
 * popup or the video picker. Each uploaded file's server id goes into picIdList or videoPicId and
 * its path into the matching adapter, picked by the current type. save() joins those ids with
 * commas and posts either an edit (code 1) or a new entry (codes 2 and 3); handler() then forwards
 * the result and finishes.
 */
package com.wt.yc.probability.main.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v4.content.PermissionChecker
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.wt.yc.probability.R
import com.wt.yc.probability.base.Config
import com.wt.yc.probability.base.PicDeleteAdapter
import com.wt.yc.probability.base.ProActivity
import com.wt.yc.probability.info.DataInfo
import com.wt.yc.probability.info.EditInfo
import com.wt.yc.probability.view.CustomPop
import com.xin.lv.yang.utils.activity.PictureSelectorActivity
import com.xin.lv.yang.utils.utils.BitmapUtil
import com.xin.lv.yang.utils.utils.HttpUtils

import java.io.File
import java.util.ArrayList

import org.json.JSONObject

class TextPicShareActivity : ProActivity() {

    /**
     * Popup offering camera or gallery; kept in a field so onActivityResult can dismiss it and
     * undim the window after a successful pick.
     */
    var pop: CustomPop? = null

    /**
     * 1 means pictures and 2 means videos. It is set by the section click before a picker opens,
     * and handler() reads it when an upload reply arrives, because the reply does not say which
     * list it belongs to.
     */
    var type = 1

    /**
     * Mode from the intent, defaulting to 1. With 1, save() edits the entry shown by showData and
     * needs dataInfo. With 2 or 3, save() creates a new entry. With 3, the share button only shows
     * a toast. The value is also forwarded to ShareNextActivity.
     */
    var code = 1

    /**
     * Server ids of uploaded pictures in upload order. They are joined into "icon", and the first
     * one becomes "cover". The adapter's delete callback removes ids by row position, so rows and
     * ids are expected to keep the same order.
     */
    val picIdList = ArrayList<String>()
    /**
     * Server ids of uploaded videos, joined into "file"; removal follows the video adapter's row
     * position in the same way.
     */
    val videoPicId = ArrayList<String>()

    /**
     * Request code for the system video picker, used both by chooseVideo and after the video
     * permission is granted.
     */
    val VIDEO_CODE = 555

    /**
     * Id and link taken from showData; the edit path forwards these because the edit reply is not
     * read for them.
     */
    var resultId = ""
    var url = ""

    /**
     * Formatting returned by ContentEditActivity (request 3456) and sent only with a new-entry
     * save. size starts at 14, which is also the fallback when the extra is absent.
     */
    var style = ""
    var size = 14
    var align = ""
    var color = ""
    /**
     * Colour resource id from the content editor; 0 means the text colour is left unchanged.
     */
    var intColor = 0

    /**
     * Filled only in mode 2, from the "picList" extra.
     */
    var dataList : ArrayList<DataInfo>? = null

    /**
     * Entry currently shown. showData sets it, and save() rebuilds it for codes 2 and 3. The share
     * button and the code-1 save use it with !!, so it must be set before either runs.
     */
    var dataInfo : DataInfo? = null

    override fun handler(msg: Message) {
        // msg.obj is the server's JSON reply as a string, and msg.what is the request code that
        // was passed to HttpUtils with the request.
        val json = msg.obj as String

        when(msg.what){
            Config.UPLOAD_CODE -> {
                removeLoadDialog()

                // Only a reply with code 200 is used. For example, with type 2, the reply
                // {"code":200,"id":"7","pic":"/v.mp4"} appends "7" to videoPicId and Config.IP +
                // "/v.mp4" to the video grid.
                val jsonObject = JSONObject(json)
                if(jsonObject.optInt("code") == 200){
                    val id = jsonObject.optString("id")
                    val pic = jsonObject.optString("pic")

                    when(type){
                        1 -> {
                            picIdList.add(id)
                            picAdapter!!.add(Config.IP + pic)
                        }
                        2 -> {
                            videoPicId.add(id)
                            videoAdapter!!.add(Config.IP + pic)
                        }
                    }

                    showToastShort("上传成功")
                }else{
                    showToastShort("请重新上传")
                }
            }
            Config.SAVE_SHARE_CODE -> {
                removeLoadDialog()

                // On a non-200 reply only the dialog is removed, and the activity stays open.
                val jsonObject = JSONObject(json)
                if(jsonObject.optInt("code") == 200){
                    showToastShort("保存成功")

                    // The new entry's id and link come from the reply's data object. friendShare=1
                    // is sent only on this path.
                    val data = jsonObject.optJSONObject("data")
                    val id = data.optString("id")
                    val link = data.optString("link")

                    val intent = Intent(this,ShareNextActivity::class.java)
                    intent.putExtra("resultId",id)
                    intent.putExtra("url",link)
                    intent.putExtra("code",code)
                    intent.putExtra("friendShare",1)
                    intent.putExtra("userInfo",dataInfo)
                    startActivity(intent)
                    finish()
                }

            }
            Config.EDIT_SHARE_CODE -> {
                removeLoadDialog()

                val jsonObject = JSONObject(json)
                // The edit reply is only checked for 200. The forwarded id and link are the ones
                // loaded by showData.
                if(jsonObject.optInt("code") == 200){
                    val intent = Intent(this,ShareNextActivity::class.java)
                    intent.putExtra("resultId",resultId)
                    intent.putExtra("url",url)
                    intent.putExtra("code",code)
                    intent.putExtra("userInfo",dataInfo)
                    startActivity(intent)
                    finish()
                }

            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.text_pic_share_layout)

        // The adapters are created before showData runs, because showData writes into them with
        // !!. code is read first because showData branches on it.
        val data = intent.getParcelableExtra<DataInfo>("data")

        code = intent.getIntExtra("code",1)
        if(code == 2){
            // Mode 2 requires a "picList" extra; a missing one fails at the !! in showArrlist's
            // call.
            dataList = intent.getParcelableArrayListExtra<DataInfo>("picList")
            showArrlist(dataList!!)
        }

        initClick()
        initPicAdapter()
        initVideoAdapter()

        if(data != null){
            showData(data)
        }

    }

    private fun showArrlist(dataList: ArrayList<DataInfo>){

        for(data in dataList){
        }

    }

    /**
     * Copies the entry into the form. id and link must be non-null. Media are loaded only from
     * server-relative paths starting with "/", and videos only when the path ends in "mp4". For
     * example, cover "/up/a.jpg" shows Config.IP + "/up/a.jpg" and records picid. Mode 1 reads
     * cover and mode 2 reads icon; for any other code no media are loaded.
     */
    private fun showData(data: DataInfo) {
        findViewById<EditText>(R.id.editTitle).setText(data.title)
        findViewById<EditText>(R.id.etContent).setText(data.content)

        resultId = data.id!!
        url = data.link!!

        dataInfo = data

        when(code){
            1 -> {
                val cover = data.cover
                log("cover----------$cover")
                if(cover != null && cover != "" && cover.startsWith("/")){
                    picAdapter!!.updateData(arrayListOf(Config.IP + cover))
                    // picid must be non-null whenever a picture path was accepted, and the same
                    // goes for videoid below.
                    picIdList.add(data.picid!!)
                }

                val file = data.file
                if(file != null && file != "" && file.startsWith("/") && file.endsWith("mp4")){
                    videoAdapter!!.updateData(arrayListOf(Config.IP + file))
                    videoPicId.add(data.videoid!!)
                }
            }
            2 -> {
                val icon = data.icon
                if(icon != null && icon != "" && icon.startsWith("/")){
                    picAdapter!!.updateData(arrayListOf(Config.IP + icon))
                    picIdList.add(data.picid!!)
                }

                val file = data.file
                if(file != null && file != "" && file.startsWith("/") && file.endsWith("mp4")){
                    videoAdapter!!.updateData(arrayListOf(Config.IP + file))
                    videoPicId.add(data.videoid!!)
                }
            }
        }
    }

    private fun initClick(){
        // 返回键
        findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            finish()
        }

        // The four section rows share one rule: the clicked row shows its own marker image
        // (imageEdit1 to imageEdit4) and hides the other three.
        findViewById<LinearLayout>(R.id.titleLinear).setOnClickListener {
            findViewById<ImageView>(R.id.imageEdit1).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.imageEdit2).visibility = View.GONE
            findViewById<ImageView>(R.id.imageEdit3).visibility = View.GONE
            findViewById<ImageView>(R.id.imageEdit4).visibility = View.GONE

            findViewById<EditText>(R.id.editTitle).isFocusable = true

            showInput()
        }

        findViewById<LinearLayout>(R.id.contentLinear).setOnClickListener {

            findViewById<ImageView>(R.id.imageEdit1).visibility = View.GONE
            findViewById<ImageView>(R.id.imageEdit2).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.imageEdit3).visibility = View.GONE
            findViewById<ImageView>(R.id.imageEdit4).visibility = View.GONE

            // Current text is sent as an EditInfo; the edited text and its formatting come back
            // under request 3456 in onActivityResult.
            val intent = Intent(this,ContentEditActivity::class.java)
            val etContent = findViewById<EditText>(R.id.etContent)
            intent.putExtra("content", EditInfo().apply { text = etContent.text.toString() })
            startActivityForResult(intent, 3456)
        }

        findViewById<LinearLayout>(R.id.picLinear).setOnClickListener {

            findViewById<ImageView>(R.id.imageEdit1).visibility = View.GONE
            findViewById<ImageView>(R.id.imageEdit2).visibility = View.GONE
            findViewById<ImageView>(R.id.imageEdit3).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.imageEdit4).visibility = View.GONE

            // type is set before the picker opens so that the later upload reply lands in the
            // picture list; the video click sets 2 for the same reason.
            type = 1
            chooseImage()
        }

        findViewById<LinearLayout>(R.id.videoLinear).setOnClickListener {

            findViewById<ImageView>(R.id.imageEdit1).visibility = View.GONE
            findViewById<ImageView>(R.id.imageEdit2).visibility = View.GONE
            findViewById<ImageView>(R.id.imageEdit3).visibility = View.GONE
            findViewById<ImageView>(R.id.imageEdit4).visibility = View.VISIBLE

            type = 2
            chooseVideo()
        }

        // 保存
        findViewById<TextView>(R.id.tvShare).setOnClickListener {
            save()
        }

        // 分享
        findViewById<TextView>(R.id.tvShareScan).setOnClickListener {
            // Modes 1 and 2 behave the same. An empty link, or the literal text "null", asks the
            // user to save first. A link starting with "http" is used as is, and any other link is
            // prefixed with Config.IP, so "/s/12" becomes Config.IP + "/s/12".
            when(code){
                1 -> {
                    if(dataInfo!!.link == "" || dataInfo!!.link == "null"){

                        showToastShort("请保存数据")
                        return@setOnClickListener
                    }
                    val intent = Intent(this, WebViewActivity::class.java)
                    if(dataInfo!!.link!!.startsWith("http")){
                        intent.putExtra("url", dataInfo!!.link)
                    }else{
                        intent.putExtra("url", Config.IP + dataInfo!!.link)
                    }
                    startActivity(intent)
                }
                2 -> {
                    if(dataInfo!!.link == "" || dataInfo!!.link == "null") {
                        showToastShort("请保存数据")
                        return@setOnClickListener
                    }
                    val intent = Intent(this, WebViewActivity::class.java)
                    if(dataInfo!!.link!!.startsWith("http")){
                        intent.putExtra("url",dataInfo!!.link)
                    }else{
                        intent.putExtra("url", Config.IP + dataInfo!!.link)
                    }
                    startActivity(intent)
                }
                3 -> showToastShort("请添加内容并保存")
            }

        }

    }

    /**
     * Mode 1 checks only that at least one picture exists. It sends dataInfo's id, sends title and
     * content twice under different keys, sends the first picture id as cover, and omits the
     * formatting fields.
     */
    private fun save(){
        when(code){
            1 -> {
                if(picIdList.size == 0){
                    showToastShort("请添加至少一张图片")
                    return
                }
                val json = JSONObject()
                json.put("id",dataInfo!!.id)
                json.put("token",getToken())


                json.put("name",findViewById<EditText>(R.id.editTitle).text.toString())

                json.put("content",findViewById<EditText>(R.id.etContent).text.toString())

                json.put("icon",buildStr(picIdList))
                json.put("file",buildStr(videoPicId))

                json.put("title",findViewById<EditText>(R.id.editTitle).text.toString())

                json.put("intro",findViewById<EditText>(R.id.etContent).text.toString())

                json.put("cover",picIdList[0])

                // The code passed here is what handler() matches to read the reply; the loading
                // dialog opens right after the request is posted.
                HttpUtils.getInstance().postJson(Config.EDIT_SHARE_URL,json.toString(),
                    Config.EDIT_SHARE_CODE,handler)

                showLoadDialog("修改中")
            }
            2, 3 -> {
                // Checks run in order (title, then content, then at least one picture). The first
                // empty one shows a toast and stops the save.
                val sTitle = findViewById<EditText>(R.id.editTitle).text.toString()
                val sContent = findViewById<EditText>(R.id.etContent).text.toString()
                if(sTitle == ""){
                    showToastShort("请输入标题")
                    return
                }
                if(sContent == ""){
                    showToastShort("请输入内容")
                    return
                }

                if(picIdList.size == 0){
                    showToastShort("请添加至少一张图片")
                    return
                }

                val json = JSONObject()
                json.put("token",getToken())
                json.put("name",sTitle)

                json.put("content",sContent)

                json.put("icon",buildStr(picIdList))
                json.put("file",buildStr(videoPicId))

                json.put("title",sTitle)

                json.put("intro",sContent)

                json.put("cover",picIdList[0])

                // A new entry is sent with type "0" and the formatting last returned by the
                // content editor.
                json.put("type","0")

                json.put("style",style)
                json.put("size",size)
                json.put("align",align)
                json.put("color",color)

                // A local DataInfo is built from the form because it is passed on as userInfo
                // after the save response. Cover, icon and picid take the first picture id, and
                // iconPath takes the first picture's server path.
                dataInfo = DataInfo()
                dataInfo!!.name = sTitle
                dataInfo!!.title = sTitle

                dataInfo!!.content = sContent

                if(picIdList.size != 0){
                    dataInfo!!.cover = picIdList[0]

                    dataInfo!!.icon = picIdList[0]
                    dataInfo!!.picid = picIdList[0]
                    // picList holds full URLs, so stripping Config.IP keeps the server path:
                    // Config.IP + "/up/a.jpg" becomes "/up/a.jpg". filePath below keeps the full
                    // video URL unchanged.
                    dataInfo!!.iconPath = picList[0].removePrefix(Config.IP)
                }

                if(videoPicId.size != 0){
                    dataInfo!!.file = videoPicId[0]
                    dataInfo!!.filePath = videoList[0]
                }

                // After this reply, handler() forwards the new id and link together with the
                // DataInfo built above.
                HttpUtils.getInstance().postJson(Config.SAVE_SAHRE_URL,json.toString(),
                    Config.SAVE_SHARE_CODE,handler)

                showLoadDialog()
            }
        }
    }

    /**
     * Joins ids with commas between them and no trailing comma, so ["3","8","11"] gives "3,8,11"
     * and an empty list gives "".
     */
    private fun buildStr(ids: ArrayList<String>) : String{
        val buffer = StringBuffer()
        for(i in ids.indices){
            buffer.append(ids[i])
            if(i < ids.size - 1){
                buffer.append(",")
            }
        }
        return buffer.toString()
    }

    /**
     * Checks only READ_EXTERNAL_STORAGE; the video picker opens only when it is granted.
     */
    private fun checkPhotoPremission(): Boolean {
        return PackageManager.PERMISSION_GRANTED == (ActivityCompat
            .checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE))
    }

    /**
     * Without the permission it requests access under VIDEO_PREMISSION, and that branch of
     * onRequestPermissionsResult reopens the picker once access is granted.
     */
    private fun chooseVideo(){
        if(checkPhotoPremission()){
            val intent = Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
            startActivityForResult(intent, VIDEO_CODE)
        }else{
            checkPhoto(CustomPop.VIDEO_PREMISSION)
        }
    }

    private fun chooseImage(){
        // Dims the window to 0.6 while the popup is open. Both close and a successful pick restore
        // it to 1.
        pop = CustomPop(this@TextPicShareActivity)
        setAlpha(0.6f)
        pop!!.show(object : CustomPop.OnCheckListener{
            override fun onCamera() {
                if(pop!!.checkCameraPremission()){
                    val intent = BitmapUtil.requestCamera(this@TextPicShareActivity)
                    startActivityForResult(intent, CustomPop.CAMERA_CODE)
                }else{
                    checkCamera()
                }
            }

            // The gallery result returns under PHOTO_CODE as a list of Uris; without permission,
            // PHOTO_PERMISSION_CODE reopens the selector once access is granted.
            override fun onPhoto() {
                if(pop!!.checkPhotoPremission()){
                    val intent = Intent(this@TextPicShareActivity, PictureSelectorActivity::class.java)
                    startActivityForResult(intent, CustomPop.PHOTO_CODE)
                }else{
                    checkPhoto(CustomPop.PHOTO_PERMISSION_CODE)
                }
            }

            override fun onClose() {
                pop!!.dismiss()
                setAlpha(1f)
            }

        })
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Each branch retries its action only when the result array has the expected length (3 for
        // camera, 2 for photo and video) and every entry is granted. A denial or any other length
        // does nothing.
        if(requestCode == CustomPop.CAMERA_PERMISSION_CODE){
            if(grantResults.size == 3 && grantResults[0] == PermissionChecker.PERMISSION_GRANTED &&
                grantResults[1] == PermissionChecker.PERMISSION_GRANTED &&
                grantResults[2] == PermissionChecker.PERMISSION_GRANTED ){
                // 三种权限通过
                startActivityForResult(BitmapUtil.requestCamera(this), CustomPop.CAMERA_CODE)
            }
        }else if(requestCode == CustomPop.PHOTO_PERMISSION_CODE){
            if(grantResults.size == 2 && grantResults[0] == PermissionChecker.PERMISSION_GRANTED &&
                grantResults[1] == PermissionChecker.PERMISSION_GRANTED){
                // 两种权限通过
                val intent = Intent(this, PictureSelectorActivity::class.java)
                startActivityForResult(intent, CustomPop.PHOTO_CODE)
            }
        }else if(requestCode == CustomPop.VIDEO_PREMISSION){
            if(grantResults.size == 2 && grantResults[0] == PermissionChecker.PERMISSION_GRANTED &&
                grantResults[1] == PermissionChecker.PERMISSION_GRANTED){
                // 两种权限通过
                val intent = Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
                startActivityForResult(intent, VIDEO_CODE)
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled pick does nothing, and the popup stays open.
        if(resultCode == Activity.RESULT_OK){
            if(pop != null){
                pop!!.dismiss()
                setAlpha(1f)
            }
            if(requestCode == CustomPop.CAMERA_CODE){
                // The camera writes to BitmapUtil.getImageFile(). If no file exists there, nothing
                // is uploaded and no dialog is shown.
                val file = BitmapUtil.getImageFile()
                if (file.exists()) {
                    HttpUtils.getInstance().postImageOneNoProgress(Config.UPLOAD_IMAGE_URL, file.absolutePath,
                        Config.UPLOAD_CODE,handler)

                    showLoadDialog("上传中")
                }
            }else if(requestCode == CustomPop.PHOTO_CODE){
                val photos = data!!.getParcelableArrayListExtra<Uri>(Intent.EXTRA_RETURN_RESULT)
                // Each selected Uri is uploaded as a separate request, so handler() receives one
                // reply per picture and appends them one at a time. The Uri's path is used
                // directly as the file path.
                for(uri in photos){
                    HttpUtils.getInstance().postImageOneNoProgress(Config.UPLOAD_IMAGE_URL, uri.path,
                        Config.UPLOAD_CODE,handler)
                    showLoadDialog("上传中")
                }
            }else if(requestCode == VIDEO_CODE){
                data?.let {
                    val uri = it.data
                    log("-------uri-------" + uri.path)
                    // The content Uri is resolved to a file path through the DATA column of the
                    // first row. The video goes to the same upload URL and code as images, so
                    // handler() relies on type being 2 to file it.
                    val cursor = contentResolver.query(uri, null, null, null, null)
                    if(cursor != null && cursor.moveToNext()){
                        val path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA))
                        val file = File(path)
                        log("文件是否存在-------" + file.exists())
                        HttpUtils.getInstance().postVideoWithProgress(Config.UPLOAD_IMAGE_URL,
                            file.absolutePath, Config.UPLOAD_CODE,handler,
                            object: HttpUtils.ProgressListener{
                                // Progress is only logged; the dialog stays until handler()
                                // receives the reply.
                                override fun onProgress(total: Long, progress: Long, done: Boolean) {
                                    log("总大小-------$total")
                                }
                            })
                        showLoadDialog("上传中")
                        cursor.close()
                    }
                }
            }else if(requestCode == 3456){
                val content = data!!.getStringExtra("content")
                // style, size, align, color and intColor are kept in fields so that a later
                // new-entry save sends them.
                style = data.getStringExtra("style")
                size = data.getIntExtra("size",14)
                align = data.getStringExtra("align")
                color = data.getStringExtra("color")
                intColor = data.getIntExtra("intColor",0)
                val position = data.getIntExtra("position",0)

                val etContent = findViewById<EditText>(R.id.etContent)
                etContent.setText(content)

                // The plain text size setter uses sp units, so size 14 gives 14sp.
                findViewById<EditText>(R.id.etContent).textSize = size.toFloat()

                if (intColor != 0) etContent.setTextColor(resources.getColor(intColor))

                // position 0 to 3 sets NORMAL, BOLD, ITALIC or BOLD_ITALIC across the whole text.
                // Any other value adds no span, and the text is then set again as spannable,
                // replacing the plain setText above.
                val spannableString = SpannableString(content)
                when(position){
                    0 -> {
                        spannableString.setSpan(StyleSpan(Typeface.NORMAL), 0, content!!.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                    1 -> {
                        spannableString.setSpan(StyleSpan(Typeface.BOLD), 0, content!!.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                    2 -> {
                        spannableString.setSpan(StyleSpan(Typeface.ITALIC), 0, content!!.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                    3 -> {
                        spannableString.setSpan(StyleSpan(Typeface.BOLD_ITALIC), 0, content!!.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                }

                etContent.setText(spannableString, TextView.BufferType.SPANNABLE)

            }
        }
        // The parent is called after every branch, including for results that were not OK.
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Backing list of full picture URLs for picAdapter.
     */
    val picList = ArrayList<String>()
    var picAdapter : PicDeleteAdapter? = null
    /**
     * Three-column grid with nested scrolling off, so it sizes inside the page's scrolling layout.
     * The delete callback removes the id at the same row position from picIdList.
     */
    fun initPicAdapter(){
        findViewById<RecyclerView>(R.id.picRecyclerView).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.picRecyclerView).layoutManager = GridLayoutManager(this,3)
        picAdapter = PicDeleteAdapter(this, picList,3,1)
        findViewById<RecyclerView>(R.id.picRecyclerView).adapter = picAdapter
        picAdapter!!.setOnDelete(object : PicDeleteAdapter.OnDeleteListener{
            override fun onDelete(position: Int) {
                picIdList.removeAt(position)
            }
        })
    }

    /**
     * Backing list of full video URLs for videoAdapter.
     */
    val videoList = ArrayList<String>()
    var videoAdapter : PicDeleteAdapter? = null
    /**
     * Same grid as the picture list, but built with the final argument 2; deletions remove the
     * matching id from videoPicId by position.
     */
    fun initVideoAdapter(){
        findViewById<RecyclerView>(R.id.videoRecyclerView).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.videoRecyclerView).layoutManager = GridLayoutManager(this,3)
        videoAdapter = PicDeleteAdapter(this, videoList,3,2)
        findViewById<RecyclerView>(R.id.videoRecyclerView).adapter = videoAdapter
        videoAdapter!!.setOnDelete(object : PicDeleteAdapter.OnDeleteListener{
            override fun onDelete(position: Int) {
                videoPicId.removeAt(position)
            }
        })
    }

}

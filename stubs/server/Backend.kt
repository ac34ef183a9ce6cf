// Stands in for the app's backend (the paths of base/Config.kt) and for WeChat's OAuth and Pay services, on 127.0.0.1.
package backend

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.file.Files
import java.time.LocalDate
import java.time.ZoneId
import java.util.Locale
import java.util.Random
import java.util.UUID
import javax.imageio.ImageIO

private val gson = GsonBuilder().disableHtmlEscaping().create()
private fun now() = System.currentTimeMillis() / 1000
private fun day(d: LocalDate) = d.atStartOfDay(ZoneId.systemDefault()).toEpochSecond()
private fun obj(vararg p: Pair<String, Any?>): JsonObject = gson.toJsonTree(mapOf(*p)).asJsonObject
private fun r(code: Int, msg: String, data: Any? = "") = obj("code" to code, "msg" to msg, "data" to data)
private fun JsonObject.s(k: String): String = get(k)?.takeIf { !it.isJsonNull }?.asString ?: ""
private fun JsonObject.i(k: String): Int = s(k).toIntOrNull() ?: 0
private fun JsonObject.l(k: String): Long = s(k).toLongOrNull() ?: 0
private fun <T> List<T>.page(p: Int, n: Int) = drop((maxOf(p, 1) - 1) * n).take(n)
private fun orEmpty(l: List<Any>): Any = if (l.isEmpty()) "" else l
private fun money(d: Double) = String.format(Locale.ROOT, "%.2f", d)
private class Relogin : RuntimeException()

class User(val id: Int, val username: String, var password: String, val referrer: Int) {
    val idno = (100000 + id).toString()
    val created = now()
    var nickname = ""; var icon = ""; var phone = username; var email = ""; var openid = ""
    var expire = now() + 86400 // the 24 hours of free time RegisterActivity tells of; -1 = for life
    var paid = false; var clicknum = "3"; var readlong = "60"
}

class Share(val id: Int, val uid: Int, val zf: Int) {
    var title = ""; var name = ""; var content = ""; var cover = ""; var url = ""; var type = ""; var source = ""
    var collected = false; var format = JsonObject(); var items = JsonArray()
}

class Visit(val share: Share, val openid: String, val nickname: String, val avatar: String, val seconds: Long, val from: String, val time: Long = now())

class Order(val no: String, val uid: Int, val item: JsonObject) { var paid = false }

class Backend private constructor() {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val url = "http://127.0.0.1:${server.address.port}"
    private val data = JsonParser().parse(File(System.getProperty("probability.basedir") ?: ".", "stubs/server/data.json").readText()).asJsonObject
    private val dir = Files.createTempDirectory("backend").toFile()
    private val users = ArrayList<User>()
    private val tokens = HashMap<String, User>()
    private val codes = HashMap<String, String>()
    private val usedWxCodes = HashSet<String>()
    private val uploads = HashMap<String, String>()
    private val shares = ArrayList<Share>()
    private val visits = ArrayList<Visit>()
    private val remarks = HashMap<String, String>()
    private val orders = LinkedHashMap<String, Order>()
    private val reads = ArrayList<String>() // "beginscan|endscan id uid": reading-time reports
    private val rows = HashMap<String, ArrayList<JsonObject>>() // type: share categories, card: bank cards, cash: withdrawals, profit: dividends
    private var seq = 0

    companion object {
        /** Starts on a free port and points probability.ip, probability.wx.api and probability.wx.pay at it. */
        fun start(): Backend = Backend().also {
            System.setProperty("probability.ip", it.url)
            System.setProperty("probability.wx.api", it.url + "/wxapi")
            System.setProperty("probability.wx.pay", it.url + "/wxpay")
        }
    }

    init {
        list("materials").forEach { m -> m["detail"].asJsonArray.forEach { uploads[it.asJsonObject.s("iconid")] = it.asJsonObject.s("icon") } }
        server.createContext("/") { synchronized(this) { serve(it) } }
        server.start()
    }

    fun stop() { server.stop(0); dir.deleteRecursively() }

    // Test-side calls, never reachable over HTTP.
    @Synchronized fun lastCode(phone: String) = codes[phone]
    @Synchronized fun lastOrder() = orders.keys.lastOrNull()
    @Synchronized fun shareIds() = shares.map { it.id }
    @Synchronized fun reads() = reads.toList()
    @Synchronized fun expire(phone: String) { users.first { it.username == phone }.expire = now() - 1 }
    @Synchronized fun bindWx(phone: String, openid: String) { users.first { it.username == phone }.openid = openid }
    @Synchronized fun visit(shareId: Int, openid: String, nickname: String, seconds: Long, from: String = "") {
        visits.add(Visit(shares.first { it.id == shareId }, openid, nickname, "/static/avatar.png", seconds, from))
    }
    /** The reviewer's verdict on phone's latest withdrawal: status 2 paid out, 3 refused for reason. */
    @Synchronized fun review(phone: String, status: Int, reason: String = "") {
        val u = users.first { it.username == phone }
        rows(u, "cash").last().apply { addProperty("status", status); addProperty("reason", reason) }
    }
    @Synchronized fun markPaid(orderNo: String): Boolean {
        val o = orders[orderNo]?.takeIf { !it.paid } ?: return false
        o.paid = true
        val u = users.first { it.id == o.uid }
        val days = o.item.l("days")
        if (u.expire >= 0) u.expire = if (days < 0) -1 else maxOf(u.expire, now()) + days * 86400
        u.paid = true
        users.find { it.id == u.referrer }?.let {
            val m = money(price(o.item).toDouble() * data["rebate"].asDouble)
            add("profit", it, obj("nickname" to u.nickname.ifEmpty { u.username }, "mobile" to u.phone, "money" to m, "price" to m, "vip" to "1"))
        }
        return true
    }

    private fun list(k: String) = data[k].asJsonArray.map { it.asJsonObject }
    private fun all(kind: String) = rows.getOrPut(kind) { ArrayList() }
    private fun rows(u: User, kind: String) = all(kind).filter { it.i("uid") == u.id }
    private fun add(kind: String, u: User, o: JsonObject) = o.apply {
        addProperty("id", (++seq).toString()); addProperty("uid", u.id); addProperty("create_time", now()); all(kind).add(this)
    }
    private fun price(item: JsonObject) = item.s("price").ifEmpty { item.s("money") }
    private fun expired(u: User) = u.expire in 0 until now()
    private fun direct(u: User) = users.filter { it.referrer == u.id }
    private fun community(u: User): Int = direct(u).sumOf { 1 + community(it) }
    private fun cash(u: User, status: Int) = rows(u, "cash").filter { it.i("status") == status }.sumOf { it.s("money").toDouble() }
    private fun fenhong(u: User) = rows(u, "profit").sumOf { it.s("money").toDouble() }
    private fun balance(u: User) = fenhong(u) - cash(u, 1) - cash(u, 2)
    private fun mine(u: User) = visits.filter { it.share.uid == u.id }
    private fun link(s: Share) = "$url/s/${s.id}"
    private fun newShare(u: User, zf: Int) = Share(++seq, u.id, zf).also { shares.add(it) }
    private fun media(type: Int, id: String) = obj("type" to type, "text" to (uploads[id] ?: ""), "picid" to id)
    private fun format(b: JsonObject) = obj("style" to b.s("style"), "size" to b.s("size"), "align" to b.s("align"), "color" to b.s("color"))

    private fun serve(ex: HttpExchange) {
        val path = ex.requestURI.path
        val q = (ex.requestURI.rawQuery ?: "").split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val raw = ex.requestBody.readBytes()
        var type = "application/json; charset=utf-8"
        val out: ByteArray? = try {
            when {
                path.startsWith("/wxapi/") -> gson.toJson(oauth(path.removePrefix("/wxapi"), q)).toByteArray()
                path == "/wxpay/pay/unifiedorder" -> { type = "text/xml; charset=utf-8"; unifiedOrder(String(raw)).toByteArray() }
                path.startsWith("/static/") && path.endsWith(".png") -> { type = "image/png"; png(path) }
                path.startsWith("/static/") && path.endsWith(".mp4") -> { type = "video/mp4"; path.toByteArray() } // a stand-in video: its bytes only
                path.startsWith("/uploads/") -> { type = "application/octet-stream"; File(dir, path.substringAfterLast('/')).takeIf { it.isFile }?.readBytes() }
                path.startsWith("/s/") || path.startsWith("/r/") -> { type = "text/html; charset=utf-8"; html(path, q)?.toByteArray() }
                path.lowercase() == "/app/public/uploads" -> gson.toJson(upload(ex, raw)).toByteArray()
                else -> {
                    val text = String(raw, Charsets.UTF_8)
                    val b = if (text.isBlank()) JsonObject() else JsonParser().parse(text).asJsonObject
                    val token = b.s("token").ifEmpty { ex.requestHeaders.getFirst("token") ?: "" }
                    (try { api(path.lowercase(), b, token) } catch (e: Relogin) { r(501, "登录已失效，请重新登录") })?.let { gson.toJson(it).toByteArray() }
                }
            }
        } catch (e: Exception) { e.printStackTrace(); gson.toJson(r(500, e.toString())).toByteArray() }
        ex.responseHeaders.add("Content-Type", type)
        if (out == null) ex.sendResponseHeaders(404, -1) else { ex.sendResponseHeaders(200, out.size.toLong()); ex.responseBody.write(out) }
        ex.close()
    }

    private fun api(p: String, b: JsonObject, token: String): JsonObject? {
        fun me() = tokens[token] ?: throw Relogin()
        fun share(u: User) = shares.find { it.id == b.i("id") && it.uid == u.id }
        val byUid = users.find { it.id == b.i("uid") }
        return when (p) {
            "/app/public/yzm" -> {
                val known = users.any { it.username == b.s("phone") }
                if (b.i("type") == 1 && known) r(201, "该手机号已注册")
                else if (b.i("type") == 2 && !known) r(201, "该手机号未注册")
                else {
                    val c = (100000 + Random().nextInt(900000)).toString()
                    codes[b.s("phone")] = c
                    println("[backend] SMS code for ${b.s("phone")}: $c")
                    r(200, "发送成功")
                }
            }
            "/app/public/reg" -> {
                val phone = b.s("username")
                val ref = users.find { it.idno == b.s("idno") }
                when {
                    b.s("yzm").isEmpty() || codes[phone] != b.s("yzm") -> r(201, "验证码错误")
                    users.any { it.username == phone } -> r(201, "该手机号已注册")
                    ref == null && b.s("idno") != data.s("root") -> r(201, "推荐人ID不存在")
                    else -> User(users.size + 1, phone, b.s("password"), ref?.id ?: 0).let { users.add(it); r(200, "注册成功", obj("id" to it.id)) }
                }
            }
            "/app/public/login" -> {
                val u = users.find { it.username == b.s("username") && it.password == b.s("password") }
                when {
                    u == null -> r(201, "账号或密码错误")
                    expired(u) -> r(202, "您的使用时间已到期，请购买VIP", obj("uid" to u.id))
                    else -> {
                        val t = UUID.randomUUID().toString()
                        tokens[t] = u
                        if (u.openid.isEmpty()) r(300, "请先绑定微信", obj("token" to t, "uid" to u.id)) else r(200, "登录成功", obj("token" to t, "uid" to u.id))
                    }
                }
            }
            "/app/public/forget" -> {
                val u = users.find { it.username == b.s("mobile") }
                when {
                    b.s("yzm").isEmpty() || codes[b.s("mobile")] != b.s("yzm") -> r(201, "验证码错误")
                    u == null -> r(201, "该手机号未注册")
                    b.s("password") != b.s("t_password") -> r(201, "两次密码不一样")
                    else -> { u.password = b.s("password"); r(200, "修改成功") }
                }
            }
            "/app/public/bangwx" -> {
                val u = byUid ?: return r(201, "用户不存在")
                val o = b.s("wx_openid")
                if (o.isEmpty() || users.any { it !== u && it.openid == o }) r(201, "该微信已被其他账号绑定")
                else { u.openid = o; u.nickname = b.s("nickname"); if (u.icon.isEmpty()) u.icon = b.s("icon"); r(200, "绑定成功") }
            }
            "/app/user/user" -> me().let { u ->
                r(200, "", obj("id" to u.id, "uid" to u.id, "username" to u.username, "nickname" to u.nickname, "icon" to u.icon,
                    "phone" to u.phone, "email" to u.email, "wx_openid" to u.openid, "idno" to u.idno, "share_url" to "$url/r/${u.idno}",
                    "vip" to if (u.paid) "1" else "0", "expire_time" to (if (u.expire < 0) 4102444800 else u.expire), "grade_star" to grade(u).s("grade_star"),
                    "fenhong" to money(fenhong(u)), "balance" to money(balance(u)), "tixian" to money(cash(u, 2)),
                    "clicknum" to u.clicknum, "readlong" to u.readlong, "create_time" to u.created))
            }
            "/app/user/edit_user" -> me().let { u ->
                u.phone = b.s("phone"); u.nickname = b.s("nickname"); u.email = b.s("email"); uploads[b.s("icon")]?.let { u.icon = it }
                r(200, "修改成功")
            }
            "/app/user/jzuser" -> me().let { it.clicknum = b.s("clicknum"); it.readlong = b.s("readlong"); r(200, "修改成功") }
            "/app/user/logout" -> { me(); tokens.remove(token); r(200, "退出成功") }
            "/app/user/overdue" -> if (expired(me())) r(202, "您的使用时间已到期") else r(200, "")
            "/app/user/index" -> me().let { u ->
                r(200, "", obj("todaynum" to mine(u).count { it.time >= day(LocalDate.now()) },
                    "monthnum" to mine(u).filter { it.time >= day(LocalDate.now().withDayOfMonth(1)) }.distinctBy { it.openid }.size, "icon" to data["index"]))
            }
            "/app/public/sctype" -> r(200, "", data["categories"])
            "/app/public/sc" -> r(200, "", orEmpty(list("materials").filter { it.s("typeid") == b.s("typeid") }
                .map { it.deepCopy().apply { remove("detail") } }.page(b.i("page"), b.i("limit").takeIf { it > 0 } ?: 16)))
            "/app/public/getsc" -> list("materials").find { it.s("id") == b.s("id") }?.let { r(200, "", it) } ?: r(201, "素材不存在")
            "/app/public/helplist" -> r(200, "", data["help"])
            "/app/public/helpdetail" -> list("help").find { it.s("id") == b.s("id") }?.let { r(200, "", it) } ?: r(201, "内容不存在")
            "/app/public/hylist" -> r(200, "", data["industries"])
            "/app/public/hydetail" -> list("industries").find { it.s("id") == b.s("typeid") }?.let { r(200, "", it) } ?: r(201, "行业不存在")
            "/app/public/bank" -> r(200, "", data["banks"])
            "/app/public/beginscan", "/app/public/endscan" -> { reads.add("${p.substringAfterLast('/')} ${b.s("id")} ${b.s("uid")}"); r(200, "") }
            "/app/user/myfx" -> me().let { u ->
                val k = b.s("key")
                r(200, "", orEmpty(shares.filter { it.uid == u.id && it.collected == (b.i("collection") == 1) && (k in it.title || k in it.name || k in it.content) }
                    .reversed().page(b.i("page"), b.i("limit").takeIf { it > 0 } ?: 16).map { row(it) }))
            }
            "/app/user/add_collection" -> share(me())?.let { it.collected = true; r(200, "收藏成功") } ?: r(201, "分享不存在")
            "/app/user/del_collection" -> share(me())?.let { it.collected = false; r(200, "取消收藏成功") } ?: r(201, "分享不存在")
            "/app/user/delfx" -> share(me())?.let { s -> shares.remove(s); visits.removeIf { it.share === s }; r(200, "删除成功") } ?: r(201, "分享不存在")
            "/app/public/fxdetail" -> shares.find { it.id == b.i("id") }?.let { r(200, "", it.items) } ?: r(201, "分享不存在")
            "/app/user/addarticle" -> me().let { u ->
                val s = if (b.s("id").isEmpty()) newShare(u, 0) else share(u) ?: return r(201, "分享不存在")
                s.title = b.s("title"); s.content = b.s("content"); s.cover = uploads[b.s("icon")] ?: ""; s.format = format(b)
                s.items = JsonArray().apply { b["data"].asJsonArray.forEach { val o = it.asJsonObject; add(if (o.i("type") >= 3) media(o.i("type"), o.s("text")) else o) } }
                r(200, "保存成功", obj("id" to s.id.toString(), "link" to link(s)))
            }
            "/app/user/addfx", "/app/user/editfx" -> me().let { u ->
                val s = if (p.endsWith("addfx")) newShare(u, 0) else share(u) ?: return r(201, "分享不存在")
                s.title = b.s("title"); s.name = b.s("name"); s.content = b.s("intro"); s.cover = uploads[b.s("cover")] ?: ""; s.format = format(b)
                s.items = JsonArray().apply {
                    add(obj("type" to 2, "text" to b.s("content")))
                    b.s("icon").split(",").filter { it != "" }.forEach { add(media(3, it)) }
                    b.s("file").split(",").filter { it != "" }.forEach { add(media(4, it)) }
                }
                r(200, "保存成功", obj("id" to s.id.toString(), "link" to link(s)))
            }
            "/app/user/editarticle" -> me().let { u ->
                val s = share(u) ?: return r(201, "分享不存在")
                s.name = b.s("shart_title"); if (b.s("shart_content") != "") s.content = b.s("shart_content")
                s.type = b.s("shart_type"); s.cover = uploads[b.s("shart_icon")] ?: s.cover
                r(200, "保存成功")
            }
            "/app/user/addlinks" -> newShare(me(), 1).let { s ->
                s.title = b.s("shart_title"); s.name = s.title; s.content = b.s("shart_content"); s.cover = uploads[b.s("shart_icon")] ?: ""; s.url = b.s("url")
                r(200, "分享成功", obj("link" to link(s)))
            }
            "/app/user/fxsc" -> me().let { u ->
                val src = list(if (b.i("type") == 2) "industries" else "materials").find { it.s("id") == b.s("id") } ?: return r(201, "内容不存在")
                val key = "${b.i("type")}:${b.s("id")}"
                val s = shares.find { it.uid == u.id && it.source == key } ?: newShare(u, 1).apply {
                    source = key; title = src.s("name"); name = title; content = src.s("content"); cover = src.s("icon")
                    if (b.i("type") == 2) items.add(obj("type" to 2, "text" to src.s("detail")))
                    else src["detail"].asJsonArray.map { it.asJsonObject }.forEach {
                        items.add(obj("type" to 2, "text" to it.s("content"))); items.add(obj("type" to 3, "text" to it.s("icon"), "picid" to it.s("iconid")))
                    }
                }
                r(200, "", obj("link" to link(s)))
            }
            "/app/user/mytype" -> r(200, "", rows(me(), "type"))
            "/app/user/addtype" -> me().let { u ->
                val t = rows(u, "type").find { it.s("id") == b.s("id") }
                if (t != null) { t.addProperty("name", b.s("name")); r(200, "修改成功") } else { add("type", u, obj("name" to b.s("name"))); r(200, "添加成功") }
            }
            "/app/user/delmytype" -> me().let { u -> all("type").removeIf { it.i("uid") == u.id && it.s("id") == b.s("id") }; r(200, "删除成功") }
            "/app/user/onewatch" -> me().let { u -> r(200, "", people(u, mine(u).filter { it.share.id == b.i("id") }, b)) }
            "/app/user/mywatch" -> me().let { u -> r(200, "", people(u, mine(u), b)) }
            "/app/user/updatewatch" -> me().let { u -> remarks["${u.id}/${b.s("wx_openid")}"] = b.s("name"); r(200, "修改成功") }
            "/app/user/personwatch" -> me().let { u ->
                val o = b.s("wx_openid")
                val vs = mine(u).filter { if (b.i("type") == 3) it.from == o else it.openid == o }
                val list = when (b.i("type")) {
                    3 -> persons(u, vs)
                    2 -> vs.sortedByDescending { it.time }.map { v -> row(v.share).apply { addProperty("lasttime", v.time); addProperty("readlong", v.seconds) } }
                    else -> vs.groupBy { it.share }.map { (s, l) -> row(s).apply {
                        addProperty("clicknum", l.size); addProperty("readlong", l.sumOf { it.seconds }); addProperty("lasttime", l.maxOf { it.time }) } }
                }
                r(200, "", obj("allclicknum" to vs.size, "allreadlong" to vs.sumOf { it.seconds }, "allnum" to list.size, "data" to orEmpty(list.page(b.i("page"), 16))))
            }
            "/app/public/scandetail" -> me().let { u ->
                r(200, "", orEmpty(mine(u).filter { it.share.id == b.i("id") }.sortedByDescending { it.time }
                    .map { obj("cover" to it.share.cover, "lasttime" to it.time, "readlong" to it.seconds) }.page(b.i("page"), b.i("limit").takeIf { it > 0 } ?: 20)))
            }
            "/app/user/addcard" -> me().let { u ->
                val bank = list("banks").find { it.s("id") == b.s("bankid") } ?: return r(201, "请选择银行")
                add("card", u, obj("bankid" to b.s("bankid"), "bankname" to bank.s("name"), "name" to b.s("name"), "cardno" to b.s("cardno")))
                r(200, "添加成功")
            }
            "/app/user/bankcard" -> r(200, "", orEmpty(rows(me(), "card")))
            "/app/user/tixian" -> me().let { u ->
                val m = b.s("money").toDoubleOrNull() ?: 0.0
                when {
                    rows(u, "card").none { it.s("id") == b.s("cardid") } -> r(201, "请选择提现的银行卡")
                    m <= 0 || m > balance(u) -> r(201, "余额不足")
                    else -> { add("cash", u, obj("money" to money(m), "cardid" to b.s("cardid"), "status" to 1, "reason" to "")); r(200, "提现申请已提交") }
                }
            }
            "/app/user/tixiandetail" -> r(200, "", rows(me(), "cash").reversed())
            "/app/user/fenhong" -> r(200, "", orEmpty(rows(me(), "profit").reversed()))
            "/app/user/myuser" -> me().let { u ->
                val l = direct(u).filter { b.i("vip") != 1 || it.paid }.page(b.i("page"), 16)
                if (l.isEmpty() && b.i("page") > 1) r(201, "无更多数据") // ClientActivity's load-more end
                else r(200, "", orEmpty(l.map { obj("nickname" to it.nickname, "phone" to it.phone, "create_time" to it.created, "vip" to if (it.paid) "1" else "0") }))
            }
            "/app/upgrade/my_extension" -> me().let { u ->
                r(200, "", obj("straight" to direct(u).size.toString(), "community" to community(u).toString(),
                    "list" to direct(u).map { obj("nickname" to it.nickname.ifEmpty { it.username }, "create_time" to it.created.toString(), "phone" to it.phone) }))
            }
            "/app/upgrade/upgrade_explain" -> r(200, "", grade(me()).apply {
                add("member_card_list", data["cards"]); addProperty("explain", data.s("explain")); addProperty("upgrade_rules", data.s("rules"))
            })
            "/app/upgrade/my_grade" -> me().let { u ->
                r(200, "", grade(u).apply {
                    addProperty("tixian", money(cash(u, 2))); addProperty("w_tixian", money(cash(u, 1)))
                    addProperty("community", community(u).toString()); addProperty("straight", direct(u).size.toString())
                    add("profitList", gson.toJsonTree(rows(u, "profit").reversed()))
                })
            }
            "/app/upgrade/buy_order" -> me().let { u ->
                val card = list("cards").find { it.s("id") == b.s("cid") } ?: return r(201, "会员卡不存在")
                val no = "VIP${System.currentTimeMillis()}${++seq}"
                orders[no] = Order(no, u.id, card)
                r(200, "下单成功", obj("orderno" to no))
            }
            "/app/public/vip" -> {
                val u = byUid ?: return r(201, "用户不存在")
                val item = list("prices").find { it.s("id") == b.s("type") } ?: return r(201, "会员类型不存在")
                if (b.s("orderno") in orders) return r(201, "订单号已存在")
                orders[b.s("orderno")] = Order(b.s("orderno"), u.id, item)
                r(200, "下单成功")
            }
            "/app/public/vipmoney" -> (byUid ?: return r(201, "用户不存在")).let { u ->
                r(200, "", obj("video" to data.s("vipvideo"), "vip" to if (u.paid) 1 else 0, "data" to data["prices"]))
            }
            // No key is held here, so the order string for the Alipay SDK goes unsigned.
            "/app/upgrade/orderpay" -> orders[b.s("orderno")]?.takeIf { it.uid == me().id }
                ?.let { r(200, "", "out_trade_no=${it.no}&total_amount=${price(it.item)}&subject=VIP购买") } ?: r(201, "订单不存在")
            "/app/upgrade/weixcallback" -> orders[b.s("orderno")]?.takeIf { it.uid == me().id }
                ?.let { if (it.paid) r(200, "支付成功") else r(201, "订单未支付") } ?: r(201, "订单不存在")
            "/app/upgrade/redeem_member" -> { me(); r(201, "兑换码无效") }
            else -> null
        }
    }

    /** A share as the share lists read it (DataInfo). */
    private fun row(s: Share): JsonObject {
        val vs = visits.filter { it.share === s }
        val u = users.first { it.id == s.uid }
        return obj("id" to s.id.toString(), "name" to s.name.ifEmpty { s.title }, "title" to s.title, "content" to s.content, "cover" to s.cover,
            "icon" to s.cover, "link" to link(s), "zf" to s.zf,
            "today" to vs.filter { it.time >= day(LocalDate.now()) }.distinctBy { it.openid }.size,
            "week" to vs.filter { it.time >= now() - 7 * 86400 }.distinctBy { it.openid }.size,
            "jzuser" to persons(u, vs).count { precise(u, it) }, "clicknum" to vs.size, "readlong" to vs.sumOf { it.seconds },
            "lasttime" to (vs.maxOfOrNull { it.time } ?: 0)).apply { s.format.entrySet().forEach { add(it.key, it.value) } }
    }

    /** One row per visitor (UserInfo); type 2 = has forwarded one of u's shares. */
    private fun persons(u: User, vs: List<Visit>) = vs.groupBy { it.openid }.map { (o, l) ->
        val last = l.maxByOrNull { it.time }!!
        obj("wx_openid" to o, "nickname" to (remarks["${u.id}/$o"] ?: last.nickname), "avatar" to last.avatar, "icon" to "", "clicknum" to l.size,
            "readlong" to l.sumOf { it.seconds }, "lasttime" to last.time, "type" to if (mine(u).any { it.from == o }) 2 else 1)
    }

    /** A precise customer (精准客户) reaches both of u's thresholds: clicks and seconds read. */
    private fun precise(u: User, p: JsonObject) = p.i("clicknum") >= (u.clicknum.toIntOrNull() ?: 0) && p.l("readlong") >= (u.readlong.toLongOrNull() ?: 0)

    /** Visitor lists: type 1 all, 2 those who forwarded, 3 precise customers; sort 1 clicks, 2 last visit, 3 time read. */
    private fun people(u: User, vs: List<Visit>, b: JsonObject): JsonObject {
        val sel = persons(u, vs).filter { when (b.i("type")) { 2 -> it.i("type") == 2; 3 -> precise(u, it); else -> true } }
            .sortedByDescending { it.l(when (b.i("sort")) { 2 -> "lasttime"; 3 -> "readlong"; else -> "clicknum" }) }
        return obj("allperson" to sel.size, "allclicknum" to sel.sumOf { it.i("clicknum") }, "allreadlong" to sel.sumOf { it.l("readlong") },
            "data" to orEmpty(sel.page(b.i("page"), 16)))
    }

    /** VIP card and level (VipInfo): a paid member's level is the last one whose "need" of paid direct referrals is met. */
    private fun grade(u: User): JsonObject {
        val lv = list("levels")
        val n = direct(u).count { it.paid }
        val i = if (u.paid) lv.indexOfLast { it.i("need") <= n } else -1
        val next = lv.getOrNull(i + 1)
        return obj("member_card" to (lv.getOrNull(i)?.s("card") ?: "/static/logo.png"), "member_type" to i + 1, "name" to (lv.getOrNull(i)?.s("name") ?: "体验用户"),
            "next_name" to (next?.s("name") ?: ""), "user_number" to (next?.i("need") ?: n) - n, "grade_star" to (lv.getOrNull(i)?.s("star") ?: ""),
            "expire_time" to u.expire.toString())
    }

    private fun upload(ex: HttpExchange, raw: ByteArray): JsonObject {
        val s = String(raw, Charsets.ISO_8859_1)
        val part = s.split("--" + (ex.requestHeaders.getFirst("Content-Type") ?: "").substringAfter("boundary=").trim('"'))
            .find { "name=\"file\"" in it } ?: return r(201, "请选择文件")
        val id = (++seq).toString()
        val f = File(dir, id + "." + (Regex("filename=\"[^\"]*\\.(\\w+)\"").find(part)?.groupValues?.get(1) ?: "bin"))
        f.writeBytes(part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1))
        uploads[id] = "/uploads/${f.name}"
        return r(200, "上传成功").apply { addProperty("id", id); addProperty("pic", uploads[id]) }
    }

    /** Share pages (/s/ID, a visit per request: openid, nickname, headimgurl, t = seconds read, from = forwarder's openid) and invitations (/r/IDNO). */
    private fun html(path: String, q: Map<String, String>): String? {
        val body = if (path.startsWith("/r/")) "<p>推荐人ID: ${path.removePrefix("/r/")}</p>" else {
            val s = shares.find { it.id.toString() == path.removePrefix("/s/") } ?: return null
            visits.add(Visit(s, q["openid"] ?: "guest", q["nickname"] ?: "访客", q["headimgurl"] ?: "/static/avatar.png", q["t"]?.toLongOrNull() ?: 0, q["from"] ?: ""))
            "<h3>${s.title}</h3><p>${s.content}</p>" + if (s.url != "") "<a href=\"${s.url}\">${s.url}</a>" else ""
        }
        return "<html><head><meta charset=\"utf-8\"></head><body>$body</body></html>"
    }

    /** Images of the content lists: a plain colour picked from the path. */
    private fun png(path: String): ByteArray {
        val img = BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB)
        img.createGraphics().apply { color = Color(path.hashCode() or 0x404040); fillRect(0, 0, 320, 180); dispose() }
        return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
    }

    /** WeChat OAuth: openid and unionid come from the code's WeChat user (its text before any '.', after which one sign-in's code differs from the next), tokens from them; a code is taken once. */
    private fun oauth(p: String, q: Map<String, String>): JsonObject {
        // The real WeChat access_token and refresh_token calls also require appid, secret or
        // grant_type and check them, and real codes expire soon after they are issued. This stub
        // reads only code or refresh_token. A code stays usable until its first use, however old
        // it is.
        val k = when (p) {
            "/sns/oauth2/access_token" -> q["code"]?.takeIf { usedWxCodes.add(it) }?.let { Integer.toHexString(it.substringBefore('.').hashCode()) }
            "/sns/oauth2/refresh_token" -> q["refresh_token"]?.removePrefix("RT_")
            "/sns/userinfo" -> q["access_token"]?.removePrefix("AT_")
            else -> null
        } ?: return obj("errcode" to 40029, "errmsg" to "invalid code")
        // The real userinfo call also takes an openid parameter, and its access tokens lapse once
        // expires_in has passed. This stub ignores openid and takes the user from the token text
        // alone, so an AT_ token here never expires even though 7200 is reported.
        return if (p == "/sns/userinfo") obj("openid" to "o_$k", "nickname" to "微信用户$k", "sex" to 1, "province" to "", "city" to "", "country" to "CN",
            "headimgurl" to "$url/static/wx_$k.png", "privilege" to JsonArray(), "unionid" to "u_$k")
        else obj("access_token" to "AT_$k", "expires_in" to 7200, "refresh_token" to "RT_$k", "openid" to "o_$k", "scope" to "snsapi_userinfo", "unionid" to "u_$k")
    }

    /** WeChat Pay's unified order: accepted with a prepay id; the order is never paid. */
    private fun unifiedOrder(xml: String): String {
        fun tag(t: String) = Regex("<$t>(?:<!\\[CDATA\\[)?(.*?)(?:]]>)?</$t>").find(xml)?.groupValues?.get(1) ?: ""
        // The real WeChat Pay unified order checks the request's sign against the merchant key,
        // rejects missing or wrong fields, and signs its reply. This stub checks nothing, answers
        // SUCCESS to any body, and sends a reply with no sign. Its trade_type is always APP,
        // whatever the request asked for.
        return "<xml><return_code>SUCCESS</return_code><return_msg>OK</return_msg><appid>${tag("appid")}</appid><mch_id>${tag("mch_id")}</mch_id>" +
            "<nonce_str>${tag("nonce_str")}</nonce_str><result_code>SUCCESS</result_code>" +
            "<prepay_id>wx${Integer.toHexString(tag("out_trade_no").hashCode())}</prepay_id><trade_type>APP</trade_type></xml>"
    }
}

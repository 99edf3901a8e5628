/*
 * Stand-in for the fishing API server (`SCHEMA` in util/net/NetConst.kt), which can't be had here.
 * A small HTTPS server on this machine: each endpoint the app calls works on an in-memory store
 * seeded from the JSON files in stubs/resources/apistub/seed, and the images the data names are
 * served from stubs/resources/apistub/files (uploads are kept beside them in memory).
 * Started by the tests and by the start command; the app reaches it through the system property
 * `fishing.api.host` (see NetConst.kt). Its certificate (stubs/resources/apistub/tls.p12, for 127.0.0.1) is made
 * trusted by this JVM's HTTPS connections when it starts, as a device would have it installed.
 */
package apistub

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.math.BigDecimal
import java.math.RoundingMode
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory

object ApiServer {
    const val HOST_PROPERTY = "fishing.api.host"
    private const val SERVICE = "/bgapi/"
    private const val PAY = "/bgwx/"
    const val FILES = "/bgapi/files/"

    val gson: Gson = GsonBuilder().serializeNulls().create()
    val store = Store()
    private val routes = HashMap<String, (Call) -> Any?>()
    private var server: HttpServer? = null
    /** The request lines received ("GET /bgapi/…?query"), as a server's access log keeps them. */
    val log = CopyOnWriteArrayList<String>()
    var port = 0
        private set

    init {
        CommonRoutes.register(this)
        FishPointRoutes.register(this)
        TripRoutes.register(this)
        OrderRoutes.register(this)
        UserRoutes.register(this)
        MessageRoutes.register(this)
    }

    /** `path` is the part after /bgapi/ (or /bgwx/), e.g. "diaodian/GetMyDiaodian"; a route also answers longer paths, whose extra segments are [Call.segments]. */
    fun route(path: String, handler: (Call) -> Any?) {
        routes[path] = handler
    }

    /** Starts once per JVM on a free port of 127.0.0.1 and points the app at it; returns the port. */
    @Synchronized
    fun start(): Int {
        if (server == null) {
            val pass = "apistub".toCharArray()
            val keys = KeyStore.getInstance("PKCS12").apply { ApiServer::class.java.getResourceAsStream("/apistub/tls.p12").use { load(it, pass) } }
            val tls = SSLContext.getInstance("TLS", "SunJSSE").apply {
                init(KeyManagerFactory.getInstance("SunX509", "SunJSSE").apply { init(keys, pass) }.keyManagers,
                        TrustManagerFactory.getInstance("PKIX", "SunJSSE").apply { init(keys) }.trustManagers, null)
            }
            HttpsURLConnection.setDefaultSSLSocketFactory(tls.socketFactory)
            server = HttpsServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
                httpsConfigurator = HttpsConfigurator(tls)
                createContext("/") { handle(it) }
                executor = Executors.newFixedThreadPool(4)
                start()
            }
            port = server!!.address.port
            System.setProperty(HOST_PROPERTY, "127.0.0.1:$port")
        }
        return port
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }

    /** The address of a file served by this server, for the data's image fields. */
    fun fileUrl(name: String) = "https://127.0.0.1:$port$FILES$name"

    private fun handle(ex: HttpExchange) {
        try {
            log.add("${ex.requestMethod} ${ex.requestURI}")
            val path = ex.requestURI.rawPath
            if (path.startsWith(FILES)) {
                val name = path.removePrefix(FILES)
                val bytes = store.files[name]
                        ?: javaClass.getResourceAsStream("/apistub/files/$name")?.use { it.readBytes() }
                if (bytes == null) send(ex, 404, "text/plain", "no such file".toByteArray())
                else send(ex, 200, if (name.endsWith(".html")) "text/html; charset=utf-8" else "image/jpeg", bytes)
                return
            }
            val rest = when {
                path.startsWith(SERVICE) -> path.removePrefix(SERVICE)
                path.startsWith(PAY) -> path.removePrefix(PAY)
                else -> return send(ex, 404, "text/plain", "unknown service".toByteArray())
            }
            if (ex.requestHeaders.getFirst("Authorization").isNullOrEmpty()) {
                return send(ex, 401, "text/plain", "Authorization required".toByteArray())
            }
            val parts = rest.split('/').filter { it.isNotEmpty() }
            var n = parts.size
            var handler: ((Call) -> Any?)? = null
            while (n > 0 && handler == null) {
                handler = routes[parts.take(n).joinToString("/")]
                if (handler == null) n--
            }
            if (handler == null) return send(ex, 404, "text/plain", "unknown endpoint $rest".toByteArray())
            val call = Call(ex.requestMethod, parts.take(n).joinToString("/"), parts.drop(n).map { decode(it) })
            ex.requestURI.rawQuery?.let { call.params.putAll(form(it)) }
            val body = ex.requestBody.use { String(it.readBytes(), Charsets.UTF_8) }
            val type = ex.requestHeaders.getFirst("Content-Type") ?: ""
            if (body.isNotBlank()) {
                if (type.contains("json") || body.trimStart().startsWith("{")) call.body = JsonParser().parse(body).asJsonObject
                else call.params.putAll(form(body))
            }
            val reply = synchronized(store) { handler(call) }
            val text = reply as? String ?: gson.toJson(reply)
            send(ex, 200, "application/json; charset=utf-8", text.toByteArray(Charsets.UTF_8))
        } catch (e: Exception) {
            send(ex, 500, "text/plain", e.toString().toByteArray())
        }
    }

    private fun decode(s: String) = URLDecoder.decode(s, "UTF-8")

    private fun form(s: String) = s.split('&').filter { it.isNotEmpty() }.associate {
        val i = it.indexOf('=')
        if (i < 0) decode(it) to "" else decode(it.substring(0, i)) to decode(it.substring(i + 1))
    }

    private fun send(ex: HttpExchange, code: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }
}

/** One request: its method, the route, the extra path segments, the query and form fields, and a JSON body. */
class Call(val method: String, val path: String, val segments: List<String>) {
    val params = HashMap<String, String>()
    var body: JsonObject? = null

    /** A field of the query, the form or the JSON body. */
    fun str(name: String): String? = params[name] ?: body?.get(name)?.takeIf { !it.isJsonNull }?.let {
        if (it.isJsonPrimitive) it.asString else it.toString()
    }

    fun int(name: String): Int? = str(name)?.toDoubleOrNull()?.toInt()
    fun double(name: String): Double? = str(name)?.toDoubleOrNull()
    val page get() = int("page") ?: 1
    val limit get() = int("limit") ?: 10
}

/** The in-memory data: each table is a JSON array of objects, read from apistub/seed/<table>.json. */
class Store {
    private val tables = ConcurrentHashMap<String, MutableList<JsonObject>>()
    /** Uploaded images by file name. */
    val files = ConcurrentHashMap<String, ByteArray>()

    fun table(name: String): MutableList<JsonObject> = tables.getOrPut(name) {
        val text = javaClass.getResourceAsStream("/apistub/seed/$name.json")?.use { String(it.readBytes(), Charsets.UTF_8) } ?: "[]"
        // tests read the tables while the server's threads change them
        CopyOnWriteArrayList(JsonParser().parse(text).asJsonArray.map { it.asJsonObject })
    }

    /** The next free integer in field `key` of a table. */
    fun nextId(table: String, key: String) = (table(table).maxOfOrNull { it.get(key)?.asInt ?: 0 } ?: 0) + 1

    /** Keeps posted images (data-URI JPEGs, large and small) as files `<prefix>_<i>_<key>.jpg`; null when one is no image. */
    fun saveImages(images: List<JsonObject>, prefix: String): JsonArray? {
        val imgs = JsonArray()
        images.sortedBy { it.int("indexs") }.forEachIndexed { i, img ->
            val names = listOf("imgslar", "imgsmall").map { key ->
                val bytes = try { Base64.getDecoder().decode(img.str(key)?.substringAfter(",") ?: return null) } catch (e: IllegalArgumentException) { return null }
                "${prefix}_${i}_$key.jpg".also { files[it] = bytes }
            }
            imgs.add(JsonObject().apply { addProperty("imgslar", names[0]); addProperty("imgsmall", names[1]) })
        }
        return imgs
    }

    /** Adds `amount` (negative: takes it) to the user's balance and records the entry in "moneys" with the balance after it. */
    fun credit(user: JsonObject, amount: BigDecimal, reamk: String) {
        val balance = balance(user).add(amount).setScale(2, RoundingMode.HALF_UP)
        user.addProperty("balance", balance.toPlainString())
        table("moneys").add(JsonObject().apply {
            addProperty("jid", nextId("moneys", "jid"))
            addProperty("userid", user.int("userid"))
            addProperty("price", (if (amount.signum() < 0) "" else "+") + amount.setScale(2, RoundingMode.HALF_UP).toPlainString())
            addProperty("cztime", SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date()))
            addProperty("reamk", reamk)
            addProperty("totalprice", balance.toPlainString())
            addProperty("lxtype", if (amount.signum() < 0) "0" else "1")
        })
    }

    fun balance(user: JsonObject) = BigDecimal(user.str("balance") ?: "0")

    /** Back to the seed data. */
    @Synchronized
    fun reset() {
        tables.clear()
        files.clear()
    }
}

fun JsonObject.str(name: String): String? = get(name)?.takeIf { !it.isJsonNull }?.asString
fun JsonObject.int(name: String): Int = get(name)?.takeIf { !it.isJsonNull }?.asDouble?.toInt() ?: 0

/** A reply in the app's shape: `{success, msg, data}`. */
fun ok(data: Any? = null, msg: String = "成功") = mapOf("success" to true, "msg" to msg, "data" to data)

fun fail(msg: String) = mapOf("success" to false, "msg" to msg, "data" to null)

/** One page (1-based) of `limit` items. */
fun <T> List<T>.page(call: Call): List<T> = drop((call.page - 1) * call.limit).take(call.limit)

/** A copy of the rows as a JSON array, so a reply never shares objects with the store. */
fun List<JsonObject>.json(): JsonArray = JsonArray().also { a -> forEach { a.add(it.deepCopy()) } }

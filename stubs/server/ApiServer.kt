// Stand-in for the event app's HTTP API server (which is not available): serves the same API on localhost,
// computing every answer from its own copy of seed.json plus what clients have posted since it started.
package apiserver

import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLConnection
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class User(val username: String, val password: String, val ci: String, val cn: String)

class Participant(val ecode: String, val ci: String, val cn: String, val rd: String?, val vc: String?, val avatar: String?,
                  val room: String?, val scans: List<String>)

// Events are kept as JSON objects: the answer's fields plus "organizer" (the ci of the organiser).
class Seed(val users: List<User>, val categories: List<Map<String, String>>, val provinces: List<Map<String, String>>,
           val events: List<Map<String, String>>, val participants: List<Participant>)

class Photo(val id: String, val eventCode: String, val customerId: String, val name: String, val bytes: ByteArray)

class Part(val name: String?, val filename: String?, val bytes: ByteArray) {
    val text get() = String(bytes, Charsets.UTF_8)
}

class ApiServer {
    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val seed = gson.fromJson(String(resource("/seed.json")!!, Charsets.UTF_8), Seed::class.java)
    private val reports = HashMap<String, Map<String, String>>()
    private val photos = ArrayList<Photo>()
    private var photoCount = 0
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null
    private var base = ""

    fun start(port: Int = 8089): String {
        val s = HttpServer.create(InetSocketAddress("localhost", port), 0)
        executor = Executors.newCachedThreadPool()
        s.executor = executor
        s.createContext("/") { ex ->
            try {
                handle(ex)
            } catch (e: Exception) {
                runCatching { send(ex, 500, "text/plain", e.toString().toByteArray()) }
            } finally {
                ex.close()
            }
        }
        s.start()
        server = s
        base = "http://localhost:${s.address.port}/"
        return base
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
    }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path.trimStart('/')
        val body = ex.requestBody.readBytes()
        val type = ex.requestHeaders.getFirst("Content-Type").orEmpty()
        val form = if (type.startsWith("application/x-www-form-urlencoded")) String(body, Charsets.UTF_8) else null
        val p = params(ex.requestURI.rawQuery) + params(form)
        val answer = when ("${ex.requestMethod} $path") {
            "POST login" -> login(p)
            "GET event" -> events(seed.events)
            "GET event/organizer" -> events(seed.events.filter { it["organizer"] == p["ci"] })
            "GET event/detail" -> seed.events.find { it["ecode"] == p["ecode"] }
                .let { if (it == null) reply(false, "Event tidak ditemukan") else reply(true, "Sukses", "result" to event(it)) }
            "GET category" -> reply(true, "Sukses", "result" to seed.categories)
            "GET province" -> reply(true, "Sukses", "result" to seed.provinces)
            "GET participant" -> participants(p)
            "GET participant/detail" -> participant(p)
            "GET report" -> synchronized(this) { reports[p["event_code"]] }.let {
                if (it == null) reply(false, "Laporan belum dibuat")
                else reply(true, "Sukses", "result" to mapOf("guest" to it["guest"], "note" to it["note"]))
            }
            "POST report" -> report(p)
            "GET gallery" -> gallery(p)
            "POST gallery/upload" -> upload(multipart(type, body))
            "POST gallery/delete" -> synchronized(this) {
                photos.removeIf { it.id == p["storage_id"] && it.eventCode == p["event_code"] && it.customerId == p["customer_id"] }
            }.let { reply(it, if (it) "Foto berhasil dihapus" else "Foto tidak ditemukan") }
            else -> return if (ex.requestMethod == "GET" && path.startsWith("files/")) file(ex, path.removePrefix("files/"))
                else send(ex, 404, "text/plain", "Not found".toByteArray())
        }
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).toByteArray())
    }

    private fun reply(ok: Boolean, msg: String, vararg fields: Pair<String, Any?>): Map<String, Any?> =
        linkedMapOf<String, Any?>("code" to if (ok) "000" else "001", "msg" to msg).apply { putAll(fields) }

    private fun login(p: Map<String, String>): Map<String, Any?> {
        val u = seed.users.find { it.username == p["username"] && it.password == p["password"] }
            ?: return reply(false, "Username atau password salah")
        val token = UUID.randomUUID().toString().replace("-", "")
        return reply(true, "Login berhasil",
            "result" to mapOf("ci" to u.ci, "cn" to u.cn, "token" to token, "sessions" to UUID.randomUUID().toString()))
    }

    private fun event(e: Map<String, String>) = e - "organizer" + ("image" to base + "files/" + e["image"])

    private fun events(list: List<Map<String, String>>) =
        reply(list.isNotEmpty(), if (list.isEmpty()) "Event tidak ditemukan" else "Sukses", "result" to list.map(::event))

    private fun participants(p: Map<String, String>): Map<String, Any?> {
        val q = p["q"].orEmpty()
        val all = seed.participants.filter { it.ecode == p["ecode"] && (it.cn.contains(q, true) || it.ci.contains(q, true)) }
        val start = (p["start"]?.toIntOrNull() ?: 0).coerceIn(0, all.size)
        val limit = (p["limit"]?.toIntOrNull() ?: all.size).coerceIn(0, all.size - start)
        val page = all.subList(start, start + limit).map {
            mapOf("ci" to it.ci, "cn" to it.cn, "rd" to it.rd, "vc" to it.vc, "avatar" to it.avatar)
        }
        return reply(all.isNotEmpty(), if (all.isEmpty()) "Peserta tidak ditemukan" else "Sukses",
            "total_page" to all.size.toString(), "result" to page)
    }

    private fun participant(p: Map<String, String>): Map<String, Any?> {
        val pt = seed.participants.find { it.ecode == p["ecode"] && it.ci == p["ci"] }
        return reply(pt != null, if (pt == null) "Peserta tidak ditemukan" else "Sukses",
            "scan" to pt?.scans.orEmpty().mapIndexed { i, date -> mapOf("date" to date, "no" to "${i + 1}") },
            "room" to mapOf("room_number" to (pt?.room ?: "0")))
    }

    private fun report(p: Map<String, String>): Map<String, Any?> {
        val code = p["event_code"]
        if (seed.events.none { it["ecode"] == code }) return reply(false, "Event tidak ditemukan")
        val r = mapOf("guest" to p["event_guest"].orEmpty(), "note" to p["event_note"].orEmpty(),
            "pic_id" to p["event_pic_id"].orEmpty(), "pic_name" to p["event_pic_name"].orEmpty())
        synchronized(this) { reports[code!!] = r }
        return reply(true, "Laporan berhasil dikirim")
    }

    private fun gallery(p: Map<String, String>): Map<String, Any?> {
        val list = synchronized(this) { photos.filter { it.eventCode == p["event_code"] && it.customerId == p["customer_id"] } }
        return reply(list.isNotEmpty(), if (list.isEmpty()) "Belum ada foto" else "Sukses",
            "result" to list.map { mapOf("storage_id" to it.id, "image" to base + "files/" + it.id) })
    }

    private fun upload(parts: List<Part>): Map<String, Any?> {
        val file = parts.find { it.name == "file" && it.filename != null }
        val code = parts.find { it.name == "event_code" }?.text
        val customer = parts.find { it.name == "customer_id" }?.text
        if (file == null || code.isNullOrEmpty() || customer.isNullOrEmpty()) return reply(false, "Data unggahan tidak lengkap")
        synchronized(this) { photos += Photo("IMG${++photoCount}", code, customer, file.filename!!, file.bytes) }
        return reply(true, "Foto berhasil diunggah")
    }

    private fun file(ex: HttpExchange, id: String) {
        val photo = synchronized(this) { photos.find { it.id == id } }
        val bytes = photo?.bytes ?: if (id == "event.png") resource("/event.png") else null
        if (bytes == null) return send(ex, 404, "text/plain", "Not found".toByteArray())
        send(ex, 200, URLConnection.guessContentTypeFromName(photo?.name ?: id) ?: "application/octet-stream", bytes)
    }

    private fun send(ex: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    private fun params(s: String?): Map<String, String> = s.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
    }

    // Bytes are read as ISO-8859-1 so that each char stands for one byte and binary parts survive unchanged.
    private fun multipart(type: String, body: ByteArray): List<Part> {
        val boundary = type.substringAfter("boundary=", "").substringBefore(';').trim('"', ' ')
        if (boundary.isEmpty()) return emptyList()
        val chunks = ("\r\n" + String(body, Charsets.ISO_8859_1)).split("\r\n--$boundary").drop(1).takeWhile { !it.startsWith("--") }
        return chunks.mapNotNull { chunk ->
            val end = chunk.indexOf("\r\n\r\n")
            if (end < 0) return@mapNotNull null
            val head = String(chunk.substring(0, end).toByteArray(Charsets.ISO_8859_1), Charsets.UTF_8)
            val disposition = head.lines().find { it.startsWith("content-disposition", true) }.orEmpty()
            fun attr(key: String) = Regex(";\\s*$key=\"([^\"]*)\"", RegexOption.IGNORE_CASE).find(disposition)?.groupValues?.get(1)
            Part(attr("name"), attr("filename"), chunk.substring(end + 4).toByteArray(Charsets.ISO_8859_1))
        }
    }

    private fun resource(name: String) = ApiServer::class.java.getResourceAsStream(name)?.use { it.readBytes() }
}

fun main(args: Array<String>) {
    println(ApiServer().start(args.firstOrNull()?.toInt() ?: 8089))
    Thread.currentThread().join()
}

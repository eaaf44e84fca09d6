// The stand-in for the shop's REST API server (store, panel and gallery), which can't be had here:
// a small working replacement on the JDK's com.sun.net.httpserver. Its state is in memory, seeded
// at start from stubs/seed.json; every host's URL lands on it, and only the path and query count.
// Sign-in is a plain stand-in: any code verifies a phone that asked for one.
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID

object StoreServer {
    @JvmStatic
    fun main(args: Array<String>) {
        val server = start(args.firstOrNull()?.toInt() ?: 8080)
        println("store server listening on http://127.0.0.1:${server.address.port}")
    }

    /** Starts the server on the port (0 picks a free one), seeded from the seed file. */
    fun start(port: Int, seed: File = File("stubs/seed.json")): HttpServer {
        val store = Store(JSONObject(seed.readText()))
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        server.createContext("/") { exchange -> store.handle(exchange) }
        server.start()
        return server
    }
}

class Reply(val status: Int, val body: Any? = null)

/** The server's state and its rules. Paths under /store/user/ are kept apart for each user. */
class Store(seed: JSONObject) {
    private val collections = HashMap<String, MutableList<JSONObject>>()
    private val documents = HashMap<String, Any>()
    private val phones = HashSet<String>()
    private val sessions = HashMap<String, Any>()
    private val carts = HashMap<String, JSONObject>()
    private var nextId = 1000
    private var latest = 0

    init {
        for (path in seed.keySet()) {
            val value = seed.get(path)
            if (value is JSONArray) collections[path] = value.map { it as JSONObject }.toMutableList()
            else documents[path] = value
        }
    }

    fun handle(exchange: HttpExchange) {
        val method = exchange.requestMethod
        val path = exchange.requestURI.path.trimEnd('/')
        val auth = exchange.requestHeaders.getFirst("Authorization")
        println("$method $path token=${auth != null}")
        val reply = try {
            route(
                method, path, query(exchange.requestURI.rawQuery), auth,
                exchange.requestHeaders.getFirst("Content-Type") ?: "", exchange.requestBody.readBytes()
            )
        } catch (e: JSONException) {
            Reply(400, detail("bad JSON: ${e.message}"))
        }
        val bytes = reply.body?.toString()?.toByteArray() ?: ByteArray(0)
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(reply.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.write(bytes)
        exchange.close()
    }

    private fun route(method: String, path: String, query: Map<String, String>, auth: String?, type: String, body: ByteArray): Reply {
        val text = if (type.startsWith("multipart/form-data")) multipart(type, body).toString() else String(body)
        if (path.startsWith("/store/user/signin")) return signIn(path.endsWith("/verify"), json(text))
        val token = auth?.removePrefix("Token")?.trim()
        val user = token?.let { user(it) ?: return Reply(401, detail("invalid token")) }
        if (user == null && listOf("/panel", "/gallery", "/store/user").any { path == it || path.startsWith("$it/") }) {
            return Reply(401, detail("authentication required"))
        }
        val related = Regex("/store/products/([^/]+)/related").matchEntire(path)
        return when {
            path == "/store/user/profile" -> profile(method, user!!, text)
            path == "/store/cart" || path.startsWith("/store/cart/") -> cart(method, path, token ?: "", text)
            path == "/store/checkout" && method == "POST" -> checkout(user, token ?: "", text)
            path == "/store/user/favorite_product" -> favourite(method, user!!, text)
            path.endsWith("/bulk_order") && method == "PUT" -> bulkOrder(key(path.removeSuffix("/bulk_order"), user), text)
            path == "/gallery/images/bulk_delete" && method == "DELETE" -> {
                val ids = json(text).getJSONArray("ids").map { it.toString() }
                collections["/gallery/images"]?.removeIf { it.opt("id")?.toString() in ids }
                Reply(204)
            }
            method == "GET" && (path == "/store/products" || path.startsWith("/store/widget_products/")) -> {
                val flag = path.removePrefix("/store/widget_products/")
                val products = collection("/store/products").filter { path == "/store/products" || it.optJSONArray("flags")?.toList()?.contains(flag) == true }
                val page = page(products, query, path)
                Reply(200, page.put("results", JSONObject().put("products", page.get("results"))))
            }
            method == "GET" && related != null -> {
                val product = find(collection("/store/products"), related.groupValues[1]) ?: return Reply(404, detail("no such product"))
                val others = collection("/store/products").filter { it !== product && it.opt("category")?.toString() == product.opt("category")?.toString() }
                Reply(200, page(others, query, path))
            }
            else -> resource(method, key(path, user), query, text, path)
        }
    }

    private fun signIn(verify: Boolean, body: JSONObject): Reply {
        val phone = body.optString("phone")
        if (phone.isEmpty()) return Reply(400, detail("phone is required"))
        if (!verify) {
            phones += phone
            return Reply(200, JSONObject().put("phone", phone).put("detail", "code sent"))
        }
        if (phone !in phones || body.optString("code").isEmpty()) return Reply(400, detail("ask for a code for this phone, then send it"))
        val users = collections.getOrPut("/panel/users") { mutableListOf() }
        val user = users.find { it.optString("phone") == phone } ?: add(users, JSONObject().put("phone", phone))
        val token = UUID.randomUUID().toString().replace("-", "")
        sessions[token] = user.get("id")
        return Reply(200, JSONObject().put("token", token).put("user", user))
    }

    private fun user(token: String) = sessions[token]?.let { find(collection("/panel/users"), it.toString()) }

    private fun profile(method: String, user: JSONObject, text: String) = when (method) {
        "GET" -> Reply(200, user)
        "PUT" -> Reply(200, merge(user, json(text).apply { remove("id") }))
        else -> Reply(405, detail("method not allowed"))
    }

    private fun cart(method: String, path: String, token: String, text: String): Reply {
        val cart = carts.getOrPut(token) { JSONObject().put("items", JSONArray()) }
        val items = cart.getJSONArray("items")
        if (path == "/store/cart") return when (method) {
            "GET" -> Reply(200, cart)
            "POST" -> json(text).put("ref", nextId++).let { items.put(it); Reply(201, it) }
            "PUT" -> Reply(200, merge(cart, json(text)))
            else -> Reply(405, detail("method not allowed"))
        }
        val ref = path.removePrefix("/store/cart/items/")
        val index = (0 until items.length()).find { items.getJSONObject(it).opt("ref")?.toString() == ref }
            ?: return Reply(404, detail("no such cart item"))
        return when (method) {
            "PUT" -> Reply(200, merge(items.getJSONObject(index), json(text).apply { remove("ref") }))
            "DELETE" -> { items.remove(index); Reply(204) }
            else -> Reply(405, detail("method not allowed"))
        }
    }

    private fun checkout(user: JSONObject?, token: String, text: String): Reply {
        val cart = carts[token]
        if (cart == null || cart.getJSONArray("items").isEmpty) return Reply(400, detail("the cart is empty"))
        val order = merge(JSONObject(cart.toString()), json(text)).put("status", "open").put("latest", ++latest)
        carts.remove(token)
        return Reply(201, add(collections.getOrPut(key("/store/user/orders", user)) { mutableListOf() }, order))
    }

    private fun favourite(method: String, user: JSONObject, text: String): Reply {
        val id = json(text).opt("product")?.toString()
        val product = find(collection("/store/products"), id) ?: return Reply(404, detail("no such product"))
        val favourites = collections.getOrPut(key("/store/user/favorite_products", user)) { mutableListOf() }
        favourites.removeIf { it.opt("id")?.toString() == id }
        return when (method) {
            "POST" -> { favourites.add(product); Reply(201, product) }
            "DELETE" -> Reply(204)
            else -> Reply(405, detail("method not allowed"))
        }
    }

    private fun bulkOrder(key: String, text: String): Reply {
        val records = collection(key)
        val updated = JSONArray(text).map { change ->
            change as JSONObject
            merge(find(records, change.opt("id")?.toString()) ?: return Reply(404, detail("no such record")), change)
        }
        return Reply(200, JSONArray(updated))
    }

    /** A collection where one is, or a record of one; anything else is a document. */
    private fun resource(method: String, key: String, query: Map<String, String>, text: String, path: String): Reply {
        if (method == "POST") return Reply(201, add(collections.getOrPut(key) { mutableListOf() }, json(text)))
        val parent = collections[key.substringBeforeLast('/')]
        val id = key.substringAfterLast('/')
        if (parent != null || (id.isNotEmpty() && id.all { it.isDigit() })) {
            val record = parent?.let { find(it, id) }
            if (parent == null || record == null) return Reply(404, detail("not found"))
            return when (method) {
                "GET" -> Reply(200, record)
                "PUT" -> json(text).put("id", record.get("id")).let { parent[parent.indexOf(record)] = it; Reply(200, it) }
                "PATCH" -> Reply(200, merge(record, json(text).apply { remove("id") }))
                "DELETE" -> { parent.remove(record); Reply(204) }
                else -> Reply(405, detail("method not allowed"))
            }
        }
        return when (method) {
            "GET" -> documents[key]?.let { Reply(200, it) } ?: Reply(200, page(collection(key), query, path))
            "PUT" -> JSONTokener(text).nextValue().let { documents[key] = it; Reply(200, it) }
            "PATCH" -> Reply(200, merge(documents.getOrPut(key) { JSONObject() } as JSONObject, json(text)))
            "DELETE" -> if (documents.remove(key) != null) Reply(204) else Reply(404, detail("not found"))
            else -> Reply(405, detail("method not allowed"))
        }
    }

    /** One page of the records that match the query: filters, search, ordering, limit and offset. */
    private fun page(records: List<JSONObject>, query: Map<String, String>, path: String): JSONObject {
        var kept = records.filter { record ->
            query.all { (name, value) ->
                name.isEmpty() || name in listOf("limit", "offset", "search", "ordering") ||
                    record.opt(name)?.toString().equals(value, ignoreCase = true)
            }
        }
        query["search"]?.let { text ->
            kept = kept.filter { record -> record.keySet().any { record.get(it).toString().contains(text, ignoreCase = true) } }
        }
        query["ordering"]?.let { ordering ->
            val field = ordering.removePrefix("-")
            val (having, lacking) = kept.partition { it.has(field) }
            val sorted = having.sortedWith(compareBy { (it.get(field) as? Number)?.toDouble() ?: it.get(field).toString() as Comparable<*> })
            kept = (if (ordering.startsWith("-")) sorted.reversed() else sorted) + lacking
        }
        val offset = query["offset"]?.toIntOrNull() ?: 0
        val limit = query["limit"]?.toIntOrNull() ?: kept.size
        val next = if (offset + limit < kept.size) "$path?limit=$limit&offset=${offset + limit}" else null
        val previous = if (offset > 0) "$path?limit=$limit&offset=${maxOf(0, offset - limit)}" else null
        return JSONObject()
            .put("count", kept.size)
            .put("next", next ?: JSONObject.NULL)
            .put("previous", previous ?: JSONObject.NULL)
            .put("results", JSONArray(kept.drop(offset).take(limit)))
    }

    /** The fields of a multipart/form-data body; a file part keeps its file name and its size. */
    private fun multipart(type: String, body: ByteArray): JSONObject {
        val record = JSONObject()
        for (part in String(body, Charsets.ISO_8859_1).split("--" + type.substringAfter("boundary="))) {
            val head = part.substringBefore("\r\n\r\n", "")
            val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: continue
            val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
            val file = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
            if (file == null) record.put(name, String(content.toByteArray(Charsets.ISO_8859_1)))
            else record.put(name, file).put("size", content.length)
        }
        return record
    }

    private fun key(path: String, user: JSONObject?) = if (path.startsWith("/store/user/")) "${user?.opt("id")}:$path" else path

    private fun collection(key: String): List<JSONObject> = collections[key] ?: emptyList()

    private fun find(records: List<JSONObject>, id: String?) = records.find { it.opt("id")?.toString() == id }

    private fun add(records: MutableList<JSONObject>, record: JSONObject): JSONObject {
        record.put("id", nextId++)
        records.add(record)
        return record
    }

    private fun merge(target: JSONObject, changes: JSONObject): JSONObject {
        for (name in changes.keySet()) target.put(name, changes.get(name))
        return target
    }

    private fun json(text: String) = if (text.isBlank()) JSONObject() else JSONObject(text)

    private fun detail(text: String) = JSONObject().put("detail", text)

    private fun query(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
    }
}

/*
 * Sends every HTTP call over one shared JDK client and turns each reply into a JSONObject.
 * request, send and execute all reach exchange, which rewrites the origin, runs the blocking send
 * on the IO dispatcher and packs the reply. submitMultipart builds a streamed form body and
 * reaches exchange the same way. Failed statuses come back as answers, while connection errors are
 * thrown.
 */
package unnamed

import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.File
import java.net.URI
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.util.UUID

/**
 * Sends every request of the library. The system property `api.origin` (say
 * `http://127.0.0.1:8080`) replaces the scheme and host of each URL; unset, the URL goes out as
 * written. Any status is answered as a JSONObject with responseStatus (the code as text),
 * responseBody and responseHeader.
 */
object HttpClient {
    val successCodes = 200..299

    val client: HttpClient get() = this

    private val http = java.net.http.HttpClient.newBuilder().version(java.net.http.HttpClient.Version.HTTP_1_1).build()

    /**
     * A null body becomes noBody(), as a GET or DELETE needs.
     */
    suspend fun request(url: String, method: String, headers: Map<String, Any?>, body: String? = null): JSONObject =
        exchange(url, method, headers, body?.let { HttpRequest.BodyPublishers.ofString(it) } ?: HttpRequest.BodyPublishers.noBody())

    suspend fun send(url: String, method: String, headers: Map<String, Any?>, body: String? = null) = request(url, method, headers, body)

    suspend fun execute(url: String, method: String, headers: Map<String, Any?>, body: String?) = request(url, method, headers, body)

    private suspend fun exchange(url: String, method: String, headers: Map<String, Any?>, body: HttpRequest.BodyPublisher): JSONObject =
        withContext(IoDispatcher.dispatcher) {
            val origin = System.getProperty("api.origin")
            val target = if (origin.isNullOrEmpty()) url else url.replaceFirst(Regex("^[^:/?#]+://[^/?#]*"), origin)
            val builder = HttpRequest.newBuilder(URI.create(target)).method(method, body)
            // Null header values are skipped; any other value goes out as its toString().
            headers.forEach { (name, value) -> if (value != null) builder.header(name, value.toString()) }
            // This call blocks, and it throws when no connection can be made.
            val response = http.send(builder.build(), HttpResponse.BodyHandlers.ofString())
            JSONObject()
                .put("responseStatus", response.statusCode().toString())
                .put("responseBody", response.body())
                .put("responseHeader", response.headers().map().toString())
        }

    /**
     * Sends a multipart/form-data body: each field a part, then the file under fileParam with its
     * name. The observer hears the file's bytes sent so far as the body goes out.
     */
    suspend fun submitMultipart(
        url: String,
        method: String,
        headers: Map<String, Any?>,
        fields: Map<String, Any?>,
        fileParam: String,
        file: File,
        observer: UploadObserver?
    ): Any? {
        val boundary = "----" + UUID.randomUUID()
        val head = StringBuilder()
        fields.forEach { (name, value) ->
            head.append("--$boundary\r\nContent-Disposition: form-data; name=\"$name\"\r\n\r\n$value\r\n")
        }
        head.append("--$boundary\r\nContent-Disposition: form-data; name=\"$fileParam\"; filename=\"${file.name}\"\r\n")
        head.append("Content-Type: application/octet-stream\r\n\r\n")
        val headBytes = head.toString().toByteArray()
        val tailBytes = "\r\n--$boundary--\r\n".toByteArray()
        // The whole file is read into memory before sending.
        val data = file.readBytes()
        val chunks = sequence {
            yield(headBytes)
            var sent = 0L
            // A 20,000-byte file goes as 8192, 8192 and 3616 bytes. The observer hears 8192, 16384
            // and 20000 of 20000, each when the publisher asks for the element after that chunk.
            // An empty file yields no reports.
            for (start in data.indices step 8192) {
                val chunk = data.copyOfRange(start, minOf(start + 8192, data.size))
                yield(chunk)
                sent += chunk.size
                observer?.onProgress(sent, data.size.toLong())
            }
            yield(tailBytes)
        }.asIterable()
        // Giving the exact total length lets the client send Content-Length rather than a body of
        // unknown size.
        val body = HttpRequest.BodyPublishers.fromPublisher(
            HttpRequest.BodyPublishers.ofByteArrays(chunks),
            (headBytes.size + data.size + tailBytes.size).toLong()
        )
        return exchange(url, method, headers + ("Content-Type" to "multipart/form-data; boundary=$boundary"), body)
    }
}

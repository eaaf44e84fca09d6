package unnamed

import java.io.File
import java.net.http.HttpRequest
import java.util.UUID

object JsonParser {
    suspend fun parse(url: String, method: String, headers: Map<String, Any?>, body: String?) = HttpClient.request(url, method, headers, body)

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
        val data = file.readBytes()
        val chunks = sequence {
            yield(headBytes)
            var sent = 0L
            for (start in data.indices step 8192) {
                val chunk = data.copyOfRange(start, minOf(start + 8192, data.size))
                yield(chunk)
                sent += chunk.size
                observer?.onProgress(sent, data.size.toLong())
            }
            yield(tailBytes)
        }.asIterable()
        val body = HttpRequest.BodyPublishers.fromPublisher(
            HttpRequest.BodyPublishers.ofByteArrays(chunks),
            (headBytes.size + data.size + tailBytes.size).toLong()
        )
        return HttpClient.exchange(url, method, headers + ("Content-Type" to "multipart/form-data; boundary=$boundary"), body)
    }
}

/*
 * Wraps store and gallery endpoints in suspend functions. Each one builds a URL, prepares headers,
 * attaches the stored token and returns whatever HttpClient.request or HttpClient.submitMultipart
 * yields. The token is read through the companion's runDefaultCall, so every call must run inside
 * a coroutine. The JSON endpoints start from a Content-Type header and add Authorization only when
 * the token is non-empty, while the multipart uploads start from an empty header map. Input
 * arrives in a HashMap under keys such as body, offset, q, id and title, and no state is kept
 * between calls.
 */
package unnamed

import ir.moeinstore.app.mapper.app.UserMapper
import java.io.File

open class StoreApi {

    /**
     * The token is read once to test it and again to use it, so each call makes two session reads
     * before the GET.
     */
    suspend fun getProfile(): Any? {
        val headers = HeaderUtils.single("Content-Type", "application/json")
        val url = "https://shop.example/store/user/profile"
        val apiKey = runDefaultCall()
        if (apiKey.isNotEmpty()) {
            val value = runDefaultCall()
            HeaderUtils.addToken("Token ", value, headers, "Authorization")
        }
        return HttpClient.request(url, "GET", headers, null)
    }

    suspend fun updateProfile(input: HashMap<String, Any?>): Any? {
        val headers = HeaderUtils.single("Content-Type", "application/json")
        val url = "https://shop.example/store/user/profile"
        val apiKey = runDefaultCall()
        if (apiKey.isNotEmpty()) {
            val value = runDefaultCall()
            HeaderUtils.addToken("Token ", value, headers, "Authorization")
        }
        // A missing key gives a null body. A non-null value that is not a String makes this cast
        // throw ClassCastException.
        val body = input["body"] as String?
        return HttpClient.request(url, "PUT", headers, body)
    }

    suspend fun listWarehouses(input: HashMap<String, Any?>): Any? {
        val base = "https://shop.example/panel/auxiliary/warehouses?limit=50&offset="
        val offset = input["offset"]
        // The offset goes to UrlBuilder.build as stored, possibly null, and the base fixes the
        // page size at limit=50.
        val url = UrlBuilder.build(base, offset)
        val headers = HeaderUtils.single("Content-Type", "application/json")
        val apiKey = runDefaultCall()
        if (apiKey.isNotEmpty()) {
            val value = runDefaultCall()
            HeaderUtils.addToken("Token ", value, headers, "Authorization")
        }
        return HttpClient.request(url, "GET", headers, null)
    }

    suspend fun searchProducts(input: HashMap<String, Any?>): Any? {
        val q = input["q"]
        var path = ""
        if (q != null && !StringUtils.isBlank(q.toString()) && q.toString().length != 0) {
            path = q.toString()
        }
        val base = "https://shop.example/panel/products"
        val url = base + path
        val headers = HeaderUtils.single("Content-Type", "application/json")
        val apiKey = runDefaultCall()
        if (apiKey.isNotEmpty()) {
            val value = runDefaultCall()
            HeaderUtils.addToken("Token ", value, headers, "Authorization")
        }
        return HttpClient.request(url, "GET", headers, null)
    }

    suspend fun searchCategories(input: HashMap<String, Any?>): Any? {
        val q = input["q"]
        var path = ""
        // Same rule as searchProducts: q is joined straight onto /panel/categories, or left off
        // when it is null or blank.
        if (q != null && !StringUtils.isBlank(q.toString()) && q.toString().length != 0) {
            path = q.toString()
        }
        val base = "https://shop.example/panel/categories"
        val url = base + path
        val headers = HeaderUtils.single("Content-Type", "application/json")
        val apiKey = runDefaultCall()
        if (apiKey.isNotEmpty()) {
            val value = runDefaultCall()
            HeaderUtils.addToken("Token ", value, headers, "Authorization")
        }
        return HttpClient.request(url, "GET", headers, null)
    }

    suspend fun listPriceLevels(input: HashMap<String, Any?>): Any? {
        // Paged the same way as listWarehouses, with limit=50 fixed in the base and the offset
        // taken from input.
        val base = "https://shop.example/panel/auxiliary/price_levels?limit=50&offset="
        val offset = input["offset"]
        val url = UrlBuilder.build(base, offset)
        val headers = HeaderUtils.single("Content-Type", "application/json")
        val apiKey = runDefaultCall()
        if (apiKey.isNotEmpty()) {
            val value = runDefaultCall()
            HeaderUtils.addToken("Token ", value, headers, "Authorization")
        }
        return HttpClient.request(url, "GET", headers, null)
    }

    suspend fun searchImages(input: HashMap<String, Any?>): Any? {
        val q = input["q"]
        var path = ""
        // Same joining rule as the product search, here onto /gallery/images.
        if (q != null && !StringUtils.isBlank(q.toString()) && q.toString().length != 0) {
            path = q.toString()
        }
        val base = "https://shop.example/gallery/images"
        val url = base + path
        val headers = HeaderUtils.single("Content-Type", "application/json")
        val apiKey = runDefaultCall()
        if (apiKey.isNotEmpty()) {
            val value = runDefaultCall()
            HeaderUtils.addToken("Token ", value, headers, "Authorization")
        }
        return HttpClient.request(url, "GET", headers, null)
    }

    suspend fun bulkDeleteImages(input: HashMap<String, Any?>): Any? {
        val url = "https://shop.example/gallery/images/bulk_delete"
        val headers = HeaderUtils.single("Content-Type", "application/json")
        val apiKey = runDefaultCall()
        if (apiKey.isNotEmpty()) {
            val value = runDefaultCall()
            HeaderUtils.addToken("Token ", value, headers, "Authorization")
        }
        // Unlike deleteImage, the images to remove travel in the body of a DELETE rather than in
        // the URL.
        val body = input["body"] as String?
        return HttpClient.request(url, "DELETE", headers, body)
    }

    suspend fun deleteImage(input: HashMap<String, Any?>): Any? {
        val base = "https://shop.example/gallery/images/"
        // input["id"] is passed to UrlBuilder.build together with a base that already ends in a
        // slash.
        val url = UrlBuilder.build(base, input["id"])
        val headers = HeaderUtils.single("Content-Type", "application/json")
        val apiKey = runDefaultCall()
        if (apiKey.isNotEmpty()) {
            val value = runDefaultCall()
            HeaderUtils.addToken("Token ", value, headers, "Authorization")
        }
        return HttpClient.request(url, "DELETE", headers, null)
    }

    suspend fun updateImageFile(
        fileParam: String,
        file: File,
        input: HashMap<String, Any?>,
        fields: HashMap<String, Any?>
    ): Any? {
        val base = "https://shop.example/gallery/images/"
        val url = UrlBuilder.build(base, input["id"])
        // Starts empty rather than with a JSON Content-Type, the same as the multipart upload
        // below.
        val headers = hashMapOf<String, Any?>()
        val apiKey = runDefaultCall()
        // Here the Authorization header is added whatever the token value, after a single session
        // read and with no emptiness check.
        HeaderUtils.addToken("Token ", apiKey, headers, "Authorization")
        // fields are forwarded as given, and no observer is passed for this PATCH.
        return HttpClient.submitMultipart(url, "PATCH", headers, fields, fileParam, file, null)
    }

    suspend fun uploadImage(
        fileParam: String,
        file: File,
        input: HashMap<String, Any?>,
        observer: UploadObserver
    ): Any? {
        val url = "https://shop.example/gallery/images"
        val headers = hashMapOf<String, Any?>()
        val apiKey = runDefaultCall()
        if (apiKey.isNotEmpty()) {
            val value = runDefaultCall()
            HeaderUtils.addToken("Token ", value, headers, "Authorization")
        }
        val extraFields = hashMapOf<String, Any?>()
        // title is sent only when present and converted with toString, so a number such as 7 is
        // sent as "7".
        if (input["title"] != null) {
            extraFields["title"] = input["title"].toString()
        }
        // observer is passed only here, so only this upload hands one to submitMultipart.
        return HttpClient.submitMultipart(url, "POST", headers, extraFields, fileParam, file, observer)
    }

    companion object {
        /**
         * Both helpers run on IoDispatcher and suspend the caller. They differ only in the last
         * SessionRead argument: runDefaultCall gives the stored token, runAltCall the stored user.
         */
        suspend fun runDefaultCall(): String {
            return CoroutineRunner.run(
                IoDispatcher.dispatcher,
                SessionRead(2, null, 2)
            )
        }

        suspend fun runAltCall(): UserMapper? {
            return CoroutineRunner.run(
                IoDispatcher.dispatcher,
                SessionRead(2, null, 3)
            )
        }

        /**
         * defaultCall, loadToken and getToken are interchangeable aliases that each delegate to
         * runDefaultCall.
         */
        suspend fun defaultCall() = runDefaultCall()

        suspend fun loadToken() = runDefaultCall()

        suspend fun getToken() = runDefaultCall()

        /**
         * The cast to a non-null type throws when runAltCall yields null, so callers get a
         * UserMapper or an exception.
         */
        suspend fun loadUserMapper() = runAltCall() as UserMapper
    }
}

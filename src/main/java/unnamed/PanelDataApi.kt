/*
 * Builds GET and PUT requests against shop.example panel endpoints and returns whatever
 * HttpClient.request gives back, unchanged. Each method reads its inputs from a params map,
 * composes the URL and starts from a JSON Content-Type header. It adds a Token Authorization
 * header only when runDefaultCall(), inherited from StoreApi, returns non-empty text. List calls
 * ask for fixed pages of 50, and the caller moves through them by passing offset.
 */
package unnamed

import java.util.HashMap

class PanelDataApi : StoreApi() {

    suspend fun fetchPersons(params: HashMap<String, Any?>): Any? {
        // String concatenation and templates render a missing offset as the text null, so the URL
        // then reads offset=null.
        val offset = params["offset"]
        // q is appended straight after the offset with no separator, so it must begin with its own
        // &; for example "&search=ab" yields ...offset=0&search=ab.
        val query = params["q"]
        val url =
            "https://shop.example/panel/auxiliary/persons?limit=50&offset=$offset$query"

        val headers: HashMap<String, String> =
            hashMapOf("Content-Type" to "application/json")

        // runDefaultCall() is evaluated twice, once for this check and again to build the header
        // value.
        if (runDefaultCall().isNotEmpty()) {
            headers["Authorization"] = "Token " + runDefaultCall()
        }

        return HttpClient.request(
            url,
            "GET",
            headers = headers
        )
    }

    suspend fun fetchCategories(params: HashMap<String, Any?>): Any? {
        val offset = params["offset"]
        val url =
            "https://shop.example/panel/auxiliary/categories?limit=50&offset=" +
                offset

        val headers: HashMap<String, String> =
            hashMapOf("Content-Type" to "application/json")

        if (runDefaultCall().isNotEmpty()) {
            headers["Authorization"] = "Token " + runDefaultCall()
        }

        return HttpClient.request(
            url,
            "GET",
            headers = headers
        )
    }

    suspend fun fetchProducts(params: HashMap<String, Any?>): Any? {
        val offset = params["offset"]
        val url =
            "https://shop.example/panel/auxiliary/products?limit=50&offset=" +
                offset

        val headers: HashMap<String, String> =
            hashMapOf("Content-Type" to "application/json")

        if (runDefaultCall().isNotEmpty()) {
            headers["Authorization"] = "Token " + runDefaultCall()
        }

        return HttpClient.request(
            url,
            "GET",
            headers = headers
        )
    }

    suspend fun fetchUsers(params: HashMap<String, Any?>): Any? {
        val offset = params["offset"]
        // Same raw appending of q as fetchPersons, so a q of "&role=x" gives ...offset=0&role=x.
        val query = params["q"]
        val url =
            "https://shop.example/panel/users?limit=50&offset=$offset$query"

        val headers: HashMap<String, String> =
            hashMapOf("Content-Type" to "application/json")

        if (runDefaultCall().isNotEmpty()) {
            headers["Authorization"] = "Token " + runDefaultCall()
        }

        return HttpClient.request(
            url,
            "GET",
            headers = headers
        )
    }

    suspend fun updateUser(params: HashMap<String, Any?>): Any? {
        val userId = params["id"]
        // The id goes directly into the path, so id 7 targets /panel/users/7 and a missing id
        // targets /panel/users/null.
        val url = "https://shop.example/panel/users/" + userId

        val headers: HashMap<String, String> =
            hashMapOf("Content-Type" to "application/json")

        if (runDefaultCall().isNotEmpty()) {
            headers["Authorization"] = "Token " + runDefaultCall()
        }

        // The cast throws ClassCastException for a non-String body, while a missing body sends the
        // PUT with a null body.
        val body = params["body"] as String?

        return HttpClient.request(
            url,
            "PUT",
            headers = headers,
            body = body
        )
    }
}

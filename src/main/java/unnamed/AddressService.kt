/*
 * Sends address-book and location requests to the shop's store API, with one suspend method per
 * endpoint, each returning whatever HttpClient.send returns. Every method follows the same steps:
 * build the URL from a fixed base plus an optional value from the params map, start a header map
 * with a JSON Content-Type, then add the inherited runDefaultCall result under Authorization with
 * a Token prefix when that result is non-empty. The class declares no fields, so its methods may
 * be called in any order.
 */
package unnamed

import java.util.HashMap

class AddressService : StoreApi() {

    suspend fun addAddress(params: HashMap<String, Any?>): Any {
        val url = "https://shop.example/store/user/addresses?address"
        val headers = HeaderUtils.headerMapOf("Content-Type", "application/json")
        // runDefaultCall is invoked twice, once for this check and once for the header value; when
        // it returns empty, the request goes out with no Authorization header.
        if (runDefaultCall().isNotEmpty()) {
            HeaderUtils.putWithPrefix("Token ", runDefaultCall(), headers, "Authorization")
        }
        // A missing body key gives a null body, while a non-String value throws ClassCastException
        // at this cast.
        val body = params["body"] as String?
        return HttpClient.send(url, "POST", headers = headers, body = body)
    }

    suspend fun deleteAddress(params: HashMap<String, Any?>): Any {
        // The id is passed as the params value, of any type and possibly null, and
        // UrlBuilder.withSuffix builds the path from it.
        val url = UrlBuilder.withSuffix("https://shop.example/store/user/addresses/", params["id"])
        val headers = HeaderUtils.headerMapOf("Content-Type", "application/json")
        if (runDefaultCall().isNotEmpty()) {
            HeaderUtils.putWithPrefix("Token ", runDefaultCall(), headers, "Authorization")
        }
        return HttpClient.send(url, "DELETE", headers = headers)
    }

    suspend fun getAddress(params: HashMap<String, Any?>): Any {
        val url = UrlBuilder.withSuffix("https://shop.example/store/user/addresses/", params["id"])
        val headers = HeaderUtils.headerMapOf("Content-Type", "application/json")
        if (runDefaultCall().isNotEmpty()) {
            HeaderUtils.putWithPrefix("Token ", runDefaultCall(), headers, "Authorization")
        }
        return HttpClient.send(url, "GET", headers = headers)
    }

    suspend fun listAddresses(params: HashMap<String, Any?>): Any {
        // The page size is fixed at 50, and only the offset comes from params.
        val url = UrlBuilder.withSuffix("https://shop.example/store/user/addresses?limit=50&offset=", params["offset"])
        val headers = HeaderUtils.headerMapOf("Content-Type", "application/json")
        if (runDefaultCall().isNotEmpty()) {
            HeaderUtils.putWithPrefix("Token ", runDefaultCall(), headers, "Authorization")
        }
        return HttpClient.send(url, "GET", headers = headers)
    }

    suspend fun getCities(params: HashMap<String, Any?>): Any {
        // Any non-null value is turned into text with toString, so a number such as 5 is appended
        // as "5".
        val query = params["q"]
        // The query value is appended as given, only when it is not blank
        val url = "https://shop.example/store/locations/cities" +
            (if (query != null && !query.toString().isBlank() && query.toString().length != 0) query.toString() else "")
        val headers = HeaderUtils.headerMapOf("Content-Type", "application/json")
        if (runDefaultCall().isNotEmpty()) {
            HeaderUtils.putWithPrefix("Token ", runDefaultCall(), headers, "Authorization")
        }
        return HttpClient.send(url, "GET", headers = headers)
    }

    suspend fun getCountries(): Any {
        val url = "https://shop.example/store/locations/countries"
        val headers = HeaderUtils.headerMapOf("Content-Type", "application/json")
        if (runDefaultCall().isNotEmpty()) {
            HeaderUtils.putWithPrefix("Token ", runDefaultCall(), headers, "Authorization")
        }
        return HttpClient.send(url, "GET", headers = headers)
    }

    suspend fun getProvinces(params: HashMap<String, Any?>): Any {
        // The country is chosen by the params key "id", not a key named "country".
        val url = UrlBuilder.withSuffix("https://shop.example/store/locations/provinces?country=", params["id"])
        val headers = HeaderUtils.headerMapOf("Content-Type", "application/json")
        if (runDefaultCall().isNotEmpty()) {
            HeaderUtils.putWithPrefix("Token ", runDefaultCall(), headers, "Authorization")
        }
        return HttpClient.send(url, "GET", headers = headers)
    }

    suspend fun updateAddress(params: HashMap<String, Any?>): Any {
        val url = UrlBuilder.withSuffix("https://shop.example/store/user/addresses/", params["id"])
        val headers = HeaderUtils.headerMapOf("Content-Type", "application/json")
        if (runDefaultCall().isNotEmpty()) {
            HeaderUtils.putWithPrefix("Token ", runDefaultCall(), headers, "Authorization")
        }
        // The body is read the same way as in addAddress, so the same null and cast rules apply.
        val body = params["body"] as String?
        return HttpClient.send(url, "PUT", headers = headers, body = body)
    }
}

/*
 * Reads and updates shop panel records over HTTP, with each method building a request, sending it
 * through the shared HttpClient.client and returning the raw result of execute. Every method
 * follows the same steps: build a URL from a fixed base and one entry of params, start a JSON
 * Content-Type header map, add an Authorization token when one exists, then execute. The three
 * fetch methods send GET list requests with limit=50 and take paging from params["offset"].
 * updatePaymentMethod instead sends a PUT to one record chosen by params["id"], with a body taken
 * from params.
 */
package unnamed

class PanelRequests : StoreApi() {

    suspend fun fetchBankAccounts(params: HashMap<String, Any?>): Any? {
        val mapper = loadUserMapper()
        val client = HttpClient.client
        // The offset value is passed to UrlBuilder.build with a base whose query ends in offset=,
        // so paging moves in steps of 50, for example 0, 50, 100.
        val url = UrlBuilder.build("https://shop.example/panel/auxiliary/bank_accounts?limit=50&offset=",params["offset"])
        val headers = HeaderUtils.singleHeader("Content-Type", "application/json")
        val method = "GET"
        // With an empty token no Authorization header is added, and the request is sent without
        // one.
        if (defaultCall().isNotEmpty()) {
            HeaderUtils.addAuthToken("Token ", defaultCall(), headers, "Authorization")
        }
        return client.execute(url, method, headers, null)
    }

    suspend fun fetchCashDesks(params: HashMap<String, Any?>): Any? {
        val mapper = loadUserMapper()
        val client = HttpClient.client
        val url = UrlBuilder.build("https://shop.example/panel/auxiliary/cash_desks?limit=50&offset=",params["offset"])
        val headers = HeaderUtils.singleHeader("Content-Type", "application/json")
        val method = "GET"
        if (defaultCall().isNotEmpty()) {
            HeaderUtils.addAuthToken("Token ", defaultCall(), headers, "Authorization")
        }
        return client.execute(url, method, headers, null)
    }

    suspend fun fetchPaymentMethods(params: HashMap<String, Any?>): Any? {
        val mapper = loadUserMapper()
        val client = HttpClient.client
        val url = UrlBuilder.build("https://shop.example/panel/payment_methods?limit=50&offset=",params["offset"])
        val headers = HeaderUtils.singleHeader("Content-Type", "application/json")
        val method = "GET"
        if (defaultCall().isNotEmpty()) {
            HeaderUtils.addAuthToken("Token ", defaultCall(), headers, "Authorization")
        }
        return client.execute(url, method, headers, null)
    }

    suspend fun updatePaymentMethod(params: HashMap<String, Any?>): Any? {
        val mapper = loadUserMapper()
        val client = HttpClient.client
        // The id is passed to UrlBuilder.build after the trailing slash to address a single
        // payment method.
        val url = UrlBuilder.build("https://shop.example/panel/payment_methods/",params["id"])
        val headers = HeaderUtils.singleHeader("Content-Type", "application/json")
        val method = "PUT"
        if (defaultCall().isNotEmpty()) {
            HeaderUtils.addAuthToken("Token ", defaultCall(), headers, "Authorization")
        }
        // A missing "body" key gives null, and a value that is not a String makes this cast throw
        // ClassCastException.
        val body = params["body"] as String?
        return client.execute(url, method, headers,body)
    }
}

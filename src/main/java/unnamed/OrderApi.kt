package unnamed

class OrderApi : StoreApi() {
    suspend fun fetchOrders(params: HashMap<String, Any?>): Any? {
        var orderUrl = "https://shop.example/store/user/orders?limit=50&offset="
        val orderOffset = params["offset"]
        val dynamicSegment = params["status"]
        // Missing keys become the text "null", and values are appended as given. Offset 50 with
        // status "open" gives ...limit=50&offset=50&ordering=-latest&status=open.
        orderUrl += orderOffset.toString() + "&ordering=-latest&status=" + dynamicSegment.toString()
        val orderHeaders = hashMapOf("Content-Type" to "application/json")
        // The token is read once to check that one is stored, then again for the header
        val defaultToken = loadToken()
        // With an empty stored token the request goes out without an Authorization header.
        if (defaultToken.length > 0) {
            // The header value is "Token " followed by the stored token, e.g. "Token abc".
            orderHeaders["Authorization"] = "Token " + loadToken()
        }
        return HttpClient.request(orderUrl, "GET", orderHeaders, null)
    }

    suspend fun fetchOrder(params: HashMap<String, Any?>): Any? {
        val dynamicSegment = params["id"]
        // A missing "id" yields ".../orders/null".
        val orderDetailUrl = "https://shop.example/store/user/orders/${dynamicSegment.toString()}"
        val orderHeaders = hashMapOf("Content-Type" to "application/json")
        // The token is read once to check that one is stored, then again for the header
        val defaultToken = loadToken()
        if (defaultToken.length > 0) {
            orderHeaders["Authorization"] = "Token " + loadToken()
        }
        return HttpClient.request(orderDetailUrl, "GET", orderHeaders, null)
    }
}

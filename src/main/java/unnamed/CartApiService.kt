/*
 * Sends cart, product and page requests to the store REST endpoints through HttpClient.request,
 * with one suspend method per call. Each method builds a JSON Content-Type header map. It adds an
 * Authorization header with the "Token " prefix only when the first runDefaultCall result is
 * non-empty, then sends the request. Methods that take a HashMap read their inputs by key: body
 * for POST and PUT, ordering and has_discount for products, name for pages and ref for cart items.
 * The HttpClient.request result is returned as Any?.
 */
package unnamed

class CartApiService : unnamed.StoreApi() {

    suspend fun addToCart(args: java.util.HashMap<String, Any?>): Any? {
        val headers = HeaderUtils.headerOf("Content-Type", "application/json")

        // This runDefaultCall result only decides whether the Authorization header is added; the
        // value placed in that header comes from a second call.
        val token: String = runDefaultCall()

        if (token.isNotEmpty()) {
            val authValue: String = runDefaultCall()
            HeaderUtils.addAuthorization("Token ", authValue, headers, "Authorization")
        }

        // A missing body key gives a null body; a non-String value under that key makes this cast
        // throw ClassCastException.
        val capturedBody = args["body"] as String?

        return unnamed.HttpClient.request(
            url = "https://api.shop.example/store/cart",
            method = "POST",
            headers = headers,
            body = capturedBody
        )
    }

    suspend fun getCart(): Any? {
        val headers = HeaderUtils.headerOf("Content-Type", "application/json")

        val token: String = runDefaultCall()

        if (token.isNotEmpty()) {
            val authValue: String = runDefaultCall()
            HeaderUtils.addAuthorization("Token ", authValue, headers, "Authorization")
        }

        return unnamed.HttpClient.request(
            url = "https://api.shop.example/store/cart",
            method = "GET",
            headers = headers
        )
    }

    suspend fun getProducts(args: java.util.HashMap<String, Any?>): Any? {
        // ordering is read untyped and passed straight to UrlBuilder.buildUrl.
        val capturedOrdering = args["ordering"]
        // Cast to CharSequence so isNullOrEmpty can check it; a non-text value under has_discount
        // throws here.
        val capturedHasDiscount = args["has_discount"] as CharSequence?

        val orderingSuffix =
            UrlBuilder.buildUrl(
                capturedOrdering,
                "https://api.shop.example/store/products?limit=10&offset=0&in_stock=True&ordering=",
                if (!capturedHasDiscount.isNullOrEmpty()) {
                    // The discount filter is added only when has_discount is non-null and
                    // non-empty; otherwise an empty string goes to buildUrl as the last argument.
                    UrlBuilder.appendValue("&has_discount=", args["has_discount"])
                } else ""
            )

        val headers =
            HeaderUtils.headerOf("Content-Type", "application/json")

        val token: String = runDefaultCall()

        if (token.isNotEmpty()) {
            val authValue: String = runDefaultCall()
            HeaderUtils.addAuthorization("Token ", authValue, headers, "Authorization")
        }

        return unnamed.HttpClient.request(
            url = orderingSuffix,
            method = "GET",
            headers = headers
        )
    }

    suspend fun getPage(args: java.util.HashMap<String, Any?>): Any? {
        // name is read untyped and passed with the pages base path to appendValue.
        val capturedName = args["name"]

        val url = UrlBuilder.appendValue(
            "https://api.shop.example/store/pages/",
            capturedName
        )

        val headers = HeaderUtils.headerOf("Content-Type", "application/json")

        val token: String = runDefaultCall()

        if (token.isNotEmpty()) {
            val authValue: String = runDefaultCall()
            HeaderUtils.addAuthorization("Token ", authValue, headers, "Authorization")
        }

        return unnamed.HttpClient.request(
            url = url,
            method = "GET",
            headers = headers
        )
    }

    suspend fun removeCartItem(args: java.util.HashMap<String, Any?>): Any? {
        val capturedRefId = args["ref"]

        // Built the same way as in updateCartItem: the ref value, the cart-items base and the
        // "?cart" suffix go to buildUrl.
        val url = UrlBuilder.buildUrl(
            capturedRefId,
            "https://api.shop.example/store/cart/items/",
            "?cart"
        )

        val headers = HeaderUtils.headerOf("Content-Type", "application/json")

        val token: String = runDefaultCall()

        if (token.isNotEmpty()) {
            val authValue: String = runDefaultCall()
            HeaderUtils.addAuthorization("Token ", authValue, headers, "Authorization")
        }

        return unnamed.HttpClient.request(
            url = url,
            method = "DELETE",
            headers = headers
        )
    }

    suspend fun updateCartItem(args: java.util.HashMap<String, Any?>): Any? {
        val capturedRef = args["ref"]

        val url = UrlBuilder.buildUrl(
            capturedRef,
            "https://api.shop.example/store/cart/items/",
            "?cart"
        )

        val headers = HeaderUtils.headerOf("Content-Type", "application/json")

        val token: String = runDefaultCall()

        if (token.isNotEmpty()) {
            val authValue: String = runDefaultCall()
            HeaderUtils.addAuthorization("Token ", authValue, headers, "Authorization")
        }

        // As in addToCart, a missing body gives null and a non-String value throws.
        val capturedBody = args["body"] as String?

        return unnamed.HttpClient.request(
            url = url,
            method = "PUT",
            headers = headers,
            body = capturedBody
        )
    }
}

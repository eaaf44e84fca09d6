/*
 * Fetches the current cart with a GET request, in the same way as CartApiService.getCart. It adds
 * the token Authorization header only when runDefaultCall returns a non-empty value, and returns
 * the HttpClient result.
 */
package unnamed

class CartQueryService : unnamed.StoreApi() {
    suspend fun fetchCart(): Any? {
        val headers = HeaderUtils.headerOf("Content-Type", "application/json")

        val token: String = runDefaultCall()

        if (token.isNotEmpty()) {
            val authValue: String = runDefaultCall()
            HeaderUtils.addAuthorization("Token ", authValue, headers, "Authorization")
        }

        return HttpClient.request(
            url = "https://api.shop.example/store/cart",
            method = "GET",
            headers = headers
        )
    }
}

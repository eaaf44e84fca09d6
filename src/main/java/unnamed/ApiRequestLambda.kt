/*
 * Runs one of ten store requests chosen by switchIndex, passing params to a storeApi method or,
 * for sign-in and sign-in verification, posting params["body"] as JSON straight through
 * HttpClient. create builds a fresh copy with the same fields and runs it at once.
 */
package unnamed

class ApiRequestLambda(
    private val service: ApiHolder,
    private val params: HashMap<String, Any?>,
    private val switchIndex: Int
) : SuspendBlock {
    /**
     * The result argument is ignored, so each call sends the request anew.
     */
    suspend override fun create(result: Any?): Any? =
        ApiRequestLambda(service, params, switchIndex).invokeSuspend(Unit)

    suspend override fun invokeSuspend(input: Any?): Any? {
        // Only branch 7 and the else branch append to this base.
        var baseUrl = "https://shop.example/store/user"
        // Any index outside 0–8, negatives included, reaches the verify branch; index 9 posts to
        // /store/user/signin/verify.
        when (switchIndex) {
            0 -> return service.storeApi.listWarehouses(params)
            1 -> return service.storeApi.updateProfile(params)
            2 -> return service.storeApi.searchProducts(params)
            3 -> return service.storeApi.listPriceLevels(params)
            4 -> return service.storeApi.deleteImage(params)
            5 -> return service.storeApi.bulkDeleteImages(params)
            6 -> return service.storeApi.searchImages(params)
            7 -> {
                baseUrl += "/signin"
                val headersBuilder = hashMapOf("Content-Type" to "application/json")
                // A missing "body" key sends a null body; a non-String value throws
                // ClassCastException.
                val bodyArg = params["body"] as String?
                return HttpClient.request(baseUrl, "POST", headersBuilder, bodyArg)
            }
            8 -> return service.storeApi.searchCategories(params)
            else -> {
                baseUrl += "/signin/verify"
                val headersBuilder2 = hashMapOf("Content-Type" to "application/json")
                val bodyArg2 = params["body"] as String?
                return HttpClient.request(baseUrl, "POST", headersBuilder2, bodyArg2)
            }
        }
    }
}

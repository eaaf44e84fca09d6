package unnamed

class UserListCall : StoreApi() {

    suspend fun fetchUsers(params: HashMap<String, Any?>): Any? {
        val mapper = loadUserMapper()
        val client = HttpClient.client
        // The page size is fixed at 50, and only the offset comes from params, so paging means
        // changing only the offset.
        val url = UrlBuilder.build("https://shop.example/panel/users?limit=50&offset=",params["offset"])
        val headers = HeaderUtils.singleHeader("Content-Type", "application/json")
        val method = "GET"
        // The token is read once to check for it and again to build the header.
        if (defaultCall().isNotEmpty()) {
            HeaderUtils.addAuthToken("Token ", defaultCall(), headers, "Authorization")
        }
        return client.execute(url, method, headers, null)
    }
}

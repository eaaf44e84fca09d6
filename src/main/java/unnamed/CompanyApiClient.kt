package unnamed

import java.util.HashMap

/**
 * CompanyApiClient
 *
 * Each method represents a single endpoint.
 *
 * Convention:
 * - Request data is passed using a HashMap with known keys:
 *
 * GET (search):
 *   "q" -> appended to the URL when not blank
 *
 * POST / PUT / PATCH:
 *   "body" -> JSON String
 *
 * DELETE / PATCH (single item):
 *   "id"   -> appended to the URL
 */

class CompanyApiClient : StoreApi() {

    /**
     * Gets the config.
     */
    suspend fun getConfig(): Any? {

        // ---- Build headers ----
        val headers = HeaderUtils.header("Content-Type", "application/json")

        // Optional token (if user is logged in)
        val token = runDefaultCall()
        // Authorization is added only when the token is non-empty, so this config read can also go
        // out with no Authorization header. The create, update, delete, search and sort methods
        // instead pass the token to putAuthorization even when it is empty.
        if (token.isNotEmpty()) {
            HeaderUtils.putAuthorization("Token ", token, headers, "Authorization")
        }

        // ---- Build URL ----
        val url = "https://backend.example/panel/config"

        // ---- Send request ----
        return ApiCall.send(
            url = url,
            method = "GET",
            headers = headers
        )
    }
    /**
     * Gets the company.
     */
    suspend fun getCompany(): Any? {

        // ---- Build headers ----
        val headers = HeaderUtils.header("Content-Type", "application/json")

        // Optional token (if user is logged in)
        val token = runDefaultCall()
        // As in getConfig, an empty token means the company is fetched with no Authorization
        // header at all.
        if (token.isNotEmpty()) {
            HeaderUtils.putAuthorization("Token ", token, headers, "Authorization")
        }

        // ---- Build URL ----
        val url = "https://backend.example/panel/company"

        // ---- Send request ----
        return ApiCall.send(
            url = url,
            method = "GET",
            headers = headers
        )
    }

/**
 * Updates the config.
 */
    suspend fun updateConfig(requestData: HashMap<String, Any?>): Any? {

// ---- Build headers ----
        val headers = HeaderUtils.header("Content-Type", "application/json")

// Add token if user is logged in
        val token = runDefaultCall()
        // Authorization is conditional here, as in the GET methods. PUT goes to the same URL that
        // getConfig reads. A "body" that is not a String throws ClassCastException at the cast
        // below, and a missing one passes null as the body.
        if (token.isNotEmpty()) {
            HeaderUtils.putAuthorization("Token ", token, headers, "Authorization")
}

// ---- Build body (raw JSON) ----
        val body = requestData["body"] as String?

// ---- Build URL ----
        val url = "https://backend.example/panel/config"

// ---- Send PUT request ----
        return ApiCall.send(
            url = url,
            method = "PUT",
            headers = headers,
            body = body
)
}



/**
 * Creates a company address.
 */
    suspend fun createAddress(requestData: HashMap<String, Any?>): Any? {

// ---- Build headers ----
        val headers = HashMap<String, Any?>()

// Add token
        val token = runDefaultCall()
        // The token is fetched anew for every request and passed on whether or not it is empty.
        // This map starts empty rather than from HeaderUtils.header, so Content-Type has to be set
        // by hand on the next line.
        HeaderUtils.putAuthorization("Token ", token, headers, "Authorization")
        headers["Content-Type"] = "application/json"

// ---- Build body (raw JSON) ----
        val body = requestData["body"] as String?

// ---- Build URL ----
        val url = "https://backend.example/panel/company/addresses"

// ---- Send POST request ----
        return ApiCall.send(
            url = url,
            method = "POST",
            headers = headers,
            body = body
)
}

    /**
     * Creates a company link.
     */
        suspend fun createLink(requestData: HashMap<String, Any?>): Any? {

// ---- Build headers ----
            val headers = HashMap<String, Any?>()

// Add token
            val token = runDefaultCall()
            // Same header build as createAddress: the token is always passed on, and Content-Type
            // is set by hand on the fresh map.
            HeaderUtils.putAuthorization("Token ", token, headers, "Authorization")
            headers["Content-Type"] = "application/json"

// ---- Build body (raw JSON) ----
            val body = requestData["body"] as String?

// ---- Build URL ----
            val url = "https://backend.example/panel/company/links"

// ---- Send POST request ----
            return ApiCall.send(
                url = url,
                method = "POST",
                headers = headers,
                body = body
            )
    }
    /**
     * Creates a company phone.
     */
        suspend fun createPhone(requestData: HashMap<String, Any?>): Any? {

// ---- Build headers ----
            val headers = HashMap<String, Any?>()

// Add token
            val token = runDefaultCall()
            // Same header build as createAddress: the token is always passed on, and Content-Type
            // is set by hand on the fresh map.
            HeaderUtils.putAuthorization("Token ", token, headers, "Authorization")
            headers["Content-Type"] = "application/json"

// ---- Build body (raw JSON) ----
            val body = requestData["body"] as String?

// ---- Build URL ----
            val url = "https://backend.example/panel/company/phones"

// ---- Send POST request ----
            return ApiCall.send(
                url = url,
                method = "POST",
                headers = headers,
                body = body
    )
    }

/**
 * Deletes a company address.
 */
    suspend fun deleteAddress(requestData: HashMap<String, Any?>): Any? {

// ---- Build headers ----
        val headers = HashMap<String, Any?>()

// Add token
        val token = runDefaultCall()
        // DELETE carries no body, so no Content-Type is set. The id comes unconverted from
        // requestData["id"] and is handed to UrlBuilder with a base that already ends in "/".
        HeaderUtils.putAuthorization("Token ", token, headers, "Authorization")

// ---- Build URL with dynamic id ----
        val url = UrlBuilder.build(
            "https://backend.example/panel/company/addresses/",
            requestData["id"]
        )

// ---- Send DELETE request ----
        return ApiCall.send(
            url = url,
            method = "DELETE",
            headers = headers
)
}

    /**
     * Deletes a company link.
     */
        suspend fun deleteLink(requestData: HashMap<String, Any?>): Any? {

// ---- Build headers ----
            val headers = HashMap<String, Any?>()

// Add token
            val token = runDefaultCall()
            // Same as deleteAddress: no Content-Type, since there is no body.
            HeaderUtils.putAuthorization("Token ", token, headers, "Authorization")

// ---- Build URL with dynamic id ----
            val url = UrlBuilder.build(
                "https://backend.example/panel/company/links/",
                requestData["id"]
            )

// ---- Send DELETE request ----
            return ApiCall.send(
                url = url,
                method = "DELETE",
                headers = headers
    )
    }
    /**
     * Deletes a company phone.
     */
              suspend fun deletePhone(requestData: HashMap<String, Any?>): Any? {

// ---- Build headers ----
                  val headers = HashMap<String, Any?>()

// Add token
                  val token = runDefaultCall()
                  // Same as deleteAddress: no Content-Type, since there is no body.
                  HeaderUtils.putAuthorization("Token ", token, headers, "Authorization")

// ---- Build URL with dynamic id ----
    val url = UrlBuilder.build(
        "https://backend.example/panel/company/phones/",
        requestData["id"]
    )

// ---- Send DELETE request ----
    return ApiCall.send(
    url = url,
    method = "DELETE",
    headers = headers
)
}
/**
 * Updates a company address.
 */
    suspend fun updateAddress(requestData: HashMap<String, Any?>): Any? {

// ---- Build headers ----
        val headers = HashMap<String, Any?>()

// Add Authorization
        val token = runDefaultCall()
        // Both "id" and "body" are read for this PATCH on a single item. A "body" that is not a
        // String throws ClassCastException, and a missing one passes null.
        HeaderUtils.putAuthorization("Token ", token, headers, "Authorization")
        headers["Content-Type"] = "application/json"

// ---- Build body (raw JSON) ----
        val body = requestData["body"] as String?

// ---- Build URL with dynamic id ----
        val url = UrlBuilder.build(
            "https://backend.example/panel/company/addresses/",
            requestData["id"]
        )

// ---- Send PATCH request ----
        return ApiCall.send(
            url = url,
            method = "PATCH",
            headers = headers,
            body = body
)
}

    /**
     * Updates a company link.
     */
        suspend fun updateLink(requestData: HashMap<String, Any?>): Any? {

// ---- Build headers ----
            val headers = HashMap<String, Any?>()

// Add Authorization
            val token = runDefaultCall()
            // Same as updateAddress: "id" picks the item, and "body" must be a String or absent.
            HeaderUtils.putAuthorization("Token ", token, headers, "Authorization")
            headers["Content-Type"] = "application/json"

// ---- Build body (raw JSON) ----
            val body = requestData["body"] as String?

// ---- Build URL with dynamic id ----
            val url = UrlBuilder.build(
                "https://backend.example/panel/company/links/",
                requestData["id"]
            )

// ---- Send PATCH request ----
            return ApiCall.send(
                url = url,
                method = "PATCH",
                headers = headers,
                body = body
    )
}
    /**
     * Updates a company phone.
     */
            suspend fun updatePhone(requestData: HashMap<String, Any?>): Any? {

// ---- Build headers ----
                val headers = HashMap<String, Any?>()

// Add Authorization
                val token = runDefaultCall()
                // Same as updateAddress: "id" picks the item, and "body" must be a String or
                // absent.
                HeaderUtils.putAuthorization("Token ", token, headers, "Authorization")
                headers["Content-Type"] = "application/json"

// ---- Build body (raw JSON) ----
    val body = requestData["body"] as String?

// ---- Build URL with dynamic id ----
    val url = UrlBuilder.build(
        "https://backend.example/panel/company/phones/",
        requestData["id"]
    )

// ---- Send PATCH request ----
    return ApiCall.send(
    url = url,
    method = "PATCH",
    headers = headers,
    body = body
)
}
/**
 * Searches the company addresses.
 */
    suspend fun searchAddresses(requestData: HashMap<String, Any?>): Any? {

// ---- Build URL with optional query parameter ----
        val keyword = requestData["q"]

        // The "q" value is concatenated straight after the path with no "?", separator or
        // encoding, so the caller passes the whole query suffix. For example, "?search=main"
        // yields ".../company/addresses?search=main". A null, empty or whitespace-only value
        // leaves the bare path, and a non-String value goes in through toString().
        val url =
            "https://backend.example/panel/company/addresses" +
                    if (keyword != null && keyword.toString().isNotBlank() && keyword.toString().isNotEmpty()) {
                        keyword.toString()
    } else {
        ""
    }

// ---- Build headers ----
        val headers = HashMap<String, Any?>()

// Add Authorization
        val token = runDefaultCall()
        // The GET sends no body, yet Content-Type is still set, as in the other search methods.
        HeaderUtils.putAuthorization("Token ", token, headers, "Authorization")

        headers["Content-Type"] = "application/json"

// ---- Send GET request ----
        return ApiCall.send(
            url = url,
            method = "GET",
            headers = headers
)
}

    /**
     * Searches the company links.
     */
        suspend fun searchLinks(requestData: HashMap<String, Any?>): Any? {

// ---- Build URL with optional query parameter ----
            val keyword = requestData["q"]

            // Same rule as searchAddresses: "q" is appended verbatim to ".../company/links", so it
            // must already carry its own "?" and encoding. A blank or missing value sends the bare
            // path.
            val url =
                "https://backend.example/panel/company/links" +
                        if (keyword != null && keyword.toString().isNotBlank() && keyword.toString().isNotEmpty()) {
                            keyword.toString()
    } else {
        ""
    }

// ---- Build headers ----
            val headers = HashMap<String, Any?>()

// Add Authorization
            val token = runDefaultCall()
            // The token is passed on even when empty, then Content-Type is set, matching
            // searchAddresses.
            HeaderUtils.putAuthorization("Token ", token, headers, "Authorization")

            headers["Content-Type"] = "application/json"

// ---- Send GET request ----
            return ApiCall.send(
                url = url,
                method = "GET",
                headers = headers
    )
}

    /**
     * Searches the company phones.
     */
              suspend fun searchPhones(requestData: HashMap<String, Any?>): Any? {

// ---- Build URL with optional query parameter ----
                  val keyword = requestData["q"]

                  // Same rule as searchAddresses: "q" is appended verbatim to
                  // ".../company/phones". A blank or missing value sends the bare path.
                  val url =
                      "https://backend.example/panel/company/phones" +
                              if (keyword != null && keyword.toString().isNotBlank() && keyword.toString().isNotEmpty()) {
                                  keyword.toString()
    } else {
        ""
    }

// ---- Build headers ----
    val headers = HashMap<String, Any?>()

// Add Authorization
    val token = runDefaultCall()
    // The token is passed on even when empty, then Content-Type is set, matching searchAddresses.
    HeaderUtils.putAuthorization("Token ", token, headers, "Authorization")

    headers["Content-Type"] = "application/json"

// ---- Send GET request ----
    return ApiCall.send(
    url = url,
    method = "GET",
    headers = headers
)
}
/**
 * Updates the company.
 */
    suspend fun updateCompany(requestData: HashMap<String, Any?>): Any? {

// ---- Build headers ----
        val headers = HashMap<String, Any?>()

// Add Authorization
        val token = runDefaultCall()
        // Company updates use PATCH on the bare company URL with no id, while updateConfig uses
        // PUT.
        HeaderUtils.putAuthorization("Token ", token, headers, "Authorization")
        headers["Content-Type"] = "application/json"

// ---- Build body (raw JSON) ----
        val body = requestData["body"] as String?

// ---- Build URL ----
        val url = "https://backend.example/panel/company"

// ---- Send PATCH request ----
        return ApiCall.send(
            url = url,
            method = "PATCH",
            headers = headers,
            body = body
)
}

/**
 * Sets the order of the company addresses.
 */
    suspend fun bulkUpdateAddresses(requestData: HashMap<String, Any?>): Any? {

// ---- Build headers ----
        val headers = HashMap<String, Any?>()

// Add Authorization
        val token = runDefaultCall()
        // A single PUT goes to bulk_order with no "id", so everything the request carries must be
        // in "body". The body is read before Content-Type is set, and the two steps touch
        // different maps, so their order does not matter.
        HeaderUtils.putAuthorization("Token ", token, headers, "Authorization")

// ---- Build body (raw JSON) ----
        val body = requestData["body"] as String?
        headers["Content-Type"] = "application/json"

// ---- Build URL (no dynamic id) ----
        val url = "https://backend.example/panel/company/addresses/bulk_order"

// ---- Send PUT request ----
        return ApiCall.send(
            url = url,
            method = "PUT",
            headers = headers,
            body = body
)
}

    /**
     * Sets the order of the company links.
     */
        suspend fun bulkUpdateLinks(requestData: HashMap<String, Any?>): Any? {

// ---- Build headers ----
            val headers = HashMap<String, Any?>()

// Add Authorization
            val token = runDefaultCall()
            // Same as bulkUpdateAddresses: one PUT to links/bulk_order, with no "id" read.
            HeaderUtils.putAuthorization("Token ", token, headers, "Authorization")

// ---- Build body (raw JSON) ----
            val body = requestData["body"] as String?
            headers["Content-Type"] = "application/json"

// ---- Build URL (no dynamic id) ----
            val url = "https://backend.example/panel/company/links/bulk_order"

// ---- Send PUT request ----
            return ApiCall.send(
                url = url,
                method = "PUT",
                headers = headers,
                body = body
    )
}
/**
 * Sets the order of the company phones.
 */
        suspend fun bulkUpdatePhones(requestData: HashMap<String, Any?>): Any? {

// ---- Build headers ----
            val headers = HashMap<String, Any?>()

// Add Authorization
            val token = runDefaultCall()
            // Same as bulkUpdateAddresses: one PUT to phones/bulk_order, with no "id" read.
            HeaderUtils.putAuthorization("Token ", token, headers, "Authorization")

// ---- Build body (raw JSON) ----
            val body = requestData["body"] as String?
            headers["Content-Type"] = "application/json"

// ---- Build URL (no dynamic id) ----
            val url = "https://backend.example/panel/company/phones/bulk_order"

// ---- Send PUT request ----
            return ApiCall.send(
                url = url,
                method = "PUT",
                headers = headers,
                body = body
    )
}
}

/*
 * Sends authorized HTTP requests to the shop panel for delivery methods, their shifts, and the
 * country, province and city lists. Each method follows one pattern. It builds a URL from fixed
 * endpoint text and values in params, and starts the headers with a JSON Content-Type. It adds an
 * Authorization header when runDefaultCall from StoreApi gives a non-empty token, then passes URL,
 * verb, headers and an optional body to HttpClient.send and returns that result unchanged. No
 * state is kept between calls, so the methods can be called in any order.
 */
package unnamed

import ir.moeinstore.app.mapper.app.UserMapper

/**
 * Extends StoreApi, which supplies runDefaultCall and loadUserMapper. Every public method is a
 * suspend function, so it must be called from a coroutine.
 */
class DeliveryApi : StoreApi() {

    /**
     * Creates a delivery method by POSTing the caller's JSON text from params["body"] to the fixed
     * delivery_methods endpoint.
     */
    suspend fun createDeliveryMethod(params: HashMap<String, Any?>): Any {
        val mapper: UserMapper = loadUserMapper()

        val client: HttpClient = HttpClient
        // headerOf returns a mutable map so putToken can add Authorization to it later.
        // Content-Type is JSON on every request in this class, GET and DELETE included.
        val headersOfCreateDeliveryMethod: HashMap<String, String> =
            HeaderUtils.headerOf("Content-Type", "application/json")

        val urlOfCreateDeliveryMethod: String =
            "https://shop.example/panel/delivery_methods"
        val methodOfCreateDeliveryMethod: String = "POST"
        // An empty token skips the Authorization header, and the request is still sent without it.
        // putToken receives the prefix "Token ", a token, the header map and the key
        // Authorization.
        val token: String = runDefaultCall()
        if (token.length > 0) {
            // The token is fetched again for the header value.
            HeaderUtils.putToken("Token ", runDefaultCall(), headersOfCreateDeliveryMethod, "Authorization")
        }
        // A missing body key gives null, which is passed on as is. A non-null value that is not a
        // String makes this cast throw ClassCastException before any request is sent.
        val bodyOfCreateDeliveryMethod: String? = params["body"] as String?

        return client.send(
            urlOfCreateDeliveryMethod,
            methodOfCreateDeliveryMethod,
            headersOfCreateDeliveryMethod,
            bodyOfCreateDeliveryMethod
        )
    }

    suspend fun createShift(params: HashMap<String, Any?>): Any {
        val client: HttpClient = HttpClient
        // UrlBuilder assembles the shift collection URL from params["delivery_id"] and the fixed
        // base and "/shifts" parts. withSuffix takes the id first, while withId and withIds take
        // the base first.
        val urlOfCreateShift: String = UrlBuilder.withSuffix(
            params["delivery_id"],
            "https://shop.example/panel/delivery_methods/",
            "/shifts"
        )
        val headersOfCreateShift: HashMap<String, String> =
            HeaderUtils.headerOf("Content-Type", "application/json")
        val methodOfCreateShift: String = "POST"
        val bodyOfCreateShift: String? = params["body"] as String?
        val token: String = runDefaultCall()
        // Same token rule as createDeliveryMethod: with no token, no Authorization header is
        // added.
        if (token.length > 0) {
            HeaderUtils.putToken("Token ", runDefaultCall(), headersOfCreateShift, "Authorization")
        }
        return client.send(
            urlOfCreateShift,
            methodOfCreateShift,
            headersOfCreateShift,
            bodyOfCreateShift
        )
    }

    suspend fun deleteShift(params: HashMap<String, Any?>): Any {
        val client: HttpClient = HttpClient
        // The URL places delivery_id and then shift_id around the "/shifts/" segment, so both keys
        // are needed to address one shift.
        val urlOfDeleteShift: String = UrlBuilder.withIds(
            "https://shop.example/panel/delivery_methods/",
            params["delivery_id"],
            "/shifts/",
            params["shift_id"]
        )
        val headersOfDeleteShift: HashMap<String, String> =
            HeaderUtils.headerOf("Content-Type", "application/json")
        val methodOfDeleteShift: String = "DELETE"
        val token: String = runDefaultCall()
        if (token.length > 0) {
            HeaderUtils.putToken("Token ", runDefaultCall(), headersOfDeleteShift, "Authorization")
        }

        // DELETE is sent with no body, so send is called in its three-argument form.
        return client.send(
            urlOfDeleteShift,
            methodOfDeleteShift,
            headersOfDeleteShift
        )
    }

    suspend fun getCities(params: HashMap<String, Any?>): Any {
        val mapper: UserMapper = loadUserMapper()
        val client: HttpClient = HttpClient
        val urlOfGetCities: String =
            "https://shop.example/panel/cities${if (params["q"] != null && !StringUtils.isBlank(params["q"].toString()) && params["q"].toString().length != 0) params["q"].toString() else ""}"
        val headersOfGetCities: HashMap<String, String> =
            HeaderUtils.headerOf("Content-Type", "application/json")
        val methodOfGetCities: String = "GET"
        val token: String = runDefaultCall()
        if (token.length > 0) {
            HeaderUtils.putToken("Token ", runDefaultCall(), headersOfGetCities, "Authorization")
        }

        return client.send(
            urlOfGetCities,
            methodOfGetCities,
            headersOfGetCities
        )
    }

    suspend fun getCountries(params: HashMap<String, Any?>): Any {
        val mapper: UserMapper = loadUserMapper()
        val client: HttpClient = HttpClient
        val urlOfGetCountries: String =
            "https://shop.example/panel/auxiliary/countries?limit=50&offset=${params["offset"]}${params["q"]}"
        val headersOfGetCountries: HashMap<String, String> =
            HeaderUtils.headerOf("Content-Type", "application/json")
        val methodOfGetCountries: String = "GET"
        val token: String = runDefaultCall()
        if (token.length > 0) {
            HeaderUtils.putToken("Token ", runDefaultCall(), headersOfGetCountries, "Authorization")
        }

        return client.send(
            urlOfGetCountries,
            methodOfGetCountries,
            headersOfGetCountries
        )
    }

    suspend fun getProvinces(params: HashMap<String, Any?>): Any {
        val mapper: UserMapper = loadUserMapper()
        val client: HttpClient = HttpClient
        val urlOfGetProvinces: String =
            "https://shop.example/panel/auxiliary/provinces?limit=50&offset=${params["offset"]}${params["q"]}"
        val headersOfGetProvinces: HashMap<String, String> =
            HeaderUtils.headerOf("Content-Type", "application/json")
        val methodOfGetProvinces: String = "GET"
        val token: String = runDefaultCall()
        if (token.length > 0) {
            HeaderUtils.putToken("Token ", runDefaultCall(), headersOfGetProvinces, "Authorization")
        }

        return client.send(
            urlOfGetProvinces,
            methodOfGetProvinces,
            headersOfGetProvinces
        )
    }

    suspend fun getDeliveryMethods(params: HashMap<String, Any?>): Any {
        val mapper: UserMapper = loadUserMapper()
        val client: HttpClient = HttpClient
        val urlOfGetDeliveryMethods: String =
            "https://shop.example/panel/delivery_methods?limit=50&offset=${params["offset"]}${params["q"]}"
        val headersOfGetDeliveryMethods: HashMap<String, String> =
            HeaderUtils.headerOf("Content-Type", "application/json")
        val methodOfGetDeliveryMethods: String = "GET"
        val token: String = runDefaultCall()
        if (token.length > 0) {
            HeaderUtils.putToken("Token ", runDefaultCall(), headersOfGetDeliveryMethods, "Authorization")
        }

        return client.send(
            urlOfGetDeliveryMethods,
            methodOfGetDeliveryMethods,
            headersOfGetDeliveryMethods
        )

    }

    suspend fun getShifts(params: HashMap<String, Any?>): Any {
        val mapper: UserMapper = loadUserMapper()
        val client: HttpClient = HttpClient
        // Builds the same URL as createShift. Only the GET verb and the missing body differ.
        val urlOfGetShifts: String = UrlBuilder.withSuffix(
            params["delivery_id"],
            "https://shop.example/panel/delivery_methods/",
            "/shifts"
        )
        val headersOfGetShifts: HashMap<String, String> =
            HeaderUtils.headerOf("Content-Type", "application/json")
        val methodOfGetShifts: String = "GET"
        val token: String = runDefaultCall()
        if (token.length > 0) {
            HeaderUtils.putToken("Token ", runDefaultCall(), headersOfGetShifts, "Authorization")
        }

        return client.send(urlOfGetShifts, methodOfGetShifts, headersOfGetShifts)
    }

    suspend fun deleteDeliveryMethod(params: HashMap<String, Any?>): Any {
        val mapper: UserMapper = loadUserMapper()
        val client: HttpClient = HttpClient
        // withId joins the base with params["delivery_id"]. updateDeliveryMethod builds the
        // identical URL, so the verb alone separates delete from update.
        val urlOfDeleteDeliveryMethod: String = UrlBuilder.withId(
            "https://shop.example/panel/delivery_methods/",
            params["delivery_id"]
        )
        val headersOfDeleteDeliveryMethod: HashMap<String, String> =
            HeaderUtils.headerOf("Content-Type", "application/json")
        val methodOfDeleteDeliveryMethod: String = "DELETE"
        val token: String = runDefaultCall()

        if (token.length > 0) {
            HeaderUtils.putToken("Token ", runDefaultCall(), headersOfDeleteDeliveryMethod, "Authorization")
        }

        return client.send(
            urlOfDeleteDeliveryMethod,
            methodOfDeleteDeliveryMethod,
            headersOfDeleteDeliveryMethod
        )
    }

    suspend fun updateDeliveryMethod(params: HashMap<String, Any?>): Any {
        val mapper: UserMapper = loadUserMapper()
        val client: HttpClient = HttpClient
        val urlOfEditDeliveryMethod: String = UrlBuilder.withId(
            "https://shop.example/panel/delivery_methods/",
            params["delivery_id"]
        )
        val headersOfEditDeliveryMethod: HashMap<String, String> =
            HeaderUtils.headerOf("Content-Type", "application/json")
        val methodOfEditDeliveryMethod: String = "PUT"
        // The PUT body follows the same null and cast rules as in createDeliveryMethod.
        val bodyOfEditDeliveryMethod: String? = params["body"] as String?
        val token: String = runDefaultCall()
        if (token.length > 0) {
            HeaderUtils.putToken("Token ", runDefaultCall(), headersOfEditDeliveryMethod, "Authorization")
        }
        return client.send(
            urlOfEditDeliveryMethod,
            methodOfEditDeliveryMethod,
            headersOfEditDeliveryMethod, bodyOfEditDeliveryMethod
        )


    }

    suspend fun updateShift(params: HashMap<String, Any?>): Any {
        val client: HttpClient = HttpClient
        // Targets the same two-id URL as deleteShift, but sends params["body"] with PUT.
        val urlOfEditShift: String = UrlBuilder.withIds(
            "https://shop.example/panel/delivery_methods/",
            params["delivery_id"],
            "/shifts/",
            params["shift_id"]
        )
        val headersOfEditShift: HashMap<String, String> =
            HeaderUtils.headerOf("Content-Type", "application/json")
        val methodOfEditShift: String = "PUT"
        // A body that is not a String throws here, before the token is fetched or any request is
        // made.
        val bodyOfEditShift: String? = params["body"] as String?
        val token: String = runDefaultCall()

        if (token.length > 0) {
            HeaderUtils.putToken("Token ", runDefaultCall(), headersOfEditShift, "Authorization")
        }

        return client.send(
            urlOfEditShift,
            methodOfEditShift,
            headersOfEditShift,
            bodyOfEditShift
        )
    }

}

/*
 * Sends create, list, update and delete requests for countries, for provinces under a country and
 * for cities under a province. Each method takes path ids and optional body, offset and q values
 * from the map, builds the URL, and starts the headers with a JSON Content-Type. It adds an
 * Authorization header of the form "Token <value>" when runDefaultCall returns a non-empty string,
 * then hands URL, verb, headers and body to HttpClient.request. The client's result is returned
 * unchanged. The methods never call one another, so none depends on another having run first.
 */
package unnamed

import ir.moeinstore.app.mapper.app.UserMapper

/**
 * Panel endpoints for countries, provinces and cities. Each call sends JSON and,
 * when a token is stored, adds it as the Authorization header.
 */
class LocationApi : StoreApi() {

    /**
     * Reads the country id from key "countries", the province id from "provinces" and the payload
     * from "body", then POSTs. String concatenation turns any value into text, so countries=3 and
     * provinces=7 give the path /panel/countries/3/provinces/7/cities, and an absent key puts the
     * text null into the path.
     */
    suspend fun addCity(m: HashMap<String, *>): Any? {
        // The cast throws if runAltCall returns something other than a UserMapper, so the method
        // fails here before any header is built or any request is sent.
        val mapper = runAltCall() as UserMapper
        val client = HttpClient
        val country = m["countries"]
        val province = m["provinces"]
        val url = "https://shop.example/panel/countries/" + country + "/provinces/" + province + "/cities"
        val headerName = "Content-Type"
        val headerValue = "application/json"
        // This headers object starts with only Content-Type. The Authorization entry is added to
        // the same object further down, so both reach client.request together.
        val headers = HeaderUtils.header(headerName, headerValue)
        val method = "POST"
        // An empty stored token means no Authorization header is added.
        var token = runDefaultCall()
        if (token.isNotEmpty()) {
            // The token is read again instead of reusing the first read, so the header carries
            // whatever runDefaultCall returns at this point.
            token = runDefaultCall()
            val prefix = "Token "
            HeaderUtils.putPrefixed(prefix, token, headers, "Authorization")
        }
        // A missing "body" key gives null. A value that is not a String makes the cast throw
        // before the request goes out.
        val body = m["body"] as String?
        return client.request(url, method, headers, body)
    }

    /**
     * Takes no ids, because new countries are posted to the collection path. Only the "body" key
     * is read from the map.
     */
    suspend fun addCountry(m: HashMap<String, *>): Any? {
        val mapper = runAltCall() as UserMapper
        val client = HttpClient
        val url = "https://shop.example/panel/countries"
        val headerName = "Content-Type"
        val headerValue = "application/json"
        val headers = HeaderUtils.header(headerName, headerValue)
        val method = "POST"
        var token = runDefaultCall()
        if (token.isNotEmpty()) {
            token = runDefaultCall()
            val prefix = "Token "
            HeaderUtils.putPrefixed(prefix, token, headers, "Authorization")
        }
        val body = m["body"] as String?
        return client.request(url, method, headers, body)
    }

    /**
     * POSTs a new province under the country given by "countries", with the payload from "body".
     */
    suspend fun addProvince(m: HashMap<String, *>): Any? {
        val mapper = runAltCall() as UserMapper
        val client = HttpClient
        val country = m["countries"]
        val urlPrefix = "https://shop.example/panel/countries/"
        val urlSuffix = "/provinces"
        // Unlike append and join, wrap takes the id first and the two fixed URL pieces after it.
        val url = UrlBuilder.wrap(country, urlPrefix, urlSuffix)
        val headerName = "Content-Type"
        val headerValue = "application/json"
        val headers = HeaderUtils.header(headerName, headerValue)
        val method = "POST"
        var token = runDefaultCall()
        if (token.isNotEmpty()) {
            token = runDefaultCall()
            val prefix = "Token "
            HeaderUtils.putPrefixed(prefix, token, headers, "Authorization")
        }
        val body = m["body"] as String?
        return client.request(url, method, headers, body)
    }

    /**
     * Lists one page of cities, with the page size fixed at 50. The value under "q" is appended
     * straight after the offset with no separator, so it has to supply its own leading "&". For
     * example, offset=100 and q="&name=ab" give ...cities?limit=50&offset=100&name=ab.
     */
    suspend fun listCities(m: HashMap<String, *>): Any? {
        val mapper = runAltCall() as UserMapper
        val client = HttpClient
        val country = m["countries"]
        val province = m["provinces"]
        val offset = m["offset"]
        val query = m["q"]
        val url = "https://shop.example/panel/countries/" + country + "/provinces/" + province + "/cities?limit=50&offset=" + offset + query
        val headerName = "Content-Type"
        val headerValue = "application/json"
        val headers = HeaderUtils.header(headerName, headerValue)
        val method = "GET"
        var token = runDefaultCall()
        if (token.isNotEmpty()) {
            token = runDefaultCall()
            val prefix = "Token "
            HeaderUtils.putPrefixed(prefix, token, headers, "Authorization")
        }
        // A GET carries no payload, so null is passed as the body.
        return client.request(url, method, headers, null)
    }

    /**
     * Same paging as listCities but with no path ids. For example, offset=0 and q="" request
     * /panel/countries?limit=50&offset=0.
     */
    suspend fun listCountries(m: HashMap<String, *>): Any? {
        val mapper = runAltCall() as UserMapper
        val client = HttpClient
        val offset = m["offset"]
        val query = m["q"]
        val url = "https://shop.example/panel/countries?limit=50&offset=" + offset + query
        val headerName = "Content-Type"
        val headerValue = "application/json"
        val headers = HeaderUtils.header(headerName, headerValue)
        val method = "GET"
        var token = runDefaultCall()
        if (token.isNotEmpty()) {
            token = runDefaultCall()
            val prefix = "Token "
            HeaderUtils.putPrefixed(prefix, token, headers, "Authorization")
        }
        return client.request(url, method, headers, null)
    }

    /**
     * Pages the provinces of one country, 50 at a time, starting at "offset", with "q" appended as
     * in listCities.
     */
    suspend fun listProvinces(m: HashMap<String, *>): Any? {
        val mapper = runAltCall() as UserMapper
        val client = HttpClient
        val country = m["countries"]
        val offset = m["offset"]
        val query = m["q"]
        val url = "https://shop.example/panel/countries/" + country + "/provinces?limit=50&offset=" + offset + query
        val headerName = "Content-Type"
        val headerValue = "application/json"
        val headers = HeaderUtils.header(headerName, headerValue)
        val method = "GET"
        var token = runDefaultCall()
        if (token.isNotEmpty()) {
            token = runDefaultCall()
            val prefix = "Token "
            HeaderUtils.putPrefixed(prefix, token, headers, "Authorization")
        }
        return client.request(url, method, headers, null)
    }

    /**
     * Needs all three ids ("countries", "provinces", "cities") to address one city, and sends no
     * body.
     */
    suspend fun deleteCity(m: HashMap<String, *>): Any? {
        val mapper = runAltCall() as UserMapper
        val client = HttpClient
        val country = m["countries"]
        val province = m["provinces"]
        val city = m["cities"]
        val url = "https://shop.example/panel/countries/" + country + "/provinces/" + province + "/cities/" + city
        val headerName = "Content-Type"
        val headerValue = "application/json"
        val headers = HeaderUtils.header(headerName, headerValue)
        val method = "DELETE"
        var token = runDefaultCall()
        if (token.isNotEmpty()) {
            token = runDefaultCall()
            val prefix = "Token "
            HeaderUtils.putPrefixed(prefix, token, headers, "Authorization")
        }
        return client.request(url, method, headers, null)
    }

    /**
     * The prefix already ends in "/", so append only has to add the country id, for example
     * /panel/countries/3.
     */
    suspend fun deleteCountry(m: HashMap<String, *>): Any? {
        val mapper = runAltCall() as UserMapper
        val client = HttpClient
        val country = m["countries"]
        val urlPrefix = "https://shop.example/panel/countries/"
        val url = UrlBuilder.append(urlPrefix, country)
        val headerName = "Content-Type"
        val headerValue = "application/json"
        val headers = HeaderUtils.header(headerName, headerValue)
        val method = "DELETE"
        var token = runDefaultCall()
        if (token.isNotEmpty()) {
            token = runDefaultCall()
            val prefix = "Token "
            HeaderUtils.putPrefixed(prefix, token, headers, "Authorization")
        }
        return client.request(url, method, headers, null)
    }

    /**
     * Deletes one province, addressed by the "countries" and "provinces" keys, without a body.
     */
    suspend fun deleteProvince(m: HashMap<String, *>): Any? {
        val mapper = runAltCall() as UserMapper
        val client = HttpClient
        val country = m["countries"]
        val province = m["provinces"]
        val urlPrefix = "https://shop.example/panel/countries/"
        val provincePath = "/provinces/"
        // join receives the parts in path order: prefix, country id, the "/provinces/" segment,
        // then the province id.
        val url = UrlBuilder.join(urlPrefix, country, provincePath, province)
        val headerName = "Content-Type"
        val headerValue = "application/json"
        val headers = HeaderUtils.header(headerName, headerValue)
        val method = "DELETE"
        var token = runDefaultCall()
        if (token.isNotEmpty()) {
            token = runDefaultCall()
            val prefix = "Token "
            HeaderUtils.putPrefixed(prefix, token, headers, "Authorization")
        }
        return client.request(url, method, headers, null)
    }

    /**
     * Uses the same URL as deleteCity but with PUT, and the replacement data comes from "body".
     */
    suspend fun updateCity(m: HashMap<String, *>): Any? {
        val mapper = runAltCall() as UserMapper
        val client = HttpClient
        val country = m["countries"]
        val province = m["provinces"]
        val city = m["cities"]
        val url = "https://shop.example/panel/countries/" + country + "/provinces/" + province + "/cities/" + city
        val headerName = "Content-Type"
        val headerValue = "application/json"
        val headers = HeaderUtils.header(headerName, headerValue)
        val method = "PUT"
        var token = runDefaultCall()
        if (token.isNotEmpty()) {
            token = runDefaultCall()
            val prefix = "Token "
            HeaderUtils.putPrefixed(prefix, token, headers, "Authorization")
        }
        val body = m["body"] as String?
        return client.request(url, method, headers, body)
    }

    /**
     * Uses the same URL as deleteCountry, built with append, but PUTs the "body" value.
     */
    suspend fun updateCountry(m: HashMap<String, *>): Any? {
        val mapper = runAltCall() as UserMapper
        val client = HttpClient
        val country = m["countries"]
        val urlPrefix = "https://shop.example/panel/countries/"
        val url = UrlBuilder.append(urlPrefix, country)
        val headerName = "Content-Type"
        val headerValue = "application/json"
        val headers = HeaderUtils.header(headerName, headerValue)
        val method = "PUT"
        var token = runDefaultCall()
        if (token.isNotEmpty()) {
            token = runDefaultCall()
            val prefix = "Token "
            HeaderUtils.putPrefixed(prefix, token, headers, "Authorization")
        }
        val body = m["body"] as String?
        return client.request(url, method, headers, body)
    }

    /**
     * Uses the same URL as deleteProvince, built with join, but PUTs the "body" value.
     */
    suspend fun updateProvince(m: HashMap<String, *>): Any? {
        val mapper = runAltCall() as UserMapper
        val client = HttpClient
        val country = m["countries"]
        val province = m["provinces"]
        val urlPrefix = "https://shop.example/panel/countries/"
        val provincePath = "/provinces/"
        val url = UrlBuilder.join(urlPrefix, country, provincePath, province)
        val headerName = "Content-Type"
        val headerValue = "application/json"
        val headers = HeaderUtils.header(headerName, headerValue)
        val method = "PUT"
        var token = runDefaultCall()
        if (token.isNotEmpty()) {
            token = runDefaultCall()
            val prefix = "Token "
            HeaderUtils.putPrefixed(prefix, token, headers, "Authorization")
        }
        // As in the other PUT and POST methods, a missing "body" sends null, and a non-String
        // value throws before the request.
        val body = m["body"] as String?
        return client.request(url, method, headers, body)
    }

}

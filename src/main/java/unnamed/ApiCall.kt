/*
 * Forwards unchanged to HttpClient.request, so its answers, headers and errors follow the same
 * rules.
 */
package unnamed

/** CompanyApiClient's name for HttpClient's send. */
object ApiCall {
    suspend fun send(url: String, method: String, headers: Map<String, Any?>, body: String? = null) = HttpClient.request(url, method, headers, body)
}

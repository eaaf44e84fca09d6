/*
 * Test helpers for code that talks to the in-process store server: signIn and signOut first point
 * the api.origin property at that server, then set or clear SessionStore. The top-level functions
 * take a result JSONObject, parse its responseStatus or its responseBody text, and pull results,
 * products, names or ids out of the parsed body.
 */
package unnamed

import com.google.gson.Gson
import ir.moeinstore.app.mapper.app.UserMapper
import org.json.JSONArray
import org.json.JSONObject
import stubs.StoreServer

/** The store server's stand-in, started once in-process on a free port, with api.origin at it. */
object Stub {
    /**
     * Port 0 takes a free port; lazy starts the server on first read only, and every later read
     * reuses it.
     */
    val origin: String by lazy { "http://127.0.0.1:" + StoreServer.start(0).address.port }

    /** Signs in as the app does: asks for a code, verifies it and puts the session in SessionStore. */
    suspend fun signIn(phone: String = "09120000001"): JSONObject {
        System.setProperty("api.origin", origin)
        val service = ApiHolder(StoreApi())
        // Asks for a code and drops the reply; the verify call below relies on it going first.
        ApiRequestLambda(service, hashMapOf("body" to """{"phone":"$phone"}"""), 7).invokeSuspend(Unit)
        val answer = body(ApiRequestLambda(service, hashMapOf("body" to """{"phone":"$phone","code":"1"}"""), 9).invokeSuspend(Unit))
        SessionStore.tokenFlow.value = answer.getString("token")
        SessionStore.user = Gson().fromJson(answer.getJSONObject("user").toString(), UserMapper::class.java)
        return answer
    }

    fun signOut() {
        System.setProperty("api.origin", origin)
        SessionStore.tokenFlow.value = ""
        SessionStore.user = null
    }
}

fun status(result: Any?) = (result as JSONObject).getString("responseStatus").toInt()

fun body(result: Any?) = JSONObject((result as JSONObject).getString("responseBody"))

fun results(result: Any?): JSONArray = body(result).getJSONArray("results")

/**
 * Product listings nest their page under results.products rather than results.
 */
fun products(result: Any?): JSONArray = body(result).getJSONObject("results").getJSONArray("products")

/**
 * opt gives null where a record has no name, so the list keeps one entry per element; getInt in
 * ids throws instead.
 */
fun JSONArray.names() = (0 until length()).map { getJSONObject(it).opt("name") }

fun JSONArray.ids() = (0 until length()).map { getJSONObject(it).getInt("id") }

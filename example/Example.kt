// The caller's part, and no more: signs in, reads the first page of products, adds one to the cart
// and prints the cart. Run it against the store server's stand-in with -Dapi.origin=http://127.0.0.1:8080.
package example

import androidx.paging.PagingSource
import com.google.gson.Gson
import ir.moeinstore.app.mapper.app.UserMapper
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import unnamed.ApiHolder
import unnamed.ApiRequestLambda
import unnamed.CartApiService
import unnamed.ProductsPagingSource
import unnamed.SessionStore
import unnamed.StoreApi

fun main() = runBlocking {
    val service = ApiHolder(StoreApi())
    val phone = JSONObject().put("phone", "09121234567")
    // Index 7 gets a body with only the phone, and its answer is dropped.
    ApiRequestLambda(service, hashMapOf("body" to phone.toString()), 7).invokeSuspend(Unit)
    // put changes phone in place, so verify carries both the phone and the code.
    val verify = phone.put("code", "12345").toString()
    // responseBody holds JSON text, so the next line parses it again.
    val answer = ApiRequestLambda(service, hashMapOf("body" to verify), 9).invokeSuspend(Unit) as JSONObject
    val signedIn = JSONObject(answer.getString("responseBody"))
    // Later calls read SessionStore, and some throw while user is null, so both fields are set
    // before them.
    SessionStore.tokenFlow.value = signedIn.getString("token")
    SessionStore.user = Gson().fromJson(signedIn.getJSONObject("user").toString(), UserMapper::class.java)

    // A null key asks for the first page of 50; the cast throws if the load answers
    // LoadResult.Error.
    val products = ProductsPagingSource(hashMapOf(), MutableStateFlow(null))
        .load(PagingSource.LoadParams.Refresh(null, 50, false)) as PagingSource.LoadResult.Page
    val product = products.data.first()
    println("first product: ${product.name}")

    val item = JSONObject().put("product", product.id).put("quantity", 1).toString()
    CartApiService().addToCart(hashMapOf("body" to item))
    // The cart's JSON sits as text under responseBody.
    val cart = CartApiService().getCart() as JSONObject
    println("cart: ${cart.getString("responseBody")}")
}

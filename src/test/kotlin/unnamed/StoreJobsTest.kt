/*
 * Runs the shopper's side: sign-in, profile, addresses, locations, catalogue, paging, comments,
 * favourites, cart, checkout, orders and pages. Each test signs in through Stub and checks answers
 * with the shared body, results, products, status, names and ids helpers. Tests that compare a
 * user's whole list sign in with a phone no other test uses, which keeps other tests' data out of
 * that list. The catalogue tests rely on the server's fixed three products.
 */
package unnamed

import androidx.paging.PagingSource
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

/** Jobs 1 to 12: the store's calls, signed in as the app is. */
class StoreJobsTest {
    @Test
    fun `sign in answers a token that the server accepts and the user`() = runBlocking<Unit> {
        val answer = Stub.signIn("09121110001")
        assertEquals("09121110001", answer.getJSONObject("user").getString("phone"))
        // A 200 from getProfile shows that the stored token is accepted.
        val profile = StoreApi().getProfile()
        assertEquals(200, status(profile))
        assertEquals(answer.getJSONObject("user").getInt("id"), body(profile).getInt("id"))
    }

    @Test
    fun `profile is read and updated, also by ApiRequestLambda index 1`() = runBlocking<Unit> {
        Stub.signIn("09121110002")
        // Two partial updates, one by StoreApi and one by index 1, both survive and the phone is
        // kept, so updates merge.
        StoreApi().updateProfile(hashMapOf("body" to """{"first_name":"Sara"}"""))
        ApiRequestLambda(ApiHolder(StoreApi()), hashMapOf("body" to """{"last_name":"Karimi"}"""), 1).invokeSuspend(Unit)
        val profile = body(StoreApi().getProfile())
        assertEquals("Sara", profile.getString("first_name"))
        assertEquals("Karimi", profile.getString("last_name"))
        assertEquals("09121110002", profile.getString("phone"))
    }

    @Test
    fun `address book adds, reads, lists, updates and deletes`() = runBlocking<Unit> {
        Stub.signIn("09121110003")
        val addresses = AddressService()
        val added = addresses.addAddress(hashMapOf("body" to """{"title":"Home","city":1}"""))
        // Adding answers 201, with the new id in the body.
        assertEquals(201, status(added))
        val id = body(added).getInt("id")
        addresses.updateAddress(hashMapOf("id" to id, "body" to """{"title":"Work","city":2}"""))
        assertEquals("Work", body(addresses.getAddress(hashMapOf("id" to id))).getString("title"))
        assertEquals(listOf(id), results(addresses.listAddresses(hashMapOf("offset" to 0))).ids())
        // StoreApiClient lists the same address book without an offset.
        assertEquals(listOf(id), results(StoreApiClient().getAddresses()).ids())
        assertEquals(204, status(addresses.deleteAddress(hashMapOf("id" to id))))
        // After the 204 delete, reading the id answers 404 as a normal answer, not an exception.
        assertEquals(404, status(addresses.getAddress(hashMapOf("id" to id))))
    }

    @Test
    fun `store locations list countries, a country's provinces and filtered cities`() = runBlocking<Unit> {
        Stub.signIn()
        val addresses = AddressService()
        assertEquals(listOf("Iran", "Turkey"), results(addresses.getCountries()).names())
        // Provinces come by the country id key, and cities through a q filter.
        assertEquals(listOf("Istanbul"), results(addresses.getProvinces(hashMapOf("id" to 2))).names())
        assertEquals(listOf("Tehran"), results(addresses.getCities(hashMapOf("q" to "?province=1"))).names())
    }

    @Test
    fun `catalogue lists, reads, relates, orders and filters products`() = runBlocking<Unit> {
        Stub.signIn()
        val store = StoreApi2()
        assertEquals(listOf("Green tea", "Black tea"), products(store.getProducts(hashMapOf("q" to "?search=tea"))).names())
        assertEquals("Coffee beans", body(store.getProduct(hashMapOf("id" to 3))).getString("name"))
        assertEquals(listOf("Black tea"), results(store.getRelatedProducts(hashMapOf("id" to 1))).names())
        assertEquals(listOf("Tea", "Coffee"), results(store.getProductCategories(hashMapOf())).names())
        val cart = CartApiService()
        // Ordering by price lists Black tea before Green tea, while -price with has_discount
        // leaves only Green tea.
        assertEquals(listOf("Black tea", "Green tea"), products(cart.getProducts(hashMapOf("ordering" to "price"))).names())
        val discounted = cart.getProducts(hashMapOf("ordering" to "-price", "has_discount" to "true"))
        assertEquals(listOf("Green tea"), products(discounted).names())
        assertEquals(listOf("250 g", "500 g"), results(StoreApiClient().getProductOptions(hashMapOf("product_id" to 1))).names())
    }

    @Test
    fun `product paging loads by action, flag or q, page after page`() = runBlocking<Unit> {
        Stub.signIn()
        val states = MutableStateFlow<Any?>(null)
        // Each load uses a new source over the same states flow, so states holds the latest load's
        // report.
        suspend fun load(params: HashMap<String, String>, key: Int?, size: Int) =
            ProductsPagingSource(params, states).load(PagingSource.LoadParams.Refresh(key, size, false)) as PagingSource.LoadResult.Page

        val byAction = load(hashMapOf("action" to "&ordering=-price"), null, 50)
        // -price orders the ids 3, 1, 2; all three fit in 50, so nextKey is null.
        assertEquals(listOf(3, 1, 2), byAction.data.map { it.id })
        assertNull(byAction.nextKey)
        // A good load leaves a SuccessState holding its status.
        assertEquals(200, (states.value as SuccessState).code)
        assertEquals(listOf(2), load(hashMapOf("flag" to "new"), null, 50).data.map { it.id })
        // From key 50 nothing is left of the three products, so the page is empty.
        assertEquals(emptyList<Any>(), load(hashMapOf(), 50, 50).data)
        val first = load(hashMapOf("q" to "&search=tea"), null, 1)
        assertEquals(listOf(1), first.data.map { it.id })
        // Even with a load size of 1, the next key is 50, not 1.
        assertEquals(50, first.nextKey)
        val second = load(hashMapOf("q" to "&search=tea"), first.nextKey, 1)
        // From key 50 the two tea products are already passed, so the page is empty and paging
        // ends.
        assertEquals(emptyList<Any>(), second.data)
        assertNull(second.nextKey)
    }

    @Test
    fun `comments are posted and listed`() = runBlocking<Unit> {
        Stub.signIn()
        val store = StoreApi2()
        // Comments are posted under a product id and answer 201.
        assertEquals(201, status(store.postProductComment(hashMapOf("id" to 2, "body" to """{"text":"Lovely"}"""))))
        val comments = results(store.getProductComments(hashMapOf("id" to 2, "offset" to 0)))
        assertEquals("Lovely", comments.getJSONObject(0).getString("text"))
    }

    @Test
    fun `favourites are added, listed and removed`() = runBlocking<Unit> {
        Stub.signIn("09121110008")
        val store = StoreApi2()
        store.addFavoriteProduct(hashMapOf("body" to """{"product":2}"""))
        store.addFavoriteProduct(hashMapOf("body" to """{"product":1}"""))
        // The list holds only this user's two favourites, in name order.
        assertEquals(listOf(2, 1), results(store.getFavoriteProducts(hashMapOf("offset" to 0, "ordering" to "name"))).ids())
        store.removeFavoriteProduct(hashMapOf("body" to """{"product":2}"""))
        // After 2 is removed only 1 is left, and the tea search still finds it.
        assertEquals(listOf(1), results(store.getFavoriteProducts(hashMapOf("offset" to 0, "q" to "&search=tea"))).ids())
    }

    @Test
    fun `cart items are added, changed and removed through every cart class`() = runBlocking<Unit> {
        Stub.signIn()
        val service = CartApiService()
        val store = StoreApi2()
        val client = StoreApiClient()
        // CartQueryService reads the same cart as the other three classes.
        suspend fun items() = body(CartQueryService().fetchCart()).getJSONArray("items")
        // items() is fetched again for each index, so n items cost n+1 requests.
        suspend fun quantities() = (0 until items().length()).map { items().getJSONObject(it).getInt("quantity") }

        // Each add answers a ref, which the update and remove calls take.
        val first = body(service.addToCart(hashMapOf("body" to """{"product":1,"quantity":1}"""))).getInt("ref")
        val second = body(store.addToCart(hashMapOf("body" to """{"product":2,"quantity":1}"""))).getInt("ref")
        service.updateCartItem(hashMapOf("ref" to first, "body" to """{"quantity":2}"""))
        store.updateCartItem(hashMapOf("ref" to second, "body" to """{"quantity":3}"""))
        assertEquals(listOf(2, 3), quantities())
        // A third class changes the first item, and updateCart stores a note on the cart itself.
        client.updateCartItem(hashMapOf("ref" to first, "body" to """{"quantity":4}"""))
        client.updateCart(hashMapOf("body" to """{"note":"ring twice"}"""))
        assertEquals("ring twice", body(client.getCart()).getString("note"))
        assertEquals(listOf(4, 3), quantities())
        store.removeCartItem(hashMapOf("ref" to second))
        // Removing second leaves one item, seen here through CartApiService.
        assertEquals(1, body(service.getCart()).getJSONArray("items").length())
        val third = body(service.addToCart(hashMapOf("body" to """{"product":2,"quantity":1}"""))).getInt("ref")
        service.removeCartItem(hashMapOf("ref" to first))
        // Remove answers 204, and the cart ends empty.
        assertEquals(204, status(client.removeCartItem(hashMapOf("ref" to third))))
        assertEquals(0, items().length())
    }

    @Test
    fun `checkout offers its methods and turns the cart into an order`() = runBlocking<Unit> {
        Stub.signIn()
        val client = StoreApiClient()
        assertEquals(listOf("Courier", "Pick-up"), results(client.getDeliveryMethods()).names())
        assertEquals(listOf("Card", "Cash on delivery"), results(client.getPaymentMethods()).names())
        CartApiService().addToCart(hashMapOf("body" to """{"product":1,"quantity":2}"""))
        // Checkout takes method ids, and the new order answers 201.
        val order = client.submitCheckout(hashMapOf("body" to """{"delivery_method":1,"payment_method":2}"""))
        assertEquals(201, status(order))
        assertEquals("open", body(order).getString("status"))
        assertEquals(1, body(order).getJSONArray("items").length())
        // The order takes the cart's item and leaves the cart empty.
        assertEquals(0, body(client.getCart()).getJSONArray("items").length())
    }

    @Test
    fun `orders are listed newest first and read one by one`() = runBlocking<Unit> {
        Stub.signIn("09121110011")
        // Each round adds one product and checks out, giving two orders with one item each.
        val ids = (1..2).map {
            CartApiService().addToCart(hashMapOf("body" to """{"product":$it,"quantity":1}"""))
            body(StoreApiClient().submitCheckout(hashMapOf("body" to "{}"))).getInt("id")
        }
        val orders = OrderApi()
        // Newest first means the ids come back reversed.
        assertEquals(ids.reversed(), results(orders.fetchOrders(hashMapOf("offset" to 0, "status" to "open"))).ids())
        assertEquals(ids[0], body(orders.fetchOrder(hashMapOf("id" to ids[0]))).getInt("id"))
    }

    @Test
    fun `pages are read by name`() = runBlocking<Unit> {
        Stub.signIn()
        // A page is read by its name key.
        assertEquals("About us", body(CartApiService().getPage(hashMapOf("name" to "about"))).getString("title"))
    }
}

/*
 * Exercises the panel and gallery calls: each test signs in through Stub, drives one API class
 * through create, read, update and delete, and checks the answers with the shared body, results,
 * status, names and ids helpers. Exact list comparisons assume lists the server already holds,
 * such as two categories, two priced products and the location lists, so those lists must not grow
 * from other tests. The private plus and image helpers build inputs without changing shared maps.
 */
package unnamed

import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.File

/** Jobs 13 to 21: the panel's and the gallery's calls, signed in as the app is. */
class PanelJobsTest {
    /**
     * Each byte is its index cut to a byte, so values cycle through 0..127 and then -128..-1. The
     * size sets the file length that is checked later.
     */
    private fun image(size: Int): File =
        File.createTempFile("image", ".png").apply { writeBytes(ByteArray(size) { it.toByte() }); deleteOnExit() }

    @Test
    fun `company settings are read and updated`() = runBlocking<Unit> {
        Stub.signIn()
        val company = CompanyApiClient()
        assertEquals("IRR", body(company.getConfig()).getString("currency"))
        company.updateConfig(hashMapOf("body" to """{"currency":"USD"}"""))
        assertEquals("USD", body(company.getConfig()).getString("currency"))
        // Updating only the phone keeps the company name, so updates merge into the stored record.
        company.updateCompany(hashMapOf("body" to """{"phone":"021-555"}"""))
        val updated = body(company.getCompany())
        assertEquals("Tea House", updated.getString("name"))
        assertEquals("021-555", updated.getString("phone"))
    }

    @Test
    fun `company addresses, links and phones are created, searched, updated, sorted and deleted`() = runBlocking<Unit> {
        Stub.signIn()
        val api = CompanyApiClient()
        // Each row lists five calls in the same order, because List destructuring stops at
        // component5.
        val kinds = listOf(
            listOf(api::createAddress, api::searchAddresses, api::updateAddress, api::bulkUpdateAddresses, api::deleteAddress),
            listOf(api::createLink, api::searchLinks, api::updateLink, api::bulkUpdateLinks, api::deleteLink),
            listOf(api::createPhone, api::searchPhones, api::updatePhone, api::bulkUpdatePhones, api::deletePhone)
        )
        for ((create, search, update, bulkUpdate, delete) in kinds) {
            // The orders start at 1 and 2, and the bulk update then swaps them.
            val first = body(create(hashMapOf("body" to """{"name":"first","order":1}"""))).getInt("id")
            val second = body(create(hashMapOf("body" to """{"name":"second","order":2}"""))).getInt("id")
            update(hashMapOf("id" to first, "body" to """{"name":"main"}"""))
            bulkUpdate(hashMapOf("body" to """[{"id":$first,"order":2},{"id":$second,"order":1}]"""))
            // Ordering by order gives second (now 1) before main (now 2), showing that both the
            // rename and the swap took effect.
            assertEquals(listOf("second", "main"), results(search(hashMapOf("q" to "?ordering=order"))).names())
            delete(hashMapOf("id" to second))
            assertEquals(listOf(first), results(search(hashMapOf("q" to "?search=main"))).ids())
            // With no q the whole list is just first, so no other entries of this kind may exist
            // on the server.
            assertEquals(listOf(first), results(search(hashMapOf())).ids())
        }
    }

    @Test
    fun `delivery methods and their shifts are created, read, updated and deleted`() = runBlocking<Unit> {
        Stub.signIn()
        val delivery = DeliveryApi()
        val id = body(delivery.createDeliveryMethod(hashMapOf("body" to """{"name":"Bike"}"""))).getInt("id")
        delivery.updateDeliveryMethod(hashMapOf("delivery_id" to id, "body" to """{"name":"Van"}"""))
        // Here q opens with '&' where offset also goes out, and with '?' when it is the only
        // query, which matches text joined by plain concatenation as UrlBuilder does. name=van
        // matches Van despite the case.
        assertEquals(listOf("Van"), results(delivery.getDeliveryMethods(hashMapOf("offset" to 0, "q" to "&name=van"))).names())
        // Shifts hang under a method, so every shift call carries delivery_id.
        val shift = body(delivery.createShift(hashMapOf("delivery_id" to id, "body" to """{"name":"morning"}"""))).getInt("id")
        delivery.updateShift(hashMapOf("delivery_id" to id, "shift_id" to shift, "body" to """{"name":"evening"}"""))
        assertEquals(listOf("evening"), results(delivery.getShifts(hashMapOf("delivery_id" to id))).names())
        assertEquals(204, status(delivery.deleteShift(hashMapOf("delivery_id" to id, "shift_id" to shift))))
        assertEquals(0, results(delivery.getShifts(hashMapOf("delivery_id" to id))).length())
        delivery.deleteDeliveryMethod(hashMapOf("delivery_id" to id))
        assertEquals(0, results(delivery.getDeliveryMethods(hashMapOf("offset" to 0, "q" to "&name=van"))).length())
    }

    @Test
    fun `panel locations are added, listed, updated and deleted`() = runBlocking<Unit> {
        Stub.signIn()
        val locations = LocationApi()
        val country = body(locations.addCountry(hashMapOf("body" to """{"name":"Oman"}"""))).getInt("id")
        val province = body(locations.addProvince(hashMapOf("countries" to country, "body" to """{"name":"Muscat"}"""))).getInt("id")
        // One map holds all the path keys for the calls below; the plus operator copies it, so
        // body never lands in ids.
        val ids = hashMapOf<String, Any?>("countries" to country, "provinces" to province, "offset" to 0, "q" to "")
        val city = body(locations.addCity(ids + ("body" to """{"name":"Seeb"}"""))).getInt("id")
        // cities is added only once the city exists, so the copies made before this point lack the
        // key.
        ids["cities"] = city
        locations.updateCountry(ids + ("body" to """{"name":"Sultanate of Oman"}"""))
        locations.updateProvince(ids + ("body" to """{"name":"Muscat Governorate"}"""))
        locations.updateCity(ids + ("body" to """{"name":"As Seeb"}"""))
        assertEquals(listOf("Sultanate of Oman"), results(locations.listCountries(ids + ("q" to "&search=oman"))).names())
        assertEquals(listOf("Muscat Governorate"), results(locations.listProvinces(ids)).names())
        assertEquals(listOf("As Seeb"), results(locations.listCities(ids)).names())
        // Deletes run child first, city, then province, then country, and each is checked by an
        // empty listing.
        locations.deleteCity(ids)
        assertEquals(0, results(locations.listCities(ids)).length())
        locations.deleteProvince(ids)
        assertEquals(0, results(locations.listProvinces(ids)).length())
        locations.deleteCountry(ids)
        assertEquals(0, results(locations.listCountries(ids + ("q" to "&search=oman"))).length())
        val delivery = DeliveryApi()
        // These look-ups read the server's fixed lists, not the entries made above, which are
        // already deleted.
        assertEquals(listOf("Turkey"), results(delivery.getCountries(hashMapOf("offset" to 0, "q" to "&name=turkey"))).names())
        assertEquals(listOf("Tehran"), results(delivery.getProvinces(hashMapOf("offset" to 0, "q" to "&country=1"))).names())
        assertEquals(listOf("Tehran"), results(delivery.getCities(hashMapOf("q" to "?province=1"))).names())
    }

    /**
     * Copies the map and puts the pair, so the receiver is unchanged and the pair wins over an
     * existing key.
     */
    private operator fun HashMap<String, Any?>.plus(pair: Pair<String, Any?>) = HashMap(this).apply { put(pair.first, pair.second) }

    @Test
    fun `panel users are listed and updated`() = runBlocking<Unit> {
        // The sign-in answer carries the user's id, which is then used as the path id.
        val id = Stub.signIn("09121110017").getJSONObject("user").getInt("id")
        val panel = PanelDataApi()
        panel.updateUser(hashMapOf("id" to id, "body" to """{"phone":"09121110017","first_name":"Reza"}"""))
        assertEquals(listOf(id), results(panel.fetchUsers(hashMapOf("offset" to 0, "q" to "&first_name=reza"))).ids())
        val users = results(UserListCall().fetchUsers(hashMapOf("offset" to 0)))
        // indexOf gives -1 when the id is missing, and getJSONObject(-1) then throws
        // JSONException.
        assertEquals("Reza", users.getJSONObject(users.ids().indexOf(id)).getString("first_name"))
    }

    @Test
    fun `panel look-ups list persons, categories, products, warehouses and price levels`() = runBlocking<Unit> {
        Stub.signIn()
        val panel = PanelDataApi()
        assertEquals(listOf("Sara Karimi"), results(panel.fetchPersons(hashMapOf("offset" to 0, "q" to "&search=sara"))).names())
        assertEquals(listOf("Tea", "Coffee"), results(panel.fetchCategories(hashMapOf("offset" to 0))).names())
        assertEquals(listOf("Green tea", "Black tea"), results(panel.fetchProducts(hashMapOf("offset" to 0))).names())
        val store = StoreApi()
        assertEquals(listOf("Main warehouse"), results(store.listWarehouses(hashMapOf("offset" to 0))).names())
        // Offset 1 skips Retail, the first price level, leaving Wholesale.
        assertEquals(listOf("Wholesale"), results(store.listPriceLevels(hashMapOf("offset" to 1))).names())
        assertEquals(listOf("Black tea"), results(store.searchProducts(hashMapOf("q" to "?search=black"))).names())
        assertEquals(listOf("Coffee"), results(store.searchCategories(hashMapOf("q" to "?name=coffee"))).names())
    }

    @Test
    fun `finance lists accounts, desks and payment methods and updates one`() = runBlocking<Unit> {
        Stub.signIn()
        val finance = PanelRequests()
        assertEquals(listOf("Main account"), results(finance.fetchBankAccounts(hashMapOf("offset" to 0))).names())
        assertEquals(listOf("Front desk"), results(finance.fetchCashDesks(hashMapOf("offset" to 0))).names())
        // Method 2 is switched off, and the list shows it second with active set to false.
        finance.updatePaymentMethod(hashMapOf("id" to 2, "body" to """{"name":"Cash","active":false}"""))
        val methods = results(finance.fetchPaymentMethods(hashMapOf("offset" to 0)))
        assertEquals(listOf(true, false), (0 until methods.length()).map { methods.getJSONObject(it).getBoolean("active") })
    }

    @Test
    fun `gallery uploads, replaces, searches and deletes images`() = runBlocking<Unit> {
        Stub.signIn()
        val store = StoreApi()
        // The title field goes along with the file, and a new image answers 201.
        val uploaded = store.uploadImage("image", image(300), hashMapOf("title" to "Logo"), UploadObserver { _, _ -> })
        assertEquals(201, status(uploaded))
        val id = body(uploaded).getInt("id")
        val file = image(500)
        // The replacement's size of 500 and its file name come back in the search, so the file
        // itself is swapped, not just the title.
        store.updateImageFile("image", file, hashMapOf("id" to id), hashMapOf("title" to "Banner"))
        val found = results(store.searchImages(hashMapOf("q" to "?search=banner"))).getJSONObject(0)
        assertEquals(listOf(id, 500, file.name), listOf(found.getInt("id"), found.getInt("size"), found.getString("image")))
        assertEquals(204, status(store.deleteImage(hashMapOf("id" to id))))
        // Two small uploads give the ids for the bulk delete.
        val ids = (1..2).map { body(store.uploadImage("image", image(10), hashMapOf("title" to "bulk"), UploadObserver { _, _ -> })).getInt("id") }
        // List.toString writes [a, b], which is valid JSON, so the body is an ids array.
        store.bulkDeleteImages(hashMapOf("body" to """{"ids":$ids}"""))
        assertEquals(0, results(store.searchImages(hashMapOf("q" to "?title=bulk"))).length())
    }

    @Test
    fun `ApiRequestLambda runs each panel call by its index, and create runs a fresh copy`() = runBlocking<Unit> {
        Stub.signIn("09121110021")
        val service = ApiHolder(StoreApi())
        // Runs one ApiRequestLambda by index with the given params and returns its raw answer.
        suspend fun call(index: Int, vararg params: Pair<String, Any?>) = ApiRequestLambda(service, hashMapOf(*params), index).invokeSuspend(Unit)
        // Indexes seen here: 0 warehouses, 1 profile update, 2 product search, 3 price levels, 4
        // image delete by id, 5 bulk image delete, 6 image search, 7 phone sign-in step, 8
        // category search.
        assertEquals(listOf("Main warehouse"), results(call(0, "offset" to 0)).names())
        call(1, "body" to """{"first_name":"Nima"}""")
        assertEquals("Nima", body(StoreApi().getProfile()).getString("first_name"))
        assertEquals(listOf("Green tea"), results(call(2, "q" to "?search=green")).names())
        assertEquals(listOf("Retail", "Wholesale"), results(call(3, "offset" to 0)).names())
        assertEquals(200, status(call(7, "body" to """{"phone":"09121110021"}""")))
        assertEquals(listOf("Tea"), results(call(8, "q" to "?search=tea")).names())
        // upload is a plain lambda, so it needs its own runBlocking to call the suspend
        // uploadImage.
        val upload = { runBlocking { body(StoreApi().uploadImage("image", image(10), hashMapOf("title" to "lambda"), UploadObserver { _, _ -> })).getInt("id") } }
        val first = upload()
        assertEquals(listOf(first), results(call(6, "q" to "?title=lambda")).ids())
        assertEquals(204, status(call(4, "id" to first)))
        val second = upload()
        assertEquals(204, status(call(5, "body" to """{"ids":[$second]}""")))
        assertEquals(0, results(call(6, "q" to "?title=lambda")).length())
        // create ignores its argument and runs a copy with offset 1, which leaves only Wholesale.
        val fresh = ApiRequestLambda(service, hashMapOf("offset" to 1), 3).create("ignored")
        assertEquals(listOf("Wholesale"), results(fresh).names())
    }
}

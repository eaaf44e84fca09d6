/*
 * Checks the failure rules the calls rely on: which calls throw before sending, which bad inputs
 * fail by type, and how blank queries and missing tokens are handled. It also checks what paging
 * reports on errors and where upload progress ends. Each test sets its own session through Stub,
 * and restore signs out after every test.
 */
package unnamed

import androidx.paging.PagingSource
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Test
import java.io.File
import java.net.ServerSocket

/** The rules and error paths that the jobs rest on. */
class ErrorPathsTest {
    @AfterEach
    fun restore() = Stub.signOut()

    @Test
    fun `signed out, a call that casts the stored user throws before anything is sent`() = runBlocking<Unit> {
        Stub.signOut()
        // Counting the cart items before and after shows that the throwing call reached no server.
        val cartBefore = body(CartApiService().getCart()).getJSONArray("items").length()
        assertThrows(NullPointerException::class.java) { runBlocking { StoreApi2().addToCart(hashMapOf("body" to """{"product":1}""")) } }
        assertEquals(cartBefore, body(CartApiService().getCart()).getJSONArray("items").length())
        // These calls also throw NullPointerException while no user is stored.
        assertThrows(NullPointerException::class.java) { runBlocking { LocationApi().listCountries(hashMapOf("offset" to 0)) } }
        assertThrows(NullPointerException::class.java) { runBlocking { PanelRequests().fetchCashDesks(hashMapOf("offset" to 0)) } }
        assertThrows(NullPointerException::class.java) { runBlocking { DeliveryApi().getCities(hashMapOf()) } }
    }

    @Test
    fun `a body that is not a String throws`() = runBlocking<Unit> {
        Stub.signIn()
        // Only a String body is accepted; a JSONObject body, or an Int passed to ApiRequestLambda,
        // fails with ClassCastException.
        assertThrows(ClassCastException::class.java) { runBlocking { StoreApi().updateProfile(hashMapOf("body" to JSONObject())) } }
        val signIn = ApiRequestLambda(ApiHolder(StoreApi()), hashMapOf("body" to 7), 7)
        assertThrows(ClassCastException::class.java) { runBlocking { signIn.invokeSuspend(Unit) } }
    }

    @Test
    fun `a blank q leaves the bare path`() = runBlocking<Unit> {
        Stub.signIn()
        // A whitespace-only q counts as none, so both lists hold the full two categories and the
        // link search answers 200.
        assertEquals(2, results(StoreApi().searchCategories(hashMapOf("q" to "   "))).length())
        assertEquals(2, results(StoreApi2().getProductCategories(hashMapOf("q" to " "))).length())
        assertEquals(200, status(CompanyApiClient().searchLinks(hashMapOf("q" to "  "))))
    }

    @Test
    fun `signed out, store look-ups go without a token while company writes send an empty one and get 401`() = runBlocking<Unit> {
        Stub.signOut()
        assertEquals(listOf("Iran", "Turkey"), results(AddressService().getCountries()).names())
        val company = CompanyApiClient()
        // Signed out, these company calls still send and get 401, unlike the store look-up above,
        // which succeeds while signed out.
        assertEquals(401, status(company.createPhone(hashMapOf("body" to "{}"))))
        assertEquals(401, status(company.updateLink(hashMapOf("id" to 1, "body" to "{}"))))
        assertEquals(401, status(company.deleteAddress(hashMapOf("id" to 1))))
        assertEquals(401, status(company.searchPhones(hashMapOf())))
    }

    @Test
    fun `paging reports ErrorState on a failed status, and no state when no answer can be read`() = runBlocking<Unit> {
        val states = MutableStateFlow<Any?>(null)
        val source = ProductsPagingSource(hashMapOf("q" to ""), states)
        val params = PagingSource.LoadParams.Refresh<Int>(null, 50, false)
        Stub.signOut()
        // With an unknown token and no user, the server answers 401, which the source records as
        // an ErrorState.
        SessionStore.tokenFlow.value = "unknown"
        assertInstanceOf(PagingSource.LoadResult.Error::class.java, source.load(params))
        assertEquals(401, (states.value as ErrorState).code)
        // Port 0 picks a free port, and closing the socket leaves nothing listening there.
        val closed = ServerSocket(0).use { it.localPort }
        System.setProperty("api.origin", "http://127.0.0.1:$closed")
        // Now send throws, yet load still returns Error, and the state stays the LoadingState set
        // before the request.
        assertInstanceOf(PagingSource.LoadResult.Error::class.java, source.load(params))
        assertSame(LoadingState, states.value)
    }

    @Test
    fun `the upload observer hears its progress end at the whole file`() = runBlocking<Unit> {
        Stub.signIn()
        val file = File.createTempFile("photo", ".jpg").apply { writeBytes(ByteArray(20_000)); deleteOnExit() }
        val heard = mutableListOf<Pair<Long, Long>>()
        StoreApi().uploadImage("image", file, hashMapOf(), UploadObserver { sent, total -> heard += sent to total })
        // 20,000 bytes arrive in three reports, 8192, 16384 and 20000, each with a total of 20000.
        assertEquals(20_000L to 20_000L, heard.last())
        assertEquals(heard.map { it.first }.sorted(), heard.map { it.first })
        assertEquals(true, heard.size > 1)
    }
}

/*
 * Loads pages of store products for Paging 3 and mirrors each request's outcome into the shared
 * loadStates flow. load picks one of three product URLs from params, attaches the session token
 * and calls HttpClient.request, expecting a JSONObject with status, body and header strings. On a
 * success code the body is parsed with Gson into ProductListMapper and returned as a page keyed by
 * item offset. Other codes and any thrown exception become LoadResult.Error. getRefreshKey
 * subtracts 50 from the nearest page's next offset, so a page whose nextKey is 100 refreshes from
 * 50.
 */
package unnamed

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.google.gson.GsonBuilder
import ir.moeinstore.app.mapper.app.product.ProductListMapper
import java.text.DateFormat
import java.lang.reflect.Type
import java.util.HashMap
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import org.json.JSONObject

class ProductsPagingSource(
    private val params: HashMap<String, String>,
    private val loadStates: MutableStateFlow<Any?>
) : PagingSource<Int, ProductListMapper.Product>() {

    override suspend fun load(loadParams: LoadParams<Int>): LoadResult<Int, ProductListMapper.Product> = try {
        // Loading is published first and is then replaced by Success or Error, but if an exception
        // is thrown the flow stays at Loading.
        loadStates.value = LoadingState

        val pageSize = loadParams.loadSize
        // Keys are item offsets, and a null key starts the load at 0.
        val offset = loadParams.key ?: 0

        // action takes precedence over flag, and flag over q; action and q are appended raw, so
        // they need their own leading &.
        val url: String = when {
            !params.get("action").isNullOrEmpty() -> {
                "https://shop.example/store/products?&limit=${pageSize}&offset=${offset}${params.get("action")}"
            }

            !params.get("flag").isNullOrEmpty() -> {
                "https://shop.example/store/widget_products/${params.get("flag")}?&limit=${pageSize}&offset=${offset}"
            }

            else -> {
                "https://shop.example/store/products?limit=${pageSize}&offset=${offset}${params.get("q") ?: ""}"
            }
        }

        // current auth token from the session store
        val token: String = SessionStore.tokenFlow.first()

        val headers: HashMap<String, String> =
            hashMapOf("Content-Type" to "application/json")

        if (token.isNotEmpty()) {
            headers["Authorization"] = "Token " + token
        }

        val httpResult: JSONObject = HttpClient.request(
            url,
            "GET",
            headers = headers
        ) as JSONObject

        val codeString = httpResult.getString("responseStatus")
        // toInt throws on a non-numeric status, and the catch below turns that into
        // LoadResult.Error.
        val code = codeString.toInt()
        val result = httpResult.getString("responseBody")
        val header = httpResult.getString("responseHeader")

        if (code in HttpClient.successCodes) {
            loadStates.value = (
                SuccessState(
                    code,
                    result,
                    header
                )
            )

            val modelClass: Type = ProductListMapper::class.java

            val builder = GsonBuilder()
            builder.serializeNulls()
            builder.setDateFormat(DateFormat.LONG)
            val response: ProductListMapper =
                builder.create().fromJson(result, modelClass)

            // Calculate next offset; pages advance by 50 items
            val nextOffset =
                if (response.next != null) offset + 50 else null

            // The null previous key lets paging run only forward, and Int.MIN_VALUE leaves the
            // counts of items before and after unknown. The !! throws when results or products are
            // absent, and that exception also ends in the catch.
            LoadResult.Page(
                response.results?.products!!,
                null,
                nextOffset,
                Int.MIN_VALUE,
                Int.MIN_VALUE
            )
        } else {
            loadStates.value = (
                ErrorState(
                    result,
                    code,
                    header,
                    null
                )
            )

            // The message carries the status, for example "HTTP response code: 404".
            LoadResult.Error<Int, ProductListMapper.Product>(Exception("HTTP response code: $code"))
        }

    } catch (e: Exception) {
        LoadResult.Error<Int, ProductListMapper.Product>(e)
    }

    /** Refreshes from the offset of the page nearest the anchor position. */
    override fun getRefreshKey(state: PagingState<Int, ProductListMapper.Product>): Int? =
        state.anchorPosition?.let { state.closestPageToPosition(it)?.nextKey?.minus(50) }
}

package unnamed

import ir.moeinstore.app.mapper.app.product.ProductListMapper
import java.lang.reflect.Type
import java.util.HashMap
import org.json.JSONObject

class ProductsPagingSource(
    private val params: HashMap<String, String>,
    private val loadStates: h92
) : qd3<Int, ProductListMapper.Product>() {

    override suspend fun a(loadParams: md3<Int>) = try {
        loadStates.j(LoadingState)

        val pageSize = loadParams.a
        // A null key means the first load, which starts at offset 0.
        val offset = loadParams.a() ?: 0

        // Priority is action, then flag, then q. Action and q are appended right after offset, so
        // each must start with "&".
        val url: String = when {
            !params.get("action").isNullOrEmpty() -> {
                "https://shop.example/store/products?&limit=${pageSize}&offset=${offset}${params.get("action")}"
            }

            !params.get("flag").isNullOrEmpty() -> {
                "https://shop.example/store/widget_products/${params.get("flag")}?&limit=${pageSize}&offset=${offset}"
            }

            else -> {
                "https://shop.example/store/products?limit=${pageSize}&offset=${offset}${params.get("q")}"
            }
        }

        // current auth token from the session store
        val token: String = p(SessionStore.tokenFlow)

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
        val code = codeString.toInt()
        val result = httpResult.getString("responseBody")
        val header = httpResult.getString("responseHeader")

        // Only codes in HttpClient.successCodes are parsed. Any other status is reported as
        // ErrorState and returned as an error result naming the code.
        if (code in HttpClient.successCodes) {
            loadStates.j(
                SuccessState(
                    code,
                    result,
                    header
                )
            )

            val modelClass: Type = ProductListMapper::class.java

            val builder = te2()
            builder.e = true
            builder.n = 1
            builder.c()
            val response: ProductListMapper =
                se2(builder).a(result, modelClass)

            // Calculate next offset; pages advance by 50 items
            val nextOffset =
                if (response.next != null) offset + 50 else null

            od3(
                response.results?.products!!,
                nextOffset,
                Int.MIN_VALUE,
                Int.MIN_VALUE
            )
        } else {
            loadStates.j(
                ErrorState(
                    result,
                    code,
                    header,
                    null
                )
            )

            nd3<Int, ProductListMapper.Product>(Exception("HTTP response code: $code"))
        }

    } catch (e: Exception) {
        // Any exception becomes an error result, including a non-numeric status, a missing JSON
        // field or null products. loadStates gets no ErrorState on this path.
        nd3<Int, ProductListMapper.Product>(e)
    }
}

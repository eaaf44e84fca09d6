/*
 * Wraps store HTTP endpoints for checkout, cart, addresses, product options, delivery methods and
 * payment methods in suspend functions. Each method follows the same path: it builds a JSON
 * Content-Type header map and picks a URL and HTTP verb. It adds Authorization only when the
 * inherited runDefaultCall yields a non-empty value, then returns HttpClient.request's untyped
 * result unchanged. Arguments arrive in a HashMap: "body" carries a ready-made string payload,
 * while "product_id" and "ref" feed URL building. The class declares no fields, so the calls need
 * no set order.
 */
package unnamed

import java.util.HashMap

/**
 * Extends StoreApi for runDefaultCall, which supplies the authorization value.
 */
class StoreApiClient: StoreApi() {
    /**
     * POSTs the caller's prebuilt checkout string; nothing here serializes or validates it.
     */
    suspend fun submitCheckout(body: HashMap<String, Any?>): Any? {
        val headers = HeaderUtils.headerOf("Content-Type", "application/json")
        val url = "https://shop.example/store/checkout"
        val method = "POST"
        val token = runDefaultCall()
        
        // The header value comes from a second runDefaultCall, not from the token just checked;
        // when that check fails, only the headerOf headers are sent.
        if (token.isNotEmpty()) HeaderUtils.addHeader("Token ", runDefaultCall(), headers, "Authorization")
        
        // A missing "body" key sends a null payload, while a non-String value under it throws
        // ClassCastException from the cast.
        return HttpClient.request(url, method, headers, body["body"] as String?)
    }
    
    suspend fun getAddresses(): Any? {
        val headers = HeaderUtils.headerOf("Content-Type", "application/json")
        // The query is fixed at limit 50 and offset 0, so only that first page is requested.
        val url = "https://shop.example/store/user/addresses?limit=50&offset=0"
        val method = "GET"
        val token = runDefaultCall()
        
        if (token.isNotEmpty()) HeaderUtils.addHeader("Token ", runDefaultCall(), headers, "Authorization")
        
        return HttpClient.request(url, method, headers)
    }
    
    suspend fun getCart(): Any? {
        val headers = HeaderUtils.headerOf("Content-Type", "application/json")
        val url = "https://shop.example/store/cart"
        val method = "GET"
        val token = runDefaultCall()
        
        if (token.isNotEmpty()) HeaderUtils.addHeader("Token ", runDefaultCall(), headers, "Authorization")
        
        return HttpClient.request(url, method, headers)
    }
    
    suspend fun getProductOptions(body: HashMap<String, Any?>): Any? {
        val headers = HeaderUtils.headerOf("Content-Type", "application/json")
        // A missing "product_id" key passes null to UrlBuilder.build.
        val url = UrlBuilder.build(body["product_id"], "https://shop.example/store/products/", "/options")
        val method = "GET"
        val token = runDefaultCall()
        
        if (token.isNotEmpty()) HeaderUtils.addHeader("Token ", runDefaultCall(), headers, "Authorization")
        
        return HttpClient.request(url, method, headers)
    }
    
    suspend fun getDeliveryMethods(): Any? {
        val headers = HeaderUtils.headerOf("Content-Type", "application/json")
        val url = "https://shop.example/store/checkout/delivery_methods"
        val method = "GET"
        val token = runDefaultCall()
        
        if (token.isNotEmpty()) HeaderUtils.addHeader("Token ", runDefaultCall(), headers, "Authorization")
        
        return HttpClient.request(url, method, headers)
    }
    
    suspend fun getPaymentMethods(): Any? {
        val headers = HeaderUtils.headerOf("Content-Type", "application/json")
        val url = "https://shop.example/store/checkout/payment_methods"
        val method = "GET"
        val token = runDefaultCall()
        
        if (token.isNotEmpty()) HeaderUtils.addHeader("Token ", runDefaultCall(), headers, "Authorization")
        
        return HttpClient.request(url, method, headers)
    }
    
    suspend fun removeCartItem(body: HashMap<String, Any?>): Any? {
        val headers = HeaderUtils.headerOf("Content-Type", "application/json")
        // The same "ref" key and "?cart" suffix are used by updateCartItem, so removal and update
        // hit one URL and differ only by verb and payload.
        val url = UrlBuilder.build(body["ref"], "https://shop.example/store/cart/items/", "?cart")
        val method = "DELETE"
        val token = runDefaultCall()
        
        if (token.isNotEmpty()) HeaderUtils.addHeader("Token ", runDefaultCall(), headers, "Authorization")
        
        return HttpClient.request(url, method, headers)
    }
    
    suspend fun updateCart(body: HashMap<String, Any?>): Any? {
        val headers = HeaderUtils.headerOf("Content-Type", "application/json")
        val url = "https://shop.example/store/cart"
        val method = "PUT"
        val token = runDefaultCall()
        
        if (token.isNotEmpty()) HeaderUtils.addHeader("Token ", runDefaultCall(), headers, "Authorization")
        
        // PUT replaces cart data with the raw "body" string, under the same cast rules as
        // checkout.
        return HttpClient.request(url, method, headers, body["body"] as String?)
    }
    
    suspend fun updateCartItem(body: HashMap<String, Any?>): Any? {
        val headers = HeaderUtils.headerOf("Content-Type", "application/json")
        val url = UrlBuilder.build(body["ref"], "https://shop.example/store/cart/items/", "?cart")
        val method = "PUT"
        val token = runDefaultCall()
        
        if (token.isNotEmpty()) HeaderUtils.addHeader("Token ", runDefaultCall(), headers, "Authorization")
        
        return HttpClient.request(url, method, headers, body["body"] as String?)
    }
}

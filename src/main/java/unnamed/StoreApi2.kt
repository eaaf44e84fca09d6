/*
 * Wraps store endpoints as suspend functions that read named entries from an argument map, build a
 * URL, and pass it to HttpClient.request with a JSON content type. Every method reads getToken()
 * and adds an Authorization header only when the token is non-empty. Most also call
 * loadUserMapper() first, but getProductCategories, getProducts and getRelatedProducts do not.
 * Write calls send args["body"] as the raw request string, reads put their parameters into the
 * path or query, and each result is returned as Any?.
 */
package unnamed

import java.util.HashMap

class StoreApi2 : StoreApi(){


/**
 * The URL is built from args["id"], so id 42 gives store/products/42/comments, and a missing id is
 * concatenated as the text null. The body must be a String or null, because the cast throws for
 * any other type.
 */
suspend fun postProductComment (args : HashMap<String, Any?>): Any? {
  // The stored user is loaded before the request is built. With no user stored, the call throws
  // and nothing is sent.
  loadUserMapper()
  return HttpClient.request(
        "https://shop.example/" + "store/products/" + args["id"] + "/comments",
        "POST",
        HeaderUtils.headersOf("Content-Type", "application/json").apply {
            // An empty token sends the request with no Authorization header.
            if (getToken().isNotEmpty()) {
                HeaderUtils.putWithPrefix("Token ", getToken(), this, "Authorization")
            }
        },
        args["body"] as String?
    )
}

/**
 * Every cart addition goes to the same fixed URL, so the item and quantity can only come from the
 * JSON in args["body"].
 */
suspend fun addToCart (args : HashMap<String, Any?>): Any? {
  loadUserMapper()
  return HttpClient.request(
        "https://shop.example/" + "store/cart",
        "POST",
        HeaderUtils.headersOf("Content-Type", "application/json").apply {
            if (getToken().isNotEmpty()) {
                HeaderUtils.putWithPrefix("Token ", getToken(), this, "Authorization")
            }
        },
        args["body"] as String?
    )
}

suspend fun addFavoriteProduct (args : HashMap<String, Any?>): Any? {
  loadUserMapper()
  return HttpClient.request(
        "https://shop.example/" + "store/user/favorite_product",
        "POST",
        HeaderUtils.headersOf("Content-Type", "application/json").apply {
            if (getToken().isNotEmpty()) {
                HeaderUtils.putWithPrefix("Token ", getToken(), this, "Authorization")
            }
        },
        args["body"] as String?
    )
}

/**
 * Uses the same URL as addFavoriteProduct; only the DELETE method marks this as a removal, and the
 * product is named in the body.
 */
suspend fun removeFavoriteProduct (args : HashMap<String, Any?>): Any? {
  loadUserMapper()
  return HttpClient.request(
        "https://shop.example/" + "store/user/favorite_product",
        "DELETE",
        HeaderUtils.headersOf("Content-Type", "application/json").apply {
            if (getToken().isNotEmpty()) {
                HeaderUtils.putWithPrefix("Token ", getToken(), this, "Authorization")
            }
        },
        args["body"] as String?
    )
}

suspend fun getFavoriteProducts (args : HashMap<String, Any?>): Any? {
  loadUserMapper()
  // The page size is fixed at 50 and offset is passed through unchanged. ordering is added as
  // &ordering=… only when it is non-empty. A non-empty q is appended with no separator, so it must
  // carry its own leading & and any encoding; q "&search=tea" with offset 0 yields
  // ...offset=0&search=tea. A present q that is not a String makes the casts throw.
  return HttpClient.request(
        "https://shop.example/" + "store/user/favorite_products?limit=50&offset=" + args["offset"] + (if ((args["ordering"] as CharSequence?).isNullOrEmpty())
        ""
        else
        "&ordering=" + args["ordering"]) + (if ((args["q"] as CharSequence?).isNullOrEmpty())
        ""
        else
        args["q"] as String),
        "GET",
        HeaderUtils.headersOf("Content-Type", "application/json").apply {
            if (getToken().isNotEmpty()) {
                HeaderUtils.putWithPrefix("Token ", getToken(), this, "Authorization")
            }
        }
    )
}

suspend fun getProductComments (args : HashMap<String, Any?>): Any? {
  loadUserMapper()
  // The page size is fixed at 50 here as well, so offsets move in steps of 50 to go page by page.
  return HttpClient.request(
        "https://shop.example/" + "store/products/" + args["id"] + "/comments?limit=50&offset=" + args["offset"],
        "GET",
        HeaderUtils.headersOf("Content-Type", "application/json").apply {
            if (getToken().isNotEmpty()) {
                HeaderUtils.putWithPrefix("Token ", getToken(), this, "Authorization")
            }
        }
    )
}

suspend fun getProduct (args : HashMap<String, Any?>): Any? {
  loadUserMapper()
  return HttpClient.request(
        "https://shop.example/" + "store/products/" + args["id"],
        "GET",
        HeaderUtils.headersOf("Content-Type", "application/json").apply {
            if (getToken().isNotEmpty()) {
                HeaderUtils.putWithPrefix("Token ", getToken(), this, "Authorization")
            }
        }
    )
}

suspend fun getProductCategories (args : HashMap<String, Any?>): Any? {
    // A null, blank or empty q adds nothing. Otherwise q is appended directly after the path, so
    // it must start with its own ?; q "?q=tea" gives store/product_categories?q=tea.
    return HttpClient.request(
        "https://shop.example/" + "store/product_categories"+if (args["q"]==null|| StringUtils.isBlank(args["q"].toString())|| args["q"].toString().isEmpty()) {
        ""
    } else {
        args["q"]
    },
        "GET",
        HeaderUtils.headersOf("Content-Type", "application/json").apply {
            if (getToken().isNotEmpty()) {
                HeaderUtils.putWithPrefix("Token ", getToken(), this, "Authorization")
            }
        }
    )
}

suspend fun getProducts (args : HashMap<String, Any?>): Any? {
    // q is handled the same way as in getProductCategories: "?page=2" gives store/products?page=2,
    // and without q the bare store/products URL is requested.
    return HttpClient.request(
        "https://shop.example/" + "store/products"+if (args["q"]==null|| StringUtils.isBlank(args["q"].toString())|| args["q"].toString().isEmpty()) {
        ""
    } else {
        args["q"]
    },
        "GET",
        HeaderUtils.headersOf("Content-Type", "application/json").apply {
            if (getToken().isNotEmpty()) {
                HeaderUtils.putWithPrefix("Token ", getToken(), this, "Authorization")
            }
        }
    )
}

suspend fun getRelatedProducts (args : HashMap<String, Any?>): Any? {
    // Only args["id"] is used, so id 7 gives store/products/7/related.
    return HttpClient.request(
        "https://shop.example/" + "store/products/" + args["id"] + "/related",
        "GET",
        HeaderUtils.headersOf("Content-Type", "application/json").apply {
            if (getToken().isNotEmpty()) {
                HeaderUtils.putWithPrefix("Token ", getToken(), this, "Authorization")
            }
        }
    )
}

suspend fun removeCartItem (args : HashMap<String, Any?>): Any? {
  loadUserMapper()
  // The item is addressed by args["ref"] in the path, and a fixed ?cart query with no value is
  // sent alongside it.
  return HttpClient.request(
        "https://shop.example/" + "store/cart/items/" + args["ref"] + "?cart",
        "DELETE",
        HeaderUtils.headersOf("Content-Type", "application/json").apply {
            if (getToken().isNotEmpty()) {
                HeaderUtils.putWithPrefix("Token ", getToken(), this, "Authorization")
            }
        }
    )
}

suspend fun updateCartItem (args : HashMap<String, Any?>): Any? {
  loadUserMapper()
  // Shares its URL with removeCartItem; the difference is PUT with args["body"] instead of DELETE.
  return HttpClient.request(
        "https://shop.example/" + "store/cart/items/" + args["ref"] + "?cart",
        "PUT",
        HeaderUtils.headersOf("Content-Type", "application/json").apply {
            if (getToken().isNotEmpty()) {
                HeaderUtils.putWithPrefix("Token ", getToken(), this, "Authorization")
            }
        },
        args["body"] as String?
    )
}

}

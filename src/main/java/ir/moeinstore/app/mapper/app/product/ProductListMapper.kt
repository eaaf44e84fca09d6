/*
 * Page shape: next links the following page or is null, and results nests the product list.
 */
package ir.moeinstore.app.mapper.app.product

/** One page of the products list. */
data class ProductListMapper(val next: String? = null, val results: Results? = null) {
    data class Results(val products: List<Product>? = null)

    data class Product(val id: Int? = null, val name: String? = null)
}

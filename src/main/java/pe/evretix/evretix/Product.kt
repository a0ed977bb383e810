/*
 * Holds a product's fields as immutable data; finalPrice is a stored field and is not derived from
 * price or promoPrice here.
 */
package pe.evretix.evretix

data class Product(
    val id: Int,
    val name: String,
    val description: String?,
    val imageUrl: String?,
    val price: Double,
    val promoPrice: Double?,
    val finalPrice: Double,
    val preparationTime: String?,
    val isFeatured: Boolean
)

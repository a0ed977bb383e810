/*
 * Pairs a product with a mutable count; subtotal is finalPrice times quantity.
 */
package pe.evretix.evretix

data class CartItem(
    val product: Product,
    var quantity: Int
) {
    fun getSubtotal(): Double = product.finalPrice * quantity
}

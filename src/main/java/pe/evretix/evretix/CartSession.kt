/*
 * Keeps one app-wide in-memory cart plus the slug, name and address of its restaurant. Lines are
 * matched by product id, and clear resets items and restaurant together.
 */
package pe.evretix.evretix

object CartSession {
    private val mutableItems = mutableListOf<CartItem>()

    var restaurantSlug: String = ""
        private set

    var restaurantName: String = ""
        private set

    var restaurantAddress: String = ""
        private set

    /**
     * The list is a copy, but its CartItem objects are shared, so changing their quantity changes
     * the cart.
     */
    fun getItems(): List<CartItem> = mutableItems.toList()

    fun setRestaurant(slug: String, name: String, address: String?) {
        restaurantSlug = slug
        restaurantName = name
        restaurantAddress = address ?: ""
    }

    /**
     * An empty cart never counts as different, so the restaurant fields left after removing the
     * last item block nothing.
     */
    fun isFromDifferentRestaurant(slug: String): Boolean {
        return mutableItems.isNotEmpty() &&
            restaurantSlug.isNotBlank() &&
            restaurantSlug != slug
    }

    fun currentRestaurantDisplayName(): String {
        return if (restaurantName.isBlank()) "otro restaurante" else restaurantName
    }

    fun addProduct(product: Product) {
        // Adding the same id twice gives one line with quantity 2, not two lines.
        val existing = mutableItems.firstOrNull { it.product.id == product.id }
        if (existing != null) {
            existing.quantity += 1
        } else {
            mutableItems.add(CartItem(product, 1))
        }
    }

    fun increase(productId: Int) {
        mutableItems.firstOrNull { it.product.id == productId }?.let {
            it.quantity += 1
        }
    }

    fun decrease(productId: Int) {
        // Unknown ids are ignored; at quantity 1 the line is removed.
        val item = mutableItems.firstOrNull { it.product.id == productId } ?: return
        item.quantity -= 1
        if (item.quantity <= 0) mutableItems.remove(item)
    }

    fun remove(productId: Int) {
        mutableItems.removeAll { it.product.id == productId }
    }

    fun totalQuantity(): Int = mutableItems.sumOf { it.quantity }

    /**
     * Equals the sum of each item's getSubtotal.
     */
    fun totalAmount(): Double = mutableItems.sumOf { it.product.finalPrice * it.quantity }

    fun isEmpty(): Boolean = mutableItems.isEmpty()

    fun clear() {
        mutableItems.clear()
        restaurantSlug = ""
        restaurantName = ""
        restaurantAddress = ""
    }
}

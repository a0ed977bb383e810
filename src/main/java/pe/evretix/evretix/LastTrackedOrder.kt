/*
 * Groups an order's code, phone, restaurant name, total and status.
 */
package pe.evretix.evretix

data class LastTrackedOrder(
    val code: String,
    val phone: String,
    val restaurantName: String,
    val total: Double,
    val status: String
)

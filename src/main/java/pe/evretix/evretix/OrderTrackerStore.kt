/*
 * Persists a single tracked order in a private SharedPreferences file, so get returns what the
 * latest save wrote until clear wipes it. Each save overwrites the same keys, so only one order is
 * held at a time, and get treats a blank stored code as no order at all.
 */
package pe.evretix.evretix

import android.content.Context

object OrderTrackerStore {

    private const val PREFS = "evretix_last_order_tracking"
    private const val KEY_CODE = "order_code"
    private const val KEY_PHONE = "phone"
    private const val KEY_RESTAURANT = "restaurant_name"
    private const val KEY_TOTAL = "total"
    private const val KEY_STATUS = "status"

    fun save(
        context: Context,
        code: String,
        phone: String,
        restaurantName: String,
        total: Double,
        status: String = "pending_restaurant",
    ) {
        // A blank code would make get report no order, so nothing is written.
        if (code.isBlank()) return

        context.applicationContext
            .getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_CODE, code.trim())
            .putString(KEY_PHONE, phone.trim())
            .putString(KEY_RESTAURANT, restaurantName.trim())
            .putFloat(KEY_TOTAL, total.toFloat())
            .putString(KEY_STATUS, status.trim().ifBlank { "pending_restaurant" })
            .apply()
    }

    fun get(context: Context): LastTrackedOrder? {
        val prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val code = prefs.getString(KEY_CODE, "").orEmpty().trim()
        if (code.isBlank()) return null

        return LastTrackedOrder(
            code = code,
            phone = prefs.getString(KEY_PHONE, "").orEmpty(),
            restaurantName = prefs.getString(KEY_RESTAURANT, "Restaurante").orEmpty().ifBlank { "Restaurante" },
            total = prefs.getFloat(KEY_TOTAL, 0f).toDouble(),
            status = prefs.getString(KEY_STATUS, "pending_restaurant").orEmpty().ifBlank { "pending_restaurant" },
        )
    }

    /**
     * Removes every key in this preferences file, so get returns null afterwards.
     */
    fun clear(context: Context) {
        context.applicationContext
            .getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .clear()
            .apply()
    }
}

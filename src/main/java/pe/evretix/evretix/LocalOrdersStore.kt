package pe.evretix.evretix

import android.content.Context
import org.json.JSONArray

/**
 * The orders placed on this phone, newest first, kept as one JSON array. An order added again by
 * code replaces the one that was there.
 */
object LocalOrdersStore {

    private const val PREFS = "evretix_local_orders"
    private const val KEY_ORDERS = "orders"

    fun add(context: Context, order: LastTrackedOrder) {
        write(context, listOf(order) + list(context).filter { it.code != order.code })
    }

    fun updateStatus(context: Context, code: String, status: String) {
        write(context, list(context).map { if (it.code == code) it.copy(status = status) else it })
    }

    fun list(context: Context): List<LastTrackedOrder> {
        return JSONArray(prefs(context).getString(KEY_ORDERS, "[]")).objects().map { it.toTrackedOrder() }
    }

    fun count(context: Context): Int = list(context).size

    fun clear(context: Context) {
        prefs(context).edit().remove(KEY_ORDERS).apply()
    }

    private fun write(context: Context, orders: List<LastTrackedOrder>) {
        prefs(context).edit().putString(KEY_ORDERS, JSONArray(orders.map { it.toJson() }).toString()).apply()
    }

    private fun prefs(context: Context) =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
}

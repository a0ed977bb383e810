/*
 * Shows one order's progress. It first shows the code, restaurant name and total carried in the
 * intent built by intent(), then loads the full order from the API on a worker thread. renderOrder
 * writes the fetched status back to OrderTrackerStore and LocalOrdersStore. It then redraws the
 * status texts, the step list, the items and the history. The refresh button reruns loadOrder and
 * is disabled while a request is in flight.
 */
package pe.evretix.evretix

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import org.json.JSONArray
import org.json.JSONObject

/** One order's status, steps, details and history, loaded by code and phone from the API. */
class OrderTrackingActivity : AppCompatActivity() {

    private lateinit var trackingStatusTitle: TextView
    private lateinit var trackingStatusMessage: TextView
    private lateinit var trackingStepsContainer: LinearLayout
    private lateinit var trackingRestaurantText: TextView
    private lateinit var trackingTotalText: TextView
    private lateinit var trackingPaymentText: TextView
    private lateinit var trackingDriverText: TextView
    private lateinit var trackingItemsContainer: LinearLayout
    private lateinit var trackingHistoryContainer: LinearLayout
    private lateinit var trackingRefreshButton: Button
    /**
     * Both become empty strings when the extras are missing and are still used to build the
     * tracking path.
     */
    private var code = ""
    private var phone = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_tracking)

        trackingStatusTitle = findViewById(R.id.trackingStatusTitle)
        trackingStatusMessage = findViewById(R.id.trackingStatusMessage)
        trackingStepsContainer = findViewById(R.id.trackingStepsContainer)
        trackingRestaurantText = findViewById(R.id.trackingRestaurantText)
        trackingTotalText = findViewById(R.id.trackingTotalText)
        trackingPaymentText = findViewById(R.id.trackingPaymentText)
        trackingDriverText = findViewById(R.id.trackingDriverText)
        trackingItemsContainer = findViewById(R.id.trackingItemsContainer)
        trackingHistoryContainer = findViewById(R.id.trackingHistoryContainer)
        trackingRefreshButton = findViewById(R.id.trackingRefreshButton)

        // The extra keys must match those written by intent() in the companion object.
        code = intent.getStringExtra("extra_order_code").orEmpty()
        phone = intent.getStringExtra("extra_phone").orEmpty()
        findViewById<TextView>(R.id.trackingOrderCodeText).text = "#$code"
        trackingRestaurantText.text = intent.getStringExtra("extra_restaurant_name").orEmpty()
        // These values show until the API answers; renderOrder replaces them with the fetched
        // ones.
        trackingTotalText.text = "Total: ${money(intent.getDoubleExtra("extra_total", 0.0))}"

        findViewById<View>(R.id.trackingBackButton).setOnClickListener { finish() }
        trackingRefreshButton.setOnClickListener { loadOrder() }

        loadOrder()
    }

    private fun loadOrder() {
        trackingRefreshButton.isEnabled = false
        // On failure the title is replaced and the message shows the exception text, so the screen
        // never stays on this loading text.
        trackingStatusTitle.text = "Buscando tu pedido…"

        Thread {
            try {
                val order = ApiClient.get(ApiClient.buildOrderTrackPath(code, phone)).getJSONObject("data")
                runOnUiThread {
                    trackingRefreshButton.isEnabled = true
                    renderOrder(order)
                }
            } catch (e: Exception) {
                runOnUiThread {
                    trackingRefreshButton.isEnabled = true
                    trackingStatusTitle.text = "No pudimos cargar tu pedido"
                    trackingStatusMessage.text = e.message ?: "Error desconocido"
                }
            }
        }.start()
    }

    private fun renderOrder(order: JSONObject) {
        val tracked = order.toTrackedOrder()
        // The home cards and my orders read the stores, so they show the status seen last.
        OrderTrackerStore.save(this, tracked.code, tracked.phone, tracked.restaurantName, tracked.total, tracked.status)
        // updateStatus only changes an entry whose code matches, so an order missing from the
        // local list is not added here.
        LocalOrdersStore.updateStatus(this, tracked.code, tracked.status)

        trackingStatusTitle.text = statusLabel(tracked.status)
        trackingStatusMessage.text = statusMessage(tracked.status)
        trackingRestaurantText.text = tracked.restaurantName
        trackingTotalText.text = "Total: ${money(tracked.total)}"
        val payment = order.optString("payment_method")
        // A method without a label is shown as it came; an absent one shows as empty.
        trackingPaymentText.text = "Pago: ${OrderActivity.PAYMENT_LABELS[payment] ?: payment}"
        val driver = order.textOrNull("driver_name")
        // The text is set even when driver is null, but the view is then hidden.
        trackingDriverText.text = "🛵 Repartidor: $driver"
        trackingDriverText.visibility = if (driver == null) View.GONE else View.VISIBLE

        // A step is done once the order or its history has reached it or a later one, so a
        // rejected order keeps the steps it went through.
        val history = (order.optJSONArray("history") ?: JSONArray()).objects()
        // Labels are compared rather than raw statuses, so "created" counts as
        // "pending_restaurant" because both map to "Enviado". For example, history created,
        // accepted with status rejected gives Enviado, Aceptado, Rechazado; lastDone is 1, and the
        // first two steps are ticked.
        val reached = (history.map { it.getString("status") } + tracked.status).map(::statusLabel)
        // -1 when no step label was reached, which leaves every step unticked. Any step before
        // lastDone is ticked even if the history skipped it.
        val lastDone = STEPS.indexOfLast { statusLabel(it) in reached }
        trackingStepsContainer.removeAllViews()
        STEPS.forEachIndexed { index, step ->
            val done = index <= lastDone
            val color = if (done) R.color.primary_green else R.color.text_muted
            trackingStepsContainer.addView(text((if (done) "✓  " else "○  ") + statusLabel(step), 14f, color, done))
        }

        trackingItemsContainer.removeAllViews()
        (order.optJSONArray("items") ?: JSONArray()).objects().forEach { item ->
            val line = "${item.getInt("quantity")} × ${item.getString("name")}  ·  ${money(item.getDouble("subtotal"))}"
            trackingItemsContainer.addView(text(line, 13.5f, R.color.navy_dark, false))
        }

        trackingHistoryContainer.removeAllViews()
        history.forEach { entry ->
            val line = "${statusLabel(entry.getString("status"))}  ·  ${entry.optString("created_at")}"
            trackingHistoryContainer.addView(text(line, 13f, R.color.text_muted, false))
        }
    }

    /**
     * Covers the same statuses as statusLabel, with the same fallback for any other value.
     */
    private fun statusMessage(status: String): String {
        return when (status) {
            "created", "pending_restaurant" -> "Tu pedido fue enviado y espera la confirmación del restaurante."
            "accepted" -> "El restaurante aceptó tu pedido."
            "preparing" -> "El restaurante está preparando tu pedido."
            "ready_for_pickup" -> "Tu pedido está listo y espera al repartidor."
            "assigned" -> "Un repartidor fue asignado a tu pedido."
            "picked_up" -> "Tu pedido va en camino."
            "delivered" -> "Tu pedido fue entregado. ¡Buen provecho!"
            "rejected" -> "El restaurante no pudo aceptar tu pedido."
            "cancelled" -> "Tu pedido fue cancelado."
            else -> "Estamos revisando el estado de tu pedido."
        }
    }

    companion object {
        /**
         * The list order defines progress. "created" is left out because it shares its label with
         * "pending_restaurant", and rejected and cancelled are never steps.
         */
        private val STEPS = listOf(
            "pending_restaurant", "accepted", "preparing", "ready_for_pickup", "assigned", "picked_up", "delivered"
        )

        /** Opens this screen for an order; every screen that opens it comes through here. */
        fun intent(context: Context, order: LastTrackedOrder): Intent {
            // Carries the values the screen shows before the API responds.
            return Intent(context, OrderTrackingActivity::class.java)
                .putExtra("extra_order_code", order.code)
                .putExtra("extra_phone", order.phone)
                .putExtra("extra_restaurant_name", order.restaurantName)
                .putExtra("extra_total", order.total)
        }
    }
}

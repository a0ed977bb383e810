/*
 * Lists the orders kept in LocalOrdersStore as tappable cards, opens OrderTrackingActivity for the
 * tapped one, and can refresh every stored status from the API or clear the local stores. Views
 * are looked up once in onCreate. renderOrders rebuilds the whole list from the store each time it
 * runs, so the store is the only source of what is shown. A refresh makes its network calls on a
 * worker thread and writes each new status to the store, then re-renders on the UI thread.
 */
package pe.evretix.evretix

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

/** The orders placed on this phone (LocalOrdersStore), with their last known status. */
class MyOrdersActivity : AppCompatActivity() {

    private lateinit var myOrdersContainer: LinearLayout
    private lateinit var myOrdersEmptyText: TextView
    private lateinit var myOrdersSubtitle: TextView
    private lateinit var myOrdersRefreshButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_orders)

        myOrdersContainer = findViewById(R.id.myOrdersContainer)
        myOrdersEmptyText = findViewById(R.id.myOrdersEmptyText)
        myOrdersSubtitle = findViewById(R.id.myOrdersSubtitle)
        myOrdersRefreshButton = findViewById(R.id.myOrdersRefreshButton)

        findViewById<View>(R.id.myOrdersBackButton).setOnClickListener { finish() }
        myOrdersRefreshButton.setOnClickListener { refreshStatuses() }
        // Both stores are cleared so that neither this list nor anything reading OrderTrackerStore
        // keeps showing the removed orders.
        findViewById<View>(R.id.myOrdersClearButton).setOnClickListener {
            LocalOrdersStore.clear(this)
            OrderTrackerStore.clear(this)
            renderOrders()
        }
    }

    /** The tracking screen stores newer statuses, so the list is rendered again on return. */
    override fun onResume() {
        super.onResume()
        renderOrders()
    }

    /**
     * The container is emptied before adding cards, otherwise each resume or refresh would append
     * a second copy of the list. With no orders the subtitle reads "0 pedidos guardados en este
     * celular" and the empty text is shown.
     */
    private fun renderOrders() {
        val orders = LocalOrdersStore.list(this)
        myOrdersSubtitle.text = if (orders.size == 1) {
            "1 pedido guardado en este celular"
        } else {
            "${orders.size} pedidos guardados en este celular"
        }
        myOrdersEmptyText.visibility = if (orders.isEmpty()) View.VISIBLE else View.GONE

        myOrdersContainer.removeAllViews()
        orders.forEach { order ->
            myOrdersContainer.addView(card().apply {
                addView(text(order.restaurantName, 16f, R.color.navy_dark, true))
                addView(text("#${order.code}  ·  ${money(order.total)}", 13f, R.color.text_muted, false))
                addView(text(statusLabel(order.status), 13f, R.color.primary_orange_dark, true))
                setOnClickListener {
                    startActivity(OrderTrackingActivity.intent(this@MyOrdersActivity, order))
                }
            })
        }
    }

    /**
     * The list is read once before the thread starts, so an order added while the refresh runs is
     * not refreshed. The button stays disabled until the UI-thread block runs, which keeps two
     * refreshes from running at once.
     */
    private fun refreshStatuses() {
        val orders = LocalOrdersStore.list(this)
        myOrdersRefreshButton.isEnabled = false

        Thread {
            // An order the API can't give now keeps the status it had.
            val failed = orders.count { order ->
                try {
                    val data = ApiClient.get(ApiClient.buildOrderTrackPath(order.code, order.phone)).getJSONObject("data")
                    // The status is written to the store from the worker thread; renderOrders
                    // reads it back afterwards.
                    LocalOrdersStore.updateStatus(this, order.code, data.getString("status"))
                    false
                } catch (_: Exception) {
                    true
                }
            }

            runOnUiThread {
                myOrdersRefreshButton.isEnabled = true
                renderOrders()
                if (failed > 0) {
                    Toast.makeText(this, "No pudimos actualizar $failed de tus pedidos.", Toast.LENGTH_SHORT).show()
                }
            }
        }.start()
    }
}

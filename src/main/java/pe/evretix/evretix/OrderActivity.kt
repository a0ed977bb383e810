/*
 * Shows the cart held in CartSession with −, + and Quitar buttons per item, collects the
 * customer's details, lets the user choose cash, Yape or Plin, and posts the order to /orders.
 * onCreate sets the default payment and draws the cart. Each cart button changes CartSession and
 * then redraws everything through renderCart. confirmOrder validates the inputs and builds the
 * JSON body on the UI thread, then sends it on a worker thread. On success, onOrderPlaced stores
 * the returned order, empties the cart and hands over to the tracking screen.
 */
package pe.evretix.evretix

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import org.json.JSONArray
import org.json.JSONObject

/** Takes CartSession's items to an order: the customer's details, the payment method, and the API. */
class OrderActivity : AppCompatActivity() {

    private lateinit var orderItemsContainer: LinearLayout
    private lateinit var orderEmptyMessage: TextView
    private lateinit var orderSubtotalText: TextView
    private lateinit var orderTotalText: TextView
    private lateinit var orderBottomCountText: TextView
    private lateinit var orderBottomTotalText: TextView
    private lateinit var orderConfirmButton: Button
    private lateinit var paymentHintText: TextView
    private lateinit var paymentOptions: Map<String, TextView>
    /**
     * Holds one of the PAYMENT_LABELS keys and is sent as payment_method. After the default,
     * selectPayment is its only writer.
     */
    private var paymentMethod = "cash"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order)

        orderItemsContainer = findViewById(R.id.orderItemsContainer)
        orderEmptyMessage = findViewById(R.id.orderEmptyMessage)
        orderSubtotalText = findViewById(R.id.orderSubtotalText)
        orderTotalText = findViewById(R.id.orderTotalText)
        orderBottomCountText = findViewById(R.id.orderBottomCountText)
        orderBottomTotalText = findViewById(R.id.orderBottomTotalText)
        orderConfirmButton = findViewById(R.id.orderConfirmButton)
        paymentHintText = findViewById(R.id.paymentHintText)
        // Keys must match PAYMENT_LABELS, since each option's text and the hint are looked up
        // there by the same key.
        paymentOptions = mapOf(
            "cash" to findViewById(R.id.paymentCashOption),
            "yape" to findViewById(R.id.paymentYapeOption),
            "plin" to findViewById(R.id.paymentPlinOption)
        )

        findViewById<TextView>(R.id.orderRestaurantName).text = CartSession.restaurantName.ifBlank { "Tu carrito" }
        findViewById<TextView>(R.id.orderRestaurantAddress).text = CartSession.restaurantAddress
        findViewById<View>(R.id.orderBackButton).setOnClickListener { finish() }
        orderConfirmButton.setOnClickListener { confirmOrder() }
        paymentOptions.forEach { (method, option) ->
            option.text = PAYMENT_LABELS[method]
            option.setOnClickListener { selectPayment(method) }
        }

        // Called here so the backgrounds and hint match the default before the user taps anything.
        selectPayment("cash")
        renderCart()
    }

    /**
     * Every option's background is set on each call, so exactly one shows as selected. Choosing
     * "yape", for example, gives the hint "Pagas con Yape al número del restaurante cuando
     * confirme tu pedido."
     */
    private fun selectPayment(method: String) {
        paymentMethod = method
        paymentOptions.forEach { (key, option) ->
            option.setBackgroundResource(
                if (key == method) R.drawable.bg_payment_option_selected else R.drawable.bg_payment_option_unselected
            )
        }
        paymentHintText.text = when (method) {
            "cash" -> "Pagas en efectivo al recibir tu pedido. Si puedes, ten el monto exacto."
            else -> "Pagas con ${PAYMENT_LABELS[method]} al número del restaurante cuando confirme tu pedido."
        }
    }

    /**
     * All rows are rebuilt from CartSession on each call. Subtotal and total show the same amount
     * because no fee is added on this screen.
     */
    private fun renderCart() {
        val items = CartSession.getItems()
        orderItemsContainer.removeAllViews()
        items.forEach { orderItemsContainer.addView(createItemRow(it)) }
        orderEmptyMessage.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE

        val total = money(CartSession.totalAmount())
        orderSubtotalText.text = "Subtotal: $total"
        orderTotalText.text = "Total: $total"
        orderBottomCountText.text = productsLabel(CartSession.totalQuantity())
        orderBottomTotalText.text = total
    }

    private fun createItemRow(item: CartItem): View {
        val row = card()
        row.addView(text(item.product.name, 15f, R.color.navy_dark, true))
        val line = "${money(item.product.finalPrice)} × ${item.quantity} = ${money(item.getSubtotal())}"
        row.addView(text(line, 13f, R.color.text_muted, false))

        val buttons = LinearLayout(this)
        // Each action is a CartSession function taking the product id. After it runs, renderCart
        // replaces every row, including this one, instead of updating it in place.
        listOf("−" to CartSession::decrease, "+" to CartSession::increase, "Quitar" to CartSession::remove)
            .forEach { (label, action) ->
                buttons.addView(Button(this).apply {
                    text = label
                    setOnClickListener {
                        action(item.product.id)
                        renderCart()
                    }
                })
            }
        row.addView(buttons)
        return row
    }

    /**
     * The empty cart is checked before the fields. Inputs are trimmed, so a field holding only
     * spaces counts as empty. The note is optional and may be sent as an empty string.
     */
    private fun confirmOrder() {
        if (CartSession.isEmpty()) {
            toast("Tu carrito está vacío. Agrega productos desde la carta.")
            return
        }

        val name = input(R.id.customerNameInput)
        val phone = input(R.id.customerPhoneInput)
        val address = input(R.id.customerAddressInput)
        if (name.isEmpty() || phone.isEmpty() || address.isEmpty()) {
            toast("Completa tu nombre, celular y dirección para enviar el pedido.")
            return
        }

        // Only product ids and quantities are sent; prices are not part of the body.
        val body = JSONObject()
            .put("restaurant_slug", CartSession.restaurantSlug)
            .put("customer_name", name)
            .put("customer_phone", phone)
            .put("customer_address", address)
            .put("note", input(R.id.customerNoteInput))
            .put("payment_method", paymentMethod)
            .put("items", JSONArray(CartSession.getItems().map {
                JSONObject().put("product_id", it.product.id).put("quantity", it.quantity)
            }))

        // Disabled so a second tap cannot post the same order twice. It is enabled again only on
        // failure, since success finishes the activity.
        orderConfirmButton.isEnabled = false

        Thread {
            try {
                // The response's data object must hold a code, or toTrackedOrder throws and the
                // error branch runs.
                val order = ApiClient.post("/orders", body).getJSONObject("data").toTrackedOrder()
                runOnUiThread { onOrderPlaced(order) }
            } catch (e: Exception) {
                runOnUiThread {
                    orderConfirmButton.isEnabled = true
                    toast("No pudimos enviar tu pedido.\n${e.message ?: "Error desconocido"}")
                }
            }
        }.start()
    }

    /**
     * Both stores are written before the cart is cleared. finish keeps Back from returning to the
     * now-empty order form.
     */
    private fun onOrderPlaced(order: LastTrackedOrder) {
        OrderTrackerStore.save(this, order.code, order.phone, order.restaurantName, order.total, order.status)
        LocalOrdersStore.add(this, order)
        CartSession.clear()
        startActivity(OrderTrackingActivity.intent(this, order))
        finish()
    }

    private fun input(id: Int): String = findViewById<EditText>(id).text.toString().trim()

    private fun toast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    companion object {
        /**
         * Not private because OrderTrackingActivity uses it to label the payment method.
         */
        val PAYMENT_LABELS = mapOf("cash" to "Efectivo", "yape" to "Yape", "plin" to "Plin")
    }
}

/*
 * Formats order statuses, prices and product counts as Spanish display text, and builds styled
 * text views and list cards in code, with their pixel sizes scaled to the screen's density.
 */
package pe.evretix.evretix

import android.content.Context
import android.graphics.Typeface
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat

// Moved out of MainActivity so that every screen shows text, money and statuses alike.

fun statusLabel(status: String): String {
    // Both "created" and "pending_restaurant" show as "Enviado", and any status not listed here,
    // including an empty one, falls back to "Seguimiento" instead of failing.
    return when (status) {
        "created", "pending_restaurant" -> "Enviado"
        "accepted" -> "Aceptado"
        "preparing" -> "Preparando"
        "ready_for_pickup" -> "Listo"
        "assigned" -> "Repartidor"
        "picked_up" -> "En camino"
        "delivered" -> "Entregado"
        "rejected" -> "Rechazado"
        "cancelled" -> "Cancelado"
        else -> "Seguimiento"
    }
}

fun money(amount: Double): String {
    // Always two decimals, so 12.5 gives "S/ 12.50"; Kotlin's format uses the device's default
    // locale, so the separator can be a comma on some phones.
    return "S/ %.2f".format(amount)
}

fun Context.dp(value: Int): Int {
    // The result is cut toward zero: 14 dp at density 2.75 is 38.5, which gives 38 px.
    return (value * resources.displayMetrics.density).toInt()
}

fun Context.text(value: String, size: Float, colorRes: Int, bold: Boolean): TextView {
    return TextView(this).apply {
        text = value
        textSize = size
        setTextColor(ContextCompat.getColor(this@text, colorRes))
        if (bold) typeface = Typeface.DEFAULT_BOLD
        setLineSpacing(0f, 1.08f)
    }
}

/** "1 producto", "3 productos". */
fun productsLabel(count: Int): String = "$count producto${if (count == 1) "" else "s"}"

/** A padded white card for one row of a list, with a margin below it. */
fun Context.card(orientation: Int = LinearLayout.VERTICAL): LinearLayout {
    return LinearLayout(this).apply {
        this.orientation = orientation
        setBackgroundResource(R.drawable.bg_card)
        setPadding(dp(14), dp(12), dp(14), dp(12))
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            bottomMargin = dp(10)
        }
    }
}

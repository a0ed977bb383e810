/*
 * Loads a restaurant's details and products by slug on a worker thread, then builds the header and
 * one card per product on the UI thread. Each card's Agregar button goes through addToCart, which
 * checks for a cart from another restaurant before adding to CartSession. renderCartBar shows the
 * cart's count and total after each add and on every resume. The cart button opens OrderActivity.
 */
package pe.evretix.evretix

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

/** One restaurant's menu, by the slug that MainActivity passes; its products go into CartSession. */
class RestaurantMenuActivity : AppCompatActivity() {

    private lateinit var menuProgress: ProgressBar
    private lateinit var menuMessage: TextView
    private lateinit var menuContainer: LinearLayout
    private lateinit var cartBar: View
    private lateinit var cartCountText: TextView
    private lateinit var cartTotalText: TextView
    /**
     * Null until the menu loads; addToCart returns without adding while it is null, so taps are
     * ignored after a failed load.
     */
    private var restaurant: Restaurant? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_restaurant_menu)

        menuProgress = findViewById(R.id.menuProgress)
        menuMessage = findViewById(R.id.menuMessage)
        menuContainer = findViewById(R.id.menuContainer)
        cartBar = findViewById(R.id.cartBar)
        cartCountText = findViewById(R.id.cartCountText)
        cartTotalText = findViewById(R.id.cartTotalText)

        // The name from the intent shows at once; renderHeader replaces it with the name the API
        // returns.
        findViewById<TextView>(R.id.restaurantName).text = intent.getStringExtra("restaurant_name").orEmpty()
        findViewById<View>(R.id.backButton).setOnClickListener { finish() }
        findViewById<View>(R.id.cartButton).setOnClickListener {
            startActivity(Intent(this, OrderActivity::class.java))
        }

        // An absent slug becomes an empty string and is still requested.
        loadMenu(intent.getStringExtra("restaurant_slug").orEmpty())
    }

    /** The order screen changes the cart too, so the bar is rendered again on return. */
    override fun onResume() {
        super.onResume()
        renderCartBar()
    }

    private fun loadMenu(slug: String) {
        menuProgress.visibility = View.VISIBLE

        Thread {
            try {
                val data = ApiClient.get(ApiClient.buildRestaurantMenuPath(slug)).getJSONObject("data")
                val loaded = data.getJSONObject("restaurant").toRestaurant()
                val products = data.getJSONArray("products").toProductList()

                runOnUiThread {
                    menuProgress.visibility = View.GONE
                    restaurant = loaded
                    renderHeader(loaded)
                    // With no products the message shows and the loop below adds nothing.
                    if (products.isEmpty()) showMessage("Este restaurante aún no tiene productos disponibles.")
                    products.forEach { menuContainer.addView(createProductCard(it)) }
                }
            } catch (e: Exception) {
                runOnUiThread {
                    menuProgress.visibility = View.GONE
                    showMessage("No pudimos cargar la carta.\n\n${e.message ?: "Error desconocido"}")
                }
            }
        }.start()
    }

    private fun renderHeader(restaurant: Restaurant) {
        findViewById<TextView>(R.id.restaurantName).text = restaurant.name
        // Address and city are joined only if present. With both null, the text is just the pin.
        findViewById<TextView>(R.id.restaurantAddress).text =
            "📍 " + listOfNotNull(restaurant.address, restaurant.cityName).joinToString(" · ")
        findViewById<TextView>(R.id.restaurantInfo).text = listOfNotNull(
            restaurant.categoryName,
            restaurant.estimatedDeliveryTime?.let { "⏱ $it" },
            "Mín. ${money(restaurant.minOrderAmount)}".takeIf { restaurant.minOrderAmount > 0.0 }
        ).joinToString("  ·  ")
        ImageLoader.load(findViewById(R.id.coverImage), restaurant.coverOrLogoUrl)
    }

    private fun createProductCard(product: Product): View {
        val card = card(LinearLayout.HORIZONTAL)

        // A fixed 84 dp square image with a 12 dp gap before the text.
        val image = ImageView(this).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
            setBackgroundResource(R.drawable.bg_image_placeholder)
            layoutParams = LinearLayout.LayoutParams(dp(84), dp(84)).apply {
                rightMargin = dp(12)
            }
        }
        ImageLoader.load(image, product.imageUrl)
        card.addView(image)

        val body = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            // Zero width with weight 1 lets the text column take all the width left beside the
            // image.
            layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
        }
        if (product.isFeatured) body.addView(text("★ Destacado", 11f, R.color.primary_orange_dark, true))
        body.addView(text(product.name, 15f, R.color.navy_dark, true))
        product.description?.let { body.addView(text(it, 12.5f, R.color.text_muted, false)) }

        // With a promo price, the normal price is shown crossed out beside the final one.
        val prices = LinearLayout(this)
        prices.addView(text(money(product.finalPrice), 15f, R.color.primary_green, true))
        if (product.promoPrice != null) {
            prices.addView(text(money(product.price), 12.5f, R.color.text_muted, false).apply {
                paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                setPadding(dp(8), 0, 0, 0)
            })
        }
        body.addView(prices)
        product.preparationTime?.let { body.addView(text("⏱ $it", 12f, R.color.text_muted, false)) }

        body.addView(Button(this).apply {
            text = "Agregar"
            setOnClickListener { addToCart(product) }
        })
        card.addView(body)
        return card
    }

    private fun addToCart(product: Product) {
        val current = restaurant ?: return

        // The cart holds one restaurant's products: another restaurant's are dropped only if the
        // user agrees.
        if (CartSession.isFromDifferentRestaurant(current.slug)) {
            AlertDialog.Builder(this)
                .setTitle("¿Empezar un carrito nuevo?")
                .setMessage(
                    "Tu carrito tiene productos de ${CartSession.currentRestaurantDisplayName()}. " +
                        "Si continúas, lo vaciaremos para agregar este producto."
                )
                .setPositiveButton("Vaciar y agregar") { _, _ ->
                    CartSession.clear()
                    // Calling itself again reruns the restaurant check on the emptied cart, then
                    // adds the product through the normal path below.
                    addToCart(product)
                }
                .setNegativeButton("Cancelar", null)
                .show()
            return
        }

        // Set on every add so the cart records the slug, name and address that OrderActivity shows
        // and sends.
        CartSession.setRestaurant(current.slug, current.name, current.address)
        CartSession.addProduct(product)
        renderCartBar()
    }

    private fun renderCartBar() {
        // Count and total are updated even while the bar is hidden, so they are current when it
        // next appears.
        cartBar.visibility = if (CartSession.isEmpty()) View.GONE else View.VISIBLE
        cartCountText.text = "🛒 " + productsLabel(CartSession.totalQuantity())
        cartTotalText.text = money(CartSession.totalAmount())
    }

    private fun showMessage(message: String) {
        menuMessage.text = message
        menuMessage.visibility = View.VISIBLE
    }
}

/*
 * Runs the home screen: a rotating hero headline, cards for the last tracked order and for orders
 * saved on the device, and a two-column grid of restaurants fetched from the API with an optional
 * search query. onCreate binds the views and listeners, then starts the restaurant load, the hero
 * phrase timer and both order cards. onResume reads the order stores again, so the cards show
 * changes made in other screens. Restaurants load on a worker thread and post back to the UI
 * thread, where a counter throws away results from older requests. Tapping a restaurant card opens
 * its menu by slug, and the order cards open tracking or the order list.
 */
package pe.evretix.evretix

import android.graphics.Color
import android.graphics.Typeface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

import org.json.JSONArray

class MainActivity : AppCompatActivity() {

    private lateinit var restaurantsContainer: LinearLayout
    private lateinit var progressBar: ProgressBar
    private lateinit var messageText: TextView
    private lateinit var searchInput: EditText
    private lateinit var refreshButton: Button
    private lateinit var heroTitleText: TextView
    private lateinit var heroSubtitleText: TextView
    private lateinit var lastOrderCard: LinearLayout
    private lateinit var lastOrderTitleText: TextView
    private lateinit var lastOrderSubtitleText: TextView
    private lateinit var myOrdersCard: LinearLayout
    private lateinit var myOrdersSubtitleText: TextView

    /**
     * Bound to the main looper, so the runnable runs on the UI thread and can change the hero
     * texts directly.
     */
    private val heroHandler = Handler(Looper.getMainLooper())
    private var heroPhraseIndex = 0
    /**
     * Each loadRestaurants call raises this number. A worker's result is applied only while the
     * number it captured still equals this value.
     */
    private var restaurantsLoad = 0
    /**
     * Title and subtitle pairs, shown in list order by changeHeroPhrase.
     */
    private val heroPhrases = listOf(
        "¿Qué se te antoja hoy?" to "Restaurantes, cartas y antojos cerca de ti.",
        "Pide rico y rápido." to "Pollerías, jugos y menús en tu ciudad.",
        "Antojos cerca de ti." to "Elige tu plato y pide fácil.",
        "Restaurantes cerca." to "Afiliados y promociones para ti."
    )
    /**
     * Posts itself again after every change, so once started it fires every 3600 ms until the
     * handler's callbacks are removed.
     */
    private val heroPhraseRunnable = object : Runnable {
        override fun run() {
            changeHeroPhrase()
            heroHandler.postDelayed(this, 3600)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        enableEdgeToEdge()
        setContentView(R.layout.activity_main)

        // Combined with enableEdgeToEdge, the transparent bars let the hero block draw underneath
        // the status bar.
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT

        val insetsController = WindowInsetsControllerCompat(window, window.decorView)
        // False gives light system bar icons, meant for a dark background behind them.
        insetsController.isAppearanceLightStatusBars = false
        insetsController.isAppearanceLightNavigationBars = false
        insetsController.systemBarsBehavior =
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        insetsController.hide(WindowInsetsCompat.Type.navigationBars())

        val heroBlock = findViewById<LinearLayout>(R.id.topHeroBlock)

        // Only the side insets go on the root. The top inset is added to the hero block's own 20
        // dp padding, so its background runs under the status bar while its text stays below it.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())

            v.setPadding(systemBars.left, 0, systemBars.right, 0)
            heroBlock.setPadding(dp(20), systemBars.top + dp(20), dp(20), dp(8))

            // The insets are returned unconsumed, so child views still receive them.
            insets
        }

        restaurantsContainer = findViewById(R.id.restaurantsContainer)
        progressBar = findViewById(R.id.progressBar)
        messageText = findViewById(R.id.messageText)
        searchInput = findViewById(R.id.searchInput)
        refreshButton = findViewById(R.id.refreshButton)
        heroTitleText = findViewById(R.id.heroTitleText)
        heroSubtitleText = findViewById(R.id.heroSubtitleText)
        lastOrderCard = findViewById(R.id.lastOrderCard)
        lastOrderTitleText = findViewById(R.id.lastOrderTitleText)
        lastOrderSubtitleText = findViewById(R.id.lastOrderSubtitleText)
        myOrdersCard = findViewById(R.id.myOrdersCard)
        myOrdersSubtitleText = findViewById(R.id.myOrdersSubtitleText)

        // The card and its button text both open tracking. openLastOrderTracking reads the store
        // again, so a tap after the order is cleared shows a toast.
        lastOrderCard.setOnClickListener { openLastOrderTracking() }
        findViewById<TextView>(R.id.lastOrderButtonText).setOnClickListener { openLastOrderTracking() }
        myOrdersCard.setOnClickListener { openMyOrders() }

        refreshButton.setOnClickListener {
            loadRestaurants(searchInput.text.toString())
        }

        // Only the keyboard's search action runs a query; every other action returns false and is
        // left to default handling.
        searchInput.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                loadRestaurants(searchInput.text.toString())
                true
            } else {
                false
            }
        }

        // The first load passes no query, so it uses the default empty string.
        loadRestaurants()
        startHeroPhraseAnimation()
        renderLastOrderCard()
        renderMyOrdersCard()
        hideNavigationControls()
    }


    /**
     * Returning from tracking or the order list can change the stored order and the count, so both
     * cards are rebuilt here, not only in onCreate.
     */
    override fun onResume() {
        super.onResume()
        renderLastOrderCard()
        renderMyOrdersCard()
        hideNavigationControls()
    }

    /**
     * Regaining focus re-hides the navigation bar, because the swipe behaviour shows the bars
     * again only as transient.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        if (hasFocus) {
            hideNavigationControls()
        }
    }

    override fun onDestroy() {
        // Removes the self-posting hero runnable, so it stops firing once the activity is
        // destroyed.
        heroHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * Sets both the deprecated systemUiVisibility flags and the compat controller, so the
     * navigation bar is hidden through both APIs.
     */
    private fun hideNavigationControls() {
        @Suppress("DEPRECATION")
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

        val insetsController = WindowInsetsControllerCompat(window, window.decorView)
        insetsController.systemBarsBehavior =
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        insetsController.hide(WindowInsetsCompat.Type.navigationBars())
    }
    private fun startHeroPhraseAnimation() {
        // Clearing first keeps a repeated call from starting a second chain that would double the
        // rotation rate.
        heroHandler.removeCallbacksAndMessages(null)
        // The first change comes after 2800 ms, and each later one after 3600 ms.
        heroHandler.postDelayed(heroPhraseRunnable, 2800)
    }

    private fun changeHeroPhrase() {
        // The index moves before it is read, so the first change shows entry 1. With 4 phrases,
        // index 3 wraps to 0.
        heroPhraseIndex = (heroPhraseIndex + 1) % heroPhrases.size
        val next = heroPhrases[heroPhraseIndex]

        // Fades out while moving up for 180 ms. The end action swaps the text, moves the view
        // below its place and fades back in over 260 ms, so the new text rises into position.
        heroTitleText.animate()
            .alpha(0f)
            .translationY(-dp(6).toFloat())
            .setDuration(180)
            .withEndAction {
                heroTitleText.text = next.first
                heroTitleText.translationY = dp(6).toFloat()
                heroTitleText.animate()
                    .alpha(1f)
                    .translationY(0f)
                    .setDuration(260)
                    .start()
            }
            .start()

        // Same sequence as the title with a smaller 4 dp shift. Both run at once, so the two lines
        // change together.
        heroSubtitleText.animate()
            .alpha(0f)
            .translationY(-dp(4).toFloat())
            .setDuration(180)
            .withEndAction {
                heroSubtitleText.text = next.second
                heroSubtitleText.translationY = dp(4).toFloat()
                heroSubtitleText.animate()
                    .alpha(1f)
                    .translationY(0f)
                    .setDuration(260)
                    .start()
            }
            .start()
    }

    private fun renderLastOrderCard() {
        val lastOrder = OrderTrackerStore.get(this)

        // With no stored order the card is removed from layout entirely, not left as an empty box.
        if (lastOrder == null) {
            lastOrderCard.visibility = View.GONE
            return
        }

        lastOrderCard.visibility = View.VISIBLE
        lastOrderTitleText.text = "🛵 Sigue tu pedido"
        lastOrderSubtitleText.text =
            "${lastOrder.restaurantName} · #${lastOrder.code} · ${statusLabel(lastOrder.status)}"
    }

    private fun openLastOrderTracking() {
        val lastOrder = OrderTrackerStore.get(this)

        if (lastOrder == null) {
            Toast.makeText(this, "No tienes un pedido reciente para seguir.", Toast.LENGTH_SHORT).show()
            return
        }

        // Extras are passed by string key, so the tracking screen builds them from the names it reads.
        startActivity(OrderTrackingActivity.intent(this, lastOrder))
    }


    /**
     * Example: a count of 0 gives the generic line, 1 gives "1 pedido reciente en este celular",
     * and 3 gives "3 pedidos recientes en este celular".
     */
    private fun renderMyOrdersCard() {
        val count = LocalOrdersStore.count(this)
        myOrdersSubtitleText.text = if (count == 0) {
            "Pedidos guardados en este celular"
        } else {
            "$count pedido${if (count == 1) "" else "s"} reciente${if (count == 1) "" else "s"} en este celular"
        }
    }

    private fun openMyOrders() {
        startActivity(Intent(this, MyOrdersActivity::class.java))
    }


    private fun loadRestaurants(query: String = "") {
        // Disables refresh and shows the spinner before the request starts. The keyboard search
        // action is not disabled, so overlapping loads are still possible.
        showLoading(true)
        val load = ++restaurantsLoad

        // The network call runs off the main thread, and every view change goes back through
        // runOnUiThread.
        Thread {
            try {
                val response = ApiClient.get(ApiClient.buildRestaurantsPath(query))

                // A response without a true success flag becomes an exception carrying the server
                // message, so it reaches the same error UI as a network failure.
                if (!response.optBoolean("success", false)) {
                    throw RuntimeException(response.optString("message", "No se pudo cargar restaurantes."))
                }

                // A missing data array is treated as empty, which leads to the "no restaurants"
                // message rather than an error.
                val data = response.optJSONArray("data") ?: JSONArray()
                val restaurants = data.toRestaurantList()

                runOnUiThread {
                    // Example: loads 1 and 2 start, and 1 finishes last. Its captured 1 no longer
                    // equals 2, so it returns without touching the spinner or the list.
                    if (load != restaurantsLoad) return@runOnUiThread
                    showLoading(false)
                    renderRestaurants(restaurants)
                }
            } catch (e: Exception) {
                runOnUiThread {
                    if (load != restaurantsLoad) return@runOnUiThread
                    showLoading(false)
                    // Clears any earlier cards so the error message is not shown beside stale
                    // results.
                    restaurantsContainer.removeAllViews()
                    showMessage(
                        "No pudimos conectar con EvreTix. " +
                            "Revisa internet e intenta nuevamente.\n\n${e.message ?: "Error desconocido"}"
                    )
                }
            }
        }.start()
    }

    /**
     * Replaces the whole grid each time, so repeated searches never append.
     */
    private fun renderRestaurants(restaurants: List<Restaurant>) {
        restaurantsContainer.removeAllViews()

        if (restaurants.isEmpty()) {
            showMessage("No encontramos restaurantes activos con esos filtros.")
            return
        }

        // Hides an earlier error or empty message once there are results to show.
        messageText.visibility = View.GONE

        // Pairs restaurants into rows. Example: 5 restaurants give rows of 2, 2 and 1.
        restaurants.chunked(2).forEach { rowItems ->
            val row = LinearLayout(this).apply {
                orientation = LinearLayout.HORIZONTAL
                // Turning off baseline alignment stops the row from shifting cards vertically to
                // line up their text baselines.
                isBaselineAligned = false
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    bottomMargin = dp(12)
                }
            }

            // Each card gets weight 1 and width 0, so the two split the row equally, with 6 dp on
            // each inner side making a 12 dp gutter.
            rowItems.forEachIndexed { index, restaurant ->
                val card = createRestaurantCard(restaurant)
                val cardParams = LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    1f
                ).apply {
                    if (index == 0) {
                        rightMargin = dp(6)
                    } else {
                        leftMargin = dp(6)
                    }
                }
                row.addView(card, cardParams)
            }

            // An odd last row gets an invisible weighted filler, so its single card keeps half the
            // width instead of stretching across the row.
            if (rowItems.size == 1) {
                row.addView(View(this), LinearLayout.LayoutParams(0, 1, 1f).apply {
                    leftMargin = dp(6)
                })
            }

            restaurantsContainer.addView(row)
        }
    }

    private fun createRestaurantCard(restaurant: Restaurant): View {
        val card = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(0, 0, 0, 0)
            background = ContextCompat.getDrawable(this@MainActivity, R.drawable.bg_restaurant_card)
            elevation = 0f
            // The minimum height keeps cards in a row close in size when their text lengths
            // differ.
            minimumHeight = dp(248)
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        }

        val imageArea = FrameLayout(this).apply {
            background = ContextCompat.getDrawable(this@MainActivity, R.drawable.bg_restaurant_image)
            // Clips the cover image to the background drawable's outline, so it follows the card's
            // shape.
            clipToOutline = true
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                dp(92)
            )
        }

        val image = ImageView(this).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
        }
        // The cover image is preferred and the logo is the fallback when the cover is null or blank.
        ImageLoader.load(image, restaurant.coverOrLogoUrl)
        imageArea.addView(image)

        // The letter mark is drawn only when both URLs are blank. The loader is still called
        // before this check.
        if (restaurant.coverImageUrl.isNullOrBlank() && restaurant.logoUrl.isNullOrBlank()) {
            val fallbackMark = TextView(this).apply {
                // Uses the first non-space character of the name in upper case, or "P" when the
                // trimmed name is empty.
                text = restaurant.name.trim().firstOrNull()?.uppercaseChar()?.toString() ?: "P"
                gravity = Gravity.CENTER
                textSize = 24f
                typeface = Typeface.DEFAULT_BOLD
                setTextColor(ContextCompat.getColor(this@MainActivity, R.color.primary_orange_dark))
                background = ContextCompat.getDrawable(this@MainActivity, R.drawable.bg_logo_mark)
                layoutParams = FrameLayout.LayoutParams(dp(50), dp(50), Gravity.CENTER)
            }
            imageArea.addView(fallbackMark)
        }

        val topBadge = TextView(this).apply {
            // Featured wins over rating, and rating wins over "Nuevo". A rating of 4.5 shows "★
            // 4.5". Only a rating above zero counts, so an unrated restaurant shows "Nuevo".
            text = when {
                restaurant.isFeatured -> "Destacado"
                restaurant.ratingAvg > 0.0 -> "★ ${restaurant.ratingAvg}"
                else -> "Nuevo"
            }
            setTextColor(ContextCompat.getColor(this@MainActivity, R.color.primary_orange_dark))
            textSize = 9.5f
            typeface = Typeface.DEFAULT_BOLD
            background = ContextCompat.getDrawable(this@MainActivity, R.drawable.bg_status_pill)
            setPadding(dp(8), dp(4), dp(8), dp(4))
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.TOP or Gravity.END
            ).apply {
                topMargin = dp(8)
                rightMargin = dp(8)
            }
        }

        imageArea.addView(topBadge)
        card.addView(imageArea)

        val body = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(10), dp(10), dp(10), dp(10))
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        }

        val nameText = text(restaurant.name, 16f, R.color.navy_dark, true).apply {
            maxLines = 2
            minLines = 1
            ellipsize = TextUtils.TruncateAt.END
            includeFontPadding = false
            setLineSpacing(0f, 1.05f)
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        }
        body.addView(nameText)

        // Null parts are dropped before joining. With both null the result is empty and the line
        // is skipped.
        val categoryAndCity = listOfNotNull(restaurant.categoryName, restaurant.cityName).joinToString(" · ")
        if (categoryAndCity.isNotBlank()) {
            body.addView(withTopMargin(text("📍 $categoryAndCity", 12.4f, R.color.primary_orange_dark, true).apply {
                maxLines = 2
                ellipsize = TextUtils.TruncateAt.END
                includeFontPadding = false
                setLineSpacing(0f, 1.05f)
            }, 8))
        }

        if (!restaurant.description.isNullOrBlank()) {
            body.addView(withTopMargin(text("🍽 ${restaurant.description}", 12.2f, R.color.primary_green, true).apply {
                maxLines = 2
                ellipsize = TextUtils.TruncateAt.END
                includeFontPadding = false
                setLineSpacing(0f, 1.05f)
            }, 6))
        }

        // Collects only the parts that have values. With a blank time and a minimum of 0 the list
        // is empty and no row is added.
        val deliveryInfo = buildList {
            restaurant.estimatedDeliveryTime.takeIf { !it.isNullOrBlank() }?.let {
                add("⏱ $it")
            }
            if (restaurant.minOrderAmount > 0.0) {
                add("Mín. ${money(restaurant.minOrderAmount)}")
            }
        }.joinToString("  ·  ")

        if (deliveryInfo.isNotBlank()) {
            body.addView(withTopMargin(TextView(this).apply {
                text = deliveryInfo
                textSize = 11.8f
                maxLines = 1
                ellipsize = TextUtils.TruncateAt.END
                includeFontPadding = false
                typeface = Typeface.DEFAULT_BOLD
                setTextColor(ContextCompat.getColor(this@MainActivity, R.color.text_muted))
            }, 8))
        }

        // The card's whole click handling lives here, and the card forwards its own clicks to this
        // view.
        val cta = TextView(this).apply {
            text = "Ver carta  →"
            gravity = Gravity.CENTER
            setTextColor(ContextCompat.getColor(this@MainActivity, R.color.navy_dark))
            textSize = 12.8f
            typeface = Typeface.DEFAULT_BOLD
            background = ContextCompat.getDrawable(this@MainActivity, R.drawable.bg_button_soft_pro)
            setPadding(dp(8), 0, dp(8), 0)
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                dp(40)
            ).apply {
                topMargin = dp(10)
            }
            setOnClickListener {
                // A blank slug cannot address a menu, so a toast is shown instead of opening the
                // menu screen.
                if (restaurant.slug.isBlank()) {
                    Toast.makeText(
                        this@MainActivity,
                        "Este restaurante aún no tiene enlace de carta.",
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    val intent = Intent(this@MainActivity, RestaurantMenuActivity::class.java).apply {
                        // The menu screen receives the slug and display name as string extras
                        // under these keys.
                        putExtra("restaurant_slug", restaurant.slug)
                        putExtra("restaurant_name", restaurant.name)
                    }
                    startActivity(intent)
                }
            }
        }
        body.addView(cta)

        card.addView(body)
        // Forwarding to cta.performClick means the card and the button share one slug check and
        // one navigation path.
        card.setOnClickListener { cta.performClick() }
        return card
    }

    private fun showLoading(loading: Boolean) {
        progressBar.visibility = if (loading) View.VISIBLE else View.GONE
        refreshButton.isEnabled = !loading

        // Turning loading off leaves the message alone, so the success or error path decides
        // whether it shows.
        if (loading) {
            messageText.visibility = View.GONE
        }
    }

    /**
     * Does not clear the restaurant container. Callers remove the cards themselves when the
     * message replaces them.
     */
    private fun showMessage(message: String) {
        messageText.text = message
        messageText.visibility = View.VISIBLE
    }

    /**
     * Replaces any layout params already on the view with full width and wrapped height plus the
     * given top margin, so it must be applied after other layout params are set.
     */
    private fun withTopMargin(view: View, marginDp: Int): View {
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        params.topMargin = dp(marginDp)
        view.layoutParams = params
        return view
    }
}

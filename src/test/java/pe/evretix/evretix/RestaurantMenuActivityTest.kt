/*
 * Checks RestaurantMenuActivity with menus served by ApiStub. Adding products should show the cart
 * bar with count and total. Adding from a second restaurant should ask first: cancelling keeps the
 * old cart and confirming replaces it. openMenu waits until the progress view is GONE, and add
 * presses the "Agregar" text at the given index.
 */
package pe.evretix.evretix

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class RestaurantMenuActivityTest {

    @Before
    fun setUp() {
        StandIn.use()
        // Cleared because the tests also fill CartSession directly.
        CartSession.clear()
    }

    private fun openMenu(slug: String) = start(RestaurantMenuActivity::class.java, "restaurant_slug" to slug).also {
        // The menu loads in the background, and the progress view going GONE is taken as its end.
        waitUntil { it.findViewById<View>(R.id.menuProgress).visibility == View.GONE }
    }

    /**
     * Finds the buttons by text in tree order, so index 0 is the first one laid out; a missing
     * index throws IndexOutOfBoundsException.
     */
    private fun RestaurantMenuActivity.add(index: Int) =
        findViewById<View>(R.id.menuContainer).views().filter { it is TextView && it.text == "Agregar" }[index].performClick()

    @Test
    fun addsProductsToTheCartBar() {
        val menu = openMenu("el-brasero")
        assertEquals("Pollería El Brasero", menu.text(R.id.restaurantName))
        assertTrue("S/ 22.00" in menu.findViewById<View>(R.id.menuContainer).texts())
        // The cart bar is expected to stay hidden while the cart is empty.
        assertEquals(View.GONE, menu.findViewById<View>(R.id.cartBar).visibility)

        menu.add(0)
        menu.add(1)
        assertEquals(View.VISIBLE, menu.findViewById<View>(R.id.cartBar).visibility)
        assertEquals("🛒 2 productos", menu.text(R.id.cartCountText))
        assertEquals("S/ 27.50", menu.text(R.id.cartTotalText))
    }

    @Test
    fun asksBeforeReplacingAnotherRestaurantsCart() {
        // A cart from another restaurant, so the first add in la-huerta must ask before replacing
        // it.
        CartSession.setRestaurant("el-brasero", "Pollería El Brasero", null)
        CartSession.addProduct(product(11, 18.5))
        val menu = openMenu("la-huerta")

        menu.add(0)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The message must name the restaurant whose cart would be lost.
        assertTrue(dialog.findViewById<TextView>(android.R.id.message)!!.text.contains("Pollería El Brasero"))
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        waitUntil { !dialog.isShowing }
        // Cancelling must leave the old cart and its restaurant in place.
        assertEquals("el-brasero", CartSession.restaurantSlug)

        menu.add(0)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { CartSession.restaurantSlug == "la-huerta" }
        // After confirming, only product 21, the first add in la-huerta, is expected to remain;
        // product 11 is gone.
        assertEquals(listOf(21), CartSession.getItems().map { it.product.id })
    }
}

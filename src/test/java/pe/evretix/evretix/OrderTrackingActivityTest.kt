/*
 * Checks OrderTrackingActivity for order EVX-1005 from ApiStub, looked up by code and phone. With
 * the right phone, the screen is expected to show status, steps, items and total, and MainActivity
 * is then expected to offer a card for that order. With a wrong phone, the screen is expected to
 * show the not-found message and no card. track() starts the screen with both extras and waits for
 * the lookup.
 */
package pe.evretix.evretix

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OrderTrackingActivityTest {

    @Before
    fun setUp() = StandIn.use()

    private fun track(phone: String): OrderTrackingActivity {
        val screen = start(OrderTrackingActivity::class.java, "extra_order_code" to "EVX-1005", "extra_phone" to phone)
        // The lookup runs in the background, and the refresh button being enabled again is taken
        // as its end.
        waitUntil { screen.findViewById<View>(R.id.trackingRefreshButton).isEnabled }
        return screen
    }

    @Test
    fun showsStatusStepsAndItemsAndTheHomeCard() {
        val screen = track("987654321")

        assertEquals("Repartidor", screen.text(R.id.trackingStatusTitle))
        assertEquals("🛵 Repartidor: Luis Quispe", screen.text(R.id.trackingDriverText))
        val steps = screen.findViewById<View>(R.id.trackingStepsContainer).texts()
        // steps[0] is not checked; ✓ is expected up to the current status Repartidor and ○ after
        // it.
        assertEquals("✓  Aceptado", steps[1])
        assertEquals("✓  Repartidor", steps[4])
        assertEquals("○  En camino", steps[5])
        assertTrue("1 × Chicha morada 1 L  ·  S/ 9.00" in screen.findViewById<View>(R.id.trackingItemsContainer).texts())
        // ApiStub sums the subtotals from its own prices and rounds the total to cents.
        assertEquals("Total: S/ 27.50", screen.text(R.id.trackingTotalText))

        // Opening MainActivity after a good lookup checks that this order became the last order.
        val home = start(MainActivity::class.java)
        assertEquals("Pollería El Brasero · #EVX-1005 · Repartidor", home.text(R.id.lastOrderSubtitleText))
        home.click(R.id.lastOrderCard)
        assertEquals("EVX-1005", shadowOf(home).nextStartedActivity.getStringExtra("extra_order_code"))
    }

    @Test
    fun refusesAWrongPhone() {
        // ApiStub answers a wrong phone and an unknown code with the same 404 message.
        val screen = track("900000000")

        assertEquals("No encontramos un pedido con ese código y celular.", screen.text(R.id.trackingStatusMessage))
        // A refused lookup must leave no last order, so the home card stays GONE.
        assertEquals(View.GONE, start(MainActivity::class.java).findViewById<View>(R.id.lastOrderCard).visibility)
    }
}

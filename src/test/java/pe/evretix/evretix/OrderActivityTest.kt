/*
 * Checks the order form of OrderActivity against ApiStub. setUp clears CartSession, fills it with
 * two units of product 11 at 18.5 and one of product 12 at 9.0, and types a name and a phone. With
 * an address added, the order is expected to be sent, saved and followed by the tracking screen.
 * Without one, it is expected to be refused before anything is saved.
 */
package pe.evretix.evretix

import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class OrderActivityTest {

    private lateinit var screen: OrderActivity

    @Before
    fun setUp() {
        StandIn.use()
        // Cleared first so that items left by another test don't change the counts below.
        CartSession.clear()
        CartSession.setRestaurant("el-brasero", "Pollería El Brasero", "Av. Grau 456")
        // Adding the same product twice is expected to count as 2 units, so the cart holds 3 units
        // in all.
        CartSession.addProduct(product(11, 18.5))
        CartSession.addProduct(product(11, 18.5))
        CartSession.addProduct(product(12, 9.0))
        screen = start(OrderActivity::class.java)
        screen.findViewById<EditText>(R.id.customerNameInput).setText("Rosa Díaz")
        screen.findViewById<EditText>(R.id.customerPhoneInput).setText("912345678")
    }

    @Test
    fun placesTheOrderAndOpensItsTracking() {
        screen.findViewById<EditText>(R.id.customerAddressInput).setText("Jr. Ica 123")
        screen.click(R.id.paymentYapeOption)
        screen.click(R.id.orderConfirmButton)
        // The cart emptying is taken as the sign that the background send has finished.
        waitUntil { CartSession.isEmpty() }

        val saved = OrderTrackerStore.get(screen)!!
        // 46.0 = 2 × 18.5 + 9.0, compared with a margin for floating point.
        assertEquals(46.0, saved.total, 0.001)
        // ApiStub.createOrder gives every new order this status.
        assertEquals("pending_restaurant", saved.status)
        assertEquals(listOf(saved), LocalOrdersStore.list(screen))
        // The tracking screen gets the code and the phone as extras, the pair that
        // ApiStub.trackOrder needs to find the order.
        val tracking = shadowOf(screen).nextStartedActivity
        assertEquals(OrderTrackingActivity::class.java.name, tracking.component!!.className)
        assertEquals(saved.code, tracking.getStringExtra("extra_order_code"))
        assertEquals("912345678", tracking.getStringExtra("extra_phone"))
    }

    @Test
    fun refusesAnOrderWithoutAddress() {
        // Only the address is blank here, yet the toast names all three fields.
        screen.click(R.id.orderConfirmButton)

        assertEquals("Completa tu nombre, celular y dirección para enviar el pedido.", ShadowToast.getTextOfLatestToast())
        assertNull(OrderTrackerStore.get(screen))
        // 3 = 2 + 1 units, so the cart is left as it was.
        assertEquals(3, CartSession.totalQuantity())
    }
}

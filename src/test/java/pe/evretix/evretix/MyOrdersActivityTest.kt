/*
 * Checks, against the ApiStub server that StandIn.use() selects, how MyOrdersActivity lists,
 * refreshes and clears the orders saved on the phone. The stores are filled first and the screen
 * is started after that. The refresh button is expected to bring new statuses from the server. The
 * clear button is expected to empty both LocalOrdersStore and OrderTrackerStore.
 */
package pe.evretix.evretix

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MyOrdersActivityTest {

    @Test
    fun listsRefreshesAndClearsTheSavedOrders() {
        // Sets a system property for the whole JVM, so it must run before any screen reads the API
        // address.
        StandIn.use()
        val app = RuntimeEnvironment.getApplication()
        val preparing = LastTrackedOrder("EVX-1003", "987654321", "Menú Doña Rosa", 36.0, "pending_restaurant")
        LocalOrdersStore.add(app, preparing)
        LocalOrdersStore.add(app, LastTrackedOrder("EVX-1007", "987654321", "Cevichería Mar Azul", 56.0, "delivered"))
        // Adding EVX-1003 a second time must not give a third entry, as the assertion below
        // expects.
        LocalOrdersStore.add(app, preparing)
        // Also sets a tracked order, so the clear button can be checked to remove it too.
        OrderTrackerStore.save(app, "EVX-1007", "987654321", "Cevichería Mar Azul", 56.0, "delivered")
        // Added again by code, an order is replaced and comes first.
        assertEquals(listOf("EVX-1003", "EVX-1007"), LocalOrdersStore.list(app).map { it.code })

        val screen = start(MyOrdersActivity::class.java)
        val list = screen.findViewById<View>(R.id.myOrdersContainer)
        assertEquals("2 pedidos guardados en este celular", screen.text(R.id.myOrdersSubtitle))
        // The first three texts of the tree belong to the first card: name, code with total to two
        // decimals, and the label shown for pending_restaurant.
        assertEquals(listOf("Menú Doña Rosa", "#EVX-1003  ·  S/ 36.00", "Enviado"), list.texts().take(3))

        screen.click(R.id.myOrdersRefreshButton)
        // The refresh runs in the background, and the button being enabled again is taken as its
        // end.
        waitUntil { screen.findViewById<View>(R.id.myOrdersRefreshButton).isEnabled }
        assertEquals("preparing", LocalOrdersStore.list(app).first().status)
        assertTrue("Preparando" in list.texts())

        screen.click(R.id.myOrdersClearButton)
        // Clearing must empty both stores and show the empty text.
        assertEquals(0, LocalOrdersStore.count(app))
        assertNull(OrderTrackerStore.get(app))
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.myOrdersEmptyText).visibility)
    }
}

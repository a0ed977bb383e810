/*
 * Robolectric tests of the home screen, run after StandIn.use(). The first walks through listing
 * restaurants, tapping a card without a menu link and one with it, searching, a failed connection
 * and the hero text after time passes. The second checks that ImageLoader keeps the image from the
 * newer of two loads on the same view. Both wait for worker threads with waitUntil before
 * asserting.
 */
package pe.evretix.evretix

import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun listsSearchesAndShowsErrors() {
        StandIn.use()
        val home = start(MainActivity::class.java)
        val list = home.findViewById<android.widget.LinearLayout>(R.id.restaurantsContainer)
        // Each search types a query, taps refresh and waits for the progress bar to hide, so the
        // assertions that follow see the finished result.
        fun search(query: String) {
            home.findViewById<EditText>(R.id.searchInput).setText(query)
            home.click(R.id.refreshButton)
            waitUntil { home.findViewById<View>(R.id.progressBar).visibility == View.GONE }
        }
        waitUntil { list.childCount > 0 }

        // Five restaurants, two to a row, with their badges, place, description and delivery lines.
        assertEquals(3, list.childCount)
        listOf("Destacado", "★ 4.3", "Nuevo", "📍 Pollería · Lima", "🍽 Pollo a la brasa con papas nativas",
            "⏱ 30-40 min  ·  Mín. S/ 20.00").forEach { assertTrue(it, it in list.texts()) }

        (list.withText("Pizzería Nápoli").parent.parent as View).performClick()
        assertEquals("Este restaurante aún no tiene enlace de carta.", ShadowToast.getTextOfLatestToast())
        (list.withText("Pollería El Brasero").parent.parent as View).performClick()
        // The started intent is checked for the slug and name extras that RestaurantMenuActivity
        // reads.
        val menu = shadowOf(home).nextStartedActivity
        assertEquals(RestaurantMenuActivity::class.java.name, menu.component!!.className)
        assertEquals("el-brasero", menu.getStringExtra("restaurant_slug"))
        assertEquals("Pollería El Brasero", menu.getStringExtra("restaurant_name"))

        search("trujillo")
        assertEquals(1, list.childCount)
        assertTrue("Cevichería Mar Azul" in list.texts())
        search("sushi")
        assertEquals("No encontramos restaurantes activos con esos filtros.", home.text(R.id.messageText))
        // Points the API at port 1 of the local host, which this test expects to refuse the
        // connection, so the next search fails.
        System.setProperty("evretix.api.url", "http://127.0.0.1:1")
        search("")
        assertTrue(home.text(R.id.messageText).startsWith("No pudimos conectar con EvreTix."))

        // Advances the main looper clock by 3.5 seconds before checking the hero title.
        ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS)
        assertEquals("Pide rico y rápido.", home.text(R.id.heroTitleText))
    }

    @Test
    fun aLateImageDoesNotReplaceTheNewerOne() {
        StandIn.use()
        val home = start(MainActivity::class.java)
        val list = home.findViewById<View>(R.id.restaurantsContainer)
        // Waits until all three images in the list are loaded before starting the check.
        waitUntil { list.views().count { it is ImageView && it.drawable != null } == 3 }
        val url = System.getProperty("evretix.api.url") + "/images/placeholder.png"
        val view = ImageView(home).also { home.addContentView(it, ViewGroup.LayoutParams(9, 9)) }
        // The "?late" load starts first, and then the plain URL is loaded on the same view. The
        // drawable is read right after the second call, so it must already be set by then.
        ImageLoader.load(view, "$url?late")
        ImageLoader.load(view, url)
        val shown = (view.drawable as BitmapDrawable).bitmap
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + 10_000
        // Waits up to 10 seconds for the late result to be posted to the main looper, then runs it
        // and checks that the earlier shown bitmap is still in place.
        while (looper.isIdle && System.currentTimeMillis() < end) Thread.sleep(20)
        looper.idle()
        assertSame(shown, (view.drawable as BitmapDrawable).bitmap)
    }
}

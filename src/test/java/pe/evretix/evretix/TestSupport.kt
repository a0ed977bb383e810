/*
 * Helpers shared by the Robolectric tests. StandIn starts one ApiStub server per JVM and selects
 * it through a system property. start builds an activity with string extras and runs it through
 * setup(). waitUntil drives the main looper until background results reach the views. The View
 * helpers walk the view tree depth first to collect texts.
 */
package pe.evretix.evretix

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.ApiStub

/** The API stand-in of stubs/, started once on a free port; use() points ApiClient at it. */
object StandIn {
    /**
     * Lazy, so the server starts once per JVM however often use() is called. Port 0 lets the
     * system pick a free port, which is read back from the address. The stubs folder is resolved
     * from the working directory.
     */
    private val url: String by lazy { "http://127.0.0.1:" + ApiStub(File("stubs")).start(0).address.port }

    fun use() {
        System.setProperty("evretix.api.url", url)
    }
}

/** Runs the main looper until the background work that a screen started has shown its result. */
fun waitUntil(condition: () -> Boolean) {
    // Gives up after 10 seconds by throwing IllegalStateException rather than hanging.
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        // Runs the queued main-looper tasks, including results posted from background threads,
        // before the condition is checked.
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        // Gives background threads time to progress between checks.
        Thread.sleep(20)
    }
}

/**
 * Pre-order: the view itself, then each child's subtree by index, so list positions follow layout
 * order.
 */
fun View.views(): List<View> =
    listOf(this) + if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).views() } else emptyList()

fun View.texts(): List<String> = views().filterIsInstance<TextView>().map { it.text.toString() }

/**
 * Throws NoSuchElementException when no TextView has exactly this text.
 */
fun View.withText(text: String): View = views().first { it is TextView && it.text.toString() == text }

fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

fun Activity.click(id: Int) = findViewById<View>(id).performClick()

fun <T : Activity> start(screen: Class<T>, vararg extras: Pair<String, String>): T {
    val intent = Intent(RuntimeEnvironment.getApplication(), screen)
    extras.forEach { intent.putExtra(it.first, it.second) }
    // setup() takes the activity through create, start, resume and visible before it is returned.
    return Robolectric.buildActivity(screen, intent).setup().get()
}

/**
 * Passes the given price in two argument positions, so product(11, 18.5) adds 18.5 to the totals
 * the tests expect.
 */
fun product(id: Int, price: Double) = Product(id, "Producto $id", null, null, price, null, price, null, false)

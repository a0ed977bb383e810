// Stand-in for the delivery API that ApiClient talks to, which can't be had here: a small HTTP server on this
// machine that serves the restaurants, menus and orders of data.json beside this file, keeps the orders placed
// through it, and serves placeholder.png for the images. It is not the real API. Start: see the README.
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.Normalizer
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import org.json.JSONArray
import org.json.JSONObject

class ApiError(val status: Int, message: String) : Exception(message)

class ApiStub(dir: File) {
    private val data = JSONObject(File(dir, "data.json").readText())
    private val image = File(dir, "placeholder.png").readBytes()
    private val restaurants = data.getJSONArray("restaurants").objects()
    private val orders = data.getJSONArray("orders").objects().toMutableList()
    private var nextCode = 1001 + orders.size

    fun start(port: Int): HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
        createContext("/") { handle(it) }
        start()
    }

    @Synchronized
    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        if (path == "/images/placeholder.png") return send(exchange, 200, image, "image/png")

        val params = exchange.requestURI.rawQuery.orEmpty().split("&").filter { it.isNotEmpty() }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val reply = try {
            val result = when {
                path == "/restaurants" -> listRestaurants(params["q"].orEmpty(), params["per_page"]?.toInt() ?: 20)
                path.startsWith("/restaurants/") -> {
                    val restaurant = restaurant(URLDecoder.decode(path.substringAfter("/restaurants/"), "UTF-8"))
                    JSONObject().put("restaurant", summary(restaurant)).put("products", restaurant.getJSONArray("products"))
                }
                path == "/orders" && exchange.requestMethod == "POST" ->
                    createOrder(JSONObject(exchange.requestBody.readBytes().decodeToString()))
                path.startsWith("/orders/track/") ->
                    trackOrder(URLDecoder.decode(path.substringAfter("/orders/track/"), "UTF-8"), params["phone"])
                else -> throw ApiError(404, "Ruta no encontrada.")
            }
            (if (exchange.requestMethod == "POST") 201 else 200) to JSONObject().put("success", true).put("data", result)
        } catch (e: Exception) {
            val message = if (e is ApiError) e.message else "Solicitud inválida."
            ((e as? ApiError)?.status ?: 400) to JSONObject().put("success", false).put("message", message)
        }
        // Image addresses point at this server, whatever port it runs on.
        val body = reply.second.toString().replace("{base}", "http://" + exchange.requestHeaders.getFirst("Host"))
        send(exchange, reply.first, body.toByteArray(), "application/json; charset=UTF-8")
    }

    private fun listRestaurants(query: String, perPage: Int): JSONArray {
        val wanted = fold(query.trim())
        return JSONArray(restaurants
            .filter { r -> listOf("name", "category_name", "city_name").any { fold(r.optString(it)).contains(wanted) } }
            .take(perPage)
            .map { summary(it) })
    }

    private fun createOrder(body: JSONObject): JSONObject {
        val restaurant = restaurant(body.optString("restaurant_slug"))
        if (listOf("customer_name", "customer_phone", "customer_address").any { body.optString(it).isBlank() }) {
            throw ApiError(422, "Ingresa el nombre, el celular y la dirección de entrega.")
        }
        val items = body.optJSONArray("items")?.objects().orEmpty()
        if (items.isEmpty()) throw ApiError(422, "El pedido no tiene productos.")
        items.forEach { product(restaurant, it.getInt("product_id")) }
        if (items.any { it.getInt("quantity") < 1 }) throw ApiError(422, "Cada producto debe tener al menos 1 unidad.")

        val now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))
        val order = JSONObject(body.toString())
            .put("code", "EVX-" + nextCode++)
            .put("phone", body.getString("customer_phone").trim())
            .put("status", "pending_restaurant")
            .put("history", JSONArray().put(JSONObject().put("status", "pending_restaurant").put("created_at", now)))
        orders.add(order)
        return view(order)
    }

    /** An unknown code and a phone that isn't the order's get the same answer. */
    private fun trackOrder(code: String, phone: String?): JSONObject {
        val order = orders.firstOrNull { it.getString("code").equals(code.trim(), ignoreCase = true) }
        if (order == null || (phone != null && phone.trim() != order.getString("phone"))) {
            throw ApiError(404, "No encontramos un pedido con ese código y celular.")
        }
        return view(order)
    }

    /** The order as the app reads it: names and subtotals from this server's own prices. */
    private fun view(order: JSONObject): JSONObject {
        val restaurant = restaurant(order.getString("restaurant_slug"))
        val items = order.getJSONArray("items").objects().map {
            val product = product(restaurant, it.getInt("product_id"))
            val quantity = it.getInt("quantity")
            JSONObject().put("name", product.getString("name")).put("quantity", quantity)
                .put("subtotal", cents(product.getDouble("final_price") * quantity))
        }
        return JSONObject()
            .put("code", order.getString("code"))
            .put("phone", order.getString("phone"))
            .put("restaurant_name", restaurant.getString("name"))
            .put("status", order.getString("status"))
            .put("payment_method", order.optString("payment_method", "cash"))
            .put("driver_name", order.opt("driver_name") ?: JSONObject.NULL)
            .put("total", cents(items.sumOf { it.getDouble("subtotal") }))
            .put("items", JSONArray(items))
            .put("history", order.getJSONArray("history"))
    }

    private fun restaurant(slug: String): JSONObject =
        restaurants.firstOrNull { slug.isNotBlank() && it.getString("slug") == slug }
            ?: throw ApiError(404, "No encontramos ese restaurante.")

    private fun product(restaurant: JSONObject, id: Int): JSONObject =
        restaurant.getJSONArray("products").objects().firstOrNull { it.getInt("id") == id }
            ?: throw ApiError(422, "El producto $id no está en la carta de ${restaurant.getString("name")}.")

    private fun summary(restaurant: JSONObject) = JSONObject(restaurant.toString()).apply { remove("products") }

    private fun send(exchange: HttpExchange, status: Int, body: ByteArray, type: String) {
        exchange.responseHeaders.set("Content-Type", type)
        exchange.sendResponseHeaders(status, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }
}

private fun JSONArray.objects() = (0 until length()).map { getJSONObject(it) }

private fun cents(amount: Double) = Math.round(amount * 100) / 100.0

/** Lower case without accents, so that "polleria" finds "Pollería". */
private fun fold(text: String) = Normalizer.normalize(text.lowercase(), Normalizer.Form.NFD).replace(Regex("\\p{M}"), "")

fun main(args: Array<String>) {
    val port = args.firstOrNull()?.toInt() ?: 8080
    ApiStub(File("stubs")).start(port)
    println("API stand-in on http://127.0.0.1:$port")
}

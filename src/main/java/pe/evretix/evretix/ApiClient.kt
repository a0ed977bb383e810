/*
 * Builds request paths for the restaurant list, a restaurant's menu and order tracking, and sends
 * GET or POST requests whose bodies are parsed as JSON objects. Each request joins BASE_URL, with
 * trailing slashes trimmed, to a path starting with a slash, which is the form the builders
 * return. A non-2xx status becomes a RuntimeException carrying the server's message field or a
 * fixed fallback. The connection is disconnected in finally whether the call returns or throws.
 */
package pe.evretix.evretix

import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.json.JSONObject

object ApiClient {
    // The system property evretix.api.url points the app at another server, such as the stand-in in stubs/.
    val BASE_URL: String
        get() = System.getProperty("evretix.api.url") ?: "https://api.delivery.example/v1"

    /**
     * A blank query gives the unfiltered list; otherwise the trimmed query is form-encoded, so "
     * pollo frito " becomes "&q=pollo+frito".
     */
    fun buildRestaurantsPath(query: String = ""): String {
        val clean = query.trim()
        return if (clean.isEmpty()) "/restaurants?per_page=50" else "/restaurants?per_page=50&q=" + URLEncoder.encode(clean, "UTF-8")
    }

    fun buildRestaurantMenuPath(slug: String): String {
        // Encoding keeps a slug containing "/" inside one path segment as %2F.
        return "/restaurants/" + URLEncoder.encode(slug.trim(), "UTF-8")
    }

    /**
     * The phone parameter is appended only when the trimmed phone is non-blank; the code is always
     * encoded into the path.
     */
    fun buildOrderTrackPath(code: String, phone: String = ""): String {
        val cleanCode = URLEncoder.encode(code.trim(), "UTF-8")
        val cleanPhone = phone.trim()
        return if (cleanPhone.isEmpty()) {
            "/orders/track/" + cleanCode
        } else {
            "/orders/track/" + cleanCode + "?phone=" + URLEncoder.encode(cleanPhone, "UTF-8")
        }
    }

    fun get(path: String): JSONObject {
        val url = URL(BASE_URL.trimEnd('/') + path)
        val connection = (url.openConnection() as HttpURLConnection).apply {
            requestMethod = "GET"
            connectTimeout = 15000
            readTimeout = 15000
            setRequestProperty("Accept", "application/json")
        }

        return try {
            val code = connection.responseCode
            // For error statuses the error stream is read, falling back to the input stream when
            // it is null.
            val stream = if (code in 200..299) connection.inputStream else connection.errorStream ?: connection.inputStream
            val body = BufferedReader(InputStreamReader(stream, Charsets.UTF_8)).use { it.readText() }
            // The body is parsed before the status check so an error message can be read from it;
            // a body that is not a JSON object throws JSONException here instead.
            val json = JSONObject(body)
            if (code !in 200..299) {
                throw RuntimeException(json.optString("message", "Error de conexión con EvreTix"))
            }
            json
        } finally {
            connection.disconnect()
        }
    }

    fun post(path: String, body: JSONObject): JSONObject {
        val url = URL(BASE_URL.trimEnd('/') + path)
        val connection = (url.openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            connectTimeout = 15000
            // Reads may wait 20 seconds here, compared with 15 for get.
            readTimeout = 20000
            doOutput = true
            setRequestProperty("Accept", "application/json")
            setRequestProperty("Content-Type", "application/json; charset=UTF-8")
        }

        return try {
            // The writer is closed before responseCode is read, which completes the request body.
            OutputStreamWriter(connection.outputStream, Charsets.UTF_8).use { writer ->
                writer.write(body.toString())
                writer.flush()
            }

            val code = connection.responseCode
            val stream = if (code in 200..299) connection.inputStream else connection.errorStream ?: connection.inputStream
            val text = BufferedReader(InputStreamReader(stream, Charsets.UTF_8)).use { it.readText() }
            val json = JSONObject(text)
            if (code !in 200..299) throw RuntimeException(json.optString("message", "No se pudo conectar con EvreTix"))
            json
        } finally {
            connection.disconnect()
        }
    }
}

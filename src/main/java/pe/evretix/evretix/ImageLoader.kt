package pe.evretix.evretix

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.ImageView
import java.net.HttpURLConnection
import java.net.URL
import java.util.Collections
import java.util.LinkedHashMap

object ImageLoader {
    private val cache = Collections.synchronizedMap(LinkedHashMap<String, Bitmap>())

    fun load(imageView: ImageView, url: String?) {
        if (url.isNullOrBlank()) return

        val cached = cache[url]
        if (cached != null) {
            imageView.setImageBitmap(cached)
            return
        }

        imageView.tag = url

        Thread {
            try {
                val connection = URL(url).openConnection() as HttpURLConnection
                connection.connectTimeout = 12000
                connection.readTimeout = 12000
                connection.instanceFollowRedirects = true

                val bitmap = connection.inputStream.use { input ->
                    BitmapFactory.decodeStream(input)
                }
                connection.disconnect()

                if (bitmap != null) {
                    cache[url] = bitmap
                    imageView.post {
                        if (imageView.tag == url) {
                            imageView.setImageBitmap(bitmap)
                        }
                    }
                }
            } catch (_: Exception) {
                // Si falla la imagen, la app sigue funcionando.
            }
        }.start()
    }
}

/*
 * Shows images from URLs in ImageViews, caching decoded bitmaps in memory. A cache hit is set at
 * once; a miss downloads and decodes on a new thread and posts the result to the view. The view's
 * tag holds the latest requested URL, so a late download for an older URL is cached but not shown.
 */
package pe.evretix.evretix

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.LruCache
import android.widget.ImageView
import java.net.HttpURLConnection
import java.net.URL

object ImageLoader {
    /**
     * Capacity is one eighth of the max heap in bytes, counted by byteCount; a 256 MB heap gives
     * 32 MB.
     */
    private val cache = object : LruCache<String, Bitmap>((Runtime.getRuntime().maxMemory() / 8).toInt()) {
        override fun sizeOf(key: String, value: Bitmap) = value.byteCount
    }

    fun load(imageView: ImageView, url: String?) {
        // The tag is set before the blank check, so a blank URL also stops an earlier pending
        // download from showing.
        imageView.tag = url
        if (url.isNullOrBlank()) return

        val cached = cache[url]
        if (cached != null) {
            imageView.setImageBitmap(cached)
            return
        }

        Thread {
            try {
                val connection = URL(url).openConnection() as HttpURLConnection
                connection.connectTimeout = 12000
                connection.readTimeout = 12000
                connection.instanceFollowRedirects = true

                val bitmap = try {
                    connection.inputStream.use { input ->
                        BitmapFactory.decodeStream(input)
                    }
                } finally {
                    connection.disconnect()
                }

                // A null decode or any exception leaves the view's current image unchanged.
                if (bitmap != null) {
                    cache.put(url, bitmap)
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

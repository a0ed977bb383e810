/*
 * Holds a restaurant's fields as immutable data, plus one image URL derived from the cover and
 * logo fields.
 */
package pe.evretix.evretix

data class Restaurant(
    val id: Int,
    val name: String,
    val slug: String,
    val description: String?,
    val logoUrl: String?,
    val coverImageUrl: String?,
    val address: String?,
    val cityName: String?,
    val categoryName: String?,
    val minOrderAmount: Double,
    val estimatedDeliveryTime: String?,
    val ratingAvg: Double,
    val isFeatured: Boolean
) {
    /**
     * A null or blank cover falls back to logoUrl, which may itself be null.
     */
    val coverOrLogoUrl: String?
        get() = coverImageUrl.takeUnless { it.isNullOrBlank() } ?: logoUrl
}

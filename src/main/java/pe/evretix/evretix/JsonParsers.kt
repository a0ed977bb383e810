/*
 * Converts the API's JSON into Restaurant, Product and LastTrackedOrder models, and turns a
 * LastTrackedOrder back into JSON for local storage. Required fields are read with getInt,
 * getString or getDouble, which throw JSONException when the field is absent. Optional ones fall
 * back to a default through the opt calls or to null through textOrNull. toTrackedOrder and toJson
 * use the same five keys, so an order written by toJson reads back with the same values.
 */
package pe.evretix.evretix

import org.json.JSONArray
import org.json.JSONObject

// The API's JSON, with fields named as the models' properties in snake_case.

fun JSONArray.objects(): List<JSONObject> = (0 until length()).map { getJSONObject(it) }

fun JSONArray.toRestaurantList(): List<Restaurant> = objects().map { it.toRestaurant() }

/**
 * promo_price becomes null both when it is JSON null and when it is absent, because isNull is true
 * in either case; id, name, price and final_price must be present or the whole list fails.
 */
fun JSONArray.toProductList(): List<Product> = objects().map {
    it.run {
        Product(
            id = getInt("id"),
            name = getString("name"),
            description = textOrNull("description"),
            imageUrl = textOrNull("image_url"),
            price = getDouble("price"),
            promoPrice = if (isNull("promo_price")) null else getDouble("promo_price"),
            finalPrice = getDouble("final_price"),
            preparationTime = textOrNull("preparation_time"),
            isFeatured = optBoolean("is_featured")
        )
    }
}

/**
 * slug uses optString, so a missing slug becomes an empty string rather than an error.
 * minOrderAmount and ratingAvg default to 0.0, which later screens treat as no minimum.
 */
fun JSONObject.toRestaurant() = Restaurant(
    id = getInt("id"),
    name = getString("name"),
    slug = optString("slug"),
    description = textOrNull("description"),
    logoUrl = textOrNull("logo_url"),
    coverImageUrl = textOrNull("cover_image_url"),
    address = textOrNull("address"),
    cityName = textOrNull("city_name"),
    categoryName = textOrNull("category_name"),
    minOrderAmount = optDouble("min_order_amount", 0.0),
    estimatedDeliveryTime = textOrNull("estimated_delivery_time"),
    ratingAvg = optDouble("rating_avg", 0.0),
    isFeatured = optBoolean("is_featured")
)

/** An order as the API returns it, and as LocalOrdersStore keeps it. */
fun JSONObject.toTrackedOrder() = LastTrackedOrder(
    code = getString("code"),
    phone = optString("phone"),
    restaurantName = optString("restaurant_name"),
    total = optDouble("total", 0.0),
    status = optString("status")
)

/**
 * Keys match those read by toTrackedOrder, so a stored order round-trips through LocalOrdersStore.
 */
fun LastTrackedOrder.toJson(): JSONObject = JSONObject()
    .put("code", code)
    .put("phone", phone)
    .put("restaurant_name", restaurantName)
    .put("total", total)
    .put("status", status)

/**
 * isNull is true for an absent key as well as for JSON null, so both give null instead of
 * throwing.
 */
fun JSONObject.textOrNull(name: String): String? = if (isNull(name)) null else getString(name)

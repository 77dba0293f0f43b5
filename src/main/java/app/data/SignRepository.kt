/*
 * Parses assets/signs.json once, in the constructor, into a catalog of categories and signs kept
 * in file order. GameManager reads catalog.signs for questions and choices. Each SignInfo decodes
 * its own picture from assets on demand.
 */
package app.data

import android.content.Context
import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import org.json.JSONObject

/** A category of the catalog. */
class CategoryInfo(val id: Int, val name: String)

/** A sign of the catalog; [image] is the asset path of its picture. */
class SignInfo(
    val id: Int,
    val categoryId: Int,
    val name: String,
    val description: String,
    private val image: String
) {
    /** Decodes the sign's picture, or gives null when it can't be decoded. */
    fun loadBitmap(context: Context): Bitmap? =
        context.assets.open(image).use { BitmapFactory.decodeStream(it) }
}

/** The categories and signs in the order of the catalog file. */
class Catalog(val categories: ArrayList<CategoryInfo>, val signs: List<SignInfo>)

/**
 * Reads the sign catalog from assets/signs.json and searches it.
 */
class SignRepository(assets: AssetManager) {
    /**
     * Assigned once in init, so reading the file and parsing it happen on the thread that builds
     * the repository.
     */
    val catalog: Catalog

    init {
        // A missing file, malformed JSON or a missing key throws here, so no repository is ever
        // built with a partial catalog.
        val json = JSONObject(assets.open("signs.json").bufferedReader().readText())
        val categories = json.getJSONArray("categories")
        val signs = json.getJSONArray("signs")
        catalog = Catalog(
            ArrayList(List(categories.length()) {
                // Each category needs an id readable as an int and a name.
                val c = categories.getJSONObject(it)
                CategoryInfo(c.getInt("id"), c.getString("name"))
            }),
            List(signs.length()) {
                val s = signs.getJSONObject(it)
                // Each sign needs all five keys; image is kept as the asset path that loadBitmap
                // opens.
                SignInfo(
                    s.getInt("id"), s.getInt("categoryId"), s.getString("name"),
                    s.getString("description"), s.getString("image")
                )
            }
        )
    }

    /** The signs whose name contains [query], ignoring case, in catalog order. */
    fun searchSigns(query: String) = catalog.signs.filter { it.name.contains(query, ignoreCase = true) }
}

/*
 * Handles a successful our-apps response. It reads the JSON object's apps array, lists each
 * entry's name in listView, and then clears the footer.
 */
package support

import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import app.eldatix.internal.ConsentRoleHolder
import com.android.volley.Response
import org.json.JSONObject

/**
 * Fills [listView] with the app names of the our-apps list and clears the footer's loading text.
 */
class RequestCallback(
    holder: ConsentRoleHolder,
    val listView: ListView,
    private val footer: TextView,
    kind: Int,
    flag: Boolean
) : Response.Listener<String> {

    override fun onResponse(response: String) {
        // The response must be an object holding apps, each entry with a name; otherwise
        // JSONException is thrown from this callback.
        val apps = JSONObject(response).getJSONArray("apps")
        // Each response sets a new adapter, replacing any earlier list.
        listView.adapter = ArrayAdapter(
            listView.context,
            android.R.layout.simple_list_item_1,
            List(apps.length()) { apps.getJSONObject(it).getString("name") }
        )
        // Cleared only after the adapter is set, so the footer text stays if parsing throws.
        footer.text = ""
    }
}

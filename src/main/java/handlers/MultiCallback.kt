package handlers

import android.widget.TextView
import com.android.volley.Response
import com.android.volley.VolleyError
import net.prirenia.roadsignsitaly.R

/**
 * Two small roles, chosen by [kind]: 9 is the our-apps request's error listener, [first] being
 * the footer; 10 is an analytics parameter named [first] with the value [second].
 */
class MultiCallback(
    kind: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    flag: Boolean
) : Response.ErrorListener {

    /** Tells the user in the footer that the list could not be loaded. */
    override fun onErrorResponse(error: VolleyError?) {
        (first as TextView).setText(R.string.our_apps_error)
    }
}

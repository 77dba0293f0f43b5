package http

import appui.RequestQueue
import com.android.volley.toolbox.StringRequest
import handlers.MultiCallback
import net.prirenia.roadsignsitaly.R
import support.RequestCallback

/**
 * A GET of the our-apps list from the URL in the string our_apps_url, answered to [listener] or,
 * on failure, to [errorListener].
 */
class TagRequest(listener: RequestCallback, errorListener: MultiCallback) : StringRequest(
    Method.GET, listener.listView.context.getString(R.string.our_apps_url), listener, errorListener
) {
    /** The queue that holds this request, so it can cancel it. */
    var queue: RequestQueue? = null
}

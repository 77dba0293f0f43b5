// Stand-ins for two small library parts: an HTTP stack and an ads event reporter.
package shared

import android.util.Pair
import com.android.volley.toolbox.HurlStack
import com.google.android.gms.internal.ads.zzdtk
import com.google.android.gms.internal.ads.zzdtu

/** The HTTP stack: served Volley's HurlStack over HttpURLConnection. */
class StackFactory(kind: Int) : HurlStack()

object Reporter {
    /** Logs the event [action] of [source] with its [params] to [logger]. */
    @JvmStatic
    fun report(logger: zzdtu, source: zzdtk, action: String, params: Array<Pair<String, String?>>) {
        logger.events.add(mapOf("action" to action) + params.associate { it.first to it.second })
    }
}

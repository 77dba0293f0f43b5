// Stand-in for an ads event reporter.
package shared

import android.util.Pair
import com.google.android.gms.internal.ads.zzdtk
import com.google.android.gms.internal.ads.zzdtu

object Reporter {
    /** Logs the event [action] of [source] with its [params] to [logger]. */
    @JvmStatic
    fun report(logger: zzdtu, source: zzdtk, action: String, params: Array<Pair<String, String?>>) {
        logger.events.add(mapOf("action" to action) + params.associate { it.first to it.second })
    }
}

// Stand-in for the analytics helper ConsentRoleHolder names: it hands events on to Firebase.
package analytics

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import handlers.MultiCallback

object Analytics {
    /** Logs [name] with [params], each a name and an Int or String value. */
    @JvmStatic
    fun logEvent(analytics: FirebaseAnalytics, name: String, params: Array<MultiCallback>) {
        val bundle = Bundle()
        for (param in params) {
            when (val value = param.second) {
                is Int -> bundle.putInt(param.first as String, value)
                else -> bundle.putString(param.first as String, value?.toString())
            }
        }
        analytics.logEvent(name, bundle)
    }
}

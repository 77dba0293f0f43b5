// Stand-in for the Google ads SDK's runtime (not served): its exception reporter logs.
package adsruntime

import android.util.Log

class AdsRuntime private constructor() {
    val exceptionReporter = ExceptionReporter()

    class ExceptionReporter {
        fun zzw(e: Throwable, where: String) = Log.w("Ads", where, e)
    }

    companion object {
        val instance = AdsRuntime()
    }
}

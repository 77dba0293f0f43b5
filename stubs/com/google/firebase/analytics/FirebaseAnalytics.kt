// Stand-in for Firebase Analytics (not served): events go to the log, tagged FirebaseAnalytics.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log

class FirebaseAnalytics private constructor() {

    /** Logs the event [name] with its parameters as "name key=value ...". */
    fun logEvent(name: String, params: Bundle?) {
        // Logcat only, unlike Firebase Analytics, which uploads logged events.
        val keys = params?.keySet().orEmpty().sorted()
        Log.i("FirebaseAnalytics", name + keys.joinToString("") { " $it=${params!!.get(it)}" })
    }

    companion object {
        private val instance = FirebaseAnalytics()

        @JvmStatic
        fun getInstance(context: Context) = instance
    }
}

// Stand-ins for the Google measurement SDK's consent, logging and runtime types (not served).
package measurement

import android.content.Context
import android.util.Log

enum class ConsentType { AD_STORAGE, ANALYTICS_STORAGE, AD_USER_DATA, AD_PERSONALIZATION }

/** Where a consent came from; [code] is its character in a consent string. */
enum class ConsentSource(val code: Char) {
    UNSET('0'), API('1'), TCF('2'), MANIFEST('3'), INITIALIZATION('4')
}

/** A log channel: each call writes one line, tagged Measurement, that starts with its [name]. */
class LogChannel(private val name: String) {
    fun log(message: String?) = Log.i("Measurement", "[$name] $message")
    fun logWithArg(message: String?, arg: Any?) = log("$message $arg")
    fun logBetween(before: Any?, message: String?, after: Any?) = log("$before $message $after")
    fun logWithArgs(message: String?, a: Any?, b: Any?, c: Any?) = log("$message $a, $b, $c")
}

/** The channels of the five log levels, the second and fifth also flagged and alternate. */
class MeasurementComponent {
    val firstLevel = LogChannel("firstLevel")
    val secondLevel = LogChannel("secondLevel")
    val secondLevelFlagged = LogChannel("secondLevelFlagged")
    val secondLevelAlt = LogChannel("secondLevelAlt")
    val thirdLevel = LogChannel("thirdLevel")
    val fourthLevel = LogChannel("fourthLevel")
    val fifthLevel = LogChannel("fifthLevel")
    val fifthLevelFlagged = LogChannel("fifthLevelFlagged")
    val fifthLevelAlt = LogChannel("fifthLevelAlt")

    fun zzj() = this
}

class Logger {
    @Volatile
    var initialized = false
}

class MeasurementRuntime private constructor(val logger: Logger) {
    companion object {
        private var instance: MeasurementRuntime? = null

        /** The app's runtime, made on first use. */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context, options: Any?, id: Any?) =
            instance ?: MeasurementRuntime(Logger()).also { instance = it }

        /** Throws IllegalStateException while [logger] is not initialized. */
        @JvmStatic
        fun checkInitialized(logger: Logger) = check(logger.initialized) { "Logger not initialized" }
    }
}

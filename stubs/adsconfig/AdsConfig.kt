// Stand-in for the Google ads SDK's flag store (not served).
package adsconfig

import com.google.android.gms.internal.ads.zzbcu

class AdsConfig private constructor() {
    val flags = Flags()

    class Flags {
        /** Values set for flags; a flag that is not set has its default. */
        val values = HashMap<zzbcu, Any>()

        fun zza(flag: zzbcu): Any = values[flag] ?: flag.defaultValue
    }

    companion object {
        val instance = AdsConfig()
    }
}

// Stand-ins for internal types of the Google ads SDK (not served), named as the code names them.
package com.google.android.gms.internal.ads

import android.util.Log

/** A flag key and the value it has until one is set. */
class zzbcu(val defaultValue: Any)

/** The flags: zzjs turns the web view retries on, zzjt limits their number. */
object zzbdc {
    @JvmField val zzjs = zzbcu(true)
    @JvmField val zzjt = zzbcu(3)
}

/** The SDK's log. */
object zzcbn {
    @JvmStatic fun zze(message: String) = Log.i("Ads", message)
    @JvmStatic fun zzh(message: String, e: Throwable) = Log.w("Ads", message, e)
}

/** An event source. */
class zzdtk

/** An event logger: each reported event is a map of its action and parameters. */
class zzdtu {
    val events = mutableListOf<Map<String, String?>>()
}

/** A callback of a future: zza on failure, zzb on success. */
interface zzgax {
    fun zza(e: Throwable)
    fun zzb(o: Any?)
}

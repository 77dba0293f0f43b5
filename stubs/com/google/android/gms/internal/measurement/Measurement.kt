// Stand-ins for internal types of the Google measurement SDK (not served).
package com.google.android.gms.internal.measurement

/** The five log levels, in the order that picks their channels. */
enum class zzs { zza, zzb, zzc, zzd, zze }

/** Writes a log line at a level, with up to three arguments. */
interface zzv {
    fun zza(level: zzs?, str: String?, list: List<*>?, flagged: Boolean, alternate: Boolean)
}

// Stand-ins for Google Play services client types (not served).
package com.google.android.gms.common.internal

import android.os.Parcel
import android.os.Parcelable

/** A remote call: it sends its data through the client [o] and completes the task [o1]. */
interface e_2 {
    fun accept(o: Any?, o1: Any?)
}

/** A client of a Play services [service]. */
open class f(val service: Any?)

/** Data sent to a service: a string [payload]. */
class r_2(private val payload: String) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(payload)

    override fun describeContents() = 0
}

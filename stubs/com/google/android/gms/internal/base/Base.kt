// Stand-ins for the Google Play services base types (not served): a binder proxy and parcel helpers.
package com.google.android.gms.internal.base

import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable

/** A proxy that sends parcels to [remote] under [descriptor]. */
open class zaa(private val remote: IBinder, private val descriptor: String) {
    /** A parcel that starts with the interface token. */
    fun zaa(): Parcel = Parcel.obtain().apply { writeInterfaceToken(descriptor) }

    /** Sends [data] one way with the transaction [code], then recycles it. */
    fun zad(code: Int, data: Parcel) {
        try {
            remote.transact(code, data, null, IBinder.FLAG_ONEWAY)
        } finally {
            data.recycle()
        }
    }
}

object zac {
    /** Writes [value] after a 1, or a 0 alone for null. */
    @JvmStatic
    fun zac(parcel: Parcel, value: Parcelable?) {
        if (value == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            value.writeToParcel(parcel, 0)
        }
    }
}

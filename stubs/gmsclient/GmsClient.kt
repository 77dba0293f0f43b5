// Stand-ins for a Google Play services client and its service proxy (not served).
package gmsclient

import android.os.IBinder
import com.google.android.gms.common.internal.f
import com.google.android.gms.internal.base.zaa

class ServiceInterface(remote: IBinder, descriptor: String) : zaa(remote, descriptor)

class ServiceClient(service: ServiceInterface) : f(service)

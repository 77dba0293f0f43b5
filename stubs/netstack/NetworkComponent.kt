// Stand-in for the Volley-style network parts, a role for each constructor: over a StackFactory it
// performs requests (served Volley's BasicNetwork does), over a context it gives the cache folder.
package netstack

import android.content.Context
import com.android.volley.Network
import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.toolbox.BasicNetwork
import com.android.volley.toolbox.DiskBasedCache
import shared.StackFactory
import java.io.File

class NetworkComponent private constructor(private val target: Any) :
    Network, DiskBasedCache.FileSupplier {

    constructor(stack: StackFactory) : this(BasicNetwork(stack))

    constructor(context: Context, kind: Int) : this(context)

    override fun performRequest(request: Request<*>): NetworkResponse =
        (target as BasicNetwork).performRequest(request)

    override fun get() = File((target as Context).cacheDir, "volley")
}

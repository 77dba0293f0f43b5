// Stand-in for the Volley request queue that ConsentRoleHolder starts by hand. It holds the queues
// and the dispatchers, which served Volley 1.2.1 keeps private; Volley's dispatchers do the work.
package appui

import android.os.Handler
import android.os.Looper
import com.android.volley.CacheDispatcher
import com.android.volley.ExecutorDelivery
import com.android.volley.Network
import com.android.volley.NetworkDispatcher
import com.android.volley.Request
import com.android.volley.ResponseDelivery
import com.android.volley.toolbox.DiskBasedCache
import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.atomic.AtomicInteger

class RequestQueue(@JvmField val cache: DiskBasedCache, @JvmField val network: Network) {
    @JvmField val cacheQueue = PriorityBlockingQueue<Request<*>>()
    @JvmField val networkQueue = PriorityBlockingQueue<Request<*>>()
    @JvmField val currentRequests = HashSet<Request<*>>()
    @JvmField val sequence = AtomicInteger()
    @JvmField val delivery: ResponseDelivery = ExecutorDelivery(Handler(Looper.getMainLooper()))
    @JvmField val dispatchers = arrayOfNulls<NetworkDispatcher>(4)
    @JvmField var cacheDispatcher: CacheDispatcher? = null

    /** Volley tells its request listeners here that a request was queued; this queue has none. */
    fun notifyRequestAdded() {}

    /** Cancels the requests tagged [tag]: the dispatchers then skip them and deliver nothing. */
    fun cancelAll(tag: Any) = synchronized(currentRequests) {
        for (request in currentRequests) {
            // Tags match here by equals, unlike Volley, whose cancelAll(tag) compares each
            // request's tag by identity.
            if (request.tag == tag) request.cancel()
        }
    }
}

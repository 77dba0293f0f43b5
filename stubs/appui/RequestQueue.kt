// Stand-in for the Volley-style request queue that ConsentRoleHolder starts by hand. It holds the
// queues and the dispatchers; served Volley 1.2.1 does the work.
package appui

import com.android.volley.Request
import measurement.ResponseDelivery
import volley.NetworkThread
import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.atomic.AtomicInteger

class RequestQueue(@JvmField val cache: Any, @JvmField val network: Any) {
    @JvmField val cacheQueue = PriorityBlockingQueue<Any>()
    @JvmField val networkQueue = PriorityBlockingQueue<Any>()
    @JvmField val currentRequests = HashSet<Any>()
    @JvmField val sequence = AtomicInteger()
    @JvmField val delivery = ResponseDelivery()
    @JvmField val dispatchers = arrayOfNulls<NetworkThread>(4)
    @JvmField var cacheDispatcher: Any? = null

    /** Volley tells its request listeners here that a request was queued; this queue has none. */
    fun notifyRequestAdded() {}

    /** Cancels the requests tagged [tag]: the dispatchers then skip them and deliver nothing. */
    fun cancelAll(tag: Any) = synchronized(currentRequests) {
        for (request in currentRequests) {
            if ((request as Request<*>).tag == tag) request.cancel()
        }
    }
}

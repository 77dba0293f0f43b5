// Stand-ins for the Volley-style dispatcher threads; served Volley 1.2.1's dispatchers do the work.
@file:Suppress("UNCHECKED_CAST")

package volley

import com.android.volley.CacheDispatcher
import com.android.volley.NetworkDispatcher
import com.android.volley.Request
import http.DiskCache
import measurement.ResponseDelivery
import netstack.NetworkComponent
import java.util.concurrent.BlockingQueue
import java.util.concurrent.PriorityBlockingQueue

/** Answers requests from the cache, passing the rest to the network queue. */
class CacheThread(
    cacheQueue: PriorityBlockingQueue<Any>,
    networkQueue: PriorityBlockingQueue<Any>,
    cache: DiskCache,
    delivery: ResponseDelivery
) : CacheDispatcher(
    cacheQueue as BlockingQueue<Request<*>>, networkQueue as BlockingQueue<Request<*>>, cache, delivery
)

/** Fetches requests over the network, keeps the answers in the cache and delivers them. */
class NetworkThread(
    queue: PriorityBlockingQueue<Any>,
    network: NetworkComponent,
    cache: DiskCache,
    delivery: ResponseDelivery
) : NetworkDispatcher(queue as BlockingQueue<Request<*>>, network, cache, delivery) {
    /** Set to true, the thread ends once its current request is done. */
    var stopped = false
        set(value) {
            field = value
            if (value) quit()
        }
}

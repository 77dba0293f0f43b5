// Stand-in for a library's object pool; androidx.core's Pools.SimplePool does the work.
package pools

import androidx.core.util.Pools

class SimplePool(maxSize: Int) : Pools.SimplePool<Any>(maxSize)

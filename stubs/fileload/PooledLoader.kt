// Stand-in for an image loader's loader over a pool.
package fileload

import androidx.core.util.Pools
import modelload.Loader

class PooledLoader(val pool: Pools.SimplePool<*>) : Loader

// Stand-in for an image loader's loader over a pool.
package fileload

import modelload.Loader
import pools.SimplePool

class PooledLoader(val pool: SimplePool) : Loader

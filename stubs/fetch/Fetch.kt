// Stand-ins for an image loader's data fetchers.
package fetch

import android.content.res.AssetManager

interface Fetcher

/** Fetches the asset at [path]. */
class AssetPathFetcher(assets: AssetManager, val path: String, kind: Int) : Fetcher

// Stand-ins for an image loader's model loaders and their factories.
package modelload

import android.content.res.AssetManager
import fetch.Fetcher

interface Loader

class MultiLoaderFactory

interface LoaderFactory {
    fun build(factory: MultiLoaderFactory?): Loader
}

interface AssetFetcherFactory {
    fun buildFetcher(manager: AssetManager, str: String): Fetcher
}

/** Loads assets of [assets] through the fetchers of [factory]. */
class AssetLoader(kind: Int, val assets: AssetManager, factory: AssetFetcherFactory) : Loader

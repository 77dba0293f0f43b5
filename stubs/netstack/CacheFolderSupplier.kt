// Stand-in for the supplier of the Volley cache's folder: "volley" in the app's cache folder.
package netstack

import android.content.Context
import com.android.volley.toolbox.DiskBasedCache
import java.io.File

class CacheFolderSupplier(private val context: Context, kind: Int) : DiskBasedCache.FileSupplier {
    override fun get() = File(context.cacheDir, "volley")
}

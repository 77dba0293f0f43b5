// Stand-in for the Volley-style disk cache; served Volley 1.2.1's DiskBasedCache does the work.
package http

import com.android.volley.toolbox.DiskBasedCache
import netstack.NetworkComponent

class DiskCache(folder: NetworkComponent) : DiskBasedCache(folder)

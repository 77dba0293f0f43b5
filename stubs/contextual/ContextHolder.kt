// Stand-in for a library's context holder.
package contextual

import android.content.Context

class ContextHolder(val context: Context, val flag: Boolean)

// Stand-ins for a list view's layout manager types, over a plain ViewGroup.
package recycler

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup

/** Gives the bounds that decide which children are visible. */
interface BoundsCallback {
    fun getParentStart(): Int
    fun getParentEnd(): Int
    fun getChildAt(index: Int): View?
    fun getChildStart(view: View): Int
    fun getChildEnd(view: View): Int
}

/** Lays out the children of [parent]. */
class ListLayoutManager(private val parent: ViewGroup) {
    val width get() = parent.width

    fun getPaddingLeft() = parent.paddingLeft

    fun getPaddingRight() = parent.paddingRight

    fun getChildAt(index: Int): View? = parent.getChildAt(index)
}

/** A child's layout params, with the insets its item decorations add. */
class ItemLayoutParams(width: Int, height: Int) : ViewGroup.MarginLayoutParams(width, height) {
    /**
     * Always empty here, unlike RecyclerView, which fills these insets from its item decorations
     * when measuring children.
     */
    val decorInsets = Rect()
}

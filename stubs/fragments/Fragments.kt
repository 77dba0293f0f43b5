// Stand-ins for an image loader's fragment types.
package fragments

import androidx.fragment.app.Fragment

/** A node of the request manager tree. */
interface FragmentNode

/** The fragment that holds a request manager. */
class ManagerFragment : Fragment()

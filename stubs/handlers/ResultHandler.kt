// Stand-in for the profile installer's result callback, as ConsentRoleHolder names it.
package handlers

import java.io.Serializable

interface ResultHandler {
    fun onResultReceived(resultCode: Int, serializable: Serializable?)
}

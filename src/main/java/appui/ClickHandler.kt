/*
 * Dismisses the dialog it was given whenever the view it is set on is clicked.
 */
package appui

import android.app.Dialog
import android.view.View

/**
 * Closes [dialog] when its owner's close button is clicked (kind 1).
 */
class ClickHandler(kind: Int, owner: Any?, private val dialog: Dialog) : View.OnClickListener {

    override fun onClick(view: View?) = dialog.dismiss()
}

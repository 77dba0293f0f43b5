/*
 * Shows a long toast as a side effect of construction, so creating the object is its whole use.
 */
package U5

import android.content.Context
import android.widget.Toast

/**
 * Tells the user about a gift: the message [titleId] followed by the [amount] they got.
 */
class GiftNotification(context: Context, titleId: Int, amount: String) {
    init {
        // The text is the resolved string, one space, then the amount exactly as given.
        Toast.makeText(context, context.getString(titleId) + " " + amount, Toast.LENGTH_LONG).show()
    }
}

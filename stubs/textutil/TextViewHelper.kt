// Stand-in for a library's text view helper.
package textutil

import android.widget.TextView

class TextViewHelper(val view: TextView)

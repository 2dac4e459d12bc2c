package common

import android.content.Context
import android.widget.Toast
import dralalio.launcher.R

// Tells the user there is nothing to show.
object EmptyNotice {
    fun show(context: Context) {
        Toast.makeText(context, R.string.empty_notice, Toast.LENGTH_SHORT).show()
    }
}

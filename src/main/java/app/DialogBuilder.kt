/*
 * Collects a dialog's parts through setter calls and shows it on the activity with show. Title,
 * subtitle and the text message's options are held in fields and applied only in show, so the
 * setters must be called before it. Icon, messages given by resource and buttons go straight to
 * the AlertDialog.Builder. The shown dialog is kept so dismiss can close it; before show, dismiss
 * does nothing.
 */
package app

import android.app.Activity
import android.content.Context
import android.text.Html
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog

/** Builds and shows an alert dialog on an activity. */
class DialogBuilder(private val activity: Activity) {
    val context: Context get() = activity
    private val builder = AlertDialog.Builder(activity)
    private var title: CharSequence? = null
    private var subtitle: CharSequence? = null
    private var message: Message? = null
    private var dialog: AlertDialog? = null

    /** Options of a text message: addDefaultItems renders it as HTML, onSelected runs when it is tapped. */
    class Message {
        internal var html = false
        internal var selectedAction: (() -> Unit)? = null

        fun addDefaultItems() {
            html = true
        }

        fun onSelected(action: () -> Unit) {
            selectedAction = action
        }
    }

    fun title(res: Int) = title(text = activity.getText(res))

    fun title(text: CharSequence) {
        title = text
    }

    fun subtitle(text: CharSequence) {
        subtitle = text
    }

    fun message(res: Int) {
        builder.setMessage(res)
    }

    fun message(text: CharSequence, options: (Message.() -> Unit)? = null) {
        val message = Message().also { options?.invoke(it) }
        this.message = message
        // The options run before the text is set, so a message whose options called
        // addDefaultItems is parsed as HTML; otherwise the text is used as given.
        builder.setMessage(if (message.html) Html.fromHtml(text.toString(), Html.FROM_HTML_MODE_LEGACY) else text)
    }

    fun icon(res: Int) {
        builder.setIcon(res)
    }

    fun positiveButton(res: Int, action: (() -> Unit)? = null) {
        builder.setPositiveButton(res) { _, _ -> action?.invoke() }
    }

    fun negativeButton(res: Int) {
        builder.setNegativeButton(res, null)
    }

    fun show() {
        val subtitle = subtitle
        // The alert's own title is one line, so a subtitle needs a title view of two.
        if (subtitle == null) builder.setTitle(title) else builder.setCustomTitle(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            // 24dp in pixels: at density 2.0 this is 48px, applied to left, top and right but not
            // the bottom.
            val padding = (24 * resources.displayMetrics.density).toInt()
            setPadding(padding, padding, padding, 0)
            addView(TextView(activity).apply { text = title; textSize = 20f })
            addView(TextView(activity).apply { text = subtitle })
        })
        val dialog = builder.show()
        this.dialog = dialog
        // The message view exists only once the dialog is shown, so the tap hook is set after
        // builder.show. A message given by resource keeps no Message and so gets no hook.
        message?.selectedAction?.let { action -> dialog.findViewById<TextView>(android.R.id.message)?.setOnClickListener { action() } }
    }

    fun dismiss() {
        dialog?.dismiss()
    }
}

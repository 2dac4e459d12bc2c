/*
 * Builds a plain Dialog in code from what a Builder collects. show runs the block on a new Builder
 * and stacks icon, title, body text, full-width items and a right-aligned button row in a vertical
 * LinearLayout. It then pins the window to the bottom at full width. The dialog it shows is kept
 * so that dismiss can close it later.
 */
package dralalio.launcher.dialog

import android.app.Dialog
import android.content.res.ColorStateList
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import dralalio.launcher.core.DialogHost

/**
 * A dialog at the bottom of the screen: icon, title, text, full-width items and a row of buttons.
 * The block fills its builder when the dialog is shown. Every button and item closes the dialog
 * after running its action.
 */
class BottomSheetDialog(private val host: DialogHost, private val block: Builder.(Builder) -> Unit) {
    private var dialog: Dialog? = null

    class Builder {
        /**
         * For each resource field, 0 means unset: show skips an unset title, icon or body
         * resource.
         */
        internal var titleRes = 0
        internal var body: CharSequence? = null
        internal var bodyRes = 0
        internal var iconRes = 0
        internal var tintIcon = false
        internal val items = ArrayList<Pair<Int, OnClick?>>()
        internal val buttons = ArrayList<Pair<Int, OnClick?>>()

        fun setTitle(res: Int) {
            titleRes = res
        }

        fun setText(res: Int) {
            bodyRes = res
            // body is cleared because show prefers body over bodyRes. So setText(text) followed by
            // setText(res) shows the resource, while the reverse order shows the text.
            body = null
        }

        fun setText(text: CharSequence) {
            body = text
        }

        fun setMessage(res: Int) = setText(res)

        fun setMessage(text: CharSequence) = setText(text)

        fun setIcon(res: Int, tint: Boolean) {
            iconRes = res
            tintIcon = tint
        }

        // The negative button comes first in the row.
        fun setNegativeButton(res: Int, onClick: OnClick) {
            // Inserted at index 0, so if this is called twice, the later negative button ends up
            // first.
            buttons.add(0, res to onClick)
        }

        fun setPositiveButton(res: Int) {
            // A button with no action: pressing it only closes the dialog.
            buttons.add(res to null)
        }

        fun addButton(res: Int, onClick: OnClick) {
            buttons.add(res to onClick)
        }

        fun addCloseButton(res: Int) = setPositiveButton(res)

        fun addItem(res: Int, onClick: OnClick) {
            items.add(res to onClick)
        }

        fun title(res: Int) = setTitle(res)

        fun message(text: CharSequence) = setText(text)

        fun negativeButton(res: Int, onClick: OnClick) = setNegativeButton(res, onClick)
    }

    fun show() {
        val context = host.context
        // The block receives the builder both as receiver and as argument. A fresh Builder is made
        // on each show, so showing twice runs the block again from scratch.
        val builder = Builder().also { it.block(it) }
        val dialog = Dialog(context)
        // 16 dp in pixels; at density 2.0 this is 32 px of padding on every side, and 16 px above
        // and below the body text.
        val padding = (16 * context.resources.displayMetrics.density).toInt()
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
        }
        // The title is created before the icon so that the icon's tint can take its text colour,
        // but it is added after the icon, which therefore sits above it.
        val titleView = TextView(context).apply { textSize = 20f }
        if (builder.titleRes != 0) titleView.setText(builder.titleRes)
        if (builder.iconRes != 0) content.addView(ImageView(context).apply {
            setImageResource(builder.iconRes)
            if (builder.tintIcon) imageTintList = ColorStateList.valueOf(titleView.currentTextColor)
        }, LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT))
        content.addView(titleView)
        content.addView(TextView(context).apply {
            if (builder.body != null) text = builder.body else if (builder.bodyRes != 0) setText(builder.bodyRes)
            setPadding(0, padding / 2, 0, padding / 2)
        })
        // The local function captures dialog. The action runs first with this BottomSheetDialog
        // and the clicked view, then the dialog is dismissed; a null action only dismisses.
        fun button(res: Int, onClick: OnClick?) = Button(context, null, android.R.attr.borderlessButtonStyle).apply {
            setText(res)
            setOnClickListener { view ->
                onClick?.invoke(this@BottomSheetDialog, view)
                dialog.dismiss()
            }
        }
        builder.items.forEach { (res, onClick) -> content.addView(button(res, onClick), LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)) }
        content.addView(LinearLayout(context).apply {
            gravity = Gravity.END
            builder.buttons.forEach { (res, onClick) -> addView(button(res, onClick)) }
        }, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
        dialog.setContentView(content)
        // The window is set after setContentView, which lets it fill the screen width at the
        // bottom edge; window is null-checked because Dialog.getWindow may return null.
        dialog.window?.apply {
            setGravity(Gravity.BOTTOM)
            setLayout(MATCH_PARENT, WRAP_CONTENT)
        }
        // Stored before show so that an action or a later dismiss() can reach it; a second show
        // replaces the reference to the first dialog.
        this.dialog = dialog
        dialog.show()
    }

    /**
     * Before the first show there is no dialog, and this does nothing.
     */
    fun dismiss() {
        dialog?.dismiss()
    }
}

typealias OnClick = (BottomSheetDialog, View) -> Unit

package app.core

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Job

// Shows LauncherItems; each item makes and binds its own row.
class ItemAdapter(var items: List<LauncherItem>) : RecyclerView.Adapter<ItemAdapter.ViewHolder>() {
    open class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount() = items.size

    // The item's type is the view type, so each row is bound into a holder that an item of its kind made.
    override fun getItemViewType(position: Int) = items[position].type

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = items.first { it.type == viewType }.createHolder(parent)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.itemView.setOnClickListener { item.onClick(it) }
        item.onBind(holder)
    }

    override fun onViewAttachedToWindow(holder: ViewHolder) {
        val position = holder.bindingAdapterPosition
        if (holder is LauncherItemHolder && position in items.indices) {
            items[position].onViewAttachedToWindow(holder, holder.itemView)
        }
    }
}

open class LauncherItemHolder(itemView: View) : ItemAdapter.ViewHolder(itemView)

// A row with an icon and a label.
class IconHolder(context: Context) : LauncherItemHolder(LinearLayout(context)) {
    val iconView = ImageView(context)
    val labelView = TextView(context)
    var job: Job? = null

    init {
        val size = (48 * context.resources.displayMetrics.density).toInt()
        (itemView as LinearLayout).apply {
            addView(iconView, LinearLayout.LayoutParams(size, size))
            addView(labelView)
        }
    }

    // Shows the drawable when there is one; false tells the caller it still has to be loaded.
    fun hasDrawable(drawable: Drawable?): Boolean {
        if (drawable == null) return false
        setDrawable(drawable)
        return true
    }

    fun setDrawable(drawable: Drawable?) {
        iconView.setImageDrawable(drawable)
    }
}

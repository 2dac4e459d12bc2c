package app.core

import android.view.ViewGroup
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.view.ViewCompat
import dralalio.launcher.R
import dralalio.launcher.purchase.ui.PurchaseProActivity

/**
 * A promotion on the activity's shown layout. The info line is its footer: it is moved to
 * footerPosition among the layout's children (-1: last).
 */
abstract class PromotionBase(val activity: PurchaseProActivity, footerPosition: Int) {
    val rootView = ActivityCompat.requireViewById<ViewGroup>(activity, android.R.id.content).getChildAt(0) as ViewGroup
    private val infoView = ViewCompat.requireViewById<TextView>(rootView, R.id.promotion_info)

    init {
        rootView.removeView(infoView)
        rootView.addView(infoView, footerPosition)
    }

    fun infoView(): TextView = infoView

    abstract fun updatePromotion()
}

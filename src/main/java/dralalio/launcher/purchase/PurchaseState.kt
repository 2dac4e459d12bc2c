package dralalio.launcher.purchase

import android.content.Context
import app.core.SelectionState

class PurchaseState(private val context: Context) {
    fun isPurchased() = BillingState.purchased

    fun subscription() = Subscription(context, BillingState.subscriptionSpecial, BillingState.subscriptionExpiry)
}

/**
 * A subscription's selection state is active until its expiry time; an expired or absent one is
 * finished.
 */
class Subscription(context: Context, private val special: Boolean, private val expiry: Long) {
    val selectionState = SelectionState(context).apply {
        if (expiry <= System.currentTimeMillis()) finish()
    }

    fun isSpecial() = special

    fun expiryTime() = expiry
}

/*
 * Shows the pro purchase screen. It sets its layout and lets a PurchasePromotion subclass fill the
 * one-time purchase and subscription buttons. The accessors expose a new PurchaseState on each
 * call and the product details held in BillingState, which stay null until something sets them.
 */
package dralalio.launcher.purchase.ui

import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import app.core.PurchasePromotion
import dralalio.launcher.R
import dralalio.launcher.purchase.BillingState
import dralalio.launcher.purchase.PurchaseState

class PurchaseProActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchase_pro)
        // -1: the info line goes last, under the buttons.
        ButtonPromotion(this, -1).updatePromotion()
    }

    fun purchaseState() = PurchaseState(this)

    // The subscription's details.
    fun productDetails() = BillingState.subscriptionDetails

    fun oneTimeProduct() = BillingState.oneTimeDetails
}

/**
 * Looks up both buttons in the promotion's root view when it is constructed; requireViewById
 * throws if either id is missing from that view.
 */
private class ButtonPromotion(activity: PurchaseProActivity, footerPosition: Int)
    : PurchasePromotion(activity, footerPosition) {
    private val iapButton = ViewCompat.requireViewById<Button>(rootView, R.id.iap_button)
    private val subButton = ViewCompat.requireViewById<Button>(rootView, R.id.sub_button)

    /**
     * Overrides the promotion's hook for the button texts; it only assigns them.
     */
    override fun setButtonTexts(iapText: CharSequence, subText: CharSequence) {
        iapButton.text = iapText
        subButton.text = subText
    }
}

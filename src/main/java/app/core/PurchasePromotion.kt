/*
 * Fills the promotion area of the pro-purchase screen. updatePromotion writes the renewal note and
 * picks the subscription label from the offer id. It then shows or hides the special-offer block
 * with its countdown. Finally it hands both button labels to the subclass through setButtonTexts.
 * formatPrice builds each label as the name above a price-and-period line and shrinks that line.
 */
package app.core

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import dralalio.launcher.R
import dralalio.launcher.notification.CountdownFormatter
import dralalio.launcher.purchase.ui.PurchaseProActivity
import dralalio.launcher.util.AppUtil
import com.android.billingclient.api.me5ezRougQILWMmNQQ0deDK5mM

internal abstract class PurchasePromotion constructor(
        activity: PurchaseProActivity,
        footerPosition: Int)
    : PromotionBase(activity, footerPosition) {

    /**
     * These views are looked up once at construction from rootView. The title and subtitle are
     * searched inside this layout, so it must contain both ids.
     */
    private val promotionLayout = rootView.findViewById<ViewGroup>(R.id.promotion_layout)
    private val titleView = promotionLayout.findViewById<TextView>(R.id.promotion_title)
    private val subtitleView = promotionLayout.findViewById<TextView>(R.id.promotion_subtitle)

    abstract fun setButtonTexts(iapText: CharSequence, subText: CharSequence)

    override fun updatePromotion() {
        val infoView = infoView()
        infoView.visibility = View.VISIBLE
        infoView.text = activity.getString(
                R.string.concatenation_dot,
                activity.getString(R.string.sub_button_renewal_automatic),
                activity.getString(R.string.sub_button_cancel))

        val purchase = activity.purchaseState()
        // This is true when the purchase state reports a purchase, the user is trial-eligible, or
        // the user is currently in a trial. It is false only when none of these holds.
        val wasPurchased = if (purchase.isPurchased() || AppUtil.Trial.isEligible()) {
            true
        } else if (!AppUtil.Trial.isInTrial()) {
            false
        } else {
            true
        }

        // When wasPurchased is false, offerId stays null, which selects the plain subscription
        // label and the non-trial price format.
        val offerId = if (wasPurchased) {
            activity.productDetails()?.oQ2hYb6HQ6x2WjM4rv()
        } else null
        // Only these two ids count as free trials. "P8W5D" gets its own label below but keeps the
        // ordinary price format.
        val isFreeTrial = (offerId == "P1W") ||
                (offerId == "P4W2D")

        val iapButtonPrefix = activity.getString(R.string.iap_button)
        val subButtonPrefix = when (offerId) {
            "P1W" -> activity.getString(R.string.sub_button_free_week)
            "P4W2D" -> activity.getString(R.string.sub_button_free_month)
            "P8W5D" -> activity.getString(R.string.sub_button_free_two_months)
            else -> activity.getString(R.string.sub_button)
        }

        val subscription = purchase.subscription()
        // The special block appears only for an active, special subscription and counts down to
        // that subscription's expiry time. In every other case the block is set to GONE.
        if (subscription.selectionState.isActive() && subscription.isSpecial()) {
            promotionLayout.setVisibility(View.VISIBLE)

            titleView.setText(activity.getString(
                    R.string.concatenation_newline,
                    activity.getString(R.string.second_anniversary_special_title),
                    activity.getString(R.string.sub_button_free_two_months_long)))

            val countdown = CountdownFormatter(activity, subscription.expiryTime())
            subtitleView.setText(
                    activity.getString(R.string.second_anniversary_special_time_until, countdown.format()))
        } else {
            promotionLayout.setVisibility(View.GONE)
        }

        // The one-time product is formatted as a non-subscription, so it never takes the
        // free-trial wording.
        setButtonTexts(
                iapText = formatPrice(activity, iapButtonPrefix, activity.oneTimeProduct(),
                        false, false),
                subText = formatPrice(activity, subButtonPrefix, activity.productDetails(),
                        true, isFreeTrial))
    }

    internal companion object {
        // Shrinks the price part of the button label.
        private fun applyRelativeSize(text: String, toReduce: String): CharSequence {
            val idx = text.indexOf(toReduce)
            // The plain string is returned when toReduce is absent. Only the first occurrence is
            // shrunk.
            if (idx < 0) {
                return text
            }

            val spannable = SpannableStringBuilder(text)
            // The 6/7 factor scales the matched range to about 86 percent. For the text
            // "Pro\n5.00/mo" with toReduce "5.00/mo", idx is 4 and the span covers 4 to 11.
            // INCLUSIVE_EXCLUSIVE extends the span to text inserted at its start but not at its
            // end.
            spannable.setSpan(
                    RelativeSizeSpan(6.0f / 7.0f),
                    idx, idx + toReduce.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            return spannable
        }

        fun  formatPrice(context: Context,
                                 menuName: String,
                                 pricingInfo: me5ezRougQILWMmNQQ0deDK5mM?,
                                 isSubscription: Boolean,
                                 isFreeTrial: Boolean): CharSequence {
            // When pricing details are missing, the label is only the name, with no price line.
            if (pricingInfo == null) return menuName

            val period = if (isSubscription) {
                context.getString(R.string.sub_button_period)
            } else {
                context.getString(R.string.iap_button_period)
            }
            var formattedPrice = context.getString(R.string.concatenation_slash,
                    pricingInfo.eARaL7b3z5z8ZLnxbVk(), period)

            if (isFreeTrial) {
                // This throws IllegalStateException if a free trial is requested for a one-time
                // product.
                check(isSubscription)
                formattedPrice = context.getString(R.string.sub_button_price_free_trial, formattedPrice)
            }

            return applyRelativeSize(
                    context.getString(R.string.concatenation_newline, menuName, formattedPrice),
                    formattedPrice)
        }
    }
}

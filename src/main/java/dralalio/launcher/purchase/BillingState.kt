package dralalio.launcher.purchase

import com.android.billingclient.api.me5ezRougQILWMmNQQ0deDK5mM

/**
 * What the billing service has told the app. No billing service is connected, so the app stays
 * unpaid, out of trial and without product details; only a test sets these.
 */
object BillingState {
    var purchased = false
    var trialEligible = false
    var inTrial = false
    var subscriptionDetails: me5ezRougQILWMmNQQ0deDK5mM? = null
    var oneTimeDetails: me5ezRougQILWMmNQQ0deDK5mM? = null
    var subscriptionSpecial = false
    // 0 when there is no subscription.
    var subscriptionExpiry = 0L
}

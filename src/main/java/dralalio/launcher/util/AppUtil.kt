package dralalio.launcher.util

import dralalio.launcher.purchase.BillingState

object AppUtil {
    /**
     * The pro trial, as the billing service reports it: not eligible and not in trial until billing
     * says otherwise.
     */
    object Trial {
        fun isEligible() = BillingState.trialEligible

        fun isInTrial() = BillingState.inTrial
    }
}

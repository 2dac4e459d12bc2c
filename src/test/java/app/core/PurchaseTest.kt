/*
 * Starts the pro purchase screen under Robolectric with different billing states and reads the
 * text and visibility of its views. BillingState holds shared static state, so an @After hook sets
 * every field back to its default after each test. Each start() shows the state set just before
 * it, which lets one test compare several screens. Details is built here from an offer id, or
 * null, and a price string.
 */
package app.core

import android.content.Intent
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.TextView
import com.android.billingclient.api.me5ezRougQILWMmNQQ0deDK5mM as Details
import dralalio.launcher.R
import dralalio.launcher.purchase.BillingState
import dralalio.launcher.purchase.ui.PurchaseProActivity
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PurchaseTest {
    private fun start(): PurchaseProActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), PurchaseProActivity::class.java)
        return Robolectric.buildActivity(PurchaseProActivity::class.java, intent).setup().get()
    }

    private fun PurchaseProActivity.text(id: Int) = findViewById<TextView>(id).text
    private fun PurchaseProActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @After
    fun resetBilling() = BillingState.run {
        purchased = false; trialEligible = false; inTrial = false; subscriptionSpecial = false
        subscriptionDetails = null; oneTimeDetails = null; subscriptionExpiry = 0
    }

    @Test
    fun unpaidScreenShowsInfoAndPlainButtons() {
        val activity = start()
        assertEquals("Renews automatically · Cancel anytime", activity.text(R.id.promotion_info).toString())
        assertTrue(activity.shown(R.id.promotion_info))
        assertEquals("Buy Pro", activity.text(R.id.iap_button).toString())
        assertEquals("Subscribe", activity.text(R.id.sub_button).toString())
        assertFalse(activity.shown(R.id.promotion_layout))
    }

    @Test
    fun offerIdPicksPrefixAndTrialWordingForPaidOrTrialUsers() {
        BillingState.oneTimeDetails = Details(null, "$20")
        // Offer ids are ISO 8601 periods: P4W2D is 30 days and reads as one month, P8W5D is 61
        // days and reads as two months without "then", and P1Y holds no trial, so it keeps the
        // plain wording.
        val cases = mapOf("P1W" to "1 week free\nthen $5 / year", "P4W2D" to "1 month free\nthen $5 / year",
            "P8W5D" to "2 months free\n$5 / year", "P1Y" to "Subscribe\n$5 / year")
        for ((id, label) in cases) {
            BillingState.subscriptionDetails = Details(id, "$5")
            for (user in 0..3) {
                // User 0 sets none of the flags and always sees the plain subscribe text; users 1
                // to 3 are purchased, trial-eligible or in a trial, and each gets the offer's
                // label.
                BillingState.purchased = user == 1; BillingState.trialEligible = user == 2; BillingState.inTrial = user == 3
                val activity = start()
                val sub = if (user == 0) "Subscribe\n$5 / year" else label
                assertEquals(sub, activity.text(R.id.sub_button).toString())
                val iap = activity.text(R.id.iap_button) as Spanned
                assertEquals("Buy Pro\n$20 / once", iap.toString())
                val span = iap.getSpans(0, iap.length, RelativeSizeSpan::class.java).single()
                assertEquals(6f / 7f, span.sizeChange)
                // The span starts after "Buy Pro" and its newline, at 7 + 1 = 8, so only the price
                // line is drawn at six sevenths size.
                assertEquals(8 to iap.length, iap.getSpanStart(span) to iap.getSpanEnd(span))
            }
        }
    }

    @Test(expected = IllegalStateException::class)
    fun freeTrialWordingOnOneTimeProductThrows() {
        // A one-time product given a trial offer id and these flags throws rather than producing
        // trial wording.
        PurchasePromotion.formatPrice(start(), "Buy Pro", Details("P1W", "$20"), false, true)
    }

    @Test
    fun bannerShowsOnlyForActiveSpecialSubscription() {
        val now = System.currentTimeMillis()
        BillingState.subscriptionSpecial = true
        // The expiry is two days, three hours and thirty minutes ahead, and the subtitle shows
        // only the days and hours: "Ends in 2d 3h".
        BillingState.subscriptionExpiry = now + ((2 * 24 + 3) * 60 + 30) * 60_000L
        val activity = start()
        assertTrue(activity.shown(R.id.promotion_layout))
        assertEquals("Anniversary special\nGet 2 months of Pro for free", activity.text(R.id.promotion_title).toString())
        assertEquals("Ends in 2d 3h", activity.text(R.id.promotion_subtitle).toString())

        // An expiry already past hides the banner, and so does a future expiry when the special
        // flag is off.
        BillingState.subscriptionExpiry = now - 1
        assertFalse(start().shown(R.id.promotion_layout))
        BillingState.subscriptionExpiry = now + 60_000
        BillingState.subscriptionSpecial = false
        assertFalse(start().shown(R.id.promotion_layout))
    }
}

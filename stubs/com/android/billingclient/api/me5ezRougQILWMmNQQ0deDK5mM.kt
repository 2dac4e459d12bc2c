package com.android.billingclient.api

/**
 * Stands in for the Google Play billing library's product details, which the billing service
 * hands over: the offer's period id (such as "P1W") and the formatted price.
 */
class me5ezRougQILWMmNQQ0deDK5mM(private val offerPeriodId: String?, private val formattedPrice: String) {
    fun oQ2hYb6HQ6x2WjM4rv(): String? = offerPeriodId

    fun eARaL7b3z5z8ZLnxbVk(): String = formattedPrice
}

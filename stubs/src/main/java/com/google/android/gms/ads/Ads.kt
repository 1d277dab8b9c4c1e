// Stand-in for Google's Mobile Ads SDK (com.google.android.gms.ads), which no registry here serves:
// only what the Amazon adapter calls.
package com.google.android.gms.ads

abstract class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
    open fun onAdImpression() {}
    open fun onAdClicked() {}
}

class LoadAdError(val message: String)

class AdSize(val width: Int, val height: Int) {
    companion object {
        val BANNER = AdSize(320, 50)
        val MEDIUM_RECTANGLE = AdSize(300, 250)
    }
}

/** Why no ad serves a request, or null when one does: an empty ad unit id, or no Amazon targeting. */
fun lineItemError(adUnitId: String, customTargeting: Map<String, List<String>>) = when {
    adUnitId.isEmpty() -> "empty ad unit id"
    "amznslots" !in customTargeting -> "no line item matches the request"
    else -> null
}

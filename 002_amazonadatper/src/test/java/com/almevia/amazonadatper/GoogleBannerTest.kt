/*
 * Tests what the adapter gives Google's Next-Gen SDK stub for a banner: the request's size and
 * Amazon targeting, the event callback set on the loaded ad, and how the view is released. Each
 * test loads through Host, which AdapterTestBase resets to a p250 bid, and then reads back the
 * AdView that the host received.
 */
package com.almevia.amazonadatper

import com.almevia.msp.api.AdFormat
import com.google.android.libraries.ads.mobile.sdk.banner.AdSize
import com.google.android.libraries.ads.mobile.sdk.banner.AdView
import org.junit.Assert.assertEquals
import org.junit.Test

/** The Google Next-Gen SDK side of the banner jobs. */
class GoogleBannerTest : AdapterTestBase() {
    /**
     * The cast holds only if the adapter built an AdView, and host.banner is set only by
     * Host.onSuccess, so a failed load makes the !! throw.
     */
    private fun loadedView(format: AdFormat, size: org.prebid.mobile.AdSize? = null): AdView {
        host.load(adapter, format, size)
        return host.banner!!.view as AdView
    }

    @Test
    fun googleGetsTheSizeByHeightAndTheAmazonTargeting() {
        // In this SDK the size travels on the request, not on the view.
        val banner = loadedView(AdFormat.BANNER).request!!
        assertEquals(AdSize.BANNER, banner.adSize)
        assertEquals(mapOf("amznslots" to listOf("m320x50p250")), banner.customTargeting)
        assertEquals(AdSize.MEDIUM_RECTANGLE, loadedView(AdFormat.MULTI_FORMAT).request!!.adSize)
        // A requested 728x90 still gives Google BANNER, not a size built from the request.
        assertEquals(AdSize.BANNER, loadedView(AdFormat.BANNER, org.prebid.mobile.AdSize(728, 90)).request!!.adSize)
    }

    @Test
    fun impressionsAndClicksReachThePublisher() {
        // The stub sets ad only when a load succeeds, so the callback is read from the ad it
        // loaded.
        val callback = loadedView(AdFormat.BANNER).ad!!.adEventCallback!!
        callback.onAdImpression()
        callback.onAdClicked()
        // drop(1) skips the "loaded" event that Host.onSuccess recorded.
        assertEquals(listOf("impression", "click"), host.events.drop(1))
    }

    @Test
    fun destroyAdReleasesTheViewOnce() {
        val view = loadedView(AdFormat.BANNER)
        adapter.destroyAd()
        adapter.destroyAd()
        // The stub counts every destroy() call, so a count of 1 shows that the second destroyAd
        // did not reach the view.
        assertEquals(1, view.destroyCount)
    }
}

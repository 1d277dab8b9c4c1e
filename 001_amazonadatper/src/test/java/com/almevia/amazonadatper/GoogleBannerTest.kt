/*
 * Tests what the adapter gives the Google Mobile Ads stub for a banner: the view, its size and
 * Amazon targeting, the listener that relays events, and how the view is released. Each test loads
 * through Host, which AdapterTestBase resets to a p250 bid, and then reads back the
 * AdManagerAdView that the host received.
 */
package com.almevia.amazonadatper

import com.almevia.msp.api.AdFormat
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.admanager.AdManagerAdView
import org.junit.Assert.assertEquals
import org.junit.Test

/** The Google Mobile Ads side of the banner jobs. */
class GoogleBannerTest : AdapterTestBase() {
    /**
     * The cast holds only if the adapter built an AdManagerAdView, and host.banner is set only by
     * Host.onSuccess, so a failed load makes the !! throw.
     */
    private fun loadedView(format: AdFormat, size: org.prebid.mobile.AdSize? = null): AdManagerAdView {
        host.load(adapter, format, size)
        return host.banner!!.view as AdManagerAdView
    }

    @Test
    fun googleGetsTheSizeByHeightAndTheAmazonTargeting() {
        val banner = loadedView(AdFormat.BANNER)
        assertEquals(listOf(AdSize.BANNER), banner.adSizes)
        // The targeting value is the APS stub's key: the 320x50 size followed by the p250 bid.
        assertEquals(mapOf("amznslots" to listOf("m320x50p250")), banner.request!!.customTargeting)
        assertEquals(listOf(AdSize.MEDIUM_RECTANGLE), loadedView(AdFormat.MULTI_FORMAT).adSizes)
        // A requested 728x90 still gives Google the BANNER size, not a size built from the
        // request.
        assertEquals(listOf(AdSize.BANNER), loadedView(AdFormat.BANNER, org.prebid.mobile.AdSize(728, 90)).adSizes)
    }

    @Test
    fun impressionsAndClicksReachThePublisher() {
        val listener = loadedView(AdFormat.BANNER).adListener!!
        listener.onAdImpression()
        listener.onAdClicked()
        // drop(1) skips the "loaded" event that Host.onSuccess recorded during the load.
        assertEquals(listOf("impression", "click"), host.events.drop(1))
    }

    @Test
    fun destroyAdReleasesTheViewOnce() {
        val view = loadedView(AdFormat.BANNER)
        adapter.destroyAd()
        adapter.destroyAd()
        // Both destroyAd calls must reach the view's destroy() only once, because the stub counts
        // every call in destroyCount.
        assertEquals(1, view.destroyCount)
    }
}

package com.almevia.amazonadatper

import com.almevia.msp.adapter.AdNetwork
import com.almevia.msp.adapter.AdapterInitListener
import com.almevia.msp.adapter.AdapterInitStatus
import com.almevia.msp.api.AdFormat
import com.almevia.msp.api.AdListener
import com.almevia.msp.api.AdRequest
import com.almevia.msp.api.BannerAdView
import com.almevia.msp.auction.AuctionBidListener
import com.almevia.msp.auction.BidderInfo
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.DTBAdRequest
import org.junit.Before
import org.junit.runner.RunWith
import org.prebid.mobile.AdSize
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Plays the mediation host for the tests and the example: prints and keeps what the adapter hands back. */
class Host : AdapterInitListener, AuctionBidListener, AdListener {
    /**
     * Each callback in arrival order, also printed.
     */
    val events = mutableListOf<String>()
    /**
     * Set only on success and never cleared, so a failed load leaves the earlier banner here.
     */
    var banner: BannerAdView? = null

    private fun record(event: String) {
        println(event)
        events += event
    }

    override fun onComplete(adNetwork: AdNetwork, status: AdapterInitStatus, message: String) =
        record("initialize: $status")

    override fun onSuccess(mspAd: Any, price: Double) {
        // Throws ClassCastException if the adapter hands back anything but a BannerAdView.
        banner = mspAd as BannerAdView
        record("loaded ${mspAd.view.javaClass.simpleName} at price $price")
    }

    override fun onError(error: String) = record("error: $error")

    override fun onAdImpression(adRequest: AdRequest) = record("impression")

    override fun onAdClicked(adRequest: AdRequest) = record("click")

    /** Asks the adapter for an ad as the host's auction does. */
    fun load(
        adapter: AmazonAdapter,
        format: AdFormat,
        size: AdSize? = null,
        floor: Double? = null,
        placement: String = "amazon-slot|/6499/example/banner"
    ) = adapter.loadAdCreative(
        null, this, RuntimeEnvironment.getApplication(), AdRequest(format, size), this, placement, BidderInfo(floor)
    )
}

/** Where each test class starts: a new adapter and host, nothing registered with Amazon, a bid of p250. */
@RunWith(RobolectricTestRunner::class)
abstract class AdapterTestBase {
    /**
     * JUnit makes a new instance per test, so adapter and events start fresh each time.
     */
    protected val adapter = AmazonAdapter()
    protected val host = Host()

    @Before
    fun reset() {
        // Global in the stubs, so without this a test would see values left by the one before.
        AdRegistration.appKey = null
        AdRegistration.isTestingEnabled = false
        DTBAdRequest.bid = "p250"
    }
}

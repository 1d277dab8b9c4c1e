/*
 * Connects the Amazon APS SDK to the mediation adapter contract and shows winning bids through a
 * Google Ad Manager banner view. initialize registers the app key, MRAID settings and geolocation,
 * and writes a privacy string into a shared JSON object that every later banner request attaches.
 * loadAdCreative sends banner and multi-format requests to loadBannerAd. loadBannerAd requests an
 * Amazon bid, checks its price against the bidder floor, then loads an AdManagerAdView with the
 * bid's targeting and reports the outcome through the base class handlers. The loaded view is kept
 * so destroyAd can release it.
 */
package com.almevia.amazonadatper

import android.Manifest
import android.content.Context

import androidx.annotation.RequiresPermission

import com.amazon.device.ads.AdError
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.amazon.device.ads.DTBAdUtil
import com.amazon.device.ads.MRAIDPolicy
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.almevia.msp.adapter.AdNetwork
import com.almevia.msp.adapter.AdNetworkAdapter
import com.almevia.msp.adapter.AdapterInitListener
import com.almevia.msp.adapter.AdapterInitStatus
import com.almevia.msp.adapter.InitializationParameters
import com.almevia.msp.api.AdFormat
import com.almevia.msp.api.AdListener
import com.almevia.msp.api.AdRequest
import com.almevia.msp.api.BannerAdView
import com.almevia.msp.api.NativeAd
import com.almevia.msp.auction.AuctionBidListener
import com.almevia.msp.auction.BidderInfo
import com.almevia.msp.util.Logger

import org.json.JSONObject
import org.prebid.mobile.AdSize
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse

class AmazonAdapter : AdNetworkAdapter() {

    companion object {
        /**
         * Lives in the companion object, so all adapter instances share it. initialize overwrites
         * its aps_privacy key, and every banner request attaches this same object. Requests made
         * before initialize send it without that key.
         */
        private val privacyObject = JSONObject()
    }

    private val tagPrefix: String = "[Adapter: Amazon]"

    override val adNetworkName: String = "amazon"

    override val adNetwork: AdNetwork = AdNetwork.Amazon

    /**
     * Set only after a Google banner finishes loading, so destroyAd releases the most recently
     * loaded view. A view that is still loading is not stored here.
     */
    private var adManagerAdView: AdManagerAdView? = null

    override fun initialize(
        initParams: InitializationParameters,
        adapterInitListener: AdapterInitListener,
        context: Context
    ) {
        super.initialize(initParams, adapterInitListener, context)

        // A missing key and a non-String value both become null through the safe cast. In either
        // case the adapter reports FAILURE and returns before calling AdRegistration.
        val amazonAppKey = initParams.parameters["amazon_app_key"] as? String

        if (amazonAppKey.isNullOrEmpty()) {
            Logger.info("$tagPrefix AmazonAdapter initialize failed: App Key not found")
            adapterInitListener.onComplete(
                AdNetwork.Amazon,
                AdapterInitStatus.FAILURE,
                AdapterInitStatus.FAILURE.message
            )
            return
        }

        AdRegistration.getInstance(amazonAppKey, context)
        AdRegistration.setMRAIDSupportedVersions(arrayOf("1.0", "2.0", "3.0"))
        AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM)
        AdRegistration.useGeoLocation(true)

        if (initParams.isInTestMode) {
            AdRegistration.enableTesting(true)
        }

        // The value is "1YY" when do-not-sell is set and "1YN" otherwise. put replaces any earlier
        // value, so initializing again with a different flag changes the string for all later
        // requests.
        privacyObject.put("aps_privacy", if (initParams.isDoNotSell) "1YY" else "1YN")

        adapterInitListener.onComplete(
            AdNetwork.Amazon,
            AdapterInitStatus.SUCCESS,
            AdapterInitStatus.SUCCESS.message
        )
    }

    override fun loadAdCreative(
        bidResponse: BidResponse?,
        auctionBidListener: AuctionBidListener,
        context: Context,
        adRequest: AdRequest,
        adListener: AdListener,
        bidderPlacementId: String,
        bidderInfo: BidderInfo
    ) {
        super.loadAdCreative(
            bidResponse,
            auctionBidListener,
            context,
            adRequest,
            adListener,
            bidderPlacementId,
            bidderInfo
        )

        // MULTI_FORMAT and BANNER take the same banner path. Any other format is reported through
        // handleAdLoadError without calling the Amazon SDK.
        when (adRequest.adFormat) {
            AdFormat.MULTI_FORMAT -> {
                loadBannerAd(
                    context,
                    bidderPlacementId,
                    auctionBidListener,
                    adRequest,
                    adListener,
                    bidderInfo
                )
            }

            AdFormat.BANNER -> {
                loadBannerAd(
                    context,
                    bidderPlacementId,
                    auctionBidListener,
                    adRequest,
                    adListener,
                    bidderInfo
                )
            }

            else -> {
                handleAdLoadError(
                    auctionBidListener,
                    bidderPlacementId,
                    "Failed to load Amazon Ad: Unsupported Ad Format: ${adRequest.adFormat}"
                )
            }
        }
    }

    private fun loadBannerAd(
        context: Context,
        bidderPlacementId: String,
        auctionBidListener: AuctionBidListener,
        adRequest: AdRequest,
        adListener: AdListener,
        bidderInfo: BidderInfo
    ) {
        Logger.info("$tagPrefix start to load Amazon banner ads: $bidderPlacementId")

        // placement id has the form "<amazon ad unit id>|<google ad unit id>"
        val placementIds = bidderPlacementId.split("|").map { it.trim() }
        // The id must contain at least one "|". For example, "a1 | g1" gives "a1" and "g1" after
        // trimming, and any segments after the second are ignored.
        val amazonAdUnitId = placementIds[0]
        val googleAdUnitId = placementIds[1]

        // The default is 320x50 for BANNER and 300x250 for MULTI_FORMAT, and a requested adSize
        // overrides either one. The onSuccess callback reads this variable later to choose the
        // Google size.
        var size = if (adRequest.adFormat == AdFormat.BANNER) AdSize(320, 50) else AdSize(300, 250)
        adRequest.adSize?.let {
            size = AdSize(it.width, it.height)
        }

        val dtbAdSize = DTBAdSize(size.width, size.height, amazonAdUnitId)
        dtbAdSize.setPubSettings(privacyObject)
        val dtbAdLoader = DTBAdRequest()
        dtbAdLoader.setSizes(dtbAdSize)

        // The view is created before the Amazon bid so that onSuccess can configure it. If the bid
        // fails or falls under the floor, this view is never loaded or stored.
        val adView = AdManagerAdView(context)
        adView.adUnitId = googleAdUnitId

        dtbAdLoader.loadAd(object : DTBAdCallback {
            override fun onFailure(adError: AdError) {
                val errorMessage = "failed to load amazon banner ad: ${adError.message}"
                Logger.error(tagPrefix, errorMessage)
                handleAdLoadError(auctionBidListener, bidderPlacementId, errorMessage)
            }

            @RequiresPermission(Manifest.permission.INTERNET)
            override fun onSuccess(dtbAdResponse: DTBAdResponse) {
                // check if the price is lower than the bidder floor
                val price = ApsPricePoint.getPrice(dtbAdResponse.getPricePoints(dtbAdSize))
                val floor = bidderInfo.floor
                if (floor != null && price < floor) {
                    val errorMessage =
                        "Failed to load amazon banner ad: insufficient bid price $price < $floor"
                    Logger.error(tagPrefix, errorMessage)
                    handleAdLoadError(auctionBidListener, bidderPlacementId, errorMessage)
                    return
                }

                // Only the height decides the Google size. A requested 728x90 maps to BANNER
                // because 90 < 100, and 300x250 maps to MEDIUM_RECTANGLE.
                if (size.height < 100) {
                    adView.setAdSizes(com.google.android.gms.ads.AdSize.BANNER)
                } else {
                    adView.setAdSizes(com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE)
                }

                adView.adListener = object : com.google.android.gms.ads.AdListener() {
                    override fun onAdLoaded() {
                        super.onAdLoaded()
                        Logger.info("$tagPrefix successfully loaded Amazon banner ads ...")
                        // The adapter stores the view only on this successful load. It passes the
                        // placement id as both the price bucket and the placement id, and reports
                        // the Amazon bid price.
                        val mspBanner = BannerAdView(adView, this@AmazonAdapter)
                        this@AmazonAdapter.adManagerAdView = adView
                        handleAdLoaded(
                            mspAd = mspBanner,
                            auctionBidListener = auctionBidListener,
                            priceBucket = bidderPlacementId,
                            bidderPlacementId = bidderPlacementId,
                            price = price
                        )
                    }

                    override fun onAdFailedToLoad(error: LoadAdError) {
                        val errorMessage = "Failed to load amazon banner ad: ${error.message}"
                        Logger.error(tagPrefix, errorMessage)
                        handleAdLoadError(auctionBidListener, bidderPlacementId, errorMessage)
                    }

                    // Impression and click events are forwarded with the original request, so the
                    // base class can notify the publisher's listener.
                    override fun onAdImpression() {
                        handleAdImpression(adListener, adRequest)
                    }

                    override fun onAdClicked() {
                        handleAdClicked(adListener, adRequest)
                    }
                }

                // This builder carries the Amazon bid targeting from the response into the Ad
                // Manager request, so the Google line item can match the Amazon bid.
                adView.loadAd(DTBAdUtil.createAdManagerAdRequestBuilder(dtbAdResponse).build())
            }
        })
    }

    override fun destroyAd() {
        // Clearing the reference after destroy means a second call does nothing.
        adManagerAdView?.destroy()
        adManagerAdView = null
    }

    /**
     * This adapter loads only banners, so it leaves native views untouched.
     */
    override fun prepareViewForInteraction(nativeAd: NativeAd, nativeAdView: Any) {
        // do nothing now
    }
}

/*
 * Bids for banner inventory through Amazon's ad SDK and then shows the winning creative through a
 * Google banner request. initialize registers the app key, sets the SDK's MRAID and test options,
 * and stores the user's privacy choice in a JSON object shared by all instances. For banner and
 * multi-format requests, loadBannerAd asks Amazon for a bid and drops it if its price is below the
 * bidder floor. Otherwise it loads a Google banner carrying Amazon's targeting values. The loaded
 * view is reported with Amazon's price and kept until destroyAd releases it.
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
import com.amazon.device.ads.MRAIDPolicy
import com.google.android.libraries.ads.mobile.sdk.banner.AdSize
import com.google.android.libraries.ads.mobile.sdk.banner.AdView
import com.google.android.libraries.ads.mobile.sdk.banner.BannerAd
import com.google.android.libraries.ads.mobile.sdk.banner.BannerAdEventCallback
import com.google.android.libraries.ads.mobile.sdk.banner.BannerAdRequest
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError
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
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse

/**
 * Any format other than BANNER or MULTI_FORMAT is reported to the auction as a load error, without
 * any network request.
 */
class AmazonAdapter : AdNetworkAdapter() {
    override val adNetworkName: String = "amazon"
    override val adNetwork = AdNetwork.Amazon
    private val tagPrefix = "[Adapter: Amazon]"

    companion object {
        /**
         * Sits in the companion object, so one object serves every adapter instance. initialize
         * overwrites its aps_privacy key and each banner request attaches it. A load before a
         * successful initialize attaches an object without that key.
         */
        private val privacyObject = JSONObject()
    }

    override fun initialize(
        initParams: InitializationParameters,
        adapterInitListener: AdapterInitListener,
        context: Context
    ) {
        super.initialize(initParams, adapterInitListener, context)
        // The key must be a non-empty String. A missing entry, a value of another type or an empty
        // string all report FAILURE. The early return then skips SDK registration and leaves the
        // privacy object untouched.
        val appKey = initParams.parameters["amazon_app_key"] as? String
        if (appKey.isNullOrEmpty()) {
            Logger.info("$tagPrefix AmazonAdapter initialize failed: App Key not found")
            adapterInitListener.onComplete(adNetwork, AdapterInitStatus.FAILURE, AdapterInitStatus.FAILURE.message)
            return
        }

        AdRegistration.getInstance(appKey, context)
        AdRegistration.setMRAIDSupportedVersions(arrayOf("1.0", "2.0", "3.0"))
        AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM)
        AdRegistration.useGeoLocation(true)
        // Testing is only ever switched on here. A false flag makes no call, so the SDK's testing
        // setting is left as it was.
        if (initParams.isInTestMode) {
            AdRegistration.enableTesting(true)
        }

        // aps_privacy is "1YY" when the user opted out of sale, otherwise "1YN"
        privacyObject.apply {
            put("aps_privacy", if (initParams.isDoNotSell) "1YY" else "1YN")
        }
        // Success is reported synchronously, right after the configuration calls return.
        adapterInitListener.onComplete(adNetwork, AdapterInitStatus.SUCCESS, AdapterInitStatus.SUCCESS.message)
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
        // MULTI_FORMAT shares the banner path but gets a different default size inside
        // loadBannerAd.
        when (adRequest.adFormat) {
            AdFormat.MULTI_FORMAT, AdFormat.BANNER -> loadBannerAd(
                context,
                bidderPlacementId,
                auctionBidListener,
                adRequest,
                adListener,
                bidderInfo
            )
            else -> handleAdLoadError(
                auctionBidListener,
                bidderPlacementId,
                "Failed to load Amazon Ad: Unsupported Ad Format: ${adRequest.adFormat}"
            )
        }
    }

    override fun prepareViewForInteraction(
        nativeAd: NativeAd,
        nativeAdView: Any
    ) {
    }

    /**
     * Holds only the view from the most recent load. It is assigned when the Google request is
     * sent, not when it finishes loading.
     */
    private var adView: AdView? = null
    private fun loadBannerAd(
        context: Context,
        bidderPlacementId: String,
        auctionBidListener: AuctionBidListener,
        adRequest: AdRequest,
        adListener: AdListener,
        bidderInfo: BidderInfo
    ) {
        Logger.info("$tagPrefix start to load Amazon banner ads: $bidderPlacementId")
        // Expects the Amazon slot and the Google ad unit joined by a bar, for example "slotA |
        // unitB", which gives "slotA" and "unitB" after trimming. With no bar, index 1 throws
        // IndexOutOfBoundsException.
        val bannerPlacementIdData = bidderPlacementId.split("|").map { it.trim() }
        val amazonAdUnitId = bannerPlacementIdData[0]
        val googleAdUnitId = bannerPlacementIdData[1]
        // The default is 320x50 for BANNER and 300x250 for MULTI_FORMAT. A size set on the request
        // replaces either default.
        var requestSize = if (adRequest.adFormat == AdFormat.BANNER) AdSize(320, 50) else AdSize(300, 250)
        // In case the request size is customized
        adRequest.adSize?.let { requestSize = AdSize(it.width, it.height) }
        val dtbAdSize = DTBAdSize(requestSize.width, requestSize.height, amazonAdUnitId)
        // The shared privacy object is read when each request is built, so it reflects the most
        // recent initialize.
        dtbAdSize.setPubSettings(privacyObject)
        val dtbAdRequest = DTBAdRequest()
        dtbAdRequest.setSizes(dtbAdSize)
        dtbAdRequest.loadAd(object : DTBAdCallback {
            override fun onFailure(adError: AdError) {
                val error = "failed to load amazon banner ad: ${adError.message}"
                Logger.error("$tagPrefix $error")
                handleAdLoadError(auctionBidListener, bidderPlacementId, error)
            }

            @RequiresPermission(Manifest.permission.INTERNET)
            override fun onSuccess(dtbAdResponse: DTBAdResponse) {
                // The CPM is derived from the price points Amazon returned for this exact size and
                // slot. The same value is used for the floor check and for the price reported to
                // the auction.
                val cpm = ApsPricePoint.getPrice(dtbAdResponse.getPricePoints(dtbAdSize))
                val floor = bidderInfo.floor
                // A null floor accepts any price. A price equal to the floor passes: with a floor
                // of 1.0, a CPM of 1.0 loads and a CPM of 0.9 is rejected.
                if (floor != null && cpm < floor) {
                    val error = "Failed to load amazon banner ad: insufficient bid price $cpm < $floor"
                    Logger.error("$tagPrefix $error")
                    handleAdLoadError(auctionBidListener, bidderPlacementId, error)
                    return
                }

                // Custom sizes collapse to two Google sizes by height. For example, 320x50 or
                // 728x90 maps to BANNER, while 300x250 maps to MEDIUM_RECTANGLE.
                val googleAdSize = if (requestSize.height < 100)
                    AdSize.BANNER
                else
                    AdSize.MEDIUM_RECTANGLE
                loadGoogleBannerAd(
                    googleAdUnitId,
                    googleAdSize,
                    cpm,
                    dtbAdResponse.defaultDisplayAdsRequestCustomParams
                )
            }

            // Runs only once the Amazon bid has cleared the floor. Every key-value pair from
            // Amazon's response becomes custom targeting on the Google request, and price is
            // carried through unchanged to the loaded callback.
            private fun loadGoogleBannerAd(
                adUnitId: String,
                adSize: AdSize,
                price: Double,
                customParams: Map<String, List<String>>
            ) {
                // A fresh AdView is created for every load rather than reusing the stored one.
                val newAdView = AdView(context)
                val adEventCallback = object : BannerAdEventCallback {
                    override fun onAdImpression() {
                        handleAdImpression(adListener, adRequest)
                    }

                    override fun onAdClicked() {
                        handleAdClicked(adListener, adRequest)
                    }
                }
                val adLoadCallback = object : AdLoadCallback<BannerAd> {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        Logger.info("$tagPrefix failed to load amazon banner ads: ${adError.message}")
                        handleAdLoadError(
                            auctionBidListener,
                            bidderPlacementId,
                            "Failed to load amazon Banner Ad: ${adError.message}"
                        )
                    }

                    override fun onAdLoaded(ad: BannerAd) {
                        Logger.info("$tagPrefix successfully loaded amazon banner ads ...")
                        // Impressions and clicks only reach adListener once this callback is
                        // attached, so events before the load finishes are not forwarded.
                        ad.adEventCallback = adEventCallback
                        // Wraps the AdView created for this request, not the BannerAd object. It
                        // is reported together with the Amazon price.
                        val mspBannerView = BannerAdView(newAdView, this@AmazonAdapter)
                        handleAdLoaded(mspBannerView, auctionBidListener, bidderPlacementId, bidderPlacementId, price)
                    }
                }
                // Create an ad manager ad request.
                val requestBuilder = BannerAdRequest.Builder(adUnitId, adSize)
                customParams.forEach {
                    requestBuilder.putCustomTargeting(it.key, it.value)
                }

                // Send the ad manager ad request.
                // The event callback is attached once the ad has loaded.
                newAdView.loadAd(requestBuilder.build(), adLoadCallback)
                // Keep the ad view so destroyAd can release it.
                adView = newAdView
            }
        })

    }

    /**
     * Destroys only the view kept from the latest load.
     */
    override fun destroyAd() {
        // Release the banner view
        adView?.destroy()
        // Clearing the field makes a repeated destroyAd call do nothing.
        adView = null
    }
}

// Stand-in for the mediation host's adapter API (com.almevia.msp.adapter), which no registry here
// serves: only what the Amazon adapters call. The handle* functions pass results on to the host's
// listeners.
package com.almevia.msp.adapter

import android.content.Context
import com.almevia.msp.api.AdListener
import com.almevia.msp.api.AdRequest
import com.almevia.msp.api.NativeAd
import com.almevia.msp.auction.AuctionBidListener
import com.almevia.msp.auction.BidderInfo
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse

enum class AdNetwork { Amazon }

enum class AdapterInitStatus(val message: String) {
    SUCCESS("adapter initialized"),
    FAILURE("adapter failed to initialize")
}

interface AdapterInitListener {
    fun onComplete(adNetwork: AdNetwork, status: AdapterInitStatus, message: String)
}

class InitializationParameters(
    val parameters: Map<String, Any?>,
    val isInTestMode: Boolean = false,
    val isDoNotSell: Boolean = false
)

abstract class AdNetworkAdapter {
    abstract val adNetworkName: String
    abstract val adNetwork: AdNetwork

    open fun initialize(
        initParams: InitializationParameters,
        adapterInitListener: AdapterInitListener,
        context: Context
    ) {
    }

    open fun loadAdCreative(
        bidResponse: BidResponse?,
        auctionBidListener: AuctionBidListener,
        context: Context,
        adRequest: AdRequest,
        adListener: AdListener,
        bidderPlacementId: String,
        bidderInfo: BidderInfo
    ) {
    }

    abstract fun destroyAd()

    abstract fun prepareViewForInteraction(nativeAd: NativeAd, nativeAdView: Any)

    fun handleAdLoaded(
        mspAd: Any,
        auctionBidListener: AuctionBidListener,
        priceBucket: String,
        bidderPlacementId: String,
        price: Double
    ) = auctionBidListener.onSuccess(mspAd, price)

    fun handleAdLoadError(auctionBidListener: AuctionBidListener, bidderPlacementId: String, error: String) =
        auctionBidListener.onError(error)

    fun handleAdImpression(adListener: AdListener, adRequest: AdRequest) = adListener.onAdImpression(adRequest)

    fun handleAdClicked(adListener: AdListener, adRequest: AdRequest) = adListener.onAdClicked(adRequest)
}

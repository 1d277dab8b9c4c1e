// Stand-in for Amazon's APS SDK (com.amazon.device.ads), which no registry here serves: only what
// the Amazon adapters call. No bidder is reached: a request answers from the bid set on
// DTBAdRequest.bid, a price-point key such as "p250", or fails when there is none.
package com.amazon.device.ads

import android.content.Context
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import org.json.JSONObject

class AdError(val message: String)

enum class MRAIDPolicy { CUSTOM }

/** Keeps the app key and testing flag it was given. */
object AdRegistration {
    var appKey: String? = null
    var isTestingEnabled = false

    fun getInstance(appKey: String, context: Context) = apply { this.appKey = appKey }

    fun setMRAIDSupportedVersions(versions: Array<String>) {}

    fun setMRAIDPolicy(policy: MRAIDPolicy) {}

    fun useGeoLocation(enabled: Boolean) {}

    fun enableTesting(enabled: Boolean) {
        isTestingEnabled = enabled
    }
}

class DTBAdSize(val width: Int, val height: Int, val slotUUID: String) {
    var pubSettings: JSONObject? = null
        private set

    fun setPubSettings(settings: JSONObject) {
        pubSettings = settings
    }
}

interface DTBAdCallback {
    fun onFailure(adError: AdError)
    fun onSuccess(dtbAdResponse: DTBAdResponse)
}

class DTBAdRequest {
    var sizes: List<DTBAdSize> = emptyList()
        private set

    fun setSizes(vararg sizes: DTBAdSize) {
        this.sizes = sizes.toList()
    }

    /**
     * Calls back at once, where the APS SDK answers only after a network bid request.
     */
    fun loadAd(callback: DTBAdCallback) {
        last = this
        val size = sizes.first()
        val bid = bid
        if (bid == null || size.slotUUID.isEmpty()) {
            callback.onFailure(AdError("no bid for slot '${size.slotUUID}'"))
        } else {
            callback.onSuccess(DTBAdResponse(size, bid))
        }
    }

    companion object {
        /** The price-point key that the stand-in bidder answers with; null: no bid. */
        var bid: String? = null

        /** The latest request sent, with its sizes and their pub settings. */
        var last: DTBAdRequest? = null
    }
}

class DTBAdResponse(private val size: DTBAdSize, private val bid: String) {
    fun getPricePoints(size: DTBAdSize) = "m${size.width}x${size.height}$bid"

    val defaultDisplayAdsRequestCustomParams: Map<String, List<String>>
        get() = mapOf("amznslots" to listOf(getPricePoints(size)))
}

object DTBAdUtil {
    fun createAdManagerAdRequestBuilder(response: DTBAdResponse) = AdManagerAdRequest.Builder().apply {
        response.defaultDisplayAdsRequestCustomParams.forEach { (key, values) -> addCustomTargeting(key, values) }
    }
}

// Stand-in for Google's Next-Gen Mobile Ads SDK (com.google.android.libraries.ads.mobile.sdk.banner),
// which no registry here serves: only what the Amazon adapter calls. A view keeps its request and
// the ad it loaded, whose event callback a caller can play the SDK's part through.
package com.google.android.libraries.ads.mobile.sdk.banner

import android.content.Context
import android.widget.FrameLayout
import com.google.android.gms.ads.lineItemError
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback
import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError

class AdSize(val width: Int, val height: Int) {
    companion object {
        val BANNER = AdSize(320, 50)
        val MEDIUM_RECTANGLE = AdSize(300, 250)
    }
}

interface BannerAdEventCallback {
    fun onAdImpression()
    fun onAdClicked()
}

class BannerAd {
    var adEventCallback: BannerAdEventCallback? = null
}

class BannerAdRequest(val adUnitId: String, val adSize: AdSize, val customTargeting: Map<String, List<String>>) {
    class Builder(private val adUnitId: String, private val adSize: AdSize) {
        private val customTargeting = mutableMapOf<String, List<String>>()

        fun putCustomTargeting(key: String, values: List<String>) = apply { customTargeting[key] = values }

        fun build() = BannerAdRequest(adUnitId, adSize, customTargeting.toMap())
    }
}

class AdView(context: Context) : FrameLayout(context) {
    var request: BannerAdRequest? = null
        private set
    var ad: BannerAd? = null
        private set
    var destroyCount = 0
        private set

    /**
     * Calls back at once; the Next-Gen SDK calls back after a network load.
     */
    fun loadAd(request: BannerAdRequest, callback: AdLoadCallback<BannerAd>) {
        this.request = request
        val error = lineItemError(request.adUnitId, request.customTargeting)
        if (error == null) callback.onAdLoaded(BannerAd().also { ad = it }) else callback.onAdFailedToLoad(LoadAdError(error))
    }

    fun destroy() {
        destroyCount++
    }
}

// Stand-in for Google Ad Manager (com.google.android.gms.ads.admanager), which no registry here
// serves: only what the Amazon adapter calls. A view keeps its listener, sizes and request, so a
// caller can play the SDK's part afterwards.
package com.google.android.gms.ads.admanager

import android.content.Context
import android.widget.FrameLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.lineItemError

class AdManagerAdRequest(val customTargeting: Map<String, List<String>>) {
    class Builder {
        private val customTargeting = mutableMapOf<String, List<String>>()

        fun addCustomTargeting(key: String, values: List<String>) = apply { customTargeting[key] = values }

        fun build() = AdManagerAdRequest(customTargeting.toMap())
    }
}

class AdManagerAdView(context: Context) : FrameLayout(context) {
    var adUnitId = ""
    var adListener: AdListener? = null
    var adSizes: List<AdSize> = emptyList()
        private set
    var request: AdManagerAdRequest? = null
        private set
    var destroyCount = 0
        private set

    fun setAdSizes(vararg sizes: AdSize) {
        adSizes = sizes.toList()
    }

    /**
     * Calls the listener at once; Google's SDK calls it after a network load.
     */
    fun loadAd(request: AdManagerAdRequest) {
        this.request = request
        val error = lineItemError(adUnitId, request.customTargeting)
        if (error == null) adListener?.onAdLoaded() else adListener?.onAdFailedToLoad(LoadAdError(error))
    }

    fun destroy() {
        destroyCount++
    }
}

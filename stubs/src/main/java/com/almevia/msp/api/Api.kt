// Stand-in for the mediation host's public API (com.almevia.msp.api), which no registry here serves:
// only what the Amazon adapters use. The listener is the publisher's, implemented by the host's caller.
package com.almevia.msp.api

import android.view.View
import com.almevia.msp.adapter.AdNetworkAdapter
import org.prebid.mobile.AdSize

enum class AdFormat { BANNER, MULTI_FORMAT, NATIVE }

class AdRequest(val adFormat: AdFormat, val adSize: AdSize? = null)

interface AdListener {
    fun onAdImpression(adRequest: AdRequest)
    fun onAdClicked(adRequest: AdRequest)
}

/** A loaded banner as the host shows it: the ad network's view and the adapter that loaded it. */
class BannerAdView(val view: View, val adapter: AdNetworkAdapter)

class NativeAd

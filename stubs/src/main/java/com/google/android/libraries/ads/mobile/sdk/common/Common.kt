// Stand-in for Google's Next-Gen Mobile Ads SDK (com.google.android.libraries.ads.mobile.sdk.common),
// which no registry here serves: only what the Amazon adapter calls.
package com.google.android.libraries.ads.mobile.sdk.common

interface AdLoadCallback<T> {
    fun onAdFailedToLoad(adError: LoadAdError)
    fun onAdLoaded(ad: T)
}

class LoadAdError(val message: String)

/*
 * Runs the adapter under Robolectric as a printed demonstration that asserts nothing; Host prints
 * each event it records. The run initializes first with an empty key and then with a key and
 * do-not-sell. It then loads a banner, a multi-format ad against a 3.0 floor and a native ad, and
 * finally destroys the ad.
 */
package com.almevia.amazonadatper

import com.almevia.msp.adapter.InitializationParameters
import com.almevia.msp.api.AdFormat
import com.amazon.device.ads.DTBAdRequest
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Start: plays the mediation host for this part's AmazonAdapter and prints what comes back. */
@RunWith(RobolectricTestRunner::class)
class AmazonAdapterExample {
    @Test
    fun run() {
        // The working directory's name tells apart the parts that share this file.
        println("== ${File(System.getProperty("user.dir")).name}")
        val context = RuntimeEnvironment.getApplication()
        val adapter = AmazonAdapter()
        val host = Host()
        // The empty key makes this initialize report FAILURE.
        adapter.initialize(InitializationParameters(mapOf("amazon_app_key" to "")), host, context)
        adapter.initialize(
            InitializationParameters(mapOf("amazon_app_key" to "example-app-key"), isDoNotSell = true), host, context
        )
        // Nothing resets the bid here, so it is set by hand before loading.
        DTBAdRequest.bid = "p250"
        host.load(adapter, AdFormat.BANNER)
        host.load(adapter, AdFormat.MULTI_FORMAT, floor = 3.0)
        host.load(adapter, AdFormat.NATIVE)
        adapter.destroyAd()
    }
}

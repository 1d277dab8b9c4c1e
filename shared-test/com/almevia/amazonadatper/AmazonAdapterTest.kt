/*
 * Tests the initialize and load paths that both parts share, driving each through Host and reading
 * results from host.events and the APS stub's static state. Initialize must register the app key
 * and testing flag only for a non-empty string key. Loads must report the bid's price, apply the
 * floor, send the privacy setting from the latest initialize, ask Amazon for the right size and
 * refuse other formats. AdapterTestBase resets the shared statics before each test.
 */
package com.almevia.amazonadatper

import com.almevia.msp.adapter.InitializationParameters
import com.almevia.msp.api.AdFormat
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.DTBAdRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.prebid.mobile.AdSize
import org.robolectric.RuntimeEnvironment

/** The jobs as both parts do them alike, through each part's own AmazonAdapter. */
class AmazonAdapterTest : AdapterTestBase() {
    /**
     * host is passed as the init listener, so each result lands in host.events as "initialize:
     * STATUS".
     */
    private fun initialize(parameters: Map<String, Any?>, testMode: Boolean = false, doNotSell: Boolean = false) =
        adapter.initialize(
            InitializationParameters(parameters, testMode, doNotSell), host, RuntimeEnvironment.getApplication()
        )

    /**
     * Reads aps_privacy from the single size of the latest APS request; single() throws if any
     * other number of sizes was sent.
     */
    private fun sentPrivacy() = DTBAdRequest.last!!.sizes.single().pubSettings!!.getString("aps_privacy")

    @Test
    fun initializeRegistersTheKeyAndTestsOnlyInTestMode() {
        initialize(mapOf("amazon_app_key" to "app-key"))
        assertEquals("app-key", AdRegistration.appKey)
        assertEquals(false, AdRegistration.isTestingEnabled)
        initialize(mapOf("amazon_app_key" to "app-key"), testMode = true)
        assertEquals(true, AdRegistration.isTestingEnabled)
        assertEquals(listOf("initialize: SUCCESS", "initialize: SUCCESS"), host.events)
    }

    @Test
    fun initializeFailsWithoutAStringKeyAndRegistersNothing() {
        // A missing key, a non-string key and an empty string must each fail.
        for (parameters in listOf(mapOf(), mapOf("amazon_app_key" to 42), mapOf("amazon_app_key" to ""))) {
            initialize(parameters)
        }
        assertEquals(List(3) { "initialize: FAILURE" }, host.events)
        // reset cleared appKey, so null shows that none of the three attempts registered a key.
        assertNull(AdRegistration.appKey)
    }

    @Test
    fun privacySentFollowsTheLatestInitialize() {
        initialize(mapOf("amazon_app_key" to "app-key"), doNotSell = true)
        host.load(adapter, AdFormat.BANNER)
        assertEquals("1YY", sentPrivacy())
        // Re-initializing without do-not-sell must change what later loads send.
        initialize(mapOf("amazon_app_key" to "app-key"))
        host.load(adapter, AdFormat.BANNER)
        assertEquals("1YN", sentPrivacy())
    }

    @Test
    fun bannerReachesTheAuctionWithItsPrice() {
        host.load(adapter, AdFormat.BANNER)
        // The p250 bid set in reset must reach the auction as 2.5.
        assertEquals(listOf("loaded ${host.banner!!.view.javaClass.simpleName} at price 2.5"), host.events)
        assertSame(adapter, host.banner!!.adapter)
    }

    @Test
    fun floorRejectsOnlyALowerBid() {
        host.load(adapter, AdFormat.BANNER, floor = 2.5)
        // A floor equal to the bid passes, but 2.51 rejects the 2.5 bid, so only a strictly lower
        // bid fails.
        host.load(adapter, AdFormat.BANNER, floor = 2.51)
        assertEquals(2, host.events.size)
        assertTrue(host.events[0].startsWith("loaded"))
        assertEquals("error: Failed to load amazon banner ad: insufficient bid price 2.5 < 2.51", host.events[1])
    }

    @Test
    fun amazonOrGoogleFailureReachesTheAuction() {
        // The slot comes from before the "|" and the Google ad unit id from after it, and here
        // that part is empty, so the Google stub fails.
        host.load(adapter, AdFormat.BANNER, placement = "amazon-slot|")
        DTBAdRequest.bid = null
        host.load(adapter, AdFormat.BANNER)
        assertEquals(2, host.events.size)
        // lowercase() makes only the wording of this error count, not its case.
        assertEquals("error: failed to load amazon banner ad: empty ad unit id", host.events[0].lowercase())
        // With no bid, the APS stub's own failure message follows the adapter's prefix.
        assertEquals("error: failed to load amazon banner ad: no bid for slot 'amazon-slot'", host.events[1])
    }

    @Test
    fun amazonIsAskedForTheFormatsSizeUnlessTheRequestHasOne() {
        val asked = listOf(AdFormat.BANNER to null, AdFormat.MULTI_FORMAT to null, AdFormat.BANNER to AdSize(728, 90))
            .map { (format, size) ->
                host.load(adapter, format, size)
                // Records the size of the one DTBAdSize that the latest APS request carried.
                DTBAdRequest.last!!.sizes.single().let { "${it.width}x${it.height}" }
            }
        // BANNER asks for 320x50 and MULTI_FORMAT for 300x250, while a size given on the request
        // is sent as is.
        assertEquals(listOf("320x50", "300x250", "728x90"), asked)
    }

    @Test
    fun otherFormatsAreRefusedWithTheFormat() {
        host.load(adapter, AdFormat.NATIVE)
        assertEquals(listOf("error: Failed to load Amazon Ad: Unsupported Ad Format: NATIVE"), host.events)
    }
}

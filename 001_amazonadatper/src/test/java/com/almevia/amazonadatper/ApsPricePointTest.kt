/*
 * Checks ApsPricePoint.getPrice against a table of price-point keys, each naming a banner size and
 * a point, and expects 0.0 for keys the table does not price.
 */
package com.almevia.amazonadatper

import org.junit.Assert.assertEquals
import org.junit.Test

class ApsPricePointTest {
    @Test
    fun eachTiersEdgesAndAnUnknownPoint() {
        val prices = mapOf(
            "m320x50p100" to 1.0, "m300x250p300" to 3.0, "m320x50p301" to 3.05, "m300x250p400" to 8.0,
            "m320x50p401" to 8.5, "m300x250p424" to 20.0, "m320x50p425" to 21.0, "m300x250p439" to 35.0,
            "m320x50p440" to 0.0, "m728x90p250" to 0.0
        )
        // Each key doubles as its assertion's message, and the 1e-9 tolerance absorbs
        // floating-point error in the returned price.
        prices.forEach { (point, price) -> assertEquals(point, price, ApsPricePoint.getPrice(point), 1e-9) }
    }
}

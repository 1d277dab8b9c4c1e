// Stand-in for the mediation host's auction types (com.almevia.msp.auction), which no registry here
// serves. The listener is implemented by the host's caller.
package com.almevia.msp.auction

interface AuctionBidListener {
    fun onSuccess(mspAd: Any, price: Double)
    fun onError(error: String)
}

/** A null floor applies none. */
class BidderInfo(val floor: Double? = null)

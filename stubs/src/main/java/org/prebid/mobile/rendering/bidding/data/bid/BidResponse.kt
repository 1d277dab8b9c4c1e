// Stand-in for Prebid's bid response (org.prebid.mobile), which no registry here serves: a type only.
package org.prebid.mobile.rendering.bidding.data.bid

class BidResponse

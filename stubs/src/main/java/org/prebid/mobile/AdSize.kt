// Stand-in for Prebid's ad size (org.prebid.mobile), which no registry here serves.
package org.prebid.mobile

class AdSize(val width: Int, val height: Int)

// Stand-in for the ad network SDK, which is not served: it only tells whether the last init succeeded.
package com.alrebex

class RSDK private constructor() {
    var isInitialized = false
        internal set

    companion object {
        private val instance = RSDK()

        @JvmStatic
        fun getInstance() = instance
    }
}

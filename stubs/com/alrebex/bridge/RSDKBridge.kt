// Stand-in for the ad network SDK's bridge, which is not served: it inits, loads and shows
// interstitials here, with no ad server and no screen.
package com.alrebex.bridge

import com.alrebex.RSDK

interface RSDKBridgeListener {
    fun onSDKInitSuccess()
    fun onSDKInitFailure(error: String?)
}

interface RIconInteractiveBridgeListener {
    fun onLoadSuccess()
    fun onLoadFailed(error: String)
    fun onShowSuccess()
    fun onShowFailed(error: String?)
    fun onClose()
    fun onInteractiveShowSuccess()
    fun onInteractiveShowFailed(error: String)
    fun onClickInteractive()
    fun onClickAd()
}

object RSDKBridge {
    /** Each placement's listener; the SDK's own user events (clicks, show failures) are raised on it. */
    val listeners = HashMap<String, RIconInteractiveBridgeListener>()
    private val loaded = HashSet<String>()

    fun init(appId: String?, channel: String, listener: RSDKBridgeListener) {
        RSDK.getInstance().isInitialized = !appId.isNullOrEmpty()
        if (appId.isNullOrEmpty()) listener.onSDKInitFailure("app_id is empty") else listener.onSDKInitSuccess()
    }

    fun setRIconInteractiveAdListener(placementId: String, listener: RIconInteractiveBridgeListener) {
        listeners[placementId] = listener
    }

    fun requestRIconInteractiveAd(placementId: String) {
        if (placementId.isEmpty()) {
            listeners[placementId]?.onLoadFailed("placement id is empty")
        } else {
            loaded += placementId
            listeners[placementId]?.onLoadSuccess()
        }
    }

    fun isReadyRIconInteractiveAd(placementId: String) = placementId in loaded

    fun showRIconInteractiveAd(placementId: String) {
        loaded -= placementId
        listeners[placementId]?.run {
            onShowSuccess()
            onInteractiveShowSuccess()
            onClose()
        }
    }
}

/*
 * Connects AppLovin MAX interstitial mediation to the RSDK bridge by translating MAX adapter calls
 * into bridge calls and bridge callbacks into MAX listener events. initialize starts the bridge
 * with the app id from the server parameters and reports the outcome through the completion
 * listener. It also sets the isDebug flag, which gates all logging. loadInterstitialAd registers a
 * placement-keyed bridge listener and only then requests the ad. showInterstitialAd checks
 * readiness for the same placement, and display, click and hide events later arrive through the
 * listener registered during load.
 */
package com.alrebex.max.adapter

import android.app.Activity
import android.util.Log
import com.applovin.mediation.adapter.MaxAdapter
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.MaxInterstitialAdapter
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters
import com.applovin.mediation.adapters.MediationAdapterBase
import com.applovin.sdk.AppLovinSdk
import com.alrebex.RSDK
import com.alrebex.bridge.RIconInteractiveBridgeListener
import com.alrebex.bridge.RSDKBridge
import com.alrebex.bridge.RSDKBridgeListener

class RoulaxMaxMediationAdapter(sdk: AppLovinSdk) : MediationAdapterBase(sdk),
    MaxInterstitialAdapter {

    private val TAG = javaClass.simpleName
    /**
     * Stays false until initialize runs, so calls made before it log nothing.
     */
    private var isDebug = false

    override fun initialize(
        params: MaxAdapterInitializationParameters?,
        activity: Activity?,
        completionListener: MaxAdapter.OnCompletionListener?
    ) {
        // A null params or a null isTesting both leave logging off.
        isDebug = params?.isTesting ?: false
        // Without params there is no app id to pass to the bridge, so initialization fails at
        // once.
        if (params == null) {
            if (isDebug) {
                Log.e(TAG, "on sdk init failed: params is null}")
            }
            completionListener?.onCompletion(
                MaxAdapter.InitializationStatus.INITIALIZED_FAILURE,
                "params is null"
            )
            return
        }
        // The app id comes from the server parameter bundle. Completion is reported later from the
        // bridge callbacks below, not when this call returns.
        RSDKBridge.init(params.serverParameters.getString("app_id"), "10048", object : RSDKBridgeListener {
            override fun onSDKInitSuccess() {
                if (isDebug) {
                    Log.i(TAG, "on sdk init success")
                }
                completionListener?.onCompletion(
                    MaxAdapter.InitializationStatus.INITIALIZED_SUCCESS,
                    ""
                )
            }

            override fun onSDKInitFailure(error: String?) {
                if (isDebug) {
                    Log.e(TAG, "on sdk init failed: $error")
                }
                // The bridge's error text, which may be null, is passed through as the failure
                // message.
                completionListener?.onCompletion(
                    MaxAdapter.InitializationStatus.INITIALIZED_FAILURE,
                    error
                )
            }
        })
    }

    override fun loadInterstitialAd(
        params: MaxAdapterResponseParameters?,
        activity: Activity?,
        interstitialListener: MaxInterstitialAdapterListener?
    ) {
        if (isDebug) {
            Log.i(TAG, "load interstitial")
            Log.i(TAG, "loadlistener $interstitialListener")
        }
        // This checks the RSDK singleton's own state rather than anything recorded by initialize.
        if (!RSDK.getInstance().isInitialized) {
            if (isDebug) {
                Log.e(TAG, "on interstitial load failed: sdk has not init")
            }
            interstitialListener?.onInterstitialAdLoadFailed(MaxAdapterError.NOT_INITIALIZED)
            return
        }
        if (params == null) {
            if (isDebug) {
                Log.i(TAG, "on interstitial load failed: params is null")
            }
            interstitialListener?.onInterstitialAdLoadFailed(MaxAdapterError.BAD_REQUEST)
            return
        }
        // The listener is registered under the placement id before the request on the last line of
        // this method, so load callbacks for that placement have somewhere to go.
        RSDKBridge.setRIconInteractiveAdListener(params.thirdPartyAdPlacementId, object : RIconInteractiveBridgeListener {

            override fun onLoadSuccess() {
                if (isDebug) {
                    Log.i(TAG, "on interstitial load success")
                }
                interstitialListener?.onInterstitialAdLoaded()
            }

            override fun onLoadFailed(error: String) {
                if (isDebug) {
                    Log.e(TAG, "on interstitial load failed: $error")
                }
                // The bridge's error string is only logged, and MAX always receives UNSPECIFIED
                // here.
                interstitialListener?.onInterstitialAdLoadFailed(MaxAdapterError.UNSPECIFIED)
            }

            // Plain show success and failure are only logged, and MAX hears about display through
            // the interactive callbacks further down.
            override fun onShowSuccess() {
                if (isDebug) {
                    Log.i(TAG, "on ad show success")
                }
            }

            override fun onShowFailed(error: String?) {
                if (isDebug) {
                    Log.e(TAG, "on ad show failed: $error")
                }
            }

            override fun onClose() {
                if (isDebug) {
                    Log.i(TAG, "on interstitial close")
                }
                // Closing the ad is reported to MAX as the interstitial being hidden.
                interstitialListener?.onInterstitialAdHidden()
            }


            override fun onInteractiveShowSuccess() {
                if (isDebug) {
                    Log.i(TAG, "on interstitial show success")
                }
                interstitialListener?.onInterstitialAdDisplayed()
            }

            override fun onInteractiveShowFailed(error: String) {
                if (isDebug) {
                    Log.e(TAG, "on interstitial show failed: $error")
                }
                interstitialListener?.onInterstitialAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED)
            }

            // Clicks on the interactive element are only logged, and onClickAd is the callback
            // that reports a click to MAX.
            override fun onClickInteractive() {
                if (isDebug) {
                    Log.i(TAG, "on interstitial click")
                }
            }

            override fun onClickAd() {
                if (isDebug) {
                    Log.i(TAG, "on ad click")
                }
                interstitialListener?.onInterstitialAdClicked()
            }
        })
        RSDKBridge.requestRIconInteractiveAd(params.thirdPartyAdPlacementId)
    }

    override fun showInterstitialAd(
        params: MaxAdapterResponseParameters?,
        activity: Activity?,
        listener: MaxInterstitialAdapterListener?
    ) {
        if (isDebug) {
            Log.i(TAG, "show interstitial")
            Log.i(TAG, "showlistener $listener")
        }
        // This repeats the load-time initialization guard, but reports the problem as a display
        // failure.
        if (!RSDK.getInstance().isInitialized) {
            if (isDebug) {
                Log.i(TAG, "on interstitial show failed: sdk has not init")
            }
            listener?.onInterstitialAdDisplayFailed(MaxAdapterError.NOT_INITIALIZED)
            return
        }
        // When params is null, the run branch reports BAD_REQUEST.
        params?.let {
            // Readiness is looked up per placement id. A successful show does not call the display
            // callback directly: onInterstitialAdDisplayed arrives through the listener registered
            // in loadInterstitialAd.
            if (!RSDKBridge.isReadyRIconInteractiveAd(it.thirdPartyAdPlacementId)) {
                if (isDebug) {
                    Log.i(TAG, "on interstitial show failed: ad not ready")
                }
                listener?.onInterstitialAdDisplayFailed(MaxAdapterError.AD_NOT_READY)
            } else {
                RSDKBridge.showRIconInteractiveAd(it.thirdPartyAdPlacementId)
            }
        } ?: run {
            if (isDebug) {
                Log.i(TAG, "on interstitial show failed: params is null")
            }
            listener?.onInterstitialAdDisplayFailed(MaxAdapterError.BAD_REQUEST)
        }
    }

    override fun onDestroy() {

    }

    /**
     * Both version values are fixed literals returned to MAX unchanged.
     */
    override fun getAdapterVersion(): String {
        return "10111"
    }

    override fun getSdkVersion(): String {
        return "1011"
    }
}

/*
 * Tests drive the adapter the way MAX would, handing it proxy listeners from maxProxy that append
 * every callback to the shared calls list as the method name followed by its arguments. Each test
 * then compares that whole list with the expected sequence, so both the count and the order of
 * callbacks are checked. The adapter talks to the RSDKBridge stub, whose loaded set and
 * per-placement listeners decide the outcomes.
 */
package com.alrebex.max

import com.alrebex.bridge.RSDKBridge
import com.applovin.mediation.adapter.MaxAdapter
import com.applovin.mediation.adapter.MaxAdapter.InitializationStatus.INITIALIZED_FAILURE
import com.applovin.mediation.adapter.MaxAdapter.InitializationStatus.INITIALIZED_SUCCESS
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RoulaxMaxMediationAdapterTest {
    private val adapter = newAdapter()
    private val calls = ArrayList<List<Any?>>()
    private val listener = recorder(MaxInterstitialAdapterListener::class.java)
    private val home = responseParams("home")

    /**
     * The lambda yields the result of calls.add, which is true, so the proxy returns true to any
     * Boolean-returning method.
     */
    private fun <T> recorder(type: Class<T>) = maxProxy(type) { name, args -> calls.add(listOf(name) + args) }

    private fun init(appId: String?, completion: MaxAdapter.OnCompletionListener? = null) =
        adapter.initialize(initParams(appId), null, completion)

    /**
     * Builds one expected record per error, so failed("x", A, B) gives [[x, A], [x, B]].
     */
    private fun failed(name: String, vararg errors: MaxAdapterError) = errors.map { listOf(name, it) }

    @Test
    fun initializeReportsSuccessOrFailure() {
        val completion = recorder(MaxAdapter.OnCompletionListener::class.java)
        init("app1", completion)
        // The stub's init rejects an empty app id, and its message reaches MAX unchanged.
        init("", completion)
        adapter.initialize(null, null, completion)
        assertEquals(listOf(
            listOf("onCompletion", INITIALIZED_SUCCESS, ""),
            listOf("onCompletion", INITIALIZED_FAILURE, "app_id is empty"),
            listOf("onCompletion", INITIALIZED_FAILURE, "params is null")), calls)
    }

    @Test
    fun loadReportsLoadedOrWhyNot() {
        // After a failed init the stub leaves RSDK.isInitialized false, so the next load is
        // expected to fail with NOT_INITIALIZED.
        init("")
        adapter.loadInterstitialAd(null, null, listener)
        init("app1")
        adapter.loadInterstitialAd(null, null, listener)
        // The stub answers an empty placement with onLoadFailed, which is expected to reach MAX as
        // UNSPECIFIED.
        adapter.loadInterstitialAd(responseParams(""), null, listener)
        adapter.loadInterstitialAd(home, null, listener)
        assertEquals(failed("onInterstitialAdLoadFailed", MaxAdapterError.NOT_INITIALIZED, MaxAdapterError.BAD_REQUEST,
            MaxAdapterError.UNSPECIFIED) + listOf(listOf("onInterstitialAdLoaded")), calls)
    }

    @Test
    fun showDisplaysThenHidesTheLoadedAdOnce() {
        init("app1")
        adapter.loadInterstitialAd(home, null, listener)
        adapter.showInterstitialAd(home, null, listener)
        // The first show removed "home" from the stub's loaded set, so this show finds no ready
        // ad.
        adapter.showInterstitialAd(home, null, listener)
        assertEquals(listOf(listOf("onInterstitialAdLoaded"), listOf("onInterstitialAdDisplayed"), listOf("onInterstitialAdHidden"))
            + failed("onInterstitialAdDisplayFailed", MaxAdapterError.AD_NOT_READY), calls)
    }

    @Test
    fun showFailsWithoutInitParamsOrLoadedAd() {
        init("")
        adapter.showInterstitialAd(home, null, listener)
        init("app1")
        adapter.showInterstitialAd(null, null, listener)
        adapter.showInterstitialAd(responseParams("never loaded"), null, listener)
        assertEquals(failed("onInterstitialAdDisplayFailed", MaxAdapterError.NOT_INITIALIZED, MaxAdapterError.BAD_REQUEST,
            MaxAdapterError.AD_NOT_READY), calls)
    }

    @Test
    fun adSdkClickAndShowFailureReachMax() {
        init("app1")
        adapter.loadInterstitialAd(home, null, listener)
        // getValue throws if no listener is registered; the load above registered one for "home".
        RSDKBridge.listeners.getValue("home").run {
            onClickAd()
            // The expected list has only one click, so this call should add no record of its own.
            onClickInteractive()
            onInteractiveShowFailed("no screen")
        }
        assertEquals(listOf(listOf("onInterstitialAdLoaded"), listOf("onInterstitialAdClicked"))
            + failed("onInterstitialAdDisplayFailed", MaxAdapterError.AD_DISPLAY_FAILED), calls)
    }

    @Test
    fun versionsAreThoseMaxReads() {
        assertEquals("10111", adapter.adapterVersion)
        assertEquals("1011", adapter.sdkVersion)
    }
}

package com.alrebex.max

import android.os.Bundle
import com.alrebex.max.adapter.RoulaxMaxMediationAdapter
import com.applovin.mediation.adapter.MaxAdapter
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters
import com.applovin.sdk.AppLovinSdk
import java.lang.reflect.Proxy
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The start: does MAX's part for the adapter under Robolectric (init, load, show) and prints each
 * callback that MAX receives. Run: mvn -B test -Dtest=MaxHostExample -Dapp_id=app1 -Dplacement=home
 */
@RunWith(RobolectricTestRunner::class)
class MaxHostExample {
    @Test
    fun run() {
        val print = { name: String, args: List<Any?> -> println("MAX hears $name ${args.joinToString()}") }
        val adapter = newAdapter()
        val listener = maxProxy(MaxInterstitialAdapterListener::class.java, print)
        val params = responseParams(System.getProperty("placement", ""))
        adapter.initialize(initParams(System.getProperty("app_id")), null, maxProxy(MaxAdapter.OnCompletionListener::class.java, print))
        adapter.loadInterstitialAd(params, null, listener)
        adapter.showInterstitialAd(params, null, listener)
    }
}

/** The adapter as MAX creates it, with the real AppLovinSdk. */
fun newAdapter() = RoulaxMaxMediationAdapter(AppLovinSdk.getInstance(RuntimeEnvironment.getApplication()))

/** One of MAX's interfaces; each call goes to answer, whose value it returns (false for a null boolean). */
fun <T> maxProxy(type: Class<T>, answer: (String, List<Any?>) -> Any?): T =
    type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, args ->
        answer(method.name, args?.toList().orEmpty()) ?: if (method.returnType == Boolean::class.java) false else null
    })

fun initParams(appId: String?) = maxProxy(MaxAdapterInitializationParameters::class.java) { name, _ ->
    if (name == "getServerParameters") Bundle().apply { putString("app_id", appId) } else null
}

fun responseParams(placement: String) = maxProxy(MaxAdapterResponseParameters::class.java) { name, _ ->
    if (name == "getThirdPartyAdPlacementId") placement else null
}

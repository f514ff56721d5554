/*
 * Checks the payment path between the engine's static entry points, imported as Engine, and
 * PRPaymentManager by comparing engine() lines and calls entries with expected lists. One test
 * swaps a Mockito BillingClient into the billing singleton, so every billing callback answers at
 * once on the calling thread. The others cover request forwarding, saved-order restore and the
 * registry.
 */
package com.velrivel

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.payment.google.PRPaymentGoogleBilling
import com.velrivel.CRCSeekFalseRunFunctorialCurrent.Companion as Engine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.mockito.Mockito.any
import org.mockito.Mockito.doAnswer
import org.mockito.Mockito.mock
import org.robolectric.shadows.ShadowAlertDialog

class PaymentTest : GameTest() {
    /**
     * Joins the prefix and each value with single spaces, so payment("gem", "GPA.1", "", 0, 0, "",
     * "") gives "CMessageCastMinFinalBottom gem GPA.1  0 0  ", with doubled and trailing spaces
     * where the strings are empty.
     */
    private fun payment(vararg values: Any) = (listOf("CMessageCastMinFinalBottom") + values).joinToString(" ")

    @Test
    fun buyWithoutPlayStoreSendsFailedPayment() {
        engine()
        Engine.CHeightMemoryInterstitialChatConn("gem", "Gem", 0.99f)
        // With no billing client prepared, the buy is expected to yield one payment line whose
        // fields are all empty or zero.
        assertEquals(listOf(payment("", "", "", 0, 0, "", "")), engine())
    }

    @Test
    fun paidPurchaseSendsProductInfoAndOneSuccess() {
        // Paid: a mock BillingClient stands where Play's service would answer.
        val billing = PRPaymentManager.getInstance().mPaymentObj as PRPaymentGoogleBilling
        val ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build()
        val client = mock(BillingClient::class.java)
        // Both private fields are written by reflection before any engine call, so the buy below
        // runs against the mock.
        for ((name, value) in listOf("mBillingClient" to client, "mState" to 2))
            PRPaymentGoogleBilling::class.java.getDeclaredField(name).apply { isAccessible = true }.set(billing, value)
        // The String constructor is opened by reflection to build details from JSON; its
        // formattedPrice is what the expected product line shows.
        val details = ProductDetails::class.java.getDeclaredConstructor(String::class.java)
            .apply { isAccessible = true }.newInstance("""{"productId":"gem","type":"inapp","name":"Gem",
                "skuDetailsToken":"d","oneTimePurchaseOfferDetails":{"formattedPrice":"¥6.00","offerIdToken":"o"}}""")
        doAnswer { (it.arguments[1] as ProductDetailsResponseListener).onProductDetailsResponse(ok, mutableListOf(details)) }
            .`when`(client).queryProductDetailsAsync(any(), any())
        val purchase = Purchase("""{"orderId":"GPA.1","productId":"gem","purchaseState":0,"purchaseToken":"t","acknowledged":false}""", "")
        // Launching the flow reports the purchase straight back through onPurchasesUpdated before
        // returning OK, so the whole buy finishes inside the engine call.
        doAnswer { billing.onPurchasesUpdated(ok, mutableListOf(purchase)); ok }.`when`(client).launchBillingFlow(any(), any())
        doAnswer { (it.arguments[1] as ConsumeResponseListener).onConsumeResponse(ok, "t") }
            .`when`(client).consumeAsync(any(), any())
        // Confirms getInstance hands out the object that was just patched.
        assertSame(billing, PRPaymentGoogleBilling.getInstance())
        engine()
        Engine.javafuncPaymentReg("gem")
        Engine.CHeightMemoryInterstitialChatConn("gem", "Gem", 0.99f)
        // The product line takes its price from the details JSON, and the one payment line takes
        // productId and orderId from the purchase JSON.
        assertEquals(listOf("CRCBoneChildSoftMouseScreenNext gem Gem ¥6.00", payment("gem", "GPA.1", "", 0, 0, "", "")),
            engine())
    }

    @Test
    fun requestsReachThePaymentPart() {
        answers["showExitDialog"] = true
        relaunchWithFakes()
        // Kept so the last assertion can show that none of the calls below opens a new dialog.
        val verifyDialog = ShadowAlertDialog.getLatestAlertDialog()
        // The 1.5 is expected to be recorded as 9.0, that is 1.5 × 6.
        Engine.CHeightMemoryInterstitialChatConn("gem", "Gem", 1.5f)
        Engine.javafuncPaymentReg("gem|coin")
        PRPaymentManager.getInstance().queryAllItems()
        Engine.javafuncPaymentReg("")
        // From here each call should leave exactly one record, in call order, even with the null
        // arguments below.
        Engine.CRCPackageSingaporeAtomicHorseDefinedSubSharedClosed(2)
        Engine.CRCTimerHddSignThreadImage()
        Engine.CChatClosedBeginTaskVariant("buy", "gem")
        Engine.CRightSNSLocalizeConnBackgroundStateDubai(null, null, null)
        Engine.CRCCallbackNetworkFloatArgvImageBash("")
        // Outside RMB mode a dollar is six yuan; registered items go on once.
        assertEquals(listOf("startPayment(gem,Gem,9.0)", "registerItems(gem|coin)", "login(2)",
            "checkState()", "onEvent(buy,gem)", "showExitDialog()", "moreGames()"), calls)
        assertSame(verifyDialog, ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun savedOrdersAreRestoredAndRemoved() {
        relaunchWithFakes()
        val manager = PRPaymentManager.getInstance()
        manager.writeOrder("gem", "o1")
        manager.writeOrder("coin", "o2")
        // Orders are kept outside mOrders as well, so clearing the map and reloading rebuilds it
        // as order id to product id.
        manager.mOrders.clear()
        manager.loadOrders()
        assertEquals(mapOf("o1" to "gem", "o2" to "coin"), HashMap(manager.mOrders))
        engine()
        // Naming o1 should record removeOrder(o1), so the restore after it reports only o2.
        Engine.CRCTimeLockX86SamplePrice("o1")
        Engine.CPRectMirrorProfileNumVector4()
        assertEquals(listOf(payment("coin", "o2", "", 0, 0, "", "")), engine())
        assertEquals(listOf("removeOrder(o1)", "onRestoreIab()"), calls)
        // Reloading again shows o1 gone from the saved orders, not just from the map.
        manager.loadOrders()
        assertEquals(mapOf("o2" to "coin"), HashMap(manager.mOrders))
    }

    @Test
    fun registryAnswersByFirstEntryWithTheId() {
        val manager = PRPaymentManager.getInstance()
        manager.registerPayment("alipay", "Alipay", false)
        manager.registerPayment("google", "Google", true)
        // A second "alipay" entry does not replace the first, so getPayment still returns
        // "Alipay"; an unknown id gives an empty string and a null id is answered false.
        manager.registerPayment("alipay", "Other", true)
        assertTrue(manager.hasPayment("alipay") && !manager.hasPayment("wechat") && !manager.hasPayment(null))
        assertEquals("Alipay", manager.getPayment("alipay"))
        assertEquals("", manager.getPayment("wechat"))
        assertTrue(manager.hasManagedPayment("google"))
        assertFalse(manager.hasManagedPayment("wechat"))
    }
}

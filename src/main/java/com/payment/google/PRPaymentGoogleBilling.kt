/*
 * Connects the engine's payment layer to Google Play Billing and reports every outcome to
 * PRPaymentManager. initialize builds one client and connects, and a successful setup sends the
 * queued product ids to queryAllItems, which reports each price. A payment goes startPaymentNew,
 * then a single-product lookup, then launchBillingFlow on the UI thread, and the result arrives in
 * onPurchasesUpdated, which passes each purchase to handlePurchase to consume or acknowledge it.
 * mState gates all billing calls, mStartPay allows one payment in progress at a time, and
 * mQueryItems holds pending ids under mQueryLock until they are sent.
 */
package com.payment.google

import android.content.Intent
import android.content.res.Configuration
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.velrivel.PRPaymentManager
import com.velrivel.PRPaymentPart
import com.velrivel.VelriVel

class PRPaymentGoogleBilling : PRPaymentPart, PurchasesUpdatedListener {
    private var mBillingClient: BillingClient? = null
    /**
     * Set when a payment starts. It is cleared when the lookup fails, right after the flow is
     * launched, and in every purchase callback. While it is true, startPaymentNew rejects new
     * payments.
     */
    private var mStartPay: Boolean = false
    /**
     * mUserID, mZoneID and mAccID are stored when a payment starts and passed to onPaymentSucceed;
     * startPayment stores 0, 0 and "".
     */
    private var mUserID: Int = 0
    private var mZoneID: Int = 0
    private var mAccID: String = ""
    /**
     * Moves from STATE_OFFLINE to STATE_CONNECTING to STATE_SUCCEED. Only STATE_SUCCEED counts as
     * enabled.
     */
    private var mState: Int = STATE_OFFLINE
    /**
     * Pipe-separated product ids waiting to be queried. They are emptied once taken by
     * queryAllItems.
     */
    private var mQueryItems: String = ""
    private val mQueryLock = Any()

    companion object {
        private const val STATE_OFFLINE: Int = 0
        private const val STATE_CONNECTING: Int = 1
        private const val STATE_SUCCEED: Int = 2
        // Assigned in init, so it holds the most recently constructed instance, and null before
        // any is built.
        var mInstance: PRPaymentGoogleBilling? = null
        @JvmStatic
        fun getInstance(): PRPaymentGoogleBilling?
        {
            return PRPaymentGoogleBilling.mInstance
        }
    }

    init {
        mInstance = this
    }

    override fun initialize() {
        // The client is built only once, and this object is its purchase listener, so results come
        // back through onPurchasesUpdated.
        if (mBillingClient == null) {
            mBillingClient = BillingClient.newBuilder(VelriVel.getInstance().getMainActivity())
                .setListener(this)
                .enablePendingPurchases()
                .build()
            startConnection()
        }
    }

    private fun startConnection() {
        // Skips the call while a connection is in progress or already up, so only one connection
        // attempt runs at a time.
        if (mState != STATE_SUCCEED && mState != STATE_CONNECTING)
        {
            mState = STATE_CONNECTING
            mBillingClient?.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    // Only an OK setup enables billing, and it then sends any ids that
                    // registerItems queued before the connection existed.
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        mState = STATE_SUCCEED
                        queryAllItems()
                    }
                }
                override fun onBillingServiceDisconnected() {
                    // Back to offline, so the next startPaymentNew calls startConnection again.
                    mState = STATE_OFFLINE
                }
            })
        }
    }

    override fun release() {
        mBillingClient?.endConnection()
    }

    override fun isEnabled(): Boolean {
        return mState == STATE_SUCCEED
    }

    override fun startPayment(productId: String, name: String, price: Float): Boolean {
        // Pays without account details, so a success is reported with empty account id and zero
        // zone and user.
        return startPaymentNew(productId, name, "", 0, 0, price);
    }

    fun startPaymentNew(productId: String, name: String, accID: String, zone: Int, user: Int, price: Float): Boolean {
        // When not connected, the failure is reported at once and a reconnect starts. The caller
        // has to start the payment again later.
        if (!isEnabled()) {
            PRPaymentManager.getInstance().onPaymentFailed()
            startConnection()
            return false
        }
        // Allows only one payment at a time, and a second call during one is reported as failed.
        if (mStartPay) {
            PRPaymentManager.getInstance().onPaymentFailed()
            return false
        }
        mAccID = accID
        mZoneID = zone
        mUserID = user
        mStartPay = true
        var queryProductDetailsParams =
            QueryProductDetailsParams.newBuilder()
                .setProductList(
                    listOf(
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productId)
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build()
                    )
                )
        mBillingClient?.queryProductDetailsAsync(
            queryProductDetailsParams.build(),
                {
                    billingResult,
                    productDetailsList ->
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK &&
                        productDetailsList.size == 1) {
                            launchBillingFlow(productDetailsList[0])
                    }
                    else
                    {
                        PRPaymentManager.getInstance().onPaymentFailed()
                        mStartPay = false
                    }
                }
        )
        // True means only that the lookup was sent. Success or failure comes later through
        // PRPaymentManager.
        return true
    }

    private fun launchBillingFlow(productDetails: ProductDetails) {
        var activity = VelriVel.getInstance().getMainActivity()
        // The flow is launched from the activity's UI thread. mStartPay is cleared as soon as it
        // launches, before the purchase outcome reaches onPurchasesUpdated.
        activity.runOnUiThread(Runnable {
            val productDetailsParamsList =
                listOf(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .build()
                )
            val billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build()
            mBillingClient?.launchBillingFlow(activity, billingFlowParams)
            mStartPay = false
        })
    }

    override fun registerItems(items: String) {
        synchronized(mQueryLock) {
            // Replaces, not appends, any ids still waiting. Two calls before connecting leave only
            // the second list.
            mQueryItems = items
        }
        // When billing is not connected yet, this returns at once and the ids wait for
        // onBillingSetupFinished.
        queryAllItems()
    }

    fun queryAllItems() {
        if (!isEnabled()) {
            return
        }
        var itemList: String
        // Taking and clearing the list under the lock sends each registered list once, even if
        // setup success and registerItems run at the same time.
        synchronized(mQueryLock) {
            itemList = mQueryItems
            mQueryItems = ""
        }
        // For example, "gem1|gem2" becomes two INAPP products in one query.
        var items : Array<String> = itemList.split("|").toTypedArray()
        var itemsList = ArrayList<QueryProductDetailsParams.Product>()
        for (p in items)
        {
            var item = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(p)
                .setProductType(BillingClient.ProductType.INAPP)
                .build()
            itemsList.add(item)
        }
        var queryProductDetailsParams =
            QueryProductDetailsParams.newBuilder()
                .setProductList(
                    itemsList
                )
        mBillingClient?.queryProductDetailsAsync(
            queryProductDetailsParams.build(),
            {
                billingResult :BillingResult, productDetailsList :MutableList<ProductDetails> ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK)
                {
                    for (it in productDetailsList)
                    {
                        var offerDetails = it.oneTimePurchaseOfferDetails
                        // Products with no one-time offer details are skipped, so their price is
                        // never reported.
                        if (offerDetails != null)
                        {
                            var price = offerDetails.formattedPrice
                            PRPaymentManager.getInstance().onPaymentProductInfo(it.productId, it.name, price)
                        }
                    }
                }
            }
        )
    }

    /**
     * Gets the purchases the account currently owns, of type INAPP, and runs each through
     * handlePurchase. checkState and the ITEM_ALREADY_OWNED case use it to settle purchases that
     * are still open.
     */
    private fun queryPurchasesHistory() {
        if (mBillingClient == null)
            return

        var queryPurchasesParams =
            QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.INAPP);

        mBillingClient?.queryPurchasesAsync(queryPurchasesParams.build(), {
            billingResult: BillingResult, purchaseList: MutableList<Purchase> ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                for (purchase in purchaseList) {
                    handlePurchase(purchase)
                }
            }
        })
    }

    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?
    ) {
        // Response codes not listed here report nothing, but mStartPay is still cleared after the
        // switch.
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                if (purchases == null) {
                    PRPaymentManager.getInstance().onPaymentFailed()
                } else {
                    for (purchase in purchases) {
                        handlePurchase(purchase)
                    }
                }
            }
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                // When the item is already owned, the owned purchases are loaded so they can be
                // consumed and credited.
                queryPurchasesHistory()
            }
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                PRPaymentManager.getInstance().onPaymentFailed()
            }
            BillingClient.BillingResponseCode.DEVELOPER_ERROR -> {
                PRPaymentManager.getInstance().onPaymentFailed()
            }
        }
        mStartPay = false
    }

    private fun handlePurchase(purchase: Purchase) {
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            // A purchase not yet acknowledged is consumed. Consuming ends ownership, so the same
            // item can be bought again, and success is reported only if the consume returns OK.
            if (!purchase.isAcknowledged) {
                val consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
                mBillingClient?.consumeAsync(consumeParams,
                    { billingResult, _ ->
                        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                            if (purchase.products.size >= 1) {
                                // Reports the first product id, the order id (or "" when absent)
                                // and the account values stored by the last startPaymentNew.
                                PRPaymentManager.getInstance().onPaymentSucceed(purchase.products[0], purchase.orderId ?: "", mAccID, mUserID, mZoneID, "", "")
                            } else {
                                PRPaymentManager.getInstance().onPaymentFailed()
                            }
                        } else {
                            PRPaymentManager.getInstance().onPaymentFailed()
                        }
                        mStartPay = false
                    })
            } else {
                // A purchase that is already acknowledged goes through acknowledgePurchase, and
                // success is reported with the same values as the consume path.
                val acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken).build()
                mBillingClient?.acknowledgePurchase(
                    acknowledgePurchaseParams,
                    { billingResult ->
                        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                            if (purchase.products.size >= 1) {
                                PRPaymentManager.getInstance().onPaymentSucceed(purchase.products[0], purchase.orderId ?: "", mAccID, mUserID, mZoneID, "", "")
                            } else {
                                PRPaymentManager.getInstance().onPaymentFailed()
                            }
                        } else {
                            PRPaymentManager.getInstance().onPaymentFailed()
                        }
                        mStartPay = false
                    }
                )
            }
        } else if (purchase.purchaseState == Purchase.PurchaseState.PENDING) {

        } else if (purchase.purchaseState == Purchase.PurchaseState.UNSPECIFIED_STATE) {

        }
        // Any state other than PURCHASED, PENDING included, is reported as failed right away.
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
            PRPaymentManager.getInstance().onPaymentFailed()
            mStartPay = false
        }
    }


    /**
     * The remaining engine hooks do nothing here. The connection is opened only from initialize
     * and startPaymentNew and closed in release.
     */
    override fun login(idx: Int) {
        
    }

    override fun checkState() {
        queryPurchasesHistory()
    }

    override fun removeOrder(od: String) {
        
    }

    override fun onResume() {
        
    }

    override fun onPause() {
        
    }

    override fun onStop() {
        
    }

    override fun onStart() {
        
    }

    override fun onRestart() {
        
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        
    }

    override fun onNewIntent(intent: Intent?) {
        
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ): Boolean {
        // Returns false, so this part never claims an activity result.
        return false
    }

    override fun onEvent(event: String, value: String) {
        
    }

    override fun moreGames(): Boolean {
        return false
    }

    override fun showExitDialog(): Boolean {
        return false
    }

    override fun onRestoreIab() {
        
    }
}

/*
 * Singleton front for one PRPaymentPart. initialize stores the part, starts it and reloads saved
 * orders; afterwards lifecycle, item and event calls are forwarded to it, each doing nothing while
 * no part is set. Results go the other way through the onPayment methods into VelriVel. It also
 * keeps a list of registered channels and a table of order id to product id, saved as JSON in
 * ip.json, which onRestoreIab replays as successes until removeOrder drops each order.
 */
package com.velrivel

import android.content.Intent
import android.content.res.Configuration
import android.util.Log
import org.json.JSONObject
import java.io.File
import java.util.Hashtable

class PRPaymentManager {
    /**
     * Pending item string that queryAllItems takes and clears under mRegLock, so each registered
     * string reaches the part at most once.
     */
    var mRegItems = ""
    private val mRegLock = Any()

    // 当前的支付功能
    var mPaymentObj: PRPaymentPart? = null
    /**
     * loadOrders needs VelriVel's main activity for its file path, and it discards any orders
     * already held in memory.
     */
    fun initialize(part: PRPaymentPart) {
        mPaymentObj = part
        mPaymentObj!!.initialize()
        loadOrders()
    }

    fun release() {
        if (mPaymentObj != null) mPaymentObj!!.release()
    }

    fun login(idx: Int) {
        if (mPaymentObj != null) mPaymentObj!!.login(idx)
    }

    fun onPause() {
        if (mPaymentObj != null) mPaymentObj!!.onPause()
    }

    fun onResume() {
        if (mPaymentObj != null) mPaymentObj!!.onResume()
    }

    fun onStop() {
        if (mPaymentObj != null) mPaymentObj!!.onStop()
    }

    fun onStart() {
        if (mPaymentObj != null) mPaymentObj!!.onStart()
    }

    fun onRestart() {
        if (mPaymentObj != null) mPaymentObj!!.onRestart()
    }

    fun onNewIntent(intent: Intent?) {
        if (mPaymentObj != null) mPaymentObj!!.onNewIntent(intent)
    }

    fun onConfigurationChanged(newConfig: Configuration?) {
        if (mPaymentObj != null) mPaymentObj!!.onConfigurationChanged(newConfig)
    }

    // 注册所有可以购买的硬币信息,多次调用覆盖之前的数据
    fun registerItems(items: String) {
        synchronized(mRegLock) { mRegItems = items }
        queryAllItems()
    }

    /**
     * With no part set, the pending items are kept for a later call. Otherwise the string is
     * swapped out and cleared, and an empty string is never forwarded.
     */
    fun queryAllItems() {
        if (mPaymentObj != null) {
            Log.i("<PAYMENT>", "queryAllItems")
            var items: String
            synchronized(mRegLock) {
                items = mRegItems
                mRegItems = ""
            }
            Log.i("<PAYMENT>", "ITEMS:$items")
            if (items.length > 0) {
                Log.i("<PAYMENT>", "ITEMS:$items")
                if (mPaymentObj != null) mPaymentObj!!.registerItems(items)
            }
        }
    }

    /**
     * Prices arrive in dollars and are passed unchanged only in RMB mode; otherwise 0.99 becomes
     * 5.94. The part's Boolean answer is ignored.
     */
    fun startPayment(productId: String, name: String, priceDollar: Float) {
        if (mPaymentObj != null) {
            // 非人民币模式下，一美金按6人民币换算
            val price = if (VelriVel.getInstance().isRMBMode()) priceDollar else priceDollar * 6.0f
            mPaymentObj!!.startPayment(productId, name, price)
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean { // 返回false表示没有处理
        return if (mPaymentObj != null) mPaymentObj!!.onActivityResult(requestCode, resultCode, data) else false
    }

    fun checkState() {
        if (mPaymentObj != null) mPaymentObj!!.checkState()
    }

    // 显示其他游戏接口
    fun moreGames(): Boolean {
        return if (mPaymentObj != null) mPaymentObj!!.moreGames() else false
    }

    // 显示退出游戏接口
    fun showExitDialog(): Boolean {
        return if (mPaymentObj != null) mPaymentObj!!.showExitDialog() else false
    }

    // 发送自定义事件
    fun onPaymentEvent(event: String?, value: String?) {
        if (mPaymentObj != null) mPaymentObj!!.onEvent(event ?: "", value ?: "")
    }

    // 注册支付接口信息
    fun registerPayment(id: String?, name: String?, managed: Boolean) {
        val info = PaymentInfo()
        info.id = id ?: ""
        info.name = name ?: ""
        info.managed = managed
        mPayments.add(info)
    }

    fun onPaymentSucceed(product: String, order: String, acc: String, user: Int, zone: Int, sign1: String, sign2: String) {
        VelriVel.getInstance().onPaymentSucceed(product, order, acc, user, zone, sign1, sign2)
    }

    fun onPaymentFailed() {
        VelriVel.getInstance().onPaymentFailed()
    }

    // 返回产品金额
    fun onPaymentProductInfo(product: String, name: String, price: String) {
        VelriVel.getInstance().onPaymentProductInfo(product, name, price)
    }

    // 查询一个通道是否存在
    fun hasPayment(id: String?): Boolean {
        if (id != null) {
            for (info in mPayments) if (info.id == id) return true
        }
        return false
    }

    fun getPayment(id: String?): String {
        if (id != null) {
            for (info in mPayments) if (info.id == id) return info.name
        }
        return ""
    }

    fun hasManagedPayment(id: String?): Boolean {
        if (id != null) {
            for (info in mPayments) if (info.managed && info.id == id) return true
        }
        return false
    }

    /**
     * The part restores first, then each saved order is re-reported with empty account and
     * signature fields and zero user and zone.
     */
    fun onRestoreIab() {
        if (mPaymentObj != null) mPaymentObj!!.onRestoreIab()
        procOrders()
    }

    // 非托管接口保存订单功能
    val mPayments = ArrayList<PaymentInfo>()
    /**
     * Keys are order ids and values are product ids; Hashtable rejects nulls, which writeOrder and
     * removeOrder screen out first.
     */
    val mOrders = Hashtable<String, String>()
    fun getOrdersFileName(): String {
        return VelriVel.getInstance().getMainActivity().filesDir.path + "/ip.json"
    }

    /**
     * An existing order id gets its product overwritten, and the whole table is rewritten to the
     * file.
     */
    fun writeOrder(product: String?, order: String?) {
        if (product == null || order == null) return
        mOrders[order] = product
        saveOrders()
    }

    fun loadOrders() {
        // Replaces the in-memory orders with those saved in the file.
        mOrders.clear()
        val file = File(getOrdersFileName())
        // A missing file leaves the table empty; on malformed JSON the error is printed and any
        // keys read before it stay.
        if (!file.exists()) return
        try {
            val json = JSONObject(file.readText())
            for (order in json.keys()) mOrders[order] = json.getString(order)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    // 重新通知引擎所有未完成的订单
    fun procOrders() {
        for ((order, product) in mOrders) onPaymentSucceed(product, order, "", 0, 0, "", "")
    }

    /**
     * The file is rewritten before the part is told, so a later loadOrders no longer sees this
     * order.
     */
    fun removeOrder(order: String?) {
        if (order == null) return
        mOrders.remove(order)
        saveOrders()
        if (mPaymentObj != null) mPaymentObj!!.removeOrder(order)
    }

    /**
     * File write errors are not caught here and reach the caller.
     */
    fun saveOrders() {
        File(getOrdersFileName()).writeText(JSONObject(mOrders).toString())
    }

    companion object {
        @JvmStatic
        fun getInstance(): PRPaymentManager {
            return mInstance
        }

        // 单例
        val mInstance = PRPaymentManager()
    }
}

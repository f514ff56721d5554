/*
 * Declares the statistics module's reports (custom events, payment orders and payments, entering
 * and leaving games and the store) and PROnlineStatisticsEmpty, which ignores every one.
 */
package com.velrivel

interface PROnlineStatistics {
    fun initialize()

    fun release()

    fun onResume()

    fun onPause()

    //  自定义事件
    fun onEvent(name: String, info: String)

    /**
     * ModulesTest sees one engine call produce this and onPayment with the same id and price.
     */
    fun onPaymentOrder(transId: String, price: Float)

    fun onPayment(transId: String, price: Float)

    fun onEnterGame(name: String)

    /**
     * ModulesTest shows the engine's leave call with 1 arriving here as succeeded true.
     */
    fun onLeaveGame(name: String, succeeded: Boolean)

    fun onEnterStore()

    fun onLeaveStore()
}

class PROnlineStatisticsEmpty : PROnlineStatistics {
    override fun initialize() {}
    override fun release() {}
    override fun onResume() {}
    override fun onPause() {}
    override fun onEvent(name: String, info: String) {}
    override fun onPaymentOrder(transId: String, price: Float) {}
    override fun onPayment(transId: String, price: Float) {}
    override fun onEnterGame(name: String) {}
    override fun onLeaveGame(name: String, succeeded: Boolean) {}
    override fun onEnterStore() {}
    override fun onLeaveStore() {}
}

/*
 * Implements PRPaymentPart with no behavior: each lifecycle, order and item call does nothing, and
 * each Boolean query returns false.
 */
package com.velrivel

import android.content.Intent
import android.content.res.Configuration

class PRPaymentEmpty : PRPaymentPart {
    override fun initialize() {}
    override fun release() {}
    override fun removeOrder(od: String) {}
    override fun login(idx: Int) {}
    override fun onPause() {}
    override fun onResume() {}
    override fun onStop() {}
    override fun onStart() {}
    override fun onRestart() {}
    override fun onNewIntent(intent: Intent?) {}
    override fun onConfigurationChanged(newConfig: Configuration?) {}
    /**
     * False marks the product as unsupported, and nothing in this class ever reports a payment
     * result back.
     */
    override fun startPayment(productId: String, name: String, price: Float) = false
    /**
     * Any caller that checks sees this channel as disabled.
     */
    override fun isEnabled() = false
    override fun registerItems(items: String) {} // 根据配置请求所有商品信息
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) = false // 返回false表示没有处理
    override fun checkState() {}
    override fun showExitDialog() = false // 返回false表示没有处理
    override fun moreGames() = false // 返回false表示没有处理
    override fun onEvent(event: String, value: String) {}
    override fun onRestoreIab() {}
}

/*
 * Contract for a payment backend: PRPaymentManager forwards activity lifecycle calls, item
 * registration, purchases and custom events to it, and Boolean results tell whether the backend
 * handled the request.
 */
package com.velrivel

import android.content.Intent
import android.content.res.Configuration

interface PRPaymentPart {
    fun initialize()

    fun release()

    /**
     * PRPaymentManager calls this after dropping the order from its own saved table.
     */
    fun removeOrder(od: String)

    fun login(idx: Int)

    fun onPause()

    fun onResume()

    fun onStop()

    fun onStart()

    fun onRestart()

    fun onNewIntent(intent: Intent?)

    fun onConfigurationChanged(newConfig: Configuration?)

    //  返回是否支持这里物品
    fun startPayment(productId: String, name: String, price: Float): Boolean

    fun isEnabled(): Boolean

    //  根据配置请求所有物品信息
    fun registerItems(items: String)

    //  返回false表示没有处理
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean

    fun checkState()

    //  返回false表示没有处理
    fun showExitDialog(): Boolean

    //  返回false表示没有处理
    fun moreGames(): Boolean

    //  自定义事件
    fun onEvent(event: String, value: String)
    fun onRestoreIab()
}

package com.velrivel

/**
 * An ad module. It reports through VelriVel.onAdReady, onAdClose and onAdRewards.
 */
interface PRAdInterface {
    val name: String

    val isReady: Boolean

    fun initialize()

    fun onFirstRun()

    fun onResume()

    fun onPause()

    fun onStart()

    fun onRestart()

    fun onStop()

    fun onDestroy()

    //  返回true表示广告处理了返回键
    fun onBackPressed(): Boolean

    fun showAdVideo(product: String)
}

/*
 * Holds the ad modules in a singleton, passes each lifecycle call to every module in list order,
 * and picks which ad shows. mShowCount limits the shows per ad name; a name with no entry may show
 * without limit.
 */
package com.velrivel

class PRAdManager {
    var mAdList: List<PRAdInterface> = ArrayList()

    // 每个广告还可以显示的次数, 没有设置的不限次数
    val mShowCount = HashMap<String, Int>()

    fun initialize(list: ArrayList<PRAdInterface>) {
        mAdList = list
        for (ad in mAdList) ad.initialize()
    }

    fun onFirstRun() {
        for (ad in mAdList) ad.onFirstRun()
    }

    fun onResume() {
        for (ad in mAdList) ad.onResume()
    }

    fun onPause() {
        for (ad in mAdList) ad.onPause()
    }

    fun onStart() {
        for (ad in mAdList) ad.onStart()
    }

    fun onRestart() {
        for (ad in mAdList) ad.onRestart()
    }

    fun onStop() {
        for (ad in mAdList) ad.onStop()
    }

    fun onDestroy() {
        for (ad in mAdList) ad.onDestroy()
    }

    // True when an ad took the back press.
    fun onBackPressed(): Boolean {
        // any stops at the first ad that takes the press, so later ads are not asked.
        return mAdList.any { it.onBackPressed() }
    }

    private fun canShow(ad: PRAdInterface): Boolean {
        // Example: after setAdShowCount("video", 1), video may show once; showAdVideo then stores
        // 0, and canShow fails until the count is set again.
        return ad.isReady && (mShowCount[ad.name] ?: 1) > 0
    }

    val isReady: Boolean
        get() = mAdList.any { canShow(it) }

    // Shows the first ready ad that may still show, and counts the show.
    fun showAdVideo(product: String) {
        val ad = mAdList.firstOrNull { canShow(it) } ?: return
        mShowCount[ad.name]?.let { mShowCount[ad.name] = it - 1 }
        ad.showAdVideo(product)
    }

    fun setAdShowCount(adName: String, maxCnt: Int) {
        mShowCount[adName] = maxCnt
    }

    companion object {
        // 单例
        val mInstance = PRAdManager()

        @JvmStatic
        fun getInstance(): PRAdManager {
            return mInstance
        }
    }
}

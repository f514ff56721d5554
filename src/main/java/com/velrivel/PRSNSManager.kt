/*
 * Holds the single social network module in a singleton and passes start, resume, pause and show
 * to it; until initialize sets one, each of those calls does nothing.
 */
package com.velrivel

class PRSNSManager {
    var mSNSObj: PRSNSInterface? = null

    fun initialize(sns: PRSNSInterface) {
        mSNSObj = sns
        sns.initialize()
    }

    fun start() {
        if (mSNSObj != null) mSNSObj!!.start()
    }

    fun onResume() {
        if (mSNSObj != null) mSNSObj!!.onResume()
    }

    fun onPause() {
        if (mSNSObj != null) mSNSObj!!.onPause()
    }

    fun show() {
        if (mSNSObj != null) mSNSObj!!.show()
    }

    companion object {
        // 单例
        val mInstance = PRSNSManager()

        @JvmStatic
        fun getInstance(): PRSNSManager {
            return mInstance
        }
    }
}

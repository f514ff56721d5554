package com.velrivel

/**
 * A social network service. A real one reports through VelriVel.onSNSPlayerChanged,
 * onSNSNotification and ChangeLoginState.
 */
interface PRSNSInterface {
    fun initialize()

    fun start()

    fun onResume()

    fun onPause()

    fun show()
}

class PRSNSInterfaceEmpty : PRSNSInterface {
    override fun initialize() {}
    override fun start() {}
    override fun onResume() {}
    override fun onPause() {}
    override fun show() {}
}

package com.velrivel

/**
 * Online configuration parameters. A real one answers through VelriVel.onOnlineParamResult.
 */
interface PROnlineParam {
    fun initialize()

    fun onUpdateOnlineConfigParam()

    fun getOnlineConfigParam(key: String)
}

class PROnlineParamEmpty : PROnlineParam {
    override fun initialize() {}
    override fun onUpdateOnlineConfigParam() {}
    override fun getOnlineConfigParam(key: String) {}
}

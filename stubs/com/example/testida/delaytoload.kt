// Stand-in for an outside SDK: nothing the caller shows depends on it, so it does nothing.
package com.example.testida

object delaytoload {
    @JvmStatic
    fun startup(flag: Boolean) {}
}

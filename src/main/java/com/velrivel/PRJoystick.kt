/*
 * Declares the controller module's calls (setup, release, pause, resume, device query and cursor)
 * and PRJoystickEmpty, which does nothing and always answers that no device is connected.
 */
package com.velrivel

/**
 * A game controller module. It reports through PRSurfaceView's controller callbacks.
 */
interface PRJoystick {
    fun initialize()

    fun release()

    fun onJoyResume()

    fun onJoyPause()

    fun hasDeviceConnected(): Boolean

    fun showCursor(show: Boolean)
}

class PRJoystickEmpty : PRJoystick {
    override fun initialize() {}
    override fun release() {}
    override fun onJoyResume() {}
    override fun onJoyPause() {}
    override fun hasDeviceConnected() = false
    override fun showCursor(show: Boolean) {}
}

/*
 * Takes stick axes and button changes for a numbered player.
 */
package com.velrivel

interface PRJoystickCallback {
    fun onControllerStickEvent(playerOrder: Int, lx: Float, ly: Float, rx: Float, ry: Float)

    fun onControllerKeyEvent(playerOrder: Int, keyCode: Int, keydown: Int)
}

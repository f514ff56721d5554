package com.velrivel

import android.opengl.GLSurfaceView
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

/**
 * Runs on the GL thread: the surface size and each frame go to VelriVel.
 */
class PRSurfaceViewRenderer : GLSurfaceView.Renderer {
    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {}

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        VelriVel.getInstance().onSizeChanged(width, height)
    }

    override fun onDrawFrame(gl: GL10?) {
        VelriVel.getInstance().onRenderThreadUpdate()
    }
}

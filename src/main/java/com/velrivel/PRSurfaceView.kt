/*
 * OpenGL ES 2.0 view that draws through PRSurfaceViewRenderer and passes input to VelriVel. The
 * back key becomes key event 0, and controller state, stick and button callbacks are forwarded
 * unchanged. Touches are split into begin, move and end calls keyed by pointer id. init runs once
 * at construction and sets a 16-bit RGB565 surface with a depth buffer.
 */
package com.velrivel

import android.content.Context
import android.graphics.PixelFormat
import android.opengl.GLSurfaceView
import android.view.KeyEvent
import android.view.MotionEvent

class PRSurfaceView(context: Context) : GLSurfaceView(context), PRJoystickCallback {
    private val mRenderer = PRSurfaceViewRenderer()
    /**
     * A back event with a repeat count above zero goes to super. The first press is sent as key 0
     * and consumed, so the system does not act on it.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK && event.repeatCount == 0) {
            if (event.action == KeyEvent.ACTION_DOWN) {
                VelriVel.getInstance().OnEventKeydown(0)
            }
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    fun onControllerStateChanged(playerOrder: Int, connected: Boolean) {
        VelriVel.getInstance().JoystickStateChanged(playerOrder, connected)
    }

    override fun onControllerStickEvent(playerOrder: Int, lx: Float, ly: Float, rx: Float, ry: Float) {
        VelriVel.getInstance().JoystickEvent(playerOrder, lx, ly, rx, ry)
    }

    override fun onControllerKeyEvent(playerOrder: Int, keyCode: Int, keydown: Int) {
        VelriVel.getInstance().JoystickButtonEvent(playerOrder, keyCode, keydown);
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        when (e.actionMasked) {
            // A move event carries every active pointer, so the whole event is handed over instead
            // of one index.
            MotionEvent.ACTION_MOVE -> VelriVel.getInstance().OnTouchEvent(e)
            MotionEvent.ACTION_DOWN -> {
                // actionIndex names the pointer that went down; an out-of-range index is skipped,
                // but the event is still consumed.
                val index = e.actionIndex
                if (index < 0 || index >= e.pointerCount) return true
                VelriVel.getInstance().OnTouchBegin(e.getPointerId(index), e.getX(index) , e.getY(index))
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                val index = e.actionIndex
                if (index < 0 || index >= e.pointerCount) return true
                VelriVel.getInstance().OnTouchBegin(e.getPointerId(index), e.getX(index) , e.getY(index))
            }
            MotionEvent.ACTION_UP -> {
                val index = e.actionIndex
                if (index < 0 || index >= e.pointerCount) return true
                VelriVel.getInstance().OnTouchEnd(e.getPointerId(index), e.getX(index) , e.getY(index))
            }
            // Only the lifted pointer is ended; the others stay active until their own up event or
            // a cancel.
            MotionEvent.ACTION_POINTER_UP -> {
                val index = e.actionIndex
                if (index < 0 || index >= e.pointerCount) return true
                VelriVel.getInstance().OnTouchEnd(e.getPointerId(index), e.getX(index) , e.getY(index))
            }
            // A cancelled gesture ends every pointer it still holds.
            MotionEvent.ACTION_CANCEL -> for (i in 0 until e.pointerCount)
                VelriVel.getInstance().OnTouchEnd(e.getPointerId(i), e.getX(i) , e.getY(i))
        }
        // Every touch event is consumed, including any action not listed above.
        return true
    }

    init {
        //  创建一个OpenGL ES 2.0 context
        setEGLContextClientVersion(2)

        /**5-6-5像素点格式  rgb565 无alpha通道
         */
        setEGLConfigChooser(5, 6, 5, 0, 16, 0)
        getHolder().setFormat(PixelFormat.RGB_565)

        setFocusable(true)
        setFocusableInTouchMode(true)
        // Focus is taken so that onKeyDown receives the back key.
        requestFocus()

        //  Set the Renderer for drawing on the GLSurfaceView
        setRenderer(mRenderer)

        //  当游戏退到后台的时候，不需要销毁当前的Contexts
        preserveEGLContextOnPause = true
    }
}

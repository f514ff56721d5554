/*
 * Shows the game in a PRSurfaceView made in onCreate and forwards each lifecycle and system
 * callback to the VelriVel singleton. getRenderView returns null until onCreate has run. The view
 * resumes before VelriVel and pauses after it, so both of VelriVel's calls run while the view is
 * resumed. For activity results and the back key, VelriVel is asked first, and the platform
 * default runs only when it returns false. Low memory only raises a flag.
 */
package com.velrivel

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.WindowManager

/**
 * Base of the game's activity: shows the render view and hands the activity's events to VelriVel.
 */
open class PRActivity : Activity() {
    private var mRenderView: PRSurfaceView? = null

    fun getRenderView(): PRSurfaceView? {
        return mRenderView
    }

    // VelriVel.initEngine runs after this in the subclass, so nothing here reaches VelriVel.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mRenderView = PRSurfaceView(this)
        setContentView(mRenderView)
    }

    /**
     * Sets or clears the window's fullscreen flag; calling it twice with the same value changes
     * nothing.
     */
    fun setFullScreenMode(on: Boolean) {
        if (on)
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        else
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    override fun onResume() {
        super.onResume()
        mRenderView?.onResume()
        VelriVel.getInstance().onResume()
    }

    override fun onPause() {
        super.onPause()
        VelriVel.getInstance().onPause()
        mRenderView?.onPause()
    }

    override fun onStart() {
        super.onStart()
        VelriVel.getInstance().onStart()
    }

    override fun onStop() {
        super.onStop()
        VelriVel.getInstance().onStop()
    }

    override fun onRestart() {
        super.onRestart()
        VelriVel.getInstance().onRestart()
    }

    override fun onDestroy() {
        super.onDestroy()
        VelriVel.getInstance().onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // VelriVel gets no bundle; in EngineCoreTest, saving state is what sets the sSaveState
        // flag that throwException reports.
        VelriVel.getInstance().onSaveInstanceState()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        VelriVel.getInstance().onNewIntent(intent)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        VelriVel.getInstance().onConfigurationChanged(newConfig)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (!VelriVel.getInstance().onActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data)
    }

    // An ad may take the back press; otherwise the default handling runs.
    override fun onBackPressed() {
        if (!VelriVel.getInstance().onBackPressed())
            super.onBackPressed()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        // throwException reads this later and then names ExceptionRecvLowMemory or
        // ExceptionRecvSaveAndLowMemory; nothing is released here.
        VelriVel.sLowMemory = true
    }
}

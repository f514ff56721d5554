package com.velrivel

import com.zenlevik.main.MainActivity
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * Launches MainActivity as the program does and reads what reached the engine stand-in
 * (DAWN2_LOG, set by the build).
 */
@RunWith(RobolectricTestRunner::class)
abstract class GameTest {
    private val log = File(System.getenv("DAWN2_LOG"))
    val renderer = PRSurfaceViewRenderer()
    lateinit var controller: ActivityController<MainActivity>
    val activity: MainActivity get() = controller.get()

    @Before
    fun launch() {
        // initEngine ends the process on a second call, so each launch starts from no instance.
        VelriVel.sInstance = null
        VelriVel.sCreateCount = 0
        VelriVel.sDestroyCount = 0
        VelriVel.sPauseCount = 0
        VelriVel.sStopCount = 0
        VelriVel.sSaveState = false
        VelriVel.sLowMemory = false
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        log.writeText("")
    }

    /** A surface size, then frames, as the GL thread gives them. */
    fun frames(count: Int = 1, width: Int = 800, height: Int = 480) {
        renderer.onSurfaceChanged(null, width, height)
        repeat(count) { renderer.onDrawFrame(null) }
    }

    /** Runs what the UI thread has been posted, then a frame, and returns the engine's lines. */
    fun engine(): List<String> {
        ShadowLooper.idleMainLooper()
        frames()
        return log.readLines().filter { !it.startsWith("COriPosDeskRightClientWebRouter") }
    }
}

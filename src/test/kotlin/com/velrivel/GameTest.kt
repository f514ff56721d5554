package com.velrivel

import com.zenlevik.main.MainActivity
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.lang.reflect.Proxy

/**
 * Launches MainActivity as the program does and reads what reached the engine stand-in
 * (DAWN2_LOG, set by the build).
 */
@RunWith(RobolectricTestRunner::class)
abstract class GameTest {
    val log = File(System.getenv("DAWN2_LOG"))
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
    fun frames(count: Int = 1) {
        renderer.onSurfaceChanged(null, 800, 480)
        repeat(count) { renderer.onDrawFrame(null) }
    }

    /** Runs what was posted to the UI thread and a frame; returns the engine's new lines but the per-frame hook. */
    fun engine(): List<String> {
        ShadowLooper.idleMainLooper()
        frames()
        val lines = log.readLines().filter { it != "COriPosDeskRightClientWebRouter" }
        log.writeText("")
        return lines
    }

    /** Calls made on the fakes below, as "name(arg,arg)" (but the per-frame joystick query), and what a named call answers. */
    val calls = ArrayList<String>()
    val answers = HashMap<String, Any>()

    inline fun <reified T> fake(): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, args ->
            if (m.name != "hasDeviceConnected") calls.add(m.name + (args?.joinToString(",", "(", ")") ?: "()"))
            answers[m.name] ?: if (m.returnType == java.lang.Boolean.TYPE) false else null
        } as T

    /** The engine again, with fakes where the program hands in its modules. */
    fun relaunchWithFakes(payment: PRPaymentPart = fake()) {
        VelriVel.sInstance = null
        VelriVel.initEngine(activity, 1, payment, arrayListOf(fake()), true, false, fake(), fake(), fake(), fake())
        calls.clear()
    }
}

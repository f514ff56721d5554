/*
 * Drives the real MainActivity and reads the log of engine calls to check setup on the first sized
 * frame, event order, touch and key translation, lifecycle forwarding, the exception chosen from
 * the lifecycle counters, and the gift-code dialog. A bare engine() call first runs setup and
 * clears the log, so later asserts see only the steps under test.
 */
package com.velrivel

import android.app.AlertDialog
import android.os.Bundle
import android.provider.Settings
import android.view.KeyEvent
import android.view.MotionEvent
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLooper
import java.util.Locale

class EngineCoreTest : GameTest() {
    @Test
    fun framesSetUpEngineOnceWithSizeThenRunQueuedEventsInOrder() {
        // A frame with no surface size yet leaves the log empty, so setup waits for a size.
        renderer.onDrawFrame(null)
        assertEquals("", log.readText())
        // The id, external storage and locale set here appear in the setup line; the id's colon
        // arrives as a dash.
        Settings.Secure.putString(activity.contentResolver, Settings.Secure.ANDROID_ID, "ab:cd")
        ShadowEnvironment.addExternalDir("sdcard")
        Locale.setDefault(Locale("zh", "CN"))
        // These are queued before setup; they run after it and after the resume's activity code 0.
        VelriVel.getInstance().OnEventKeydown(3)
        VelriVel.getInstance().onAdClose()
        frames(2)
        // Each frame makes the per-frame call once; setup appears once, even though engine() below
        // sets the size again.
        assertEquals(2, log.readLines().count { it == "COriPosDeskRightClientWebRouter" })
        val files = activity.filesDir.path
        // Directory paths end with a slash, and the OBB entry is a file path under obbDir.
        val setup = "CSetupTypeSocketIconAccum robolectric ab-cd object 800 480 1 zh_CN $files/ $files/doc/ " +
            "${activity.cacheDir.path}/ ${activity.obbDir.path}/main.1.com.zenlevik.main.obb 0 44100 1"
        assertEquals(listOf(setup, "CPSetupHorseOnlineDiffuseTexture 0", "CUpPtrVector2ZoomBtnFocusLightPtr 3",
            "CTangentAccumSoftThriftEncode"), engine())
    }

    /**
     * Makes one pointer per x,y pair, with ids from 5, so logged ids can be told apart from
     * indexes 0 and 1.
     */
    private fun touch(action: Int, vararg xy: Float): MotionEvent {
        val n = xy.size / 2
        val props = Array(n) { MotionEvent.PointerProperties().apply { id = it + 5 } }
        val coords = Array(n) { MotionEvent.PointerCoords().apply { x = xy[2 * it]; y = xy[2 * it + 1] } }
        return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0)
    }

    @Test
    fun touchesReachEngineWithPointerIdAndPlace() {
        val view = activity.getRenderView()!!
        engine()
        val second = 1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT
        view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 1f, 2f))
        view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN or second, 1f, 2f, 3f, 4f))
        view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 1f, 2f, 3f, 4f))
        view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP or second, 1f, 2f, 3f, 4f))
        view.onTouchEvent(touch(MotionEvent.ACTION_UP, 1f, 2f))
        // Index 2 does not exist in a two-pointer event; the view still returns true, and nothing
        // reaches the engine.
        assertTrue(view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN or (2 shl 8), 1f, 2f, 3f, 4f)))
        assertEquals(listOf("CDriverRootNextIndexCursorUserMap 5 1 2", "CDriverRootNextIndexCursorUserMap 6 3 4",
            "CPanelVolumeFormatBodyTangent 5 1 2", "CPanelVolumeFormatBodyTangent 6 3 4",
            "CPWindowPartyEngineServerWriteButtonError 6 3 4", "CPWindowPartyEngineServerWriteButtonError 5 1 2"),
            engine())
        // A cancelled gesture ends every pointer it holds.
        view.onTouchEvent(touch(MotionEvent.ACTION_CANCEL, 1f, 2f, 3f, 4f))
        assertEquals(listOf("CPWindowPartyEngineServerWriteButtonError 5 1 2",
            "CPWindowPartyEngineServerWriteButtonError 6 3 4"), engine())
    }

    @Test
    fun backKeySendsZeroOnceAndControllerEventsReachEngine() {
        val view = activity.getRenderView()!!
        engine()
        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        assertTrue(view.onKeyDown(KeyEvent.KEYCODE_BACK, back))
        // A repeat of the held back key adds no engine call.
        view.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent.changeTimeRepeat(back, 1, 1))
        view.onControllerStateChanged(1, true)
        view.onControllerStickEvent(1, 0.5f, -0.5f, 0.25f, 0f)
        view.onControllerKeyEvent(1, 96, 1)
        assertEquals(listOf("CUpPtrVector2ZoomBtnFocusLightPtr 0", "CPRspiCursorCallbackMapSNS 1 1",
            "CRCDirUtilAtomicOfXProjUpClsPower 1 0.5 -0.5 0.25 0",
            "CReadyUTFClientRenderLanguageUniformScript 1 96 1"), engine())
    }

    @Test
    fun lifecycleReachesEngineAndModules() {
        // Relaunches with fakes so the lifecycle calls to the ad, joystick and other modules are
        // recorded.
        relaunchWithFakes()
        engine()
        controller.pause()
        assertEquals(1, VelriVel.sPauseCount)
        // The engine's pause runs on the render thread.
        val deadline = System.currentTimeMillis() + 5000
        // Checks every 10 ms for at most 5 s; the assert below fails if the line never came.
        while ("CValidUpShaderTransSocket" !in log.readLines() && System.currentTimeMillis() < deadline)
            Thread.sleep(10)
        assertTrue("CValidUpShaderTransSocket" in log.readLines())
        controller.stop()
        assertEquals(listOf("CValidUpShaderTransSocket", "CPSetupHorseOnlineDiffuseTexture 2"), engine())
        controller.restart().resume()
        assertEquals(listOf("CPSetupHorseOnlineDiffuseTexture 0"), engine())
        assertTrue(calls.containsAll(listOf("onPause()", "onJoyPause()", "onStop()", "onRestart()", "onJoyResume()")))
        controller.saveInstanceState(Bundle())
        activity.onLowMemory()
        assertTrue(VelriVel.sSaveState && VelriVel.sLowMemory)
    }

    @Test
    fun throwExceptionNamesWhatCountersRecorded() {
        val engine = VelriVel.getInstance()
        // Gives the thrown class's simple name, or an empty string if nothing is thrown.
        fun thrown() = try { engine.throwException(); "" } catch (e: Exception) { e.javaClass.simpleName }
        assertEquals("ExceptionNoCreate", thrown())
        VelriVel.sStopCount = 1
        assertEquals("ExceptionNoCreateButStop", thrown())
        VelriVel.sCreateCount = 2
        // Two creates with one stop give CreateStop; with the stop cleared, one pause gives
        // CreatePause.
        assertEquals("ExceptionCreateStop", thrown())
        VelriVel.sStopCount = 0
        VelriVel.sPauseCount = 1
        assertEquals("ExceptionCreatePause", thrown())
        VelriVel.sPauseCount = 0
        // Two creates with no stop or pause give ExceptionOther; from here the flags decide the
        // name.
        assertEquals("ExceptionOther", thrown())
        VelriVel.sLowMemory = true
        assertEquals("ExceptionRecvLowMemory", thrown())
        VelriVel.sSaveState = true
        assertEquals("ExceptionRecvSaveAndLowMemory", thrown())
        VelriVel.sLowMemory = false
        assertEquals("ExceptionRecvSave", thrown())
        // One destroy outranks the save flag, which is still set.
        VelriVel.sDestroyCount = 1
        assertEquals("ExceptionDestroyOnec", thrown())
        // Three creates outrank both the destroy and the save flag.
        VelriVel.sCreateCount = 3
        assertEquals("ExceptionCreateCountError", thrown())
    }

    /**
     * Asks for the gift-code dialog with param 7, types the text and presses OK; the dialog is
     * posted to the UI thread, so the looper is idled first.
     */
    private fun giftCode(text: String) {
        CRCSeekFalseRunFunctorialCurrent.CPUserTypeForegroundDogAudioInput("", "", 7, "", "")
        ShadowLooper.idleMainLooper()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("请输入礼包兑换码", shadowOf(dialog).title)
        (shadowOf(dialog).view as EditText).setText(text)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun giftCodeDialogSendsTypedTextWithParam() {
        engine()
        giftCode("GIFT42")
        // The typed text comes back with null and the param.
        assertEquals(listOf("CPResponseLabPtrSpecularBounding GIFT42 null 7"), engine())
        giftCode("")
        // Empty text sends nothing to the engine, and the activity stays open.
        assertEquals(listOf<String>(), engine())
        assertFalse(activity.isFinishing)
    }
}

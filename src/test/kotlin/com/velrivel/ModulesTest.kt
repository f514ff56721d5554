/*
 * Checks that module callbacks into VelriVel reach the engine, and that the engine's outward calls
 * reach the modules: ads limited by show counts and taking the back key, looping music,
 * statistics, online parameters, SNS and joystick calls, the exit dialog, and store, link and
 * review pages. Tests that need module calls relaunch with GameTest fakes, whose answers map sets
 * what the ready, name and back queries return.
 */
package com.velrivel

import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import com.google.android.play.core.review.testing.FakeReviewManager
import com.velrivel.CRCSeekFalseRunFunctorialCurrent.Companion as Engine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.mockito.Mockito.any
import org.mockito.Mockito.eq
import org.mockito.Mockito.spy
import org.mockito.Mockito.verify
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer

class ModulesTest : GameTest() {
    @Test
    fun eventsReachTheirEngineFunctions() {
        engine()
        val engine = VelriVel.getInstance()
        engine.onAdReady()
        engine.onAdRewards("wall", "gem")
        engine.onSNSNotification()
        engine.ChangeLoginState()
        engine.onSNSPlayerChanged("player", "qq")
        engine.onOnlineParamResult("key", "value")
        engine.onPaymentProductInfo("gem", "Gem", "¥6")
        engine.onPaymentSucceed("gem", "o1", "acc", 3, 4, "s1", "s2")
        // Its engine line comes first even though it is called last, so setChannel does not wait
        // behind the queued events.
        engine.setChannel(5)
        // The payment's 3 and 4 arrive as 4 3, and onAdRewards passes only the product.
        assertEquals(listOf("CPlayerSizeSwapEnvUp channel_type 5", "CVersionUniformUnlockBtnJsonMatrixGroupOri",
            "CRCParamaFinalAppBaseRotateThisBeginFilter gem", "CPDawnBtnCountryExceptionMeshDawnCntChanged",
            "CRCActionNotifyDateHeaderStr", "CRCConnectionRightTimerPoolVB player qq", "CPlayerSizeSwapEnvUp key value",
            "CRCBoneChildSoftMouseScreenNext gem Gem ¥6", "CMessageCastMinFinalBottom gem o1 acc 4 3 s1 s2"), engine())
    }

    @Test
    fun adsShowWhileReadyAndTheirCountAllows() {
        // Every fake answers these, so the one ad is named video, is always ready and takes the
        // back press.
        answers["getName"] = "video"
        answers["isReady"] = true
        answers["onBackPressed"] = true
        relaunchWithFakes()
        engine()
        // Allows video one show before any is asked for.
        Engine.CRCWebDocArrayLangTrue("video", 1)
        Engine.CRCLangTaskEmptyLogLeaderboardVert()
        Engine.CVolumeVector4IconSwapOfSingleton("gem")
        // The count is now 0, so this second request shows nothing.
        Engine.CVolumeVector4IconSwapOfSingleton("gem")
        Engine.CRCLangTaskEmptyLogLeaderboardVert()
        assertEquals(listOf("CVersionUniformUnlockBtnJsonMatrixGroupOri"), engine())
        assertEquals(1, calls.count { it == "showAdVideo(gem)" })
        activity.onBackPressed()
        // The fake ad took the back press, so the activity did not finish.
        assertFalse(activity.isFinishing)
    }

    @Test
    fun programsEmptyAdListShowsNothing() {
        engine()
        Engine.CRCLangTaskEmptyLogLeaderboardVert()
        Engine.CVolumeVector4IconSwapOfSingleton("gem")
        assertEquals(listOf<String>(), engine())
        activity.onBackPressed()
        // With the program's empty ad list, no ad takes back, so the default handling finishes the
        // activity.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun musicPlaysLoopingChangesAndStops() {
        // Every source gets a 1000 ms length, so the shadow player can prepare and start.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        val music = PRMP3Player.getInstance()
        // This is set before any play, and the next player starts at this volume.
        Engine.CRCThreadSNSAccumStrFile(0.5f)
        Engine.CDocLangOpReduceEmpty("bgm.mp3")
        val first = music.mPlayer!!
        assertTrue(first.isPlaying && first.isLooping)
        assertEquals(0.5f, shadowOf(first).leftVolume)
        Engine.CRCThreadSNSAccumStrFile(0.25f)
        assertEquals(0.25f, shadowOf(first).rightVolume)
        Engine.CDocLangOpReduceEmpty("boss.mp3")
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).state)
        val second = music.mPlayer!!
        assertTrue(second !== first && second.isPlaying)
        Engine.CDocLangOpReduceEmpty("")
        // An empty name only releases; no new player is made.
        assertNull(music.mPlayer)
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).state)
        Engine.CDocLangOpReduceEmpty("missing.mp3")
        // The missing asset's error is caught inside play, and no player is left playing.
        assertFalse(music.mPlayer?.isPlaying ?: false)
    }

    @Test
    fun engineCallsReachStatisticsOnlineParamsSnsAndJoystick() {
        answers["hasDeviceConnected"] = true
        relaunchWithFakes()
        Engine.CRCTagsKeyboardZoreCRCDriverAnnabel("level", "3")
        // One call gives both onPaymentOrder and onPayment with the same id and price.
        Engine.CPMtrlMessageNameNetworkTagsMode("t1", 6f)
        Engine.CPPriceLeakHomePoolTest("stage")
        // The 1 here arrives as succeeded true.
        Engine.CRCTinyWindowTextureLogMainTaskScript("stage", 1)
        Engine.CRCBoostHorseLeftCursorMirror()
        Engine.CUpFirstActivityConnType()
        Engine.CRCOrderTaskPathTimerThriftVector3Interval()
        Engine.CVertOnlyDistTcpLoop("key")
        Engine.CPTouchLenFirstNameWnd()
        Engine.CRCEndShaderWriteCatExcel(1)
        // One call gives two module calls: onFirstRun, then start.
        Engine.CToolchainInternalAdElunaLoop()
        assertEquals(listOf("onEvent(level,3)", "onPaymentOrder(t1,6.0)", "onPayment(t1,6.0)", "onEnterGame(stage)",
            "onLeaveGame(stage,true)", "onEnterStore()", "onLeaveStore()", "onUpdateOnlineConfigParam()",
            "getOnlineConfigParam(key)", "show()", "showCursor(true)", "onFirstRun()", "start()"), calls)
        // A joystick connect change reaches the engine once.
        frames(2)
        // After two connected frames the answer turns false, so the next frame logs a disconnect.
        answers["hasDeviceConnected"] = false
        assertEquals(listOf("CPRspiCursorCallbackMapSNS 0 1", "CPRspiCursorCallbackMapSNS 0 0"),
            engine().filter { it.startsWith("CPRspi") })
    }

    @Test
    fun exitShowsDefaultDialogWithAppNameAndIcon() {
        // Null and empty first arguments fall back to the app name, a default message and the
        // launcher icon; the third argument becomes the negative button's label.
        Engine.CRightSNSLocalizeConnBackgroundStateDubai(null, "", "再玩一会")
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("VelriVel", shadowOf(dialog).title)
        assertEquals("您确定要退出游戏吗？", shadowOf(dialog).message)
        assertEquals(R.drawable.ic_launcher, shadowOf(dialog).iconId)
        assertEquals("确定", dialog.getButton(AlertDialog.BUTTON_POSITIVE).text)
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).apply { assertEquals("再玩一会", text) }.performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(dialog.isShowing)
    }

    /**
     * Runs the UI thread every 10 ms for up to 5 s and returns the next started activity, or null;
     * some starts follow asynchronous work.
     */
    private fun opened(): Intent? {
        val deadline = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            shadowOf(activity).nextStartedActivity?.let { return it }
            Thread.sleep(10)
        }
        return null
    }

    @Test
    fun storePagesLinksAndReviewOpen() {
        val page = "https://play.google.com/store/apps/details?id=com.other.game"
        Engine.CRCCallbackNetworkFloatArgvImageBash("com.other.game")
        // Store pages target the Play Store app's package.
        opened()!!.let { assertEquals(page, it.dataString); assertEquals("com.android.vending", it.`package`) }
        Engine.CPLogForegroundVertCatMode("https://example.com/news")
        assertEquals("https://example.com/news", opened()!!.dataString)
        // The review flow fails without the Play Store and falls back to the market page.
        Engine.CRCModeRotHdVariantLenElunaDownSecond()
        // The fallback market link uses this app's own package.
        assertEquals("market://details?id=com.zenlevik.main", opened()!!.dataString)
        // A granted request launches the review flow.
        val review = spy(FakeReviewManager(activity))
        // Set through reflection; the fake's review request succeeds, so the flow is launched.
        VelriVel::class.java.getDeclaredField("mReviewManager").apply { isAccessible = true }.set(VelriVel.getInstance(), review)
        Engine.CRCModeRotHdVariantLenElunaDownSecond()
        ShadowLooper.idleMainLooper()
        verify(review).launchReviewFlow(eq(activity), any())
        // Without the Play Store app, any app that handles the page opens it.
        shadowOf(activity.application).checkActivities(true)
        // With checkActivities on, a start needs some resolving app; this entry is the only one
        // for the page.
        val browser = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "web"; name = "Web" } }
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser)
        Engine.CRCCallbackNetworkFloatArgvImageBash("com.other.game")
        // No package is set, so the page can open in that app.
        opened()!!.let { assertEquals(page, it.dataString); assertNull(it.`package`) }
    }
}

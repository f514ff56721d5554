/*
 * Holds the single engine object that initEngine creates, which sets up the payment, ad, SNS,
 * joystick, statistics and online-param modules and forwards activity lifecycle calls to them.
 * Input, ad, payment, SNS and joystick callbacks become PRRenderThreadEvent objects in a locked
 * list, and onRenderThreadUpdate drains that list on each render-thread tick. Engine setup through
 * CRCSeekFalseRunFunctorialCurrent waits until onSizeChanged has supplied a positive width, and
 * then runs once with paths, locale, device data and sample rate. Static counters record lifecycle
 * calls so throwException can choose an exception that matches that history.
 */
package com.velrivel

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.media.AudioManager
import android.net.Uri
import android.opengl.GLES20
import android.os.Build
import android.provider.Settings
import android.view.MotionEvent
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import java.io.File
import java.util.Locale

class VelriVel(
    val mActivity: PRActivity,
    obbVersion: Int,
    val mHdMode: Boolean,
    val mRMBMode: Boolean,
    joystick: PRJoystick?,
    statistics: PROnlineStatistics?,
    onlineParam: PROnlineParam?,
    val mChannelID: String
)
{
    companion object
    {
        val sClientName = "dawn2"

        @JvmStatic
        fun getClientName(): String
        {
            return sClientName
        }

        var sInstance: VelriVel? = null

        @JvmStatic
        fun getInstance(): VelriVel
        {
            // Any caller that runs before initEngine gets this exception instead of a null.
            return sInstance
                ?: throw Exception("VelriVel instance为空! getInstance必须在MainActivity::onCreate事件之后才能调用。")
        }

        // These counters sit in the companion object, so they last for the whole process.
        // initEngine, onDestroy, onPause and onStop raise them, onSaveInstanceState sets
        // sSaveState, and throwException reads them all.
        var sCreateCount = 0
        var sDestroyCount = 0
        var sPauseCount = 0
        var sStopCount = 0
        var sSaveState = false
        var sLowMemory = false

        @JvmStatic
        fun initEngine(
            activity: PRActivity,
            obbVersion: Int,
            payment: PRPaymentPart?,
            adList: ArrayList<PRAdInterface>,
            hdMode: Boolean = true,
            rmbMode: Boolean = false,
            joystick: PRJoystick? = null,
            statistics: PROnlineStatistics? = null,
            sns: PRSNSInterface? = null,
            onlineParam: PROnlineParam? = null,
            channelID: String = "0")
        {
            // The count rises on every call, including the one that then exits, so throwException
            // can tell a second create apart from the first.
            sCreateCount++

            if (sInstance == null)
            {
                // 初始化系統
                sInstance = VelriVel(
                    activity,
                    obbVersion,
                    hdMode,
                    rmbMode,
                    joystick,
                    statistics,
                    onlineParam,
                    channelID)
                // onInitialize runs only after sInstance is assigned, so module code that calls
                // getInstance during setup already finds the object.
                sInstance?.onInitialize(payment, adList, sns)
            }
            else
                System.exit(0)
        }

        // The value is reset to 44100 in onInitialize and then replaced by the device output rate
        // when one is reported. It is later passed to engine setup.
        var mSoundFrequency = 44100
    }

    fun throwException()
    {
        // Dispatch on the create count: 1 picks by stop count, 2 checks destroy, save state, low
        // memory, stop and pause in that order, and any other count has its own exception. Every
        // path throws except the exit when the state was saved after a stop.
        when (sCreateCount)
        {
            1 -> // 未create就收到其它事件
                if (sStopCount >= 1)
                    throw (ExceptionNoCreateButStop(""))
                else
                    throw (ExceptionNoCreate(""))
            2 ->
            {
                if (sDestroyCount >= 1)
                    throw (ExceptionDestroyOnec(""))

                // 收到保存数据事件
                if (sSaveState)
                {
                    if (sStopCount >= 1)
                        System.exit(0)

                    if (sLowMemory)
                        throw (ExceptionRecvSaveAndLowMemory(""))
                    else
                        throw (ExceptionRecvSave(""))
                }

                // 低内存
                if (sLowMemory)
                    throw (ExceptionRecvLowMemory(""))

                if (sStopCount > 0)
                    throw (ExceptionCreateStop(""))

                if (sPauseCount > 0)
                    throw (ExceptionCreatePause(""))

                throw (ExceptionOther(""))
            }
            else ->
                throw (ExceptionCreateCountError(""))
        }
    }

    /**
     * The review manager is created once, when the object is built, and is bound to the activity
     * passed to the constructor.
     */
    val mReviewManager: ReviewManager = ReviewManagerFactory.create(mActivity)

    fun isRMBMode(): Boolean
    {
        return mRMBMode
    }

    /**
     * Several threads add to this list through pushEvent, and the render thread drains it in
     * onRenderThreadUpdate. Both sides lock on the list object itself.
     */
    var mEventList: MutableList<PRRenderThreadEvent> = ArrayList()
    fun getUUID(): String
    {
        // mDeviceID is filled only in onRenderThreadInit, so this returns an empty string until
        // the first render setup has run.
        return mDeviceID
    }

    fun getMainActivity(): Activity
    {
        return mActivity
    }

    fun getRenderView(): PRSurfaceView?
    {
        return mActivity.getRenderView()
    }

    /**
     * A null collaborator is replaced by an Empty implementation, so later lifecycle calls need no
     * null checks.
     */
    val mJoystick: PRJoystick = joystick ?: PRJoystickEmpty()
    val mStatistics: PROnlineStatistics = statistics ?: PROnlineStatisticsEmpty()
    val mOnlineParam: PROnlineParam = onlineParam ?: PROnlineParamEmpty()
    var mInitRender = false
    var mWidth = 0
    var mHeight = 0
    var mDensity = 1.0f
    var mObbVersion = obbVersion
    var mDeviceID = ""

    fun getJoystick(): PRJoystick
    {
        return mJoystick
    }

    fun getStatistics(): PROnlineStatistics
    {
        return mStatistics
    }

    fun getOnlineParam(): PROnlineParam
    {
        return mOnlineParam
    }

    fun onInitialize(
        payment: PRPaymentPart?,
        adList: ArrayList<PRAdInterface>,
        sns: PRSNSInterface?)
    {
        // 初始化所有模块
        PRPaymentManager.getInstance().initialize(payment ?: PRPaymentEmpty())
        PRAdManager.getInstance().initialize(adList)
        mJoystick.initialize()
        mStatistics.initialize()
        mOnlineParam.initialize()
        PRSNSManager.getInstance().initialize(sns ?: (PRSNSInterfaceEmpty()))
        VelriVel.mSoundFrequency = 44100

        val am = mActivity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Android 4.2或更高版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            val pro = am
                .getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE)
            if (pro != null)
            {
                // The property is a decimal string. A parsed value of zero or below keeps the
                // 44100 default.
                val sr = Integer.parseInt(pro)
                if (sr > 0)
                    VelriVel.mSoundFrequency = sr
            }
        }

        // The MP3 player is set up last, after the sample rate has been decided.
        PRMP3Player.getInstance().initialize()
    }

    fun onDestroy()
    {
        VelriVel.sDestroyCount++

        // 释放所有模块
        PRMP3Player.getInstance().release()
        PRPaymentManager.getInstance().release()
        PRAdManager.getInstance().onDestroy()
        mJoystick.release()
        mStatistics.release()
    }

    fun onUIThreadFirstRun()
    {
        PRAdManager.getInstance().onFirstRun()
        PRSNSManager.getInstance().start()
    }

    fun onBackPressed(): Boolean
    {
        return PRAdManager.getInstance().onBackPressed()
    }

    fun onResume()
    {
        PRPaymentManager.getInstance().onResume()
        PRAdManager.getInstance().onResume()
        mJoystick.onJoyResume()
        PRSNSManager.getInstance().onResume()
        mStatistics.onResume()

        sendEventOnResume()
    }

    fun onPause()
    {
        VelriVel.sPauseCount++

        PRPaymentManager.getInstance().onPause()
        PRAdManager.getInstance().onPause()
        mJoystick.onJoyPause()
        PRSNSManager.getInstance().onPause()
        mStatistics.onPause()

        // This work goes straight onto the render view's GL thread queue instead of mEventList.
        // The `!!` throws if the activity has no render view yet.
        getRenderView()!!.queueEvent { CRCSeekFalseRunFunctorialCurrent.CValidUpShaderTransSocket() }
    }

    fun onStart()
    {
        PRPaymentManager.getInstance().onStart()
        PRAdManager.getInstance().onStart()
    }

    fun onRestart()
    {
        PRPaymentManager.getInstance().onRestart()
        PRAdManager.getInstance().onRestart()
    }

    fun onStop()
    {
        VelriVel.sStopCount++

        PRPaymentManager.getInstance().onStop()
        PRAdManager.getInstance().onStop()

        // The stop notice reaches the engine only when the render thread next drains the event
        // list.
        sendEventOnStop()
    }

    fun onSaveInstanceState()
    {
        // 记录保存数据事件
        VelriVel.sSaveState = true
    }

    fun onNewIntent(intent: Intent?)
    {
        PRPaymentManager.getInstance().onNewIntent(intent)
    }

    fun onConfigurationChanged(newConfig: Configuration)
    {
        PRPaymentManager.getInstance().onConfigurationChanged(newConfig)
    }

    fun OnEventKeydown(key: Int)
    {
        pushEvent(PREventKeyDown(key))
    }

    fun setKeyboardInput(str: String, param: Int)
    {
        pushEvent(PREventKeyboardInput(str, param))
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, dataIntent: Intent?): Boolean
    {
        return PRPaymentManager.getInstance().onActivityResult(requestCode, resultCode, dataIntent)
    }

    fun getObbFileName(version: Int, mainPackage: Boolean): String
    {
        val prefix: String = if (mainPackage) "main." else "patch."

        // For example, version 3 with mainPackage true gives "main.3.<packageName>.obb".
        return prefix + version + "." + mActivity.packageName + ".obb"

    }

    fun getObbFilePath(version: Int, mainPackage: Boolean): String
    {
        // The result stays empty when the activity reports no OBB directory, and that empty path
        // is what engine setup then receives.
        var ret: String = ""

        val dir = mActivity.obbDir

        if (dir != null)
            ret = dir.absolutePath + File.separator + getObbFileName(version, mainPackage)

        return ret
    }

    fun getDeviceID(): String
    {
        var ANDROID_ID = Settings.Secure.getString(mActivity.applicationContext.contentResolver,
            Settings.Secure.ANDROID_ID)

        // A missing or empty ANDROID_ID is replaced by a fixed constant, so every such device
        // reports the same ID.
        if (ANDROID_ID == null || ANDROID_ID.isEmpty())
            ANDROID_ID = "9774d56d682e549x"

        return ANDROID_ID
    }

    fun pushEvent(e: PRRenderThreadEvent)
    {
        synchronized(mEventList) {
            // Adding under the lock keeps a producer from changing the list while the render
            // thread iterates and clears it.
            mEventList.add(e)
        }
    }

    fun onRenderThreadUpdate()
    {
        // Setup is delayed until onSizeChanged has stored a positive width. Events pushed before
        // then stay queued and are processed on the first tick after setup.
        if (!mInitRender)
        {
            if (mWidth <= 0)
                return;

            onRenderThreadInit()
        }

        synchronized(mEventList)
        {
            for (prRenderThreadEvent in mEventList)
                // Events run in the order they were pushed. The list is cleared only after all of
                // them have run, still under the same lock.
                prRenderThreadEvent.Process()

            mEventList.clear()
        }

        // This call runs on every tick once setup is done, after the queued events.
        CRCSeekFalseRunFunctorialCurrent.CPLeakUtilListReleaseAccount()
    }

    fun onSizeChanged(width: Int, height: Int)
    {
        mWidth = width
        mHeight = height
        // Density is read again on each size change and is handed to the engine only at setup.
        mDensity = mActivity.resources.displayMetrics.density
    }

    fun onRenderThreadInit()
    {
        // The viewport matches the size from the last onSizeChanged. This method itself never
        // resets it after a later size change.
        GLES20.glViewport(0, 0, mWidth, mHeight)

        val externalDir = mActivity.filesDir
        val cacheDir = mActivity.cacheDir

        val strExtDir = externalDir.path + "/"
        val strExtDocDir = externalDir.path + "/" + "doc" + "/"
        // Every directory string ends with a slash, so the engine can append file names directly.
        val strCacheDir = cacheDir.path + "/"

        val docFolder = File(strExtDir + "doc")
        // mkdir returns false when the folder already exists, and that result is ignored, so
        // repeating it is harmless.
        docFolder.mkdir()

        val locale = Locale.getDefault()
        // Joins language and country codes with an underscore, for example "en" and "US" give
        // "en_US". A locale with no country gives "en_".
        val language = locale.language + "_" + locale.country

        val strObbFilePath = getObbFilePath(mObbVersion, true)

        val strDeviceModel = if (android.os.Build.MODEL != null) android.os.Build.MODEL else "android_unknown"
        // Colons in the ID become hyphens, for example "ab:cd" becomes "ab-cd".
        mDeviceID = getDeviceID().replace(':', '-')

        CRCSeekFalseRunFunctorialCurrent.CSetupTypeSocketIconAccum(
            strDeviceModel,//手机型号
            mDeviceID,//设备id
            mActivity.assets,
            mWidth,
            mHeight,
            mDensity,
            language,
            strExtDir,
            strExtDocDir,
            strCacheDir,
            strObbFilePath, mChannelID, VelriVel.mSoundFrequency, mHdMode)
        // This flag is set only after the engine setup call returns, so if that call throws, setup
        // is tried again on the next update.
        mInitRender = true
    }

    fun onAdClose()
    {
        pushEvent(PREventAdClose())
    }

    fun onAdReady()
    {
        pushEvent(PREventAdReady())
    }

    fun onAdRewards(ad: String, product: String)
    {
        pushEvent(PREventAdWallPointResult(ad, product))
    }

    fun setChannel(channel: Int)
    {
        // The call is made on the caller's thread rather than queued. For example, channel 5
        // passes the pair "channel_type" and "5".
        CRCSeekFalseRunFunctorialCurrent.CPlayerSizeSwapEnvUp("channel_type", channel.toString())
    }

    fun sendEventOnStop()
    {
        // The engine receives code 2 for stop, while sendEventOnResume sends 0.
        pushEvent(PREventActivityEvent(2))
    }

    fun sendEventOnResume()
    {
        pushEvent(PREventActivityEvent(0))
    }

    fun onPaymentSucceed(
        product: String,
        order: String,
        acc: String,
        user: Int,
        zone: Int,
        sign1: String,
        sign2: String)
    {
        pushEvent(PREventPayment(
            product,
            order,
            acc,
            user,
            zone,
            sign1,
            sign2))
    }

    fun onPaymentFailed()
    {
        // A failure uses a shorter PREventPayment constructor, with empty product and order and a
        // zero third argument.
        pushEvent(PREventPayment("", "", 0))
    }

    fun onPaymentProductInfo(product: String, name: String, price: String)
    {
        pushEvent(PREventProductInfo(product, name, price))
    }

    fun onSNSPlayerChanged(name: String, channel: String)
    {
        pushEvent(PREventSNSPlayerChanged(name, channel))
    }

    fun onSNSNotification()
    {
        pushEvent(PREventSNSNotification())
    }

    fun onOnlineParamResult(key: String, param: String)
    {
        pushEvent(PREventOnlineParamResult(key, param))
    }

    fun ChangeLoginState()
    {
        pushEvent(PREventChangeLogin())
    }

    fun JoystickStateChanged(playerOrder: Int, connected: Boolean)
    {
        pushEvent(PREventJoystickStateChanged(playerOrder, connected))
    }

    fun JoystickEvent(inPlayerOrder: Int, inLx: Float, inLy: Float, inRx: Float, inRy: Float)
    {
        pushEvent(PREventJoystickEvent(inPlayerOrder, inLx, inLy, inRx, inRy))
    }

    fun JoystickButtonEvent(inPlayerOrder: Int, inKeyCode: Int, inKeydown: Int)
    {
        pushEvent(PREventJoystickButtonEvent(inPlayerOrder, inKeyCode, inKeydown))
    }

    fun OnTouchEvent(event: MotionEvent)
    {
        val pc = event.pointerCount

        // The loop makes one event per active pointer and keys it by pointer ID, not by index.
        // With two fingers down, it pushes two events, each with that pointer's own coordinates.
        for (index in 0..<pc)
        {
            val curPointId = event.getPointerId(index)
            val xp: Float = event.getX(index)
            val yp: Float = event.getY(index)

            pushEvent(PREventTouchEvent(curPointId, xp, yp))
        }
    }

    fun OnTouchBegin(idx: Int, x: Float, y: Float)
    {
        pushEvent(PREventTouchBegin(idx, x, y))
    }

    fun OnTouchEnd(idx: Int, x: Float, y: Float)
    {
        pushEvent(PREventTouchEnd(idx, x, y))
    }

    fun onEvent(name: String, info: String)
    {
        mStatistics.onEvent(name, info)
    }

    fun onPaymentNotify(transId: String, price: Float)
    {
        // The same transaction ID and price are reported twice, once as an order and once as a
        // payment.
        mStatistics.onPaymentOrder(transId, price)
        mStatistics.onPayment(transId, price)
    }

    fun onReview()
    {
        // Below Lollipop the in-app review is not requested at all, and the user goes straight to
        // the store page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            val request = mReviewManager.requestReviewFlow()
            request.addOnCompleteListener { task ->
                try
                {
                    // A granted request launches the review flow; a failed one falls back to the
                    // store page. Exceptions are printed, not rethrown.
                    if (task.isSuccessful)
                        mReviewManager.launchReviewFlow(mActivity, task.result)
                    else
                        gotoAppPage()
                }
                catch(ex:Exception)
                {
                    ex.printStackTrace()
                }
            }
        }
        else
            gotoAppPage()
    }

    private fun gotoAppPage()
    {
        try
        {
            // 跳转到应用市场
            val uri = "market://details?id=${mActivity.packageName}"
            val act = Intent("android.intent.action.VIEW")
            act.setData(Uri.parse(uri))
            mActivity.startActivity(act)
        }
        catch (ex: Exception)
        {
            ex.printStackTrace()
        }
    }
}

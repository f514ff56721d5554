/*
 * Bridges a native game library and the Android app. The companion loads the library named by
 * VelriVel.getClientName() on first use, and declares external functions that carry setup data,
 * input and purchase results into native code. Its @JvmStatic functions are entry points that
 * native code calls back into Kotlin. Most of them post their work to the current main activity's
 * UI thread with runOnUiThread, so they return at once and the work runs later, in posting order.
 * Callbacks with nullable string arguments drop the call when a required argument is null.
 */
package com.velrivel

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.res.AssetManager
import android.net.Uri
import android.os.Looper
import android.widget.EditText

class CRCSeekFalseRunFunctorialCurrent {

  companion object {

    /**
     * Last joystick-connected state reported to native code; it starts false, so a device that is
     * already connected at the first poll is reported once.
     */
    private var mJoystick: Boolean = false
    private var mNeedReset = false

    /**
     * Looked up from VelriVel on every access, so each callback uses whichever activity is current
     * when it is called; the dialog and link helpers read it once into act so that every step
     * targets the same activity.
     */
    val activity: Activity
      get() = VelriVel.getInstance().getMainActivity()

    /**
     * Runs when the companion is first initialized, before any external function here can bind; if
     * the library cannot be loaded, the failure surfaces as an error during class initialization.
     */
    init {
      System.loadLibrary(VelriVel.getClientName())
    }

    @JvmStatic
    external fun CSetupTypeSocketIconAccum(model: String,
                                           deviceID: String?,
                                           assetMgr: AssetManager,
                                           width: Int,
                                           height: Int,
                                           density: Float,
                                           language: String?,
                                           rootPath: String,
                                           docPath: String,
                                           cachePath: String,
                                           obbFile: String,
                                           mChannelID: String,
                                           soundFrequency: Int,
                                           hdMode: Boolean)
    @JvmStatic
    external fun CTangentAccumSoftThriftEncode()
    @JvmStatic
    external fun CPResponseLabPtrSpecularBounding(msg: String?, channel: String?, param: Int)
    @JvmStatic
    external fun CRCParamaFinalAppBaseRotateThisBeginFilter(product: String?)

    @JvmStatic
    external fun CUpPtrVector2ZoomBtnFocusLightPtr(keyCode: Int)
    @JvmStatic
    external fun CDriverRootNextIndexCursorUserMap(idx: Int, x: Float, y: Float)

    @JvmStatic
    external fun CValidUpShaderTransSocket()
    @JvmStatic
    external fun CVersionUniformUnlockBtnJsonMatrixGroupOri()
    @JvmStatic
    external fun CPDawnBtnCountryExceptionMeshDawnCntChanged()
    @JvmStatic
    external fun CRCActionNotifyDateHeaderStr()

    @JvmStatic
    external fun CPSetupHorseOnlineDiffuseTexture(level: Int)
    @JvmStatic
    external fun COriPosDeskRightClientWebRouter()
    /**
     * Sends both analog stick positions for the given joystick index in a single call.
     */
    @JvmStatic
    external fun CRCDirUtilAtomicOfXProjUpClsPower(joystick: Int, lx: Float, ly: Float, rx: Float, ry: Float)
    @JvmStatic
    external fun CPWindowPartyEngineServerWriteButtonError(idx: Int, x: Float, y: Float)
    @JvmStatic
    external fun CPRspiCursorCallbackMapSNS(joystick: Int, enable: Int)
    @JvmStatic
    external fun CReadyUTFClientRenderLanguageUniformScript(joystick: Int, code: Int, state: Int)
    @JvmStatic
    external fun CPanelVolumeFormatBodyTangent(idx: Int, x: Float, y: Float)
    @JvmStatic
    external fun CPlayerSizeSwapEnvUp(name: String?, channel: String?)
    @JvmStatic
    external fun CRCConnectionRightTimerPoolVB(name: String?, channel: String?)
    @JvmStatic
    external fun CRCProduceReleaseLiveSeekInstance()
    @JvmStatic
    external fun CRCBoneChildSoftMouseScreenNext(product: String?, name: String?, price: String?)

    @JvmStatic
    external fun CMessageCastMinFinalBottom(product: String?,
                                            order: String?,
                                            accID: String?,
                                            zoneID: Int,
                                            userID: Int,
                                            sign1: String?,
                                            sign2: String?)
    @JvmStatic
    external fun CRCLogFileParentAlbumShellSign(product: String?,
                                                order: String?,
                                                accID: String?,
                                                zoneID: Int,
                                                userID: Int,
                                                sign1: String?,
                                                sign2: String?)
    /**
     * Runs on the caller's thread, not the UI thread. It polls the joystick connection and
     * notifies native code only on a change: going from disconnected to connected sends (0, 1),
     * and a later poll that is still connected sends nothing. COriPosDeskRightClientWebRouter is
     * called on every poll regardless.
     */
    @JvmStatic
    fun CPLeakUtilListReleaseAccount() {
      val hasJoystick = VelriVel.getInstance().getJoystick().hasDeviceConnected()
      if (hasJoystick != mJoystick) {
        // Stored before the native call, so a repeated poll with the same state does not report it
        // again.
        mJoystick = hasJoystick
        CPRspiCursorCallbackMapSNS(0, if (mJoystick) 1 else 0)
      }
      COriPosDeskRightClientWebRouter()
    }

    @JvmStatic
    fun CDocLangOpReduceEmpty(str: String) = activity.runOnUiThread {
      PRMP3Player.getInstance().play(str)
    }
    @JvmStatic
    fun CRCThreadSNSAccumStrFile(v: Float) = activity.runOnUiThread {
      PRMP3Player.getInstance().setVolume(v)
    }

    @JvmStatic
    fun CHeightMemoryInterstitialChatConn(productId: String, name: String, priceDollar: Float) = activity.runOnUiThread {
      PRPaymentManager.getInstance().startPayment(productId, name, priceDollar)
    }
    @JvmStatic
    fun CPRectMirrorProfileNumVector4() = activity.runOnUiThread {
      PRPaymentManager.getInstance().onRestoreIab()
    }

    /**
     * A null order id is ignored and nothing is posted to the UI thread.
     */
    @JvmStatic
    fun CRCTimeLockX86SamplePrice(od: String?) { od?.let { activity.runOnUiThread {
      PRPaymentManager.getInstance().removeOrder(od)
    }}}

    @JvmStatic
    fun CPMtrlMessageNameNetworkTagsMode(transId: String?, price: Float) { transId?.let { activity.runOnUiThread {
        VelriVel.getInstance().onPaymentNotify(transId, price)
    }}}
    @JvmStatic
    fun CVolumeVector4IconSwapOfSingleton(product: String?) { product?.let { activity.runOnUiThread {
      PRAdManager.getInstance().showAdVideo(product)
    }}}
    @JvmStatic
    fun CRCWebDocArrayLangTrue(ad_name: String?, maxCnt: Int) { ad_name?.let { activity.runOnUiThread {
        PRAdManager.getInstance().setAdShowCount(ad_name, maxCnt)
    }}}
    /**
     * Readiness is checked when the posted block runs, not when native code calls, and onAdReady
     * fires only if the ad manager reports ready at that moment.
     */
    @JvmStatic
    fun CRCLangTaskEmptyLogLeaderboardVert() = activity.runOnUiThread {
      if (PRAdManager.getInstance().isReady)
        VelriVel.getInstance().onAdReady()
    }

    /**
     * Both strings must be non-null; if either is null, the event is dropped.
     */
    @JvmStatic
    fun CRCTagsKeyboardZoreCRCDriverAnnabel(v1: String?, v2: String?) { v1?.let { v2?.let { activity.runOnUiThread {
      VelriVel.getInstance().onEvent(v1, v2)
    }}}}

    @JvmStatic
    fun CRCOrderTaskPathTimerThriftVector3Interval() = activity.runOnUiThread {
      VelriVel.getInstance().getOnlineParam().onUpdateOnlineConfigParam()
    }
    @JvmStatic
    fun CVertOnlyDistTcpLoop(v: String?) { v?.let { activity.runOnUiThread {
      VelriVel.getInstance().getOnlineParam().getOnlineConfigParam(v)
    }}}


    /**
     * Exit confirmation. The local dialog is built only when PRPaymentManager.showExitDialog()
     * returns false; when it returns true, nothing more happens here.
     */
    @JvmStatic
    fun CRightSNSLocalizeConnBackgroundStateDubai(strMsg: String?, strBtn1: String?, strBtn2: String?) {
      val act = activity
      act.runOnUiThread {
        if (!PRPaymentManager.getInstance().showExitDialog()) {
          val appInfo = act.applicationInfo
          // A labelRes of 0 means the app label has no resource id, so the raw nonLocalizedLabel
          // is used instead of a localized string.
          val appName = appInfo.labelRes.let { if (it == 0) appInfo.nonLocalizedLabel.toString() else act.getString(it) }
          val builder = AlertDialog.Builder(act)
          builder.setIcon(R.drawable.ic_launcher)
          builder.setTitle(appName)
          // Null and empty arguments are treated alike, and each falls back to its built-in
          // default text below.
          val msg: String = strMsg ?: ""
          val btn1: String = strBtn1 ?: ""
          val btn2: String = strBtn2 ?: ""
          builder.setMessage(if (msg.isNotEmpty()) msg else "您确定要退出游戏吗？")
          // Confirming finishes the activity and then ends the whole process with exit code 0, so
          // no later callbacks run.
          builder.setPositiveButton(if (btn1.isNotEmpty()) btn1 else "确定") {
            _, _ ->
            act.finish()
            System.exit(0)
          }
          builder.setNegativeButton(if (btn2.isNotEmpty()) btn2 else "取消") {
            dialog, _ ->
            dialog.cancel()
          }
          builder.create()
          builder.show()
        }
      }
    }

    @JvmStatic
    fun CRCEndShaderWriteCatExcel(v: Int) = activity.runOnUiThread {
      // Any nonzero value shows the cursor and 0 hides it.
      VelriVel.getInstance().getJoystick().showCursor(v != 0)
    }

    @JvmStatic
    fun CRCPackageSingaporeAtomicHorseDefinedSubSharedClosed(idx: Int) = activity.runOnUiThread {
      // Looper.prepare throws if the thread already has a looper, so it is called only when none
      // exists.
      if (Looper.myLooper() == null) { Looper.prepare() }
      PRPaymentManager.getInstance().login(idx)
    }

    @JvmStatic
    fun javafuncPaymentReg(items: String?) { items?.let { activity.runOnUiThread {
      PRPaymentManager.getInstance().registerItems(items)
    }}}
    @JvmStatic
    fun CRCTimerHddSignThreadImage() = activity.runOnUiThread {
      PRPaymentManager.getInstance().checkState()
    }

    /**
     * A null or empty package name opens the payment manager's moreGames instead of a store page.
     */
    @JvmStatic
    fun CRCCallbackNetworkFloatArgvImageBash(pack: String?) {
      val act = activity
      act.runOnUiThread {
        if (pack != null && pack.isNotEmpty()) {
          // Tries the store app first by restricting the intent to its package; if no such app
          // exists, the catch opens the same page with any handler for the link. An error from
          // that second attempt is not caught.
          try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("https://play.google.com/store/apps/details?id=$pack")
            intent.`package` = "com.android.vending"
            act.startActivity(intent)
          } catch (exception: ActivityNotFoundException) {
            val intent = Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=$pack"))
            act.startActivity(intent)
          }
        } else
          PRPaymentManager.getInstance().moreGames()
      }
    }

    /**
     * The link is not checked; if no app can handle the URI, startActivity throws on the UI
     * thread.
     */
    @JvmStatic
    fun CPLogForegroundVertCatMode(link: String) {
      val act = activity
      act.runOnUiThread {
        val uri = Uri.parse(link)
        act.startActivity(Intent(Intent.ACTION_VIEW, uri))
      }
    }

    @JvmStatic
    fun CPTouchLenFirstNameWnd() =
        activity.runOnUiThread {
          PRSNSManager.getInstance().show()
        }

    @JvmStatic
    fun CToolchainInternalAdElunaLoop() =
        activity.runOnUiThread{
          VelriVel.getInstance().onUIThreadFirstRun()
        }

    /**
     * Text-entry dialog. The typed text is sent back with the caller's param through
     * setKeyboardInput, but only when it is non-empty; cancelling or confirming an empty field
     * reports nothing.
     */
    @JvmStatic
    fun CPUserTypeForegroundDogAudioInput(title: String,
                                          msg: String,
                                          param: Int,
                                          btnOK: String,
                                          btnCancel: String) {
      val act = activity
      act.runOnUiThread {
        val dlg = AlertDialog.Builder(act)
        dlg.setIcon(R.drawable.ic_launcher)
        // Arguments are non-null here, so only empty strings fall back to the built-in defaults.
        val ntitle: String = if (title.isNotEmpty()) title else "请输入礼包兑换码"
        val nmsg   : String = if (msg.isNotEmpty()) msg else "必须在联网模式下才可兑换，且每组兑换码只能使用一次！"
        val nOK    : String = if (btnOK.isNotEmpty()) btnOK else "确定"
        val nCancel: String = if (btnCancel.isNotEmpty()) btnCancel else "取消"
        dlg.setTitle(ntitle)
        dlg.setMessage(nmsg)
        val pwdEdit= EditText(act)
        // Limits the entry to one line, so Enter does not insert line breaks into the submitted
        // text.
        pwdEdit.setSingleLine()
        dlg.setView(pwdEdit)
        dlg.setPositiveButton(nOK) {
          _, _ ->
          val txt = pwdEdit.text.toString()
          if (txt.isNotEmpty())
            VelriVel.getInstance().setKeyboardInput(txt, param)
        }
        dlg.setNegativeButton(nCancel) {
          dialog, _ ->
          dialog.cancel()
        }
        dlg.create()
        dlg.show()
      }
    }

    /// for payment statistics
    @JvmStatic
    fun CChatClosedBeginTaskVariant(event: String, value: String) = activity.runOnUiThread {
      PRPaymentManager.getInstance().onPaymentEvent(event, value)
    }

    @JvmStatic
    fun CPPriceLeakHomePoolTest(name: String) = activity.runOnUiThread {VelriVel.getInstance().getStatistics().onEnterGame(name)}
    /**
     * Any nonzero succ is reported as a successful exit from the named game.
     */
    @JvmStatic
    fun CRCTinyWindowTextureLogMainTaskScript(name: String, succ: Int) = activity.runOnUiThread {VelriVel.getInstance().getStatistics().onLeaveGame(name, succ != 0)}
    @JvmStatic
    fun CRCBoostHorseLeftCursorMirror() = activity.runOnUiThread {VelriVel.getInstance().getStatistics().onEnterStore()}
    @JvmStatic
    fun CUpFirstActivityConnType() = activity.runOnUiThread {VelriVel.getInstance().getStatistics().onLeaveStore()}

    @JvmStatic
    fun CRCModeRotHdVariantLenElunaDownSecond() = activity.runOnUiThread {VelriVel.getInstance().onReview()}

    // Intentionally does nothing.
    @JvmStatic
    fun CDogValidBeginTaskDockerTable(whenTime: Int, msg: String, title: String) { }
  }
}

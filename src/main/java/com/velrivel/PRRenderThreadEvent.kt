/*
 * Wraps each input, ad, social, payment, online-parameter and controller notice as an object that
 * makes one engine call from values fixed at construction, so the call can run later on the render
 * thread. Every field is a val, so an event queued on the UI thread cannot change before a frame
 * runs it. EngineCoreTest sees queued events reach the engine in the order they were pushed.
 */
package com.velrivel

/**
 * An event pushed from any thread; VelriVel.onRenderThreadUpdate calls Process on the render
 * thread, which hands it to the engine.
 */
abstract class PRRenderThreadEvent {
    abstract fun Process()
}

/**
 * key is the engine's own code, not an Android keycode: a back press arrives as 0.
 */
class PREventKeyDown(val key: Int) : PRRenderThreadEvent() {
    override fun Process() = CRCSeekFalseRunFunctorialCurrent.CUpPtrVector2ZoomBtnFocusLightPtr(key)
}

class PREventKeyboardInput(val str: String, val param: Int) : PRRenderThreadEvent() {
    /**
     * The middle argument is null here; the gift-code test logs the typed text, then null, then
     * the param.
     */
    override fun Process() = CRCSeekFalseRunFunctorialCurrent.CPResponseLabPtrSpecularBounding(str, null, param)
}

class PREventTouchBegin(val id: Int, val x: Float, val y: Float) : PRRenderThreadEvent() {
    /**
     * id is the MotionEvent pointer id, not its index: EngineCoreTest's pointers with ids 5 and 6
     * log as 5 and 6.
     */
    override fun Process() = CRCSeekFalseRunFunctorialCurrent.CDriverRootNextIndexCursorUserMap(id, x, y)
}

// A move of one pointer.
class PREventTouchEvent(val id: Int, val x: Float, val y: Float) : PRRenderThreadEvent() {
    /**
     * A move of two pointers gives two of these, one per pointer id.
     */
    override fun Process() = CRCSeekFalseRunFunctorialCurrent.CPanelVolumeFormatBodyTangent(id, x, y)
}

class PREventTouchEnd(val id: Int, val x: Float, val y: Float) : PRRenderThreadEvent() {
    /**
     * A pointer-up ends only the lifted pointer; a cancel yields one of these for each pointer
     * held.
     */
    override fun Process() = CRCSeekFalseRunFunctorialCurrent.CPWindowPartyEngineServerWriteButtonError(id, x, y)
}

class PREventActivityEvent(val code: Int) : PRRenderThreadEvent() {
    /**
     * EngineCoreTest logs code 0 after resume and 2 after stop.
     */
    override fun Process() = CRCSeekFalseRunFunctorialCurrent.CPSetupHorseOnlineDiffuseTexture(code)
}

class PREventAdClose : PRRenderThreadEvent() {
    override fun Process() = CRCSeekFalseRunFunctorialCurrent.CTangentAccumSoftThriftEncode()
}

class PREventAdReady : PRRenderThreadEvent() {
    override fun Process() = CRCSeekFalseRunFunctorialCurrent.CVersionUniformUnlockBtnJsonMatrixGroupOri()
}

class PREventAdWallPointResult(val ad: String, val product: String) : PRRenderThreadEvent() {
    override fun Process() = CRCSeekFalseRunFunctorialCurrent.CRCParamaFinalAppBaseRotateThisBeginFilter(product)
}

class PREventSNSNotification : PRRenderThreadEvent() {
    override fun Process() = CRCSeekFalseRunFunctorialCurrent.CPDawnBtnCountryExceptionMeshDawnCntChanged()
}

class PREventChangeLogin : PRRenderThreadEvent() {
    override fun Process() = CRCSeekFalseRunFunctorialCurrent.CRCActionNotifyDateHeaderStr()
}

class PREventSNSPlayerChanged(val name: String, val channel: String) : PRRenderThreadEvent() {
    override fun Process() = CRCSeekFalseRunFunctorialCurrent.CRCConnectionRightTimerPoolVB(name, channel)
}

class PREventOnlineParamResult(val key: String, val param: String) : PRRenderThreadEvent() {
    override fun Process() = CRCSeekFalseRunFunctorialCurrent.CPlayerSizeSwapEnvUp(key, param)
}

class PREventProductInfo(val product: String, val name: String, val price: String) : PRRenderThreadEvent() {
    override fun Process() = CRCSeekFalseRunFunctorialCurrent.CRCBoneChildSoftMouseScreenNext(product, name, price)
}

/**
 * ModulesTest's onPaymentSucceed with 3 and 4 reaches the engine as 4 then 3; the short
 * constructor also sets zone to 0.
 */
class PREventPayment(
    val product: String,
    val order: String,
    val acc: String,
    val user: Int,
    val zone: Int,
    val sign1: String,
    val sign2: String
) : PRRenderThreadEvent() {
    // A failed payment: the other values are empty.
    constructor(product: String, order: String, user: Int) : this(product, order, "", user, 0, "", "")

    // The engine takes the zone before the user.
    override fun Process() =
        CRCSeekFalseRunFunctorialCurrent.CMessageCastMinFinalBottom(product, order, acc, zone, user, sign1, sign2)
}

class PREventJoystickStateChanged(val player: Int, val connected: Boolean) : PRRenderThreadEvent() {
    /**
     * Connected becomes 1 and disconnected becomes 0, so ModulesTest logs player 0 as 0 1 and then
     * 0 0.
     */
    override fun Process() = CRCSeekFalseRunFunctorialCurrent.CPRspiCursorCallbackMapSNS(player, if (connected) 1 else 0)
}

class PREventJoystickEvent(val player: Int, val lx: Float, val ly: Float, val rx: Float, val ry: Float) :
    PRRenderThreadEvent() {
    override fun Process() = CRCSeekFalseRunFunctorialCurrent.CRCDirUtilAtomicOfXProjUpClsPower(player, lx, ly, rx, ry)
}

class PREventJoystickButtonEvent(val player: Int, val keyCode: Int, val keydown: Int) : PRRenderThreadEvent() {
    override fun Process() =
        CRCSeekFalseRunFunctorialCurrent.CReadyUTFClientRenderLanguageUniformScript(player, keyCode, keydown)
}

/*
 * Stand-in for the native game engine "dawn2" (libdawn2.so); the real engine is not part of this
 * project. Each JNI function of CRCSeekFalseRunFunctorialCurrent writes one line: its name, then
 * its arguments in order (a null string as null, an object as object). The line goes to the file
 * named by DAWN2_LOG when set, else to standard error. It does nothing else.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static void say(JNIEnv *env, const char *name, const char *types, ...)
{
    char line[4096];
    size_t n = snprintf(line, sizeof line, "%s", name);
    va_list args;
    va_start(args, types);
    for (const char *t = types; *t && n < sizeof line; t++) {
        size_t room = sizeof line - n;
        if (*t == 'S') {
            jstring s = va_arg(args, jstring);
            const char *c = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
            n += snprintf(line + n, room, " %s", c ? c : "null");
            if (c) (*env)->ReleaseStringUTFChars(env, s, c);
        } else if (*t == 'o') {
            n += snprintf(line + n, room, " %s", va_arg(args, jobject) ? "object" : "null");
        } else if (*t == 'i') {
            n += snprintf(line + n, room, " %d", va_arg(args, int));
        } else {
            n += snprintf(line + n, room, " %g", va_arg(args, double));
        }
    }
    va_end(args);
    const char *path = getenv("DAWN2_LOG");
    FILE *out = path ? fopen(path, "a") : NULL;
    fprintf(out ? out : stderr, "%s\n", n < sizeof line ? line : name);
    if (out) fclose(out);
}

#define FN(name) JNIEXPORT void JNICALL Java_com_velrivel_CRCSeekFalseRunFunctorialCurrent_##name
#define NONE(name) FN(name)(JNIEnv *env, jclass cls) { say(env, #name, ""); }

FN(CSetupTypeSocketIconAccum)(JNIEnv *env, jclass cls, jstring model, jstring deviceID, jobject assetMgr,
    jint width, jint height, jfloat density, jstring language, jstring rootPath, jstring docPath, jstring cachePath,
    jstring obbFile, jstring channelID, jint soundFrequency, jboolean hdMode)
{
    say(env, "CSetupTypeSocketIconAccum", "SSoiifSSSSSSii", model, deviceID, assetMgr, width, height,
        (double) density, language, rootPath, docPath, cachePath, obbFile, channelID, soundFrequency,
        (int) hdMode);
}

NONE(CTangentAccumSoftThriftEncode)
NONE(CValidUpShaderTransSocket)
NONE(CVersionUniformUnlockBtnJsonMatrixGroupOri)
NONE(CPDawnBtnCountryExceptionMeshDawnCntChanged)
NONE(CRCActionNotifyDateHeaderStr)
NONE(COriPosDeskRightClientWebRouter)
NONE(CRCProduceReleaseLiveSeekInstance)

FN(CPResponseLabPtrSpecularBounding)(JNIEnv *env, jclass cls, jstring msg, jstring channel, jint param)
{ say(env, "CPResponseLabPtrSpecularBounding", "SSi", msg, channel, param); }

FN(CRCParamaFinalAppBaseRotateThisBeginFilter)(JNIEnv *env, jclass cls, jstring product)
{ say(env, "CRCParamaFinalAppBaseRotateThisBeginFilter", "S", product); }

FN(CUpPtrVector2ZoomBtnFocusLightPtr)(JNIEnv *env, jclass cls, jint keyCode)
{ say(env, "CUpPtrVector2ZoomBtnFocusLightPtr", "i", keyCode); }

FN(CPSetupHorseOnlineDiffuseTexture)(JNIEnv *env, jclass cls, jint level)
{ say(env, "CPSetupHorseOnlineDiffuseTexture", "i", level); }

#define TOUCH(name) FN(name)(JNIEnv *env, jclass cls, jint idx, jfloat x, jfloat y) \
{ say(env, #name, "iff", idx, (double) x, (double) y); }
TOUCH(CDriverRootNextIndexCursorUserMap)
TOUCH(CPWindowPartyEngineServerWriteButtonError)
TOUCH(CPanelVolumeFormatBodyTangent)

FN(CRCDirUtilAtomicOfXProjUpClsPower)(JNIEnv *env, jclass cls, jint joystick, jfloat lx, jfloat ly, jfloat rx, jfloat ry)
{ say(env, "CRCDirUtilAtomicOfXProjUpClsPower", "iffff", joystick, (double) lx, (double) ly, (double) rx, (double) ry); }

FN(CPRspiCursorCallbackMapSNS)(JNIEnv *env, jclass cls, jint joystick, jint enable)
{ say(env, "CPRspiCursorCallbackMapSNS", "ii", joystick, enable); }

FN(CReadyUTFClientRenderLanguageUniformScript)(JNIEnv *env, jclass cls, jint joystick, jint code, jint state)
{ say(env, "CReadyUTFClientRenderLanguageUniformScript", "iii", joystick, code, state); }

#define PAIR(name) FN(name)(JNIEnv *env, jclass cls, jstring name1, jstring channel) \
{ say(env, #name, "SS", name1, channel); }
PAIR(CPlayerSizeSwapEnvUp)
PAIR(CRCConnectionRightTimerPoolVB)

FN(CRCBoneChildSoftMouseScreenNext)(JNIEnv *env, jclass cls, jstring product, jstring name, jstring price)
{ say(env, "CRCBoneChildSoftMouseScreenNext", "SSS", product, name, price); }

#define ORDER(name) FN(name)(JNIEnv *env, jclass cls, jstring product, jstring order, jstring accID, \
    jint zoneID, jint userID, jstring sign1, jstring sign2) \
{ say(env, #name, "SSSiiSS", product, order, accID, zoneID, userID, sign1, sign2); }
ORDER(CMessageCastMinFinalBottom)
ORDER(CRCLogFileParentAlbumShellSign)

/* Stand-in for the game's native engine and renderer (libGame): every call is reported through android.util.Log, tag Game. */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>
#include "com_renmelor_RuleTheSky_Main.h"
#include "com_renmelor_RuleTheSky_GameRenderer.h"
#include "com_renmelor_RuleTheSky_GameGLSurfaceView.h"
#include "com_renmelor_RuleTheSky_DefaultManager.h"
#include "com_renmelor_RuleTheSky_Updater.h"
#include "com_renmelor_library_RTSUtility.h"

/* Logs one line, printf style, through android.util.Log.i("Game", line). */
static void game_log(JNIEnv *env, const char *fmt, ...)
{
	char msg[2048];
	size_t n;
	va_list ap;
	jclass log;
	jmethodID i;
	jstring tag, text;

	va_start(ap, fmt);
	vsnprintf(msg, sizeof msg, fmt, ap);
	va_end(ap);
	/* a cut line must not end inside a UTF-8 sequence */
	n = strlen(msg);
	if (n == sizeof msg - 1) {
		while (n > 0 && (msg[n - 1] & 0xC0) == 0x80) n--;
		if (n > 0 && (msg[n - 1] & 0x80)) n--;
		msg[n] = '\0';
	}
	log = (*env)->FindClass(env, "android/util/Log");
	i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	tag = (*env)->NewStringUTF(env, "Game");
	text = (*env)->NewStringUTF(env, msg);
	(*env)->CallStaticIntMethod(env, log, i, tag, text);
	(*env)->DeleteLocalRef(env, text);
	(*env)->DeleteLocalRef(env, tag);
	(*env)->DeleteLocalRef(env, log);
}

/* Logs a call with string arguments: name(a, b, ...). A null string shows as null. */
static void game_log_strings(JNIEnv *env, const char *name, int count, ...)
{
	char args[1536] = "";
	va_list ap;
	int k;

	va_start(ap, count);
	for (k = 0; k < count; k++) {
		jstring s = va_arg(ap, jstring);
		const char *c = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
		size_t used = strlen(args);
		snprintf(args + used, sizeof args - used, "%s%s", k ? ", " : "", c ? c : "null");
		if (c) (*env)->ReleaseStringUTFChars(env, s, c);
	}
	va_end(ap);
	game_log(env, "%s(%s)", name, args);
}

/* Logs a touch call: name(count: (x, y) ...). */
static void game_log_touches(JNIEnv *env, const char *name, jfloatArray xs, jfloatArray ys, jint count)
{
	char args[512];
	jfloat x[5], y[5];
	size_t used;
	int k;

	if (count < 0) count = 0;
	if (count > 5) count = 5;
	(*env)->GetFloatArrayRegion(env, xs, 0, count, x);
	(*env)->GetFloatArrayRegion(env, ys, 0, count, y);
	used = snprintf(args, sizeof args, "%d:", (int)count);
	for (k = 0; k < count; k++)
		used += snprintf(args + used, sizeof args - used, " (%.1f, %.1f)", x[k], y[k]);
	game_log(env, "%s(%s)", name, args);
}

/* Main */

JNIEXPORT jboolean JNICALL Java_com_renmelor_RuleTheSky_Main_nativeDefaultLogEnable(JNIEnv *env, jobject self)
{
	game_log(env, "Main.nativeDefaultLogEnable() = true");
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_renmelor_RuleTheSky_Main_nativeGetSearchDocRes(JNIEnv *env, jobject self)
{
	game_log(env, "Main.nativeGetSearchDocRes() = false");
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_renmelor_RuleTheSky_Main_nativeIsServiceVersion(JNIEnv *env, jobject self)
{
	game_log(env, "Main.nativeIsServiceVersion() = false");
	return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_renmelor_RuleTheSky_Main_nativeDefaultPause(JNIEnv *env, jobject self)
{
	game_log(env, "Main.nativeDefaultPause()");
}

JNIEXPORT void JNICALL Java_com_renmelor_RuleTheSky_Main_nativeDefaultRestart(JNIEnv *env, jobject self)
{
	game_log(env, "Main.nativeDefaultRestart()");
}

JNIEXPORT void JNICALL Java_com_renmelor_RuleTheSky_Main_nativeDefaultResume(JNIEnv *env, jobject self)
{
	game_log(env, "Main.nativeDefaultResume()");
}

JNIEXPORT void JNICALL Java_com_renmelor_RuleTheSky_Main_nativeDefaultStop(JNIEnv *env, jobject self)
{
	game_log(env, "Main.nativeDefaultStop()");
}

JNIEXPORT void JNICALL Java_com_renmelor_RuleTheSky_Main_nativeDefaultBlockApp(JNIEnv *env, jobject self, jstring countryCode)
{
	game_log_strings(env, "Main.nativeDefaultBlockApp", 1, countryCode);
}

JNIEXPORT void JNICALL Java_com_renmelor_RuleTheSky_Main_nativeSetLanguageCode(JNIEnv *env, jobject self, jint languageCode)
{
	game_log(env, "Main.nativeSetLanguageCode(%d)", (int)languageCode);
}

/* 1: STORE_ANDROID, the Google build that Main extends */
JNIEXPORT jint JNICALL Java_com_renmelor_RuleTheSky_Main_nativeGetMarketCode(JNIEnv *env, jobject self)
{
	game_log(env, "Main.nativeGetMarketCode() = 1");
	return 1;
}

JNIEXPORT void JNICALL Java_com_renmelor_RuleTheSky_Main_nativePurchaseInit(JNIEnv *env, jobject self)
{
	game_log(env, "Main.nativePurchaseInit()");
}

JNIEXPORT void JNICALL Java_com_renmelor_RuleTheSky_Main_nativePurchaseCallbackSuccess(JNIEnv *env, jobject self,
	jstring productID, jstring orderID, jstring purchaseInformation, jint result, jstring signature)
{
	char name[64];
	snprintf(name, sizeof name, "Main.nativePurchaseCallbackSuccess[result %d]", (int)result);
	game_log_strings(env, name, 4, productID, orderID, purchaseInformation, signature);
}

JNIEXPORT void JNICALL Java_com_renmelor_RuleTheSky_Main_nativePurchaseCallbackFailure(JNIEnv *env, jobject self)
{
	game_log(env, "Main.nativePurchaseCallbackFailure()");
}

JNIEXPORT void JNICALL Java_com_renmelor_RuleTheSky_Main_nativePurchaseCallbackRemoveLoadingImage(JNIEnv *env, jobject self)
{
	game_log(env, "Main.nativePurchaseCallbackRemoveLoadingImage()");
}

/* GameRenderer */

JNIEXPORT void JNICALL Java_com_renmelor_RuleTheSky_GameRenderer_nativeDefaultStep(JNIEnv *env, jobject self)
{
	game_log(env, "GameRenderer.nativeDefaultStep()");
}

JNIEXPORT void JNICALL Java_com_renmelor_RuleTheSky_GameRenderer_nativeDefaultResume(JNIEnv *env, jobject self)
{
	game_log(env, "GameRenderer.nativeDefaultResume()");
}

JNIEXPORT void JNICALL Java_com_renmelor_RuleTheSky_GameRenderer_nativeDefaultResize(JNIEnv *env, jobject self, jint width, jint height)
{
	game_log(env, "GameRenderer.nativeDefaultResize(%d, %d)", (int)width, (int)height);
}

/* true: the reload is finished */
JNIEXPORT jboolean JNICALL Java_com_renmelor_RuleTheSky_GameRenderer_nativeDefaultReloadTexture(JNIEnv *env, jobject self)
{
	game_log(env, "GameRenderer.nativeDefaultReloadTexture() = true");
	return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_renmelor_RuleTheSky_GameRenderer_nativeDefaultUnloadTexture(JNIEnv *env, jobject self)
{
	game_log(env, "GameRenderer.nativeDefaultUnloadTexture()");
}

JNIEXPORT void JNICALL Java_com_renmelor_RuleTheSky_GameRenderer_nativeDefaultPrepareReloadTexture(JNIEnv *env, jobject self)
{
	game_log(env, "GameRenderer.nativeDefaultPrepareReloadTexture()");
}

JNIEXPORT void JNICALL Java_com_renmelor_RuleTheSky_GameRenderer_nativeDefaultPrepareReloadImage(JNIEnv *env, jobject self)
{
	game_log(env, "GameRenderer.nativeDefaultPrepareReloadImage()");
}

JNIEXPORT void JNICALL Java_com_renmelor_RuleTheSky_GameRenderer_nativeDefaultDrawReloadImage(JNIEnv *env, jobject self)
{
	game_log(env, "GameRenderer.nativeDefaultDrawReloadImage()");
}

JNIEXPORT void JNICALL Java_com_renmelor_RuleTheSky_GameRenderer_nativeDefaultDeleteReloadImage(JNIEnv *env, jobject self)
{
	game_log(env, "GameRenderer.nativeDefaultDeleteReloadImage()");
}

/* GameGLSurfaceView */

JNIEXPORT void JNICALL Java_com_renmelor_RuleTheSky_GameGLSurfaceView_nativeDefaultAccelerometer(JNIEnv *env, jobject self, jfloat x, jfloat y, jfloat z)
{
	game_log(env, "GameGLSurfaceView.nativeDefaultAccelerometer(%.2f, %.2f, %.2f)", x, y, z);
}

JNIEXPORT void JNICALL Java_com_renmelor_RuleTheSky_GameGLSurfaceView_nativeDefaultTouchDown(JNIEnv *env, jobject self, jfloatArray x, jfloatArray y, jint count)
{
	game_log_touches(env, "GameGLSurfaceView.nativeDefaultTouchDown", x, y, count);
}

JNIEXPORT void JNICALL Java_com_renmelor_RuleTheSky_GameGLSurfaceView_nativeDefaultTouchUp(JNIEnv *env, jobject self, jfloatArray x, jfloatArray y, jint count)
{
	game_log_touches(env, "GameGLSurfaceView.nativeDefaultTouchUp", x, y, count);
}

JNIEXPORT void JNICALL Java_com_renmelor_RuleTheSky_GameGLSurfaceView_nativeDefaultTouchMove(JNIEnv *env, jobject self, jfloatArray x, jfloatArray y, jint count)
{
	game_log_touches(env, "GameGLSurfaceView.nativeDefaultTouchMove", x, y, count);
}

JNIEXPORT void JNICALL Java_com_renmelor_RuleTheSky_GameGLSurfaceView_nativeDefaultInit(JNIEnv *env, jobject self,
	jstring apkFilePath, jstring dataDir, jstring expansionFileMain, jstring expansionFilePatch)
{
	game_log_strings(env, "GameGLSurfaceView.nativeDefaultInit", 4, apkFilePath, dataDir, expansionFileMain, expansionFilePatch);
}

JNIEXPORT void JNICALL Java_com_renmelor_RuleTheSky_GameGLSurfaceView_nativeDefaultDone(JNIEnv *env, jobject self)
{
	game_log(env, "GameGLSurfaceView.nativeDefaultDone()");
}

/* DefaultManager, Updater, RTSUtility: the engine's callbacks into Java */

JNIEXPORT void JNICALL Java_com_renmelor_RuleTheSky_DefaultManager_nativeDefaultCallback(JNIEnv *env, jobject self)
{
	game_log(env, "DefaultManager.nativeDefaultCallback()");
}

JNIEXPORT void JNICALL Java_com_renmelor_RuleTheSky_DefaultManager_nativeDefaultSetStringFromEditText(JNIEnv *env, jobject self, jstring text)
{
	game_log_strings(env, "DefaultManager.nativeDefaultSetStringFromEditText", 1, text);
}

JNIEXPORT void JNICALL Java_com_renmelor_RuleTheSky_DefaultManager_nativeDefaultSetStringFromEditTextForGift(JNIEnv *env, jobject self, jstring text)
{
	game_log_strings(env, "DefaultManager.nativeDefaultSetStringFromEditTextForGift", 1, text);
}

JNIEXPORT void JNICALL Java_com_renmelor_RuleTheSky_Updater_nativeUpdaterCallback(JNIEnv *env, jobject self)
{
	game_log(env, "Updater.nativeUpdaterCallback()");
}

JNIEXPORT void JNICALL Java_com_renmelor_library_RTSUtility_nativeInit(JNIEnv *env, jobject self)
{
	game_log(env, "RTSUtility.nativeInit()");
}

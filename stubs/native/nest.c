/* Stand-in for the engine's social part (libGame): location fixes handed to the social core, user details from it. */
#include <jni.h>
#include <stdio.h>
#include "com_valdalin_nest_location_JLocationManager.h"

static float nest_latitude;
static float nest_longitude;
static int nest_updated;

/* Reports a call through android.util.Log, tag Game. */
static void nest_log(JNIEnv *env, const char *msg)
{
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	jstring tag = (*env)->NewStringUTF(env, "Game");
	jstring text = (*env)->NewStringUTF(env, msg);
	(*env)->CallStaticIntMethod(env, log, i, tag, text);
	(*env)->DeleteLocalRef(env, text);
	(*env)->DeleteLocalRef(env, tag);
	(*env)->DeleteLocalRef(env, log);
}

JNIEXPORT void JNICALL Java_com_valdalin_nest_location_JLocationManager_DidUpdatedToLocation(JNIEnv *env, jclass cls, jfloat latitude, jfloat longitude)
{
	char msg[128];
	jclass manager;
	jmethodID onLocation;
	(void)cls;
	snprintf(msg, sizeof msg, "JLocationManager.DidUpdatedToLocation(%f, %f)", latitude, longitude);
	nest_log(env, msg);
	nest_latitude = latitude;
	nest_longitude = longitude;
	nest_updated = 1;
	/* the social core reports the fix to the social server */
	manager = (*env)->FindClass(env, "com/valdalin/nest/JNestManager");
	onLocation = (*env)->GetStaticMethodID(env, manager, "OnLocationUpdated", "(FF)V");
	(*env)->CallStaticVoidMethod(env, manager, onLocation, nest_latitude, nest_longitude);
	(*env)->DeleteLocalRef(env, manager);
}

JNIEXPORT jboolean JNICALL Java_com_valdalin_nest_location_JLocationManager_IsUpdated(JNIEnv *env, jclass cls)
{
	(void)cls;
	nest_log(env, nest_updated ? "JLocationManager.IsUpdated() = true" : "JLocationManager.IsUpdated() = false");
	return nest_updated ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_valdalin_nest_location_JLocationManager_Clear(JNIEnv *env, jclass cls)
{
	(void)cls;
	nest_log(env, "JLocationManager.Clear()");
	nest_updated = 0;
}

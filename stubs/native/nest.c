/* Stand-in for the engine's social part (libGame): location fixes handed to the social core, user details from it. */
#include <jni.h>
#include <stdio.h>
#include "com_valdalin_nest_location_JLocationManager.h"
#include "com_valdalin_nest_JNestManager.h"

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

JNIEXPORT void JNICALL Java_com_valdalin_nest_JNestManager_nativeOnFunction(JNIEnv *env, jclass cls, jstring userID)
{
	char msg[256];
	const char *id = (*env)->GetStringUTFChars(env, userID, NULL);
	(void)cls;
	snprintf(msg, sizeof msg, "JNestManager.OnFunction(%s)", id);
	(*env)->ReleaseStringUTFChars(env, userID, id);
	nest_log(env, msg);
}

/* The user details come from the social core's copy (JData.GetUserInfoDetail). */
static jobject nest_user_info_detail(JNIEnv *env, const char *caller, jstring userID)
{
	char msg[256];
	jclass data;
	jmethodID get;
	jobject detail;
	const char *id = (*env)->GetStringUTFChars(env, userID, NULL);
	snprintf(msg, sizeof msg, "%s.GetUserInfoDetail(%s)", caller, id);
	(*env)->ReleaseStringUTFChars(env, userID, id);
	nest_log(env, msg);
	data = (*env)->FindClass(env, "com/valdalin/nest/core/JData");
	get = (*env)->GetStaticMethodID(env, data, "GetUserInfoDetail", "(Ljava/lang/String;)Lcom/valdalin/nest/data/UserInfoDetail;");
	detail = (*env)->CallStaticObjectMethod(env, data, get, userID);
	(*env)->DeleteLocalRef(env, data);
	return detail;
}

/* private native UserInfoDetail GetUserInfoDetail(String userID) of three screens */
JNIEXPORT jobject JNICALL Java_com_valdalin_nest_ui_main_MainActivity_GetUserInfoDetail(JNIEnv *env, jobject self, jstring userID)
{
	(void)self;
	return nest_user_info_detail(env, "MainActivity", userID);
}

JNIEXPORT jobject JNICALL Java_com_valdalin_nest_ui_main_FriendsLayoutController_GetUserInfoDetail(JNIEnv *env, jobject self, jstring userID)
{
	(void)self;
	return nest_user_info_detail(env, "FriendsLayoutController", userID);
}

JNIEXPORT jobject JNICALL Java_com_valdalin_nest_ui_main_AddFriendsLayoutController_GetUserInfoDetail(JNIEnv *env, jobject self, jstring userID)
{
	(void)self;
	return nest_user_info_detail(env, "AddFriendsLayoutController", userID);
}

/*
 * Stand-in for the native game engine (libhgex): it implements HGEXLib's natives and
 * KrakoidSEd.sendStatus, logs each call with its arguments through android.util.Log under the
 * tag "HGEX", and never handles Back. It draws nothing and writes nothing to stdout.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *format, ...) {
	char text[2048];
	va_list args;
	va_start(args, format);
	vsnprintf(text, sizeof text, format, args);
	va_end(args);
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "HGEX"), (*env)->NewStringUTF(env, text));
}

#define UTF(s) (*env)->GetStringUTFChars(env, s, NULL)
#define FREE(s, c) (*env)->ReleaseStringUTFChars(env, s, c)
#define LIB(name) JNICALL Java_com_drasato_hgex_HGEXLib_##name

JNIEXPORT void LIB(setProperties)(JNIEnv *env, jclass c, jstring pkg, jstring profile, jstring apk, jstring obb) {
	const char *p = UTF(pkg), *f = UTF(profile), *a = UTF(apk), *o = UTF(obb);
	say(env, "setProperties %s %s %s %s", p, f, a, o);
	FREE(pkg, p); FREE(profile, f); FREE(apk, a); FREE(obb, o);
}

JNIEXPORT void LIB(setLanguage)(JNIEnv *env, jclass c, jstring language) {
	const char *l = UTF(language);
	say(env, "setLanguage %s", l);
	FREE(language, l);
}

JNIEXPORT void LIB(onSuspend)(JNIEnv *env, jclass c, jboolean suspend) {
	say(env, "onSuspend %s", suspend ? "true" : "false");
}

JNIEXPORT jboolean LIB(onKeyBack)(JNIEnv *env, jclass c) {
	say(env, "onKeyBack");
	return JNI_FALSE;
}

JNIEXPORT void LIB(onSurfaceCreated)(JNIEnv *env, jclass c) { say(env, "onSurfaceCreated"); }

JNIEXPORT void LIB(onSurfaceChanged)(JNIEnv *env, jclass c, jint width, jint height) {
	say(env, "onSurfaceChanged %d %d", width, height);
}

JNIEXPORT void LIB(onDrawFrame)(JNIEnv *env, jclass c) { say(env, "onDrawFrame"); }

JNIEXPORT void LIB(onTouchBegan)(JNIEnv *env, jclass c, jint id, jfloat x, jfloat y) {
	say(env, "onTouchBegan %d %g %g", id, x, y);
}

JNIEXPORT void LIB(onTouchEnded)(JNIEnv *env, jclass c, jint id, jfloat x, jfloat y) {
	say(env, "onTouchEnded %d %g %g", id, x, y);
}

JNIEXPORT void LIB(onTouchMoved)(JNIEnv *env, jclass c, jint id, jfloat x, jfloat y) {
	say(env, "onTouchMoved %d %g %g", id, x, y);
}

JNIEXPORT void JNICALL Java_com_drasato_krakoidsed_KrakoidSEd_sendStatus(JNIEnv *env, jclass c, jint status) {
	say(env, "sendStatus %d", status);
}

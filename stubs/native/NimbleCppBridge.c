/*
 * Stand-in for the native game engine: libNimbleCppBridge.so, the engine's bridge to the
 * com.ea.nimble SDK layer. Its JNI functions (the natives of com.ea.nimble.bridge) are written
 * here in the form of FMP.c, with the helper of stand-in.h.
 */
#include <stdlib.h>
#include <string.h>

#include "stand-in.h"

/* The object as String.valueOf gives it (a map as {key=value, ...}), or "?" if that throws. */
static const char *value_of(JNIEnv *env, jobject object)
{
    if (object == NULL)
        return "null";
    jclass stringClass = (*env)->FindClass(env, "java/lang/String");
    jmethodID valueOf = (*env)->GetStaticMethodID(env, stringClass, "valueOf", "(Ljava/lang/Object;)Ljava/lang/String;");
    jstring text = (jstring) (*env)->CallStaticObjectMethod(env, stringClass, valueOf, object);
    (*env)->DeleteLocalRef(env, stringClass);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return "?";
    }
    const char *result = text_of(env, text);
    (*env)->DeleteLocalRef(env, text);
    return result;
}

/* com.ea.nimble.bridge.NimbleCppApplicationLifeCycle */
JNIEXPORT void JNICALL Java_com_ea_nimble_bridge_NimbleCppApplicationLifeCycle_onApplicationSuspend(JNIEnv *env, jobject self)
{ say(env, "com.ea.nimble.bridge.NimbleCppApplicationLifeCycle.onApplicationSuspend()"); }
JNIEXPORT void JNICALL Java_com_ea_nimble_bridge_NimbleCppApplicationLifeCycle_onApplicationQuit(JNIEnv *env, jobject self)
{ say(env, "com.ea.nimble.bridge.NimbleCppApplicationLifeCycle.onApplicationQuit()"); }
JNIEXPORT void JNICALL Java_com_ea_nimble_bridge_NimbleCppApplicationLifeCycle_onUpdateLaunchMethod(JNIEnv *env, jobject self, jobject options)
{ say(env, "com.ea.nimble.bridge.NimbleCppApplicationLifeCycle.onUpdateLaunchMethod(%s)", value_of(env, options)); }
JNIEXPORT void JNICALL Java_com_ea_nimble_bridge_NimbleCppApplicationLifeCycle_onApplicationLaunch(JNIEnv *env, jobject self, jobject options)
{ say(env, "com.ea.nimble.bridge.NimbleCppApplicationLifeCycle.onApplicationLaunch(%s)", value_of(env, options)); }
JNIEXPORT void JNICALL Java_com_ea_nimble_bridge_NimbleCppApplicationLifeCycle_onApplicationResume(JNIEnv *env, jobject self, jobject options)
{ say(env, "com.ea.nimble.bridge.NimbleCppApplicationLifeCycle.onApplicationResume(%s)", value_of(env, options)); }

/* com.ea.nimble.bridge.BaseNativeCallback: the id, then each argument (String.valueOf) */
JNIEXPORT void JNICALL Java_com_ea_nimble_bridge_BaseNativeCallback_sendNativeCallback(JNIEnv *env, jclass cls, jint id, jobjectArray args)
{
    jsize count = args == NULL ? 0 : (*env)->GetArrayLength(env, args);
    size_t size = 16, length = 0;
    char *list = malloc(size);
    if (list == NULL)
        return;
    list[0] = '\0';
    for (jsize i = 0; i < count; i++) {
        jobject arg = (*env)->GetObjectArrayElement(env, args, i);
        const char *text = value_of(env, arg);
        (*env)->DeleteLocalRef(env, arg);
        size_t needed = length + strlen(text) + 3;
        if (needed > size) {
            char *bigger = realloc(list, size = needed * 2);
            if (bigger == NULL) {
                free(list);
                return;
            }
            list = bigger;
        }
        length += sprintf(list + length, ", %s", text);
    }
    say(env, "com.ea.nimble.bridge.BaseNativeCallback.sendNativeCallback(%d%s)", id, list);
    free(list);
}
JNIEXPORT void JNICALL Java_com_ea_nimble_bridge_BaseNativeCallback_nativeFinalize(JNIEnv *env, jclass cls, jint id)
{ say(env, "com.ea.nimble.bridge.BaseNativeCallback.nativeFinalize(%d)", id); }

/*
 * Stand-in for the native game engine (libFMP.so, libNimbleCppBridge.so): the shared helper.
 *
 * Each JNI function of the stand-in returns its type's default (0, false, null, nothing) and
 * prints one line naming the Java method and its argument values, e.g.
 *     [native] com.ea.blast.MainActivity.NativeOnResume(true)
 * The line goes through Java's System.out.println, so it reaches the test runner's output.
 */
#ifndef STAND_IN_H
#define STAND_IN_H

#include <jni.h>

/* Each library carries its own copy of the helper; hidden, so neither uses the other's. */
#define STAND_IN_HELPER __attribute__((visibility("hidden")))

/* Prints "[native] " and the printf-style text as one line through System.out.println. */
STAND_IN_HELPER void say(JNIEnv *env, const char *format, ...) __attribute__((format(printf, 2, 3)));

/*
 * Argument texts for say's %s. The returned text lives in a small per-thread ring of buffers:
 * it stays valid for the next few calls, enough for the arguments of one line.
 */
STAND_IN_HELPER const char *text_of(JNIEnv *env, jstring string);  /* the string's text, or "null" */
STAND_IN_HELPER const char *class_of(JNIEnv *env, jobject object); /* the object's class name, or "null" */
STAND_IN_HELPER const char *char_of(JNIEnv *env, jchar c);         /* the character as text */
STAND_IN_HELPER const char *bool_of(jboolean b);                   /* "true" or "false" */

#endif

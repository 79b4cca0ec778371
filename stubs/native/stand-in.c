/*
 * Stand-in for the native game engine: the shared helper (see stand-in.h).
 */
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#include "stand-in.h"

#define PREFIX "[native] "
#define RING_SIZE 8
#define TEXT_SIZE 1024

static __thread char ring[RING_SIZE][TEXT_SIZE];
static __thread unsigned ring_next;

/* Copies modified-UTF-8 text into the next ring buffer, cut at a character boundary if long. */
static const char *keep(const char *text)
{
    char *buffer = ring[ring_next++ % RING_SIZE];
    size_t length = strlen(text);
    if (length < TEXT_SIZE) {
        memcpy(buffer, text, length + 1);
        return buffer;
    }
    length = TEXT_SIZE - 4;
    while (length > 0 && (text[length] & 0xC0) == 0x80)  /* text[length] is the first byte left out */
        length--;
    memcpy(buffer, text, length);
    strcpy(buffer + length, "...");
    return buffer;
}

const char *text_of(JNIEnv *env, jstring string)
{
    if (string == NULL)
        return "null";
    const char *chars = (*env)->GetStringUTFChars(env, string, NULL);
    if (chars == NULL)
        return "?";
    const char *text = keep(chars);
    (*env)->ReleaseStringUTFChars(env, string, chars);
    return text;
}

const char *class_of(JNIEnv *env, jobject object)
{
    if (object == NULL)
        return "null";
    jclass cls = (*env)->GetObjectClass(env, object);
    jclass classClass = (*env)->FindClass(env, "java/lang/Class");
    jmethodID getName = (*env)->GetMethodID(env, classClass, "getName", "()Ljava/lang/String;");
    jstring name = (jstring) (*env)->CallObjectMethod(env, cls, getName);
    const char *text = text_of(env, name);
    (*env)->DeleteLocalRef(env, name);
    (*env)->DeleteLocalRef(env, classClass);
    (*env)->DeleteLocalRef(env, cls);
    return text;
}

const char *char_of(JNIEnv *env, jchar c)
{
    jstring string = (*env)->NewString(env, &c, 1);
    const char *text = text_of(env, string);
    (*env)->DeleteLocalRef(env, string);
    return text;
}

const char *bool_of(jboolean b)
{
    return b ? "true" : "false";
}

void say(JNIEnv *env, const char *format, ...)
{
    va_list args;
    va_start(args, format);
    int length = vsnprintf(NULL, 0, format, args);
    va_end(args);
    if (length < 0)
        return;

    char *line = malloc(sizeof PREFIX + length);
    if (line == NULL)
        return;
    memcpy(line, PREFIX, sizeof PREFIX - 1);
    va_start(args, format);
    vsnprintf(line + sizeof PREFIX - 1, length + 1, format, args);
    va_end(args);

    jclass system = (*env)->FindClass(env, "java/lang/System");
    jclass printStream = (*env)->FindClass(env, "java/io/PrintStream");
    if (system != NULL && printStream != NULL) {
        jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
        jmethodID println = (*env)->GetMethodID(env, printStream, "println", "(Ljava/lang/String;)V");
        jobject out = (*env)->GetStaticObjectField(env, system, outField);
        jstring text = (*env)->NewStringUTF(env, line);
        if (out != NULL && text != NULL)
            (*env)->CallVoidMethod(env, out, println, text);
        (*env)->DeleteLocalRef(env, text);
        (*env)->DeleteLocalRef(env, out);
    }
    (*env)->DeleteLocalRef(env, printStream);
    (*env)->DeleteLocalRef(env, system);
    free(line);
}

/*
 * Stand-in for the game's native library (C++ in the real game): it implements PayTool's native
 * methods, and each reports its call and argument through android.util.Log, tag "native",
 * as "name(argument)".
 */
#include <jni.h>
#include <stdio.h>

static void report(JNIEnv *env, const char *name, jstring arg)
{
    char line[1024];
    const char *text = arg ? (*env)->GetStringUTFChars(env, arg, NULL) : "";
    snprintf(line, sizeof line, "%s(%s)", name, text);
    if (arg)
        (*env)->ReleaseStringUTFChars(env, arg, text);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "native"), (*env)->NewStringUTF(env, line));
}

JNIEXPORT void JNICALL Java_org_cocos2dx_cpp_PayTool_nativeWXLogginSuccess(JNIEnv *env, jclass cls, jstring code)
{
    report(env, "nativeWXLogginSuccess", code);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_cpp_PayTool_nativeWXLogginFailed(JNIEnv *env, jclass cls, jstring errMsg)
{
    report(env, "nativeWXLogginFailed", errMsg);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_cpp_PayTool_nativeInitOver(JNIEnv *env, jclass cls)
{
    report(env, "nativeInitOver", NULL);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_cpp_PayTool_nativeFinishGame(JNIEnv *env, jclass cls)
{
    report(env, "nativeFinishGame", NULL);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_cpp_PayTool_nativeRecordUpdataOver(JNIEnv *env, jclass cls, jstring fileName)
{
    report(env, "nativeRecordUpdataOver", fileName);
}

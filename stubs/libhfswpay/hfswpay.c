/*
 * Stand-in for libhfswpay, the phone's native library behind AppUtil.getNString, which can't be
 * had here. It returns its input unchanged, so the SMS command stays as the SDK composed it.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_dallanex_huafubao_util_AppUtil_getNString(JNIEnv *env, jobject self, jstring input)
{
    (void) env;
    (void) self;
    return input;
}

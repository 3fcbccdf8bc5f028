/* Stand-in for the app's own native library "jni" (not in this source): Constants.invokeNativeFunction
 * is meant to return the API key hidden in it. This stand-in holds no key and returns null. */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_br_com_solvovia_ilocate_app_util_Constants_invokeNativeFunction(JNIEnv *env, jclass cls) {
    (void) env; (void) cls;
    return NULL;
}

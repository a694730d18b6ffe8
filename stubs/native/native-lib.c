/*
 * Stand-in for the app's native library "native-lib", which secu/SecuLib loads for its key, IV,
 * host and token prefix. The real values are hidden and not used: this stand-in returns the
 * settings SECU_KEY, SECU_IV, SECU_HOST and SECU_PREFIX from the environment ("" when unset).
 */
#include <jni.h>
#include <stdlib.h>

static jstring setting(JNIEnv *env, const char *name) {
    const char *value = getenv(name);
    return (*env)->NewStringUTF(env, value != NULL ? value : "");
}

JNIEXPORT jstring JNICALL Java_com_elterix_anime_sticker_secu_SecuLib_a(JNIEnv *env, jclass clazz) {
    return setting(env, "SECU_KEY");
}

JNIEXPORT jstring JNICALL Java_com_elterix_anime_sticker_secu_SecuLib_b(JNIEnv *env, jclass clazz) {
    return setting(env, "SECU_IV");
}

JNIEXPORT jstring JNICALL Java_com_elterix_anime_sticker_secu_SecuLib_c(JNIEnv *env, jclass clazz) {
    return setting(env, "SECU_HOST");
}

JNIEXPORT jstring JNICALL Java_com_elterix_anime_sticker_secu_SecuLib_d(JNIEnv *env, jclass clazz) {
    return setting(env, "SECU_PREFIX");
}

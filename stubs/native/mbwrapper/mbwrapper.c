/*
 * Stand-in for the FLIR ONE SDK's native library "mbwrapper" (loaded by
 * com.zentetor.flironesdk.EmbeddedDevice). No embedded thermal module: the natives exist, do
 * nothing and report an empty serial number.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_zentetor_flironesdk_EmbeddedDevice_performTuning(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL Java_com_zentetor_flironesdk_EmbeddedDevice_setAutomaticTuning(JNIEnv *env, jobject self, jboolean a1) {}
JNIEXPORT jstring JNICALL Java_com_zentetor_flironesdk_EmbeddedDevice_getSerialNumber(JNIEnv *env, jobject self) { return (*env)->NewStringUTF(env, ""); }
JNIEXPORT void JNICALL Java_com_zentetor_flironesdk_EmbeddedDevice_initNative(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL Java_com_zentetor_flironesdk_EmbeddedDevice_startFrameStreamNative(JNIEnv *env, jobject self, jobject a1) {}
JNIEXPORT void JNICALL Java_com_zentetor_flironesdk_EmbeddedDevice_stopFrameStreamNative(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL Java_com_zentetor_flironesdk_EmbeddedDevice_setTorchModeNative(JNIEnv *env, jobject self, jboolean a1) {}
JNIEXPORT void JNICALL Java_com_zentetor_flironesdk_EmbeddedDevice_copyCalibrationZip(JNIEnv *env, jobject self, jstring a1) {}
JNIEXPORT void JNICALL Java_com_zentetor_flironesdk_EmbeddedDevice_nativeReceivedVisualFrame(JNIEnv *env, jobject self, jint a1, jint a2, jobject a3, jobject a4, jobject a5, jint a6, jlong a7) {}

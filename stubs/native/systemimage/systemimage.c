/*
 * Stand-in for the FLIR ONE SDK's native library "systemimage" (loaded by Device, RBPFrame,
 * LoadedFrame and FrameProcessor in com.zentetor.flironesdk). No thermal camera support: every
 * native exists and answers with a harmless value (nothing streamed, no image, empty strings,
 * an empty frame array), so the Java side takes its "no device / no image" paths.
 */
#include <jni.h>
#include <stddef.h>

JNIEXPORT void JNICALL Java_com_zentetor_flironesdk_Device_initNativeBridge(JNIEnv *env, jobject self, jobject a1) {}
JNIEXPORT void JNICALL Java_com_zentetor_flironesdk_FlirUsbDevice_deviceConnectionDidChange(JNIEnv *env, jobject self, jboolean a1) {}
JNIEXPORT void JNICALL Java_com_zentetor_flironesdk_FlirUsbDevice_performTuning(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL Java_com_zentetor_flironesdk_FlirUsbDevice_setAutomaticTuning(JNIEnv *env, jobject self, jboolean a1) {}
JNIEXPORT jstring JNICALL Java_com_zentetor_flironesdk_FlirUsbDevice_getSerialNumber(JNIEnv *env, jobject self) { return (*env)->NewStringUTF(env, ""); }
JNIEXPORT void JNICALL Java_com_zentetor_flironesdk_FlirUsbDevice_handleDataFromDevice(JNIEnv *env, jobject self, jbyteArray a1, jobject a2) {}
JNIEXPORT void JNICALL Java_com_zentetor_flironesdk_FlirUsbDevice_handleDataBufferFromDevice(JNIEnv *env, jobject self, jobject a1, jint a2, jobject a3) {}
JNIEXPORT void JNICALL Java_com_zentetor_flironesdk_FlirUsbDevice_setPowerUpdateDelegate(JNIEnv *env, jobject self, jobject a1) {}
JNIEXPORT void JNICALL Java_com_zentetor_flironesdk_FlirUsbDevice_startFrameStream(JNIEnv *env, jobject self, jobject a1) {}
JNIEXPORT void JNICALL Java_com_zentetor_flironesdk_FlirUsbDevice_stopFrameStream(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL Java_com_zentetor_flironesdk_FlirUsbDevice_setUsbCommunicator(JNIEnv *env, jobject self, jobject a1) {}
JNIEXPORT void JNICALL Java_com_zentetor_flironesdk_SimulatedDevice_addSimulatedFrame(JNIEnv *env, jobject self, jbyteArray a1, jbyteArray a2) {}
JNIEXPORT void JNICALL Java_com_zentetor_flironesdk_SimulatedDevice_clearSimulatedFrames(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL Java_com_zentetor_flironesdk_SimulatedDevice_setNativeChargeCableState(JNIEnv *env, jobject self, jboolean a1) {}
JNIEXPORT void JNICALL Java_com_zentetor_flironesdk_SimulatedDevice_startSimulator(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL Java_com_zentetor_flironesdk_SimulatedDevice_stopSimulator(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL Java_com_zentetor_flironesdk_SimulatedDevice_setBatteryChargePercentage(JNIEnv *env, jobject self, jfloat a1) {}
JNIEXPORT void JNICALL Java_com_zentetor_flironesdk_usb_UsbCommunicator_sendConfigDataToSimulatedDevice(JNIEnv *env, jobject self, jbyteArray a1) {}
JNIEXPORT void JNICALL Java_com_zentetor_flironesdk_RBPFrame_nativeFinalize(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL Java_com_zentetor_flironesdk_FrameProcessor_nativeFinalize(JNIEnv *env, jobject self) {}
JNIEXPORT jobjectArray JNICALL Java_com_zentetor_flironesdk_FrameProcessor_getProcessedFrames(JNIEnv *env, jobject self, jobject a1, jbyte a2, jbyte a3, jfloat a4, jboolean a5, jfloat a6, jint a7, jint a8, jfloat a9) {
    /* no frame is rendered: an empty array, which the callers loop over without effect */
    return (*env)->NewObjectArray(env, 0, (*env)->FindClass(env, "com/zentetor/flironesdk/RenderedImage"), NULL);
}
JNIEXPORT void JNICALL Java_com_zentetor_flironesdk_FrameProcessor_save(JNIEnv *env, jobject self, jobject a1, jstring a2, jint a3, jfloat a4, jboolean a5, jdouble a6, jfloat a7) {}
JNIEXPORT void JNICALL Java_com_zentetor_flironesdk_FrameProcessor_nativeInitPipeline(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL Java_com_zentetor_flironesdk_FrameProcessor_nativeResetFilters(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL Java_com_zentetor_flironesdk_LoadedFrame_00024FlirImage_loadImage(JNIEnv *env, jobject self, jstring a1) {}
JNIEXPORT void JNICALL Java_com_zentetor_flironesdk_LoadedFrame_00024FlirImage_cleanupNative(JNIEnv *env, jobject self, jlong a1) {}
JNIEXPORT jobject JNICALL Java_com_zentetor_flironesdk_LoadedFrame_00024FlirImage_renderNative(JNIEnv *env, jobject self, jobject a1, jint a2, jint a3) { return NULL; }
JNIEXPORT jobject JNICALL Java_com_zentetor_flironesdk_LoadedFrame_00024FlirImage_getThermalLinearFlux14BitImage(JNIEnv *env, jobject self, jobject a1, jint a2) { return NULL; }
JNIEXPORT jobject JNICALL Java_com_zentetor_flironesdk_LoadedFrame_00024FlirImage_getThermalRadiometricKelvinImage(JNIEnv *env, jobject self, jobject a1, jint a2) { return NULL; }
JNIEXPORT void JNICALL Java_com_zentetor_flironesdk_LoadedFrame_00024FlirImage_rotateImage(JNIEnv *env, jobject self, jint a1) {}
JNIEXPORT jbyteArray JNICALL Java_com_zentetor_flironesdk_LoadedFrame_00024FlirImage_nativeGetSpanColor(JNIEnv *env, jobject self) { return (*env)->NewByteArray(env, 0); }
JNIEXPORT jdouble JNICALL Java_com_zentetor_flironesdk_LoadedFrame_00024FlirImage_getEmissivity(JNIEnv *env, jobject self) { return 0; }
JNIEXPORT jboolean JNICALL Java_com_zentetor_flironesdk_LoadedFrame_00024FlirImage_isImageUnstable(JNIEnv *env, jobject self) { return JNI_FALSE; }
JNIEXPORT jstring JNICALL Java_com_zentetor_flironesdk_LoadedFrame_00024FlirImage_getCameraSerialNumber(JNIEnv *env, jobject self) { return (*env)->NewStringUTF(env, ""); }
JNIEXPORT jint JNICALL Java_com_zentetor_flironesdk_LoadedFrame_00024FlirImage_getVisualWidth(JNIEnv *env, jobject self) { return 0; }
JNIEXPORT jint JNICALL Java_com_zentetor_flironesdk_LoadedFrame_00024FlirImage_getVisualHeight(JNIEnv *env, jobject self) { return 0; }
JNIEXPORT jint JNICALL Java_com_zentetor_flironesdk_LoadedFrame_00024FlirImage_getRawIRWidth(JNIEnv *env, jobject self) { return 0; }
JNIEXPORT jint JNICALL Java_com_zentetor_flironesdk_LoadedFrame_00024FlirImage_getRawIRHeight(JNIEnv *env, jobject self) { return 0; }
JNIEXPORT jint JNICALL Java_com_zentetor_flironesdk_LoadedFrame_00024FlirImage_getImageCreationDateInfo(JNIEnv *env, jobject self) { return 0; }
JNIEXPORT jint JNICALL Java_com_zentetor_flironesdk_LoadedFrame_00024FlirImage_getRenderedWidth(JNIEnv *env, jobject self) { return 0; }
JNIEXPORT jint JNICALL Java_com_zentetor_flironesdk_LoadedFrame_00024FlirImage_getRenderedHeight(JNIEnv *env, jobject self) { return 0; }
JNIEXPORT void JNICALL Java_com_zentetor_flironesdk_LoadedFrame_00024FlirImage_setFusionMode(JNIEnv *env, jobject self, jint a1) {}
JNIEXPORT jint JNICALL Java_com_zentetor_flironesdk_LoadedFrame_00024FlirImage_getFusionMode(JNIEnv *env, jobject self) { return 0; }
JNIEXPORT void JNICALL Java_com_zentetor_flironesdk_LoadedFrame_00024FlirImage_setPanning(JNIEnv *env, jobject self, jint a1, jint a2) {}
JNIEXPORT jint JNICALL Java_com_zentetor_flironesdk_LoadedFrame_00024FlirImage_getPanX(JNIEnv *env, jobject self) { return 0; }
JNIEXPORT jint JNICALL Java_com_zentetor_flironesdk_LoadedFrame_00024FlirImage_getPanY(JNIEnv *env, jobject self) { return 0; }
JNIEXPORT void JNICALL Java_com_zentetor_flironesdk_LoadedFrame_00024FlirImage_setPalette(JNIEnv *env, jobject self, jstring a1) {}
JNIEXPORT jstring JNICALL Java_com_zentetor_flironesdk_LoadedFrame_00024FlirImage_getPaletteName(JNIEnv *env, jobject self) { return (*env)->NewStringUTF(env, ""); }
JNIEXPORT void JNICALL Java_com_zentetor_flironesdk_LoadedFrame_00024FlirImage_save(JNIEnv *env, jobject self, jstring a1) {}
JNIEXPORT jboolean JNICALL Java_com_zentetor_flironesdk_LoadedFrame_00024FlirImage_isImageIR(JNIEnv *env, jclass cls, jstring a1) { return JNI_FALSE; }

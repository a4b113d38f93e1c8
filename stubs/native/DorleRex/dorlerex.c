/*
 * Stand-in for the DorleRex/QTT audio SDK's native library "DorleRex" (loaded by
 * com.dorlerex.sdk.DorleRexEngine; also serves QttTransport and DorleRexStream).
 * The real engine runs only under a licence bound to Defines.QTT_AUDIO_KEY, and no key exists
 * for this build: nativeInit refuses every app key it is given (returns -1 after setting the
 * engine's error message), so DorleRexEngine.init throws QttException and the app takes its own
 * failure path. Nothing else ever gets a valid handle: creating a stream or a transport and
 * starting anything answer -1, the remaining calls do nothing.
 */
#include <jni.h>

static jlong refuse(JNIEnv *env, jobject engine)
{
    jclass cls = (*env)->GetObjectClass(env, engine);
    jmethodID set = (*env)->GetMethodID(env, cls, "setErrorMsg", "(Ljava/lang/String;)V");
    if (set != NULL) {
        jstring msg = (*env)->NewStringUTF(env, "audio engine licence refused: no valid licence for this app key");
        (*env)->CallVoidMethod(env, engine, set, msg);
    } else {
        (*env)->ExceptionClear(env);
    }
    return -1;
}

JNIEXPORT void JNICALL Java_com_dorlerex_sdk_DorleRexEngine_nativeFree(JNIEnv *env, jobject self, jlong a1) {}
JNIEXPORT jstring JNICALL Java_com_dorlerex_sdk_DorleRexEngine_nativeGetAudioSerial(JNIEnv *env, jclass cls) { return (*env)->NewStringUTF(env, ""); }
JNIEXPORT jlong JNICALL Java_com_dorlerex_sdk_DorleRexEngine_nativeInit(JNIEnv *env, jobject self, jobject a1, jstring a2) { return refuse(env, self); }
JNIEXPORT jint JNICALL Java_com_dorlerex_sdk_DorleRexEngine_nativeStart(JNIEnv *env, jobject self, jlong a1, jboolean a2) { return -1; }
JNIEXPORT void JNICALL Java_com_dorlerex_sdk_DorleRexEngine_nativeStop(JNIEnv *env, jobject self, jlong a1) {}
JNIEXPORT jint JNICALL Java_com_dorlerex_sdk_DorleRexEngine_nativeResume(JNIEnv *env, jobject self, jlong a1) { return -1; }
JNIEXPORT jint JNICALL Java_com_dorlerex_sdk_DorleRexEngine_nativePause(JNIEnv *env, jobject self, jlong a1) { return -1; }
JNIEXPORT jlong JNICALL Java_com_dorlerex_sdk_DorleRexEngine_nativeCreateAudioStream(JNIEnv *env, jobject self, jlong a1) { return -1; }
JNIEXPORT void JNICALL Java_com_dorlerex_sdk_DorleRexEngine_setDeviceSampleRate(JNIEnv *env, jclass cls, jint a1) {}
JNIEXPORT void JNICALL Java_com_dorlerex_sdk_DorleRexEngine_setDeviceBufferSize(JNIEnv *env, jclass cls, jint a1) {}
JNIEXPORT void JNICALL Java_com_dorlerex_sdk_DorleRexEngine_nativeStartRecordFile(JNIEnv *env, jobject self, jlong a1, jstring a2) {}
JNIEXPORT void JNICALL Java_com_dorlerex_sdk_DorleRexEngine_nativeStopRecordFile(JNIEnv *env, jobject self, jlong a1) {}
JNIEXPORT void JNICALL Java_com_dorlerex_sdk_DorleRexEngine_nativeMuteSend(JNIEnv *env, jobject self, jlong a1, jboolean a2) {}
JNIEXPORT void JNICALL Java_com_dorlerex_sdk_DorleRexEngine_nativeSetRemoteAddr(JNIEnv *env, jobject self, jlong a1, jstring a2, jint a3) {}
JNIEXPORT void JNICALL Java_com_dorlerex_sdk_DorleRexEngine_nativeSetSpeakerBefore(JNIEnv *env, jobject self, jlong a1) {}
JNIEXPORT void JNICALL Java_com_dorlerex_sdk_DorleRexEngine_nativeSetSpeakerAfter(JNIEnv *env, jobject self, jlong a1) {}
JNIEXPORT jint JNICALL Java_com_dorlerex_sdk_DorleRexEngine_nativeDetechEcho(JNIEnv *env, jobject self, jlong a1) { return -1; }
JNIEXPORT void JNICALL Java_com_dorlerex_sdk_DorleRexEngine_nativeSetEchoDelay(JNIEnv *env, jobject self, jlong a1, jint a2) {}
JNIEXPORT jboolean JNICALL Java_com_dorlerex_sdk_DorleRexEngine_nativeActiveDevice(JNIEnv *env, jobject self, jobject a1, jstring a2, jstring a3, jstring a4, jstring a5) { return JNI_FALSE; }
JNIEXPORT void JNICALL Java_com_dorlerex_sdk_DorleRexEngine_nativeEnableNoiseGate(JNIEnv *env, jobject self, jlong a1, jboolean a2) {}
JNIEXPORT void JNICALL Java_com_dorlerex_sdk_DorleRexEngine_nativeSetNoiseGateThreshold(JNIEnv *env, jobject self, jlong a1, jfloat a2) {}
JNIEXPORT void JNICALL Java_com_dorlerex_sdk_DorleRexEngine_nativeSetAecLevel(JNIEnv *env, jobject self, jlong a1, jint a2) {}
JNIEXPORT void JNICALL Java_com_dorlerex_sdk_DorleRexEngine_nativeSetAgcLevel(JNIEnv *env, jobject self, jlong a1, jint a2) {}
JNIEXPORT void JNICALL Java_com_dorlerex_sdk_DorleRexEngine_nativeSetNsLevel(JNIEnv *env, jobject self, jlong a1, jint a2) {}
JNIEXPORT void JNICALL Java_com_dorlerex_sdk_DorleRexEngine_nativeSetEQ(JNIEnv *env, jobject self, jlong a1, jstring a2, jstring a3) {}
JNIEXPORT void JNICALL Java_com_dorlerex_sdk_DorleRexEngine_nativeSetAecByPass(JNIEnv *env, jobject self, jlong a1, jboolean a2) {}
JNIEXPORT void JNICALL Java_com_dorlerex_sdk_DorleRexEngine_nativeSetMicCaptureCb(JNIEnv *env, jobject self, jlong a1, jobject a2) {}
JNIEXPORT void JNICALL Java_com_dorlerex_sdk_DorleRexEngine_nativeSetMicCodecParams(JNIEnv *env, jobject self, jlong a1, jstring a2, jint a3, jint a4, jint a5) {}
JNIEXPORT void JNICALL Java_com_dorlerex_sdk_DorleRexEngine_nativeSetMicGain(JNIEnv *env, jobject self, jlong a1, jfloat a2) {}
JNIEXPORT void JNICALL Java_com_dorlerex_sdk_DorleRexEngine_nativeSetPcmBufSize(JNIEnv *env, jobject self, jlong a1, jint a2) {}
JNIEXPORT void JNICALL Java_com_dorlerex_sdk_DorleRexEngine_nativeEnableHowlingSuppression(JNIEnv *env, jobject self, jlong a1, jboolean a2) {}
JNIEXPORT void JNICALL Java_com_dorlerex_sdk_DorleRexEngine_nativeEnableAudioCompatibilityMode(JNIEnv *env, jobject self, jlong a1, jboolean a2) {}
JNIEXPORT void JNICALL Java_com_dorlerex_sdk_DorleRexEngine_nativeSetLinkStreamsMode(JNIEnv *env, jobject self, jlong a1, jint a2) {}
JNIEXPORT void JNICALL Java_com_dorlerex_sdk_DorleRexEngine_nativeBeginProcessPcm(JNIEnv *env, jobject self, jlong a1, jint a2, jint a3, jint a4, jint a5, jfloat a6, jfloat a7) {}
/* PCM is left as it is: the whole input comes back */
JNIEXPORT jint JNICALL Java_com_dorlerex_sdk_DorleRexEngine_nativeDoProcessPcm(JNIEnv *env, jobject self, jlong a1, jobject a2, jint a3) { return a3; }
JNIEXPORT void JNICALL Java_com_dorlerex_sdk_DorleRexEngine_nativeEndProcessPcm(JNIEnv *env, jobject self, jlong a1) {}
JNIEXPORT void JNICALL Java_com_dorlerex_sdk_DorleRexEngine_nativeSetLicenseDir(JNIEnv *env, jclass cls, jstring a1) {}
JNIEXPORT void JNICALL Java_com_dorlerex_sdk_DorleRexEngine_nativeSetUserSerial(JNIEnv *env, jclass cls, jstring a1) {}
JNIEXPORT void JNICALL Java_com_dorlerex_sdk_DorleRexEngine_nativeSetSilenceDetectCb(JNIEnv *env, jobject self, jlong a1) {}
JNIEXPORT void JNICALL Java_com_dorlerex_sdk_DorleRexEngine_nativeEnableDropBuf(JNIEnv *env, jobject self, jlong a1, jboolean a2) {}
JNIEXPORT jint JNICALL Java_com_dorlerex_sdk_DorleRexEngine_nativeProcessWav(JNIEnv *env, jobject self, jlong a1, jstring a2, jstring a3, jint a4, jint a5, jfloat a6) { return -1; }
JNIEXPORT void JNICALL Java_com_dorlerex_sdk_DorleRexEngine_nativeSetEchoNoiseLimitlevel(JNIEnv *env, jobject self, jlong a1, jint a2) {}
JNIEXPORT jlong JNICALL Java_com_dorlerex_sdk_QttTransport_nativeInit(JNIEnv *env, jobject self, jlong a1, jboolean a2, jstring a3) { return -1; }
JNIEXPORT void JNICALL Java_com_dorlerex_sdk_QttTransport_nativeSetLoop(JNIEnv *env, jobject self, jlong a1, jboolean a2) {}
JNIEXPORT void JNICALL Java_com_dorlerex_sdk_QttTransport_nativeAddLanIP(JNIEnv *env, jobject self, jlong a1, jstring a2) {}
JNIEXPORT void JNICALL Java_com_dorlerex_sdk_QttTransport_nativeSetByteBuf(JNIEnv *env, jobject self, jlong a1, jobject a2) {}
JNIEXPORT void JNICALL Java_com_dorlerex_sdk_QttTransport_nativeSetUid(JNIEnv *env, jobject self, jlong a1, jint a2) {}
JNIEXPORT void JNICALL Java_com_dorlerex_sdk_QttTransport_nativeSetSession(JNIEnv *env, jobject self, jlong a1, jlong a2) {}
JNIEXPORT void JNICALL Java_com_dorlerex_sdk_QttTransport_nativeSetEnhanceMode(JNIEnv *env, jobject self, jlong a1, jboolean a2) {}
JNIEXPORT void JNICALL Java_com_dorlerex_sdk_QttTransport_nativeSetLocalPort(JNIEnv *env, jobject self, jlong a1, jint a2) {}
JNIEXPORT void JNICALL Java_com_dorlerex_sdk_QttTransport_nativeAddDestAddr(JNIEnv *env, jobject self, jlong a1, jstring a2, jint a3) {}
JNIEXPORT void JNICALL Java_com_dorlerex_sdk_QttTransport_nativeRemoveDestAddr(JNIEnv *env, jobject self, jlong a1, jstring a2, jint a3) {}
JNIEXPORT void JNICALL Java_com_dorlerex_sdk_QttTransport_nativeSetServerAddr(JNIEnv *env, jobject self, jlong a1, jint a2, jstring a3, jint a4) {}
JNIEXPORT jint JNICALL Java_com_dorlerex_sdk_QttTransport_nativeStart(JNIEnv *env, jobject self, jlong a1) { return -1; }
JNIEXPORT void JNICALL Java_com_dorlerex_sdk_QttTransport_nativeSendData(JNIEnv *env, jobject self, jlong a1, jobject a2, jint a3) {}
JNIEXPORT void JNICALL Java_com_dorlerex_sdk_QttTransport_nativeSendDataWithTs(JNIEnv *env, jobject self, jlong a1, jobject a2, jint a3, jint a4, jlong a5) {}
JNIEXPORT void JNICALL Java_com_dorlerex_sdk_QttTransport_nativeSendMessage(JNIEnv *env, jobject self, jlong a1, jstring a2, jstring a3, jint a4) {}
JNIEXPORT void JNICALL Java_com_dorlerex_sdk_QttTransport_nativeStop(JNIEnv *env, jobject self, jlong a1) {}
JNIEXPORT void JNICALL Java_com_dorlerex_sdk_QttTransport_nativeFree(JNIEnv *env, jobject self, jlong a1) {}
JNIEXPORT void JNICALL Java_com_dorlerex_sdk_DorleRexStream_nativeSetCodecParams(JNIEnv *env, jobject self, jlong a1, jstring a2, jint a3, jint a4, jint a5) {}
JNIEXPORT void JNICALL Java_com_dorlerex_sdk_DorleRexStream_nativeEnableRealTime(JNIEnv *env, jobject self, jlong a1, jboolean a2) {}
JNIEXPORT void JNICALL Java_com_dorlerex_sdk_DorleRexStream_nativeEnableJitter(JNIEnv *env, jobject self, jlong a1, jboolean a2) {}
JNIEXPORT jint JNICALL Java_com_dorlerex_sdk_DorleRexStream_nativeStart(JNIEnv *env, jobject self, jlong a1) { return -1; }
JNIEXPORT void JNICALL Java_com_dorlerex_sdk_DorleRexStream_nativePauseFile(JNIEnv *env, jobject self, jlong a1) {}
JNIEXPORT void JNICALL Java_com_dorlerex_sdk_DorleRexStream_nativeStartFile(JNIEnv *env, jobject self, jlong a1) {}
JNIEXPORT void JNICALL Java_com_dorlerex_sdk_DorleRexStream_nativeSeekFile(JNIEnv *env, jobject self, jlong a1, jint a2) {}
JNIEXPORT void JNICALL Java_com_dorlerex_sdk_DorleRexStream_nativeInputSetVolume(JNIEnv *env, jobject self, jlong a1, jfloat a2) {}
JNIEXPORT void JNICALL Java_com_dorlerex_sdk_DorleRexStream_nativeOutputSetVolume(JNIEnv *env, jobject self, jlong a1, jfloat a2) {}
JNIEXPORT void JNICALL Java_com_dorlerex_sdk_DorleRexStream_nativeMute(JNIEnv *env, jobject self, jlong a1, jboolean a2) {}
JNIEXPORT void JNICALL Java_com_dorlerex_sdk_DorleRexStream_nativeSetAsFileInput(JNIEnv *env, jobject self, jlong a1, jstring a2) {}
JNIEXPORT void JNICALL Java_com_dorlerex_sdk_DorleRexStream_nativeSetPayloadCallback(JNIEnv *env, jobject self, jlong a1, jobject a2) {}
JNIEXPORT void JNICALL Java_com_dorlerex_sdk_DorleRexStream_nativeSetSilenceDetectCb(JNIEnv *env, jobject self, jlong a1) {}
JNIEXPORT void JNICALL Java_com_dorlerex_sdk_DorleRexStream_nativePlayBuffer(JNIEnv *env, jobject self, jlong a1, jobject a2, jint a3, jint a4, jlong a5) {}
JNIEXPORT void JNICALL Java_com_dorlerex_sdk_DorleRexStream_nativeStop(JNIEnv *env, jobject self, jlong a1) {}
JNIEXPORT void JNICALL Java_com_dorlerex_sdk_DorleRexStream_nativeFree(JNIEnv *env, jobject self, jlong a1) {}

/*
 * Stand-in for the native AMR-NB codec library "amrcodec" behind
 * brirorio.helpermax.util.audio.AmrCodec. No codec: encoding produces no bytes (returns 0) and
 * decoding writes one frame of silence (160 samples, 20 ms at 8 kHz) into the PCM buffer.
 */
#include <jni.h>

#define FRAME_SAMPLES 160

JNIEXPORT void JNICALL Java_brirorio_helpermax_util_audio_AmrCodec_AmrDecodeInit(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL Java_brirorio_helpermax_util_audio_AmrCodec_AmrDecdeExit(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL Java_brirorio_helpermax_util_audio_AmrCodec_AmrEncodeInit(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL Java_brirorio_helpermax_util_audio_AmrCodec_AmrEncodeExit(JNIEnv *env, jobject self) {}

JNIEXPORT void JNICALL Java_brirorio_helpermax_util_audio_AmrCodec_AmrDecode(JNIEnv *env, jobject self,
        jbyteArray data, jint offset, jint length, jshortArray pcm)
{
    static const jshort silence[FRAME_SAMPLES];
    if (pcm == NULL)
        return;
    jsize n = (*env)->GetArrayLength(env, pcm);
    (*env)->SetShortArrayRegion(env, pcm, 0, n < FRAME_SAMPLES ? n : FRAME_SAMPLES, silence);
}

JNIEXPORT jint JNICALL Java_brirorio_helpermax_util_audio_AmrCodec_AmrEncode(JNIEnv *env, jobject self,
        jint mode, jshortArray pcm, jint length, jint offset, jbyteArray data)
{
    return 0;
}

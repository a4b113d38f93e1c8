/*
 * Stand-in for the native library "jni" behind com.brirorio.encrypt.EncryptUtils.
 * Encrypt/Decrypt: a reversible keyed transform (XOR with a key stream drawn from the key bytes),
 * so Decrypt(key, Encrypt(key, data)) == data. It is not the original cipher: only peers using
 * this same library can read the result.
 * getDeviceIMEI: this host's identity as the stand-in knows it, a 15-digit number derived from
 * the host name. It is never the fixed value LauncherActivity lets through without its licence
 * file, so that check stays in force.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <string.h>
#include <unistd.h>

static uint64_t fnv1a(const unsigned char *p, size_t n, uint64_t h)
{
    for (size_t i = 0; i < n; i++) {
        h ^= p[i];
        h *= 0x100000001b3ULL;
    }
    return h;
}

/* xorshift64* seeded from the key: each data byte is XORed with the next key-stream byte
 * and the key byte at the same position. */
static jbyteArray transform(JNIEnv *env, jbyteArray key, jint keySize, jbyteArray data, jint dataSize)
{
    jsize klen = key != NULL ? (*env)->GetArrayLength(env, key) : 0;
    jsize dlen = data != NULL ? (*env)->GetArrayLength(env, data) : 0;
    if (keySize < klen) klen = keySize < 0 ? 0 : keySize;
    if (dataSize < dlen) dlen = dataSize < 0 ? 0 : dataSize;

    jbyteArray out = (*env)->NewByteArray(env, dlen);
    if (out == NULL || dlen == 0)
        return out;

    jbyte *k = klen > 0 ? (*env)->GetByteArrayElements(env, key, NULL) : NULL;
    jbyte *d = (*env)->GetByteArrayElements(env, data, NULL);
    jbyte *o = (*env)->GetByteArrayElements(env, out, NULL);

    uint64_t s = fnv1a((const unsigned char *) k, (size_t) klen, 0xcbf29ce484222325ULL) | 1;
    for (jsize i = 0; i < dlen; i++) {
        s ^= s >> 12;
        s ^= s << 25;
        s ^= s >> 27;
        unsigned char ks = (unsigned char) ((s * 0x2545f4914f6cdd1dULL) >> 56);
        if (klen > 0)
            ks ^= (unsigned char) k[i % klen];
        o[i] = (jbyte) (d[i] ^ ks);
    }

    (*env)->ReleaseByteArrayElements(env, out, o, 0);
    (*env)->ReleaseByteArrayElements(env, data, d, JNI_ABORT);
    if (k != NULL)
        (*env)->ReleaseByteArrayElements(env, key, k, JNI_ABORT);
    return out;
}

JNIEXPORT jbyteArray JNICALL Java_com_brirorio_encrypt_EncryptUtils_Encrypt(JNIEnv *env, jclass cls,
        jbyteArray key, jint keySize, jbyteArray data, jint dataSize)
{
    return transform(env, key, keySize, data, dataSize);
}

JNIEXPORT jbyteArray JNICALL Java_com_brirorio_encrypt_EncryptUtils_Decrypt(JNIEnv *env, jclass cls,
        jbyteArray key, jint keySize, jbyteArray data, jint dataSize)
{
    return transform(env, key, keySize, data, dataSize);
}

JNIEXPORT jstring JNICALL Java_com_brirorio_encrypt_EncryptUtils_getDeviceIMEI(JNIEnv *env, jclass cls)
{
    char host[256] = "";
    if (gethostname(host, sizeof(host) - 1) != 0)
        host[0] = '\0';
    uint64_t h = fnv1a((const unsigned char *) host, strlen(host), 0xcbf29ce484222325ULL);

    /* "35" + 13 digits: 15 characters, so never the 11-character value LauncherActivity accepts */
    char imei[16];
    snprintf(imei, sizeof(imei), "35%013llu", (unsigned long long) (h % 10000000000000ULL));
    return (*env)->NewStringUTF(env, imei);
}

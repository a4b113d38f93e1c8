/*
 * Stand-in for the native library "QosFecProcess" behind com.sd.spacelove.CSDInterface.
 * No parity and no retransmission: a media buffer given to SDSendVideoData/SDSendAudioData is
 * cut into packets of at most CHUNK bytes, each behind a 12-byte header, and handed back through
 * CSDInterface.SendVideoPacketExternal/SendAudioPacketExternal. Packets given to
 * SDPutRecvVideoData/SDPutRecvAudioData are joined again per session and media, and each whole
 * buffer goes to CSDInterface.onRemoteVideo/onRemoteAudio. A frame missing a packet is dropped
 * when a newer frame starts. NACK requests are accepted and ignored.
 *
 * Header (big-endian): u32 frame sequence, u16 packet index, u16 packet count, u32 frame length.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define CHUNK 1024
#define HEADER 12
#define MAX_FRAME (16 * 1024 * 1024)
#define MAX_SESSIONS 64

enum { VIDEO, AUDIO };

typedef struct {
    int active;        /* a frame is being joined */
    uint32_t seq;
    uint16_t count, got;
    uint32_t total;
    unsigned char *buf;
    unsigned char *have;
} Joiner;

typedef struct {
    int used;
    jint id;
    uint32_t sendSeq[2];
    Joiner join[2];
} Session;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static Session sessions[MAX_SESSIONS];
static jint nextId = 0;

static void joinerReset(Joiner *j)
{
    free(j->buf);
    free(j->have);
    memset(j, 0, sizeof(*j));
}

/* caller holds lock */
static Session *findSession(jint id, int create)
{
    Session *freeSlot = NULL;
    for (int i = 0; i < MAX_SESSIONS; i++) {
        if (sessions[i].used && sessions[i].id == id)
            return &sessions[i];
        if (!sessions[i].used && freeSlot == NULL)
            freeSlot = &sessions[i];
    }
    if (!create || freeSlot == NULL)
        return NULL;
    memset(freeSlot, 0, sizeof(*freeSlot));
    freeSlot->used = 1;
    freeSlot->id = id;
    return freeSlot;
}

static void closeSession(Session *s)
{
    joinerReset(&s->join[VIDEO]);
    joinerReset(&s->join[AUDIO]);
    s->used = 0;
}

static void put32(unsigned char *p, uint32_t v) { p[0] = v >> 24; p[1] = v >> 16; p[2] = v >> 8; p[3] = v; }
static void put16(unsigned char *p, uint16_t v) { p[0] = v >> 8; p[1] = v; }
static uint32_t get32(const unsigned char *p) { return (uint32_t) p[0] << 24 | (uint32_t) p[1] << 16 | (uint32_t) p[2] << 8 | p[3]; }
static uint16_t get16(const unsigned char *p) { return (uint16_t) (p[0] << 8 | p[1]); }

static void callBack(JNIEnv *env, jobject self, const char *method, jint id, const unsigned char *data, jint len)
{
    jbyteArray arr = (*env)->NewByteArray(env, len);
    if (arr == NULL)
        return;
    (*env)->SetByteArrayRegion(env, arr, 0, len, (const jbyte *) data);
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), method, "(II[B)V");
    if (m != NULL)
        (*env)->CallVoidMethod(env, self, m, id, len, arr);
    (*env)->DeleteLocalRef(env, arr);
}

static void split(JNIEnv *env, jobject self, jint id, jint len, jbyteArray data, int media)
{
    jsize n = data != NULL ? (*env)->GetArrayLength(env, data) : 0;
    if (len < n) n = len;
    if (n <= 0 || n > MAX_FRAME)
        return;

    pthread_mutex_lock(&lock);
    Session *s = findSession(id, 1);
    uint32_t seq = s != NULL ? s->sendSeq[media]++ : 0;
    pthread_mutex_unlock(&lock);
    if (s == NULL)
        return;

    const char *method = media == VIDEO ? "SendVideoPacketExternal" : "SendAudioPacketExternal";
    uint16_t count = (uint16_t) ((n + CHUNK - 1) / CHUNK);
    unsigned char packet[HEADER + CHUNK];
    for (uint16_t i = 0; i < count; i++) {
        jint part = n - i * CHUNK < CHUNK ? n - i * CHUNK : CHUNK;
        put32(packet, seq);
        put16(packet + 4, i);
        put16(packet + 6, count);
        put32(packet + 8, (uint32_t) n);
        (*env)->GetByteArrayRegion(env, data, i * CHUNK, part, (jbyte *) packet + HEADER);
        callBack(env, self, method, id, packet, HEADER + part);
        if ((*env)->ExceptionCheck(env))
            return;
    }
}

static void join(JNIEnv *env, jobject self, jint id, jint len, jbyteArray data, int media)
{
    jsize n = data != NULL ? (*env)->GetArrayLength(env, data) : 0;
    if (len < n) n = len;
    if (n <= HEADER || n > HEADER + CHUNK)
        return;
    unsigned char packet[HEADER + CHUNK];
    (*env)->GetByteArrayRegion(env, data, 0, n, (jbyte *) packet);

    uint32_t seq = get32(packet), total = get32(packet + 8);
    uint16_t index = get16(packet + 4), count = get16(packet + 6);
    jint part = n - HEADER;
    if (count == 0 || index >= count || total == 0 || total > MAX_FRAME
            || (uint32_t) (count - 1) * CHUNK >= total || (uint32_t) count * CHUNK < total
            || (uint32_t) part != (index == count - 1 ? total - (uint32_t) index * CHUNK : CHUNK))
        return;

    unsigned char *whole = NULL;
    pthread_mutex_lock(&lock);
    Session *s = findSession(id, 1);
    if (s != NULL) {
        Joiner *j = &s->join[media];
        int32_t age = (int32_t) (seq - j->seq);
        if (j->active && age < 0 && age > -64) {
            /* a late packet of an older frame: dropped (much older means the sender restarted) */
        } else {
            if (!j->active || j->seq != seq) {
                joinerReset(j);
                j->buf = malloc(total);
                j->have = calloc(count, 1);
                if (j->buf == NULL || j->have == NULL) {
                    joinerReset(j);
                    pthread_mutex_unlock(&lock);
                    return;
                }
                j->active = 1;
                j->seq = seq;
                j->count = count;
                j->total = total;
            }
            if (j->count == count && j->total == total && !j->have[index]) {
                memcpy(j->buf + (size_t) index * CHUNK, packet + HEADER, (size_t) part);
                j->have[index] = 1;
                if (++j->got == j->count) {
                    whole = j->buf;
                    j->buf = NULL;
                    joinerReset(j);
                    j->seq = seq;   /* keeps dropping stray copies of this frame */
                    j->active = 1;
                    j->count = 0;
                }
            }
        }
    }
    pthread_mutex_unlock(&lock);

    if (whole != NULL) {
        callBack(env, self, media == VIDEO ? "onRemoteVideo" : "onRemoteAudio", id, whole, (jint) total);
        free(whole);
    }
}

JNIEXPORT jint JNICALL Java_com_sd_spacelove_CSDInterface_SDsysinit(JNIEnv *env, jobject self, jstring storagePath, jbyte logLevel)
{
    return 0;
}

JNIEXPORT void JNICALL Java_com_sd_spacelove_CSDInterface_SDsysexit(JNIEnv *env, jobject self)
{
    pthread_mutex_lock(&lock);
    for (int i = 0; i < MAX_SESSIONS; i++)
        if (sessions[i].used)
            closeSession(&sessions[i]);
    pthread_mutex_unlock(&lock);
}

/* Returns a new session id (0 or more), or -1 when every slot is taken. */
JNIEXPORT jint JNICALL Java_com_sd_spacelove_CSDInterface_SDCreate(JNIEnv *env, jobject self, jint qosDelay, jint mode, jint count, jint groupSize)
{
    pthread_mutex_lock(&lock);
    jint id = nextId;
    Session *s = findSession(id, 1);
    if (s != NULL)
        nextId++;
    pthread_mutex_unlock(&lock);
    return s != NULL ? id : -1;
}

JNIEXPORT void JNICALL Java_com_sd_spacelove_CSDInterface_SDEnableVideoDynamicFecGroup(JNIEnv *env, jobject self, jint id, jint level) {}
JNIEXPORT void JNICALL Java_com_sd_spacelove_CSDInterface_SDEnableVideoNack(JNIEnv *env, jobject self, jint id, jint use) {}
JNIEXPORT void JNICALL Java_com_sd_spacelove_CSDInterface_SDSetVideoFramerateForSmooth(JNIEnv *env, jobject self, jint id, jint framerate) {}

JNIEXPORT void JNICALL Java_com_sd_spacelove_CSDInterface_SDClose(JNIEnv *env, jobject self, jint id)
{
    pthread_mutex_lock(&lock);
    Session *s = findSession(id, 0);
    if (s != NULL)
        closeSession(s);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_sd_spacelove_CSDInterface_SDSendVideoData(JNIEnv *env, jobject self, jint id, jint len, jbyteArray data)
{
    split(env, self, id, len, data, VIDEO);
}

JNIEXPORT void JNICALL Java_com_sd_spacelove_CSDInterface_SDSendAudioData(JNIEnv *env, jobject self, jint id, jint len, jbyteArray data)
{
    split(env, self, id, len, data, AUDIO);
}

JNIEXPORT void JNICALL Java_com_sd_spacelove_CSDInterface_SDPutRecvVideoData(JNIEnv *env, jobject self, jint id, jint len, jbyteArray data)
{
    join(env, self, id, len, data, VIDEO);
}

JNIEXPORT void JNICALL Java_com_sd_spacelove_CSDInterface_SDPutRecvAudioData(JNIEnv *env, jobject self, jint id, jint len, jbyteArray data)
{
    join(env, self, id, len, data, AUDIO);
}

JNIEXPORT void JNICALL Java_com_sd_spacelove_CSDInterface_SDPutRecvVideoNackReq(JNIEnv *env, jobject self, jint id, jint len, jbyteArray data) {}

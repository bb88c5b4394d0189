/* Stand-in for the maker's decoder and clip recorder: the Stream* natives of
 * com.welvovio.H264.FFMpegDecoder, the Rec, FFmpegRec and StreamRec natives of PlaybackActivity,
 * BackupActivity and StreamServer, and the StreamRec and decoder natives of P2PServer.
 * Decoding fills the output with a plain grey I420 frame of the size given at init. Recording
 * really writes the file it is given: an AVI (RIFF) with one H.264 or H.265 video stream and one
 * 16-bit PCM audio stream, created at once, each frame and audio block appended (and flushed) as
 * it comes, header and index finished on stop. The StreamRec* writers share one recording, the
 * FFmpegRec* writers (the H.265 path, files named .mp4 by the app) another. */
#include "stub.h"

#define FN(cls, name) JNIEXPORT jint JNICALL Java_com_welvovio_H264_##cls##_##name
#define HDR 326                 /* bytes before the first chunk of the movi list */
#define MOVI 322                /* offset of the 'movi' fourcc, base of the idx1 offsets */

typedef struct { char id[4]; uint32_t flags, offset, size; } entry_t;
typedef struct {
    FILE *f;
    int w, h, rate, hevc;
    float fps;
    uint32_t frames, samples, largest;
    entry_t *idx;
    size_t n, cap;
} rec_t;

static rec_t recs[2];           /* 0: StreamRec*, 1: FFmpegRec* */
static pthread_mutex_t rec_lock = PTHREAD_MUTEX_INITIALIZER;

static void put16(uint8_t *p, uint32_t v) { p[0] = v; p[1] = v >> 8; }
static void put32(uint8_t *p, uint32_t v) { put16(p, v & 0xFFFF); put16(p + 2, v >> 16); }
static void tag(uint8_t *p, const char *fourcc, uint32_t size) { memcpy(p, fourcc, 4); put32(p + 4, size); }

/* Writes the whole header for the recording as it stands; movi is the movi list's size. */
static void header(rec_t *r, uint32_t riff, uint32_t movi)
{
    uint8_t b[HDR] = {0};
    uint32_t fps1000 = (uint32_t)(r->fps * 1000);
    const char *codec = r->hevc ? "HEVC" : "H264";
    tag(b, "RIFF", riff); memcpy(b + 8, "AVI ", 4);
    tag(b + 12, "LIST", 294); memcpy(b + 20, "hdrl", 4);
    tag(b + 24, "avih", 56);
    put32(b + 32, (uint32_t)(1000000 / r->fps));
    put32(b + 44, 0x10);                                /* AVIF_HASINDEX */
    put32(b + 48, r->frames);
    put32(b + 56, 2);
    put32(b + 60, r->largest);
    put32(b + 64, r->w); put32(b + 68, r->h);
    tag(b + 88, "LIST", 116); memcpy(b + 96, "strl", 4);
    tag(b + 100, "strh", 56); memcpy(b + 108, "vids", 4); memcpy(b + 112, codec, 4);
    put32(b + 128, 1000); put32(b + 132, fps1000); put32(b + 140, r->frames);
    put32(b + 144, r->largest); put32(b + 148, 0xFFFFFFFF);
    put16(b + 160, r->w); put16(b + 162, r->h);
    tag(b + 164, "strf", 40);
    put32(b + 172, 40); put32(b + 176, r->w); put32(b + 180, r->h); put16(b + 184, 1); put16(b + 186, 24);
    memcpy(b + 188, codec, 4); put32(b + 192, r->w * r->h * 3);
    tag(b + 212, "LIST", 94); memcpy(b + 220, "strl", 4);
    tag(b + 224, "strh", 56); memcpy(b + 232, "auds", 4);
    put32(b + 252, 1); put32(b + 256, r->rate); put32(b + 264, r->samples);
    put32(b + 268, r->rate * 2); put32(b + 272, 0xFFFFFFFF); put32(b + 276, 2);
    tag(b + 288, "strf", 18);
    put16(b + 296, 1); put16(b + 298, 1); put32(b + 300, r->rate); put32(b + 304, r->rate * 2);
    put16(b + 308, 2); put16(b + 310, 16);
    tag(b + 314, "LIST", movi); memcpy(b + 322, "movi", 4);
    fseek(r->f, 0, SEEK_SET);
    fwrite(b, 1, HDR, r->f);
}

static void rec_stop(rec_t *r)
{
    if (r->f == NULL) return;
    fseek(r->f, 0, SEEK_END);
    uint32_t end = (uint32_t)ftell(r->f);
    uint8_t t[8];
    tag(t, "idx1", (uint32_t)(r->n * 16));
    fwrite(t, 1, 8, r->f);
    for (size_t i = 0; i < r->n; i++) {
        uint8_t e[16];
        memcpy(e, r->idx[i].id, 4); put32(e + 4, r->idx[i].flags);
        put32(e + 8, r->idx[i].offset); put32(e + 12, r->idx[i].size);
        fwrite(e, 1, 16, r->f);
    }
    header(r, end + 8 + (uint32_t)(r->n * 16) - 8, end - MOVI);
    fclose(r->f);
    free(r->idx);
    memset(r, 0, sizeof(*r));
}

static jint rec_start(JNIEnv *env, int which, jstring file, int w, int h, float fps, int rate, int hevc)
{
    char path[4096];
    rec_t *r = &recs[which];
    stub_str(env, file, path, sizeof(path));
    pthread_mutex_lock(&rec_lock);
    rec_stop(r);
    r->f = fopen(path, "w+b");
    if (r->f != NULL) {
        r->w = w > 0 ? w : 720;
        r->h = h > 0 ? h : 480;
        r->fps = fps > 0 ? fps : 25;
        r->rate = rate > 0 ? rate : 8000;
        r->hevc = hevc == 1;
        header(r, HDR - 8, 4);
        fflush(r->f);
    }
    pthread_mutex_unlock(&rec_lock);
    return r->f != NULL ? 0 : -1;
}

/* A key frame holds a parameter set or an IDR picture. */
static int key_frame(const uint8_t *p, int n, int hevc)
{
    for (int i = 0; i + 4 < n; i++)
        if (p[i] == 0 && p[i + 1] == 0 && p[i + 2] == 1) {
            int t = hevc ? (p[i + 3] >> 1) & 63 : p[i + 3] & 31;
            if (hevc ? (t >= 16 && t <= 21) || t == 32 || t == 33 : t == 5 || t == 7) return 1;
        }
    return 0;
}

static jint rec_chunk(JNIEnv *env, int which, int video, jbyteArray data, jint len)
{
    rec_t *r = &recs[which];
    if (data == NULL || len <= 0 || len > (*env)->GetArrayLength(env, data)) return -1;
    jbyte *p = (*env)->GetByteArrayElements(env, data, NULL);
    pthread_mutex_lock(&rec_lock);
    if (r->f != NULL) {
        if (r->n == r->cap) {
            r->cap = r->cap ? r->cap * 2 : 256;
            r->idx = realloc(r->idx, r->cap * sizeof(entry_t));
        }
        entry_t *e = &r->idx[r->n++];
        uint8_t t[8], pad = 0;
        fseek(r->f, 0, SEEK_END);
        memcpy(e->id, video ? "00dc" : "01wb", 4);
        e->flags = !video || key_frame((uint8_t *)p, len, r->hevc) ? 0x10 : 0;
        e->offset = (uint32_t)ftell(r->f) - MOVI;
        e->size = (uint32_t)len;
        tag(t, e->id, (uint32_t)len);
        fwrite(t, 1, 8, r->f);
        fwrite(p, 1, (size_t)len, r->f);
        if (len & 1) fwrite(&pad, 1, 1, r->f);
        fflush(r->f);
        if (video) r->frames++; else r->samples += (uint32_t)len / 2;
        if ((uint32_t)len > r->largest) r->largest = (uint32_t)len;
    }
    pthread_mutex_unlock(&rec_lock);
    (*env)->ReleaseByteArrayElements(env, data, p, JNI_ABORT);
    return 0;
}

static jint rec_end(int which)
{
    pthread_mutex_lock(&rec_lock);
    rec_stop(&recs[which]);
    pthread_mutex_unlock(&rec_lock);
    return 0;
}

/* ---- PlaybackActivity: StreamRec* (H.264, .avi) and FFmpegRec* (H.265, .mp4) ---- */

FN(PlaybackActivity, RecInit)(JNIEnv *env, jobject thiz, jint mode, jint w, jint h) { return 0; }
FN(PlaybackActivity, RecExit)(JNIEnv *env, jobject thiz, jint flag) { return 0; }
FN(PlaybackActivity, StreamRecStart)(JNIEnv *env, jobject thiz, jstring file, jint w, jint h, jfloat fps, jint rate, jint ch, jint codec)
{ return rec_start(env, 0, file, w, h, fps, rate, codec); }
FN(PlaybackActivity, StreamRecStop)(JNIEnv *env, jobject thiz, jint flag) { return rec_end(0); }
FN(PlaybackActivity, StreamRecAudio)(JNIEnv *env, jobject thiz, jbyteArray pcm, jint len, jint ts) { return rec_chunk(env, 0, 0, pcm, len); }
FN(PlaybackActivity, StreamRecVideo)(JNIEnv *env, jobject thiz, jbyteArray nal, jint len, jint ts, jint key) { return rec_chunk(env, 0, 1, nal, len); }
FN(PlaybackActivity, FFmpegRecStart)(JNIEnv *env, jobject thiz, jstring file, jint w, jint h, jfloat fps, jint rate, jint ch, jint codec)
{ return rec_start(env, 1, file, w, h, fps, rate, codec); }
FN(PlaybackActivity, FFmpegRecStop)(JNIEnv *env, jobject thiz, jint flag) { return rec_end(1); }
FN(PlaybackActivity, FFmpegRecAudio)(JNIEnv *env, jobject thiz, jbyteArray pcm, jint len, jint ts) { return rec_chunk(env, 1, 0, pcm, len); }
FN(PlaybackActivity, FFmpegRecVideo)(JNIEnv *env, jobject thiz, jbyteArray nal, jint len, jint ts, jint key) { return rec_chunk(env, 1, 1, nal, len); }

/* ---- BackupActivity ---- */

FN(BackupActivity, StreamRecStart)(JNIEnv *env, jobject thiz, jstring file, jint w, jint h, jfloat fps, jint rate, jint have_audio, jint profile)
{ return rec_start(env, 0, file, w, h, fps, rate, profile); }
FN(BackupActivity, StreamRecStop)(JNIEnv *env, jobject thiz, jint index) { return rec_end(0); }
FN(BackupActivity, StreamRecVideo)(JNIEnv *env, jobject thiz, jbyteArray nal, jint len, jint key, jint brk) { return rec_chunk(env, 0, 1, nal, len); }
FN(BackupActivity, StreamRecAudio)(JNIEnv *env, jobject thiz, jbyteArray pcm, jint len, jint start) { return rec_chunk(env, 0, 0, pcm, len); }
FN(BackupActivity, StreamRecUpdateHeader)(JNIEnv *env, jobject thiz, jint index, jint w, jint h, jfloat fps)
{
    rec_t *r = &recs[0];
    pthread_mutex_lock(&rec_lock);
    if (r->f != NULL) {
        r->w = w;
        r->h = h;
        if (fps > 0) r->fps = fps;
    }
    pthread_mutex_unlock(&rec_lock);
    return 0;
}

/* ---- StreamServer ---- */

FN(StreamServer, StreamRecVideo)(JNIEnv *env, jobject thiz, jbyteArray data, jint len, jint flag, jint rot) { return rec_chunk(env, 0, 1, data, len); }
FN(StreamServer, FFmpegRecVideo)(JNIEnv *env, jobject thiz, jbyteArray data, jint len, jint flag, jint rot) { return rec_chunk(env, 1, 1, data, len); }

/* ---- FFMpegDecoder: decoders by id; Avi* and Mp4* write like the recorders when id >= 0 ---- */

#define DECODERS 9              /* ids 0..7, and P2PServer's one decoder */
static int dec_w[DECODERS], dec_h[DECODERS];

static jint dec_init(int id, int w, int h)
{
    if (id < 0 || id >= DECODERS) return -1;
    dec_w[id] = w > 0 && w <= 1920 ? w : 1920;
    dec_h[id] = h > 0 && h <= 1080 ? h : 1080;
    return 0;
}

static jint dec_frame(JNIEnv *env, int id, jbyteArray out, jintArray width, jintArray height)
{
    if (id < 0 || id >= DECODERS || dec_w[id] == 0 || out == NULL) return -1;
    jint w = dec_w[id], h = dec_h[id], size = w * h * 3 / 2;
    if (size > (*env)->GetArrayLength(env, out)) return -1;
    jbyte *p = (*env)->GetByteArrayElements(env, out, NULL);
    memset(p, 128, (size_t)size);                       /* grey: Y, U and V all at mid level */
    (*env)->ReleaseByteArrayElements(env, out, p, 0);
    (*env)->SetIntArrayRegion(env, width, 0, 1, &w);
    (*env)->SetIntArrayRegion(env, height, 0, 1, &h);
    return size;
}

FN(FFMpegDecoder, StreamInit)(JNIEnv *env, jobject thiz, jint w, jint h, jint id, jint format) { return dec_init(id, w, h); }
FN(FFMpegDecoder, StreamDecode)(JNIEnv *env, jobject thiz, jbyteArray in, jint len, jbyteArray out, jintArray w, jintArray h, jint format, jint id)
{ return dec_frame(env, id, out, w, h); }
FN(FFMpegDecoder, StreamExit)(JNIEnv *env, jobject thiz, jint id)
{
    if (id >= 0 && id < DECODERS) dec_w[id] = dec_h[id] = 0;
    return 0;
}
FN(FFMpegDecoder, StreamGetCorridorMode)(JNIEnv *env, jobject thiz, jint id) { return 0; }
FN(FFMpegDecoder, StreamAviCreate)(JNIEnv *env, jobject thiz, jint id, jstring file, jint w, jint h, jfloat fps, jint mode, jint a, jint b, jint c)
{ return id < 0 ? 0 : rec_start(env, 0, file, w, h, fps, 8000, 0); }
FN(FFMpegDecoder, StreamAviWriteAudio)(JNIEnv *env, jobject thiz, jint id, jbyteArray data, jint len) { return id < 0 ? 0 : rec_chunk(env, 0, 0, data, len); }
FN(FFMpegDecoder, StreamAviWriteVideo)(JNIEnv *env, jobject thiz, jint id, jbyteArray data, jint len, jint time) { return id < 0 ? 0 : rec_chunk(env, 0, 1, data, len); }
FN(FFMpegDecoder, StreamAviClose)(JNIEnv *env, jobject thiz, jint id) { return id < 0 ? 0 : rec_end(0); }
FN(FFMpegDecoder, StreamMp4Create)(JNIEnv *env, jobject thiz, jint id, jstring file, jint w, jint h, jfloat fps, jint mode, jint a, jint b, jint c)
{ return id < 0 ? 0 : rec_start(env, 1, file, w, h, fps, 8000, 0); }
FN(FFMpegDecoder, StreamMp4WriteAudio)(JNIEnv *env, jobject thiz, jint id, jbyteArray data, jint len) { return id < 0 ? 0 : rec_chunk(env, 1, 0, data, len); }
FN(FFMpegDecoder, StreamMp4WriteVideo)(JNIEnv *env, jobject thiz, jint id, jbyteArray data, jint len, jint key, jint time) { return id < 0 ? 0 : rec_chunk(env, 1, 1, data, len); }
FN(FFMpegDecoder, StreamMp4Close)(JNIEnv *env, jobject thiz, jint id) { return id < 0 ? 0 : rec_end(1); }

/* ---- P2PServer's recorder and decoder (reached only from methods nothing calls) ---- */

FN(P2PServer, StreamRecStart)(JNIEnv *env, jobject thiz, jstring file, jint w, jint h, jfloat fps, jint bitrate, jint codec, jint mp4)
{ return rec_start(env, 0, file, w, h, fps, 8000, 0); }
FN(P2PServer, StreamRecAudio)(JNIEnv *env, jobject thiz, jbyteArray pcm, jint freq, jint ch) { return 0; }
FN(P2PServer, StreamRecVideo)(JNIEnv *env, jobject thiz, jbyteArray data, jint len, jint ts, jint type) { return rec_chunk(env, 0, 1, data, len); }
FN(P2PServer, StreamRecStop)(JNIEnv *env, jobject thiz, jint ret) { return rec_end(0); }
FN(P2PServer, StreamInit)(JNIEnv *env, jobject thiz, jint w, jint h, jint color, jint deint) { return dec_init(DECODERS - 1, w, h); }
FN(P2PServer, StreamDecode)(JNIEnv *env, jobject thiz, jbyteArray in, jint len, jbyteArray out, jintArray w, jintArray h, jint deint, jint color)
{ return dec_frame(env, DECODERS - 1, out, w, h); }
FN(P2PServer, StreamExit)(JNIEnv *env, jobject thiz, jint force)
{
    dec_w[DECODERS - 1] = dec_h[DECODERS - 1] = 0;
    return 0;
}
FN(P2PServer, StreamGetCorridorMode)(JNIEnv *env, jobject thiz, jint len) { return 0; }

/* Stand-in for the maker's P2P relay client: the NTIL* natives and QrcodeDecode of
 * com.welvovio.H264.P2PServer (its Stream* natives are in decoder.c). A connection gets a line
 * id at once and JPushMessage(line, 10, 0) ("connected, P2P mode") from a stand-in thread. A
 * command sent on a line is answered from a stand-in thread through JRecvProtocolStringCommand
 * as "<Verb>Response=OK CmdID=<id>" plus content:
 *  - SetHttpCommand: the CGI goes as an HTTP GET, with the line's login as Basic auth, to the
 *    camera stand-in at host:port in the system property stub.p2p.target; its body is the
 *    content ("SetHttpCommandResponse=Failed" when the request fails). getpbstream and
 *    gethdpbstream start the recorded stream instead, like PlayMediaSession below;
 *  - the media-session verbs are the relay's own: GetJPEGProfiles/GetH264Profiles list the
 *    NVR's channels, SetMediaSessionProfiles echoes the profiles, PlayMediaSession starts one
 *    thread per line that pushes a grey H.264 stream (h264.h) and mu-law silence through
 *    JPushFFMPEGVideo, StopMediaSession stops it.
 * With stub.p2p.target unset every send returns -1, which the app treats as a failed send. */
#define _GNU_SOURCE
#include "stub.h"
#include "h264.h"
#include <netdb.h>
#include <sys/socket.h>
#include <sys/time.h>

#define P2P(ret, name) JNIEXPORT ret JNICALL Java_com_welvovio_H264_P2PServer_##name
#define LINES 32
#define CHANNELS 4              /* the stand-in NVR's channels, as in x2lib.c */
#define FPS 10
#define HEADER 24
#define REPLY_MAX (1 << 20)

typedef struct {
    int used;
    char target[256], user[128], pwd[128];
    jobject thiz;
    int profile;                /* last H264Profile number set on the line, 0 if none */
    unsigned mask;              /* channels being streamed */
    double pos;
    long frame;
    pthread_t thread;
    int running;
    volatile int stop;
} line_t;

static JavaVM *vm;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t wake = PTHREAD_COND_INITIALIZER;
static pthread_mutex_t reply_lock = PTHREAD_MUTEX_INITIALIZER;   /* one reply at a time, in any order */
static line_t lines[LINES];     /* line id = index + 1 */
static jmethodID m_message, m_reply, m_video;

static void ids(JNIEnv *env, jobject thiz)
{
    if (m_video != NULL) return;
    jclass c = (*env)->GetObjectClass(env, thiz);
    (*env)->GetJavaVM(env, &vm);
    m_message = (*env)->GetMethodID(env, c, "JPushMessage", "(III)I");
    m_reply = (*env)->GetMethodID(env, c, "JRecvProtocolStringCommand", "(IILjava/lang/String;Ljava/lang/String;)I");
    m_video = (*env)->GetMethodID(env, c, "JPushFFMPEGVideo", "([BIIIIIII)I");
    (*env)->DeleteLocalRef(env, c);
}

static line_t *line_of(int id) { return id >= 1 && id <= LINES && lines[id - 1].used ? &lines[id - 1] : NULL; }

/* ---- connection ---- */

static void *announce(void *arg)
{
    int id = (int)(intptr_t)arg;
    usleep(200000);             /* the app adds the line to its list after StartConnection returns */
    JNIEnv *env = stub_attach(vm);
    pthread_mutex_lock(&lock);
    line_t *l = line_of(id);
    jobject thiz = l != NULL ? (*env)->NewLocalRef(env, l->thiz) : NULL;
    pthread_mutex_unlock(&lock);
    if (thiz != NULL) {
        (*env)->CallIntMethod(env, thiz, m_message, id, 10, 0);
        stub_clear(env);
    }
    (*vm)->DetachCurrentThread(vm);
    return NULL;
}

P2P(jint, NTILStartConnection)(JNIEnv *env, jobject thiz, jstring target, jstring user, jstring pwd, jstring format)
{
    int id = -1;
    pthread_t t;
    ids(env, thiz);
    pthread_mutex_lock(&lock);
    for (int i = 0; i < LINES && id < 0; i++)
        if (!lines[i].used && !lines[i].running) {
            line_t *l = &lines[i];
            memset(l, 0, sizeof(*l));
            l->used = 1;
            stub_str(env, target, l->target, sizeof(l->target));
            stub_str(env, user, l->user, sizeof(l->user));
            stub_str(env, pwd, l->pwd, sizeof(l->pwd));
            l->thiz = (*env)->NewGlobalRef(env, thiz);
            id = i + 1;
        }
    pthread_mutex_unlock(&lock);
    if (id > 0 && pthread_create(&t, NULL, announce, (void *)(intptr_t)id) == 0) pthread_detach(t);
    return id;
}

static void stop_media(line_t *l)
{
    pthread_mutex_lock(&lock);
    int join = l->running;
    l->stop = 1;
    pthread_cond_broadcast(&wake);
    pthread_mutex_unlock(&lock);
    if (join) pthread_join(l->thread, NULL);
    pthread_mutex_lock(&lock);
    l->running = 0;
    pthread_mutex_unlock(&lock);
}

P2P(jint, NTILTerminateConnection)(JNIEnv *env, jobject thiz, jint id)
{
    line_t *l = line_of(id);
    if (l == NULL) return -1;
    stop_media(l);
    pthread_mutex_lock(&lock);
    (*env)->DeleteGlobalRef(env, l->thiz);
    l->used = 0;
    pthread_mutex_unlock(&lock);
    return 0;
}

/* ---- media: records of a 24-byte little-endian header and the frame ---- */

static void *media(void *arg)
{
    line_t *l = arg;
    int id = (int)(l - lines) + 1;
    JNIEnv *env = stub_attach(vm);
    uint8_t *rec = malloc(HEADER + 2 * H264_MAX_AU), sound[HEADER + 8000 / FPS];
    h264_bits *bits = malloc(sizeof(h264_bits));
    jbyteArray arr = (*env)->NewByteArray(env, HEADER + 2 * H264_MAX_AU);
    memset(sound + HEADER, 0xFF, sizeof(sound) - HEADER);      /* mu-law silence */

    pthread_mutex_lock(&lock);
    while (!l->stop) {
        int len = HEADER + h264_access_unit(bits, rec + HEADER, 640, 480, l->frame), key = l->frame % H264_GOP == 0;
        time_t t = (time_t)l->pos;
        struct tm tm;
        unsigned mask = l->mask;
        jobject thiz = l->thiz;
        localtime_r(&t, &tm);
        /* the app takes the record's time as local time and subtracts its zone offset */
        uint32_t stamp = (uint32_t)(t + tm.tm_gmtoff - (tm.tm_isdst > 0 ? 3600 : 0));
        l->frame++;
        l->pos += 1.0 / FPS;
        pthread_mutex_unlock(&lock);

        for (int ch = 0, audio_sent = 0; ch < 32 && !l->stop; ch++) {
            if (!(mask & (1u << ch))) continue;
            for (int audio = 0; audio <= !audio_sent; audio++) {
                uint8_t *r = audio ? sound : rec;
                int n = audio ? (int)sizeof(sound) : len;
                memset(r, 0, HEADER);
                memcpy(r, "WWWW", 4);
                for (int i = 0; i < 4; i++) {
                    r[4 + i] = (uint8_t)(n >> (8 * i));
                    r[9 + i] = (uint8_t)(stamp >> (8 * i));
                }
                r[17] = (uint8_t)ch;
                r[20] = (uint8_t)key;
                r[21] = H264_GOP;
                r[22] = (uint8_t)audio;                 /* 0: H.264, 1: G.711 mu-law 8 kHz */
                (*env)->SetByteArrayRegion(env, arr, 0, n, (jbyte *)r);
                (*env)->CallIntMethod(env, thiz, m_video, arr, n, audio, 0, 0, key, H264_GOP, id);
                stub_clear(env);
            }
            audio_sent = 1;
        }
        pthread_mutex_lock(&lock);
        stub_wait(&wake, &lock, &l->stop, 1000 / FPS);
    }
    pthread_mutex_unlock(&lock);
    (*env)->DeleteLocalRef(env, arr);
    free(rec);
    free(bits);
    (*vm)->DetachCurrentThread(vm);
    return NULL;
}

/* Streams the channels in mask from local time y-mo-d h:mi:s (now when y is 0). */
static void start_media(line_t *l, unsigned mask, int y, int mo, int d, int h, int mi, int s)
{
    stop_media(l);
    pthread_mutex_lock(&lock);
    l->pos = (double)stub_time(y, mo, d, h, mi, s);
    l->frame = 0;
    l->mask = mask;
    l->stop = 0;
    l->running = mask != 0 && pthread_create(&l->thread, NULL, media, l) == 0;
    pthread_mutex_unlock(&lock);
}

/* ---- the camera stand-in over HTTP ---- */

static void base64(const char *in, char *out)
{
    static const char *a = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    size_t n = strlen(in), o = 0;
    for (size_t i = 0; i < n; i += 3) {
        uint32_t v = (uint8_t)in[i] << 16 | (i + 1 < n ? (uint8_t)in[i + 1] << 8 : 0) | (i + 2 < n ? (uint8_t)in[i + 2] : 0);
        out[o++] = a[v >> 18 & 63];
        out[o++] = a[v >> 12 & 63];
        out[o++] = i + 1 < n ? a[v >> 6 & 63] : '=';
        out[o++] = i + 2 < n ? a[v & 63] : '=';
    }
    out[o] = 0;
}

/* GET http://<target>/<cgi>; returns the body (malloc'd) of a 200 answer, NULL otherwise. */
static char *http_get(const char *target, const char *cgi, const char *user, const char *pwd)
{
    char host[256], auth[512], cred[300], *port, *buf = NULL, *body = NULL;
    struct addrinfo hints = { .ai_socktype = SOCK_STREAM }, *ai = NULL;
    struct timeval tv = { 10, 0 };
    int fd = -1, n = 0, r;
    snprintf(host, sizeof(host), "%s", target);
    port = strrchr(host, ':');
    if (port == NULL) return NULL;
    *port++ = 0;
    if (getaddrinfo(host, port, &hints, &ai) != 0) return NULL;
    fd = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
    setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof(tv));
    if (fd < 0 || connect(fd, ai->ai_addr, ai->ai_addrlen) != 0) goto out;
    snprintf(cred, sizeof(cred), "%s:%s", user, pwd);
    base64(cred, auth);
    buf = malloc(REPLY_MAX + 1);
    n = snprintf(buf, REPLY_MAX, "GET /%s HTTP/1.0\r\nHost: %s\r\nAuthorization: Basic %s\r\nConnection: close\r\n\r\n",
        cgi[0] == '/' ? cgi + 1 : cgi, target, auth);
    if (send(fd, buf, (size_t)n, 0) != n) goto out;
    for (n = 0; n < REPLY_MAX && (r = (int)recv(fd, buf + n, (size_t)(REPLY_MAX - n), 0)) > 0; n += r) ;
    buf[n] = 0;
    char *start = strstr(buf, "\r\n\r\n");
    if (strncmp(buf, "HTTP/1.", 7) != 0 || atoi(buf + 9) != 200 || start == NULL) goto out;
    *start = 0;
    start += 4;
    body = strdup(start);
    if (strcasestr(buf, "Transfer-Encoding: chunked") != NULL) {   /* join the chunks */
        char *w = body;
        for (char *p = start; ; ) {
            long size = strtol(p, &p, 16);
            p = strstr(p, "\r\n");
            if (size <= 0 || p == NULL || p + 2 + size > buf + n) break;
            memcpy(w, p + 2, (size_t)size);
            w += size;
            p += 2 + size + 2;
        }
        *w = 0;
    }
out:
    if (fd >= 0) close(fd);
    freeaddrinfo(ai);
    free(buf);
    return body;
}

/* ---- commands ---- */

typedef struct { int line; char *text, target[256]; } job_t;

/* Reads the numbers of "date=Y/M/D&time=h:m:s" (any separators). */
static void when(const char *cgi, int v[6])
{
    const char *p = strstr(cgi, "date=");
    memset(v, 0, 6 * sizeof(int));
    for (int i = 0; p != NULL && i < 6; i++) {
        while (*p && (*p < '0' || *p > '9')) p++;
        v[i] = (int)strtol(p, (char **)&p, 10);
    }
}

static void *answer(void *arg)
{
    job_t *job = arg;
    JNIEnv *env = stub_attach(vm);
    char verb[64] = "", cmd[16] = "0", head[256], *reply = NULL, *content = NULL, *body = strstr(job->text, "\r\n");
    const char *id = strstr(job->text, "ID=");
    sscanf(job->text, "%63s", verb);
    if (id != NULL) sscanf(id + 3, "%15[0-9]", cmd);
    body = body != NULL ? body + 2 : job->text + strlen(job->text);

    pthread_mutex_lock(&lock);
    line_t *l = line_of(job->line), copy = l != NULL ? *l : (line_t){0};
    pthread_mutex_unlock(&lock);
    int ok = 1;
    char list[32 * 32] = "";
    if (strcmp(verb, "SetHttpCommand") == 0) {
        char cgi[4096];
        sscanf(body, "%4095[^\r\n]", cgi);
        if (l != NULL && (strncmp(cgi, "getpbstream", 11) == 0 || strncmp(cgi, "gethdpbstream", 13) == 0)) {
            const char *ch = strstr(cgi, "channel=");
            int t[6];
            when(cgi, t);
            start_media(l, ch != NULL ? (unsigned)strtoul(ch + 8, NULL, 16) : 1, t[0], t[1], t[2], t[3], t[4], t[5]);
        } else {
            ok = (content = http_get(job->target, cgi, copy.user, copy.pwd)) != NULL;
        }
    } else if (strcmp(verb, "GetJPEGProfiles") == 0 || strcmp(verb, "GetH264Profiles") == 0) {
        for (int i = 0; i < CHANNELS; i++)
            snprintf(list + strlen(list), sizeof(list) - strlen(list), verb[3] == 'J' ? "JPEGProfile%d=Single\r\n" : "H264Profile%d=On\r\n", i + 1);
        content = strdup(list);
    } else if (strcmp(verb, "SetMediaSessionProfiles") == 0) {
        const char *p = strstr(body, "H264Profile");
        pthread_mutex_lock(&lock);
        if (l != NULL) l->profile = p != NULL ? atoi(p + 11) : 0;
        pthread_mutex_unlock(&lock);
        content = strdup(body);
    } else if (strcmp(verb, "PlayMediaSession") == 0) {
        if (l != NULL && copy.profile > 0) start_media(l, 1u << ((copy.profile - 1) % 32), 0, 0, 0, 0, 0, 0);
    } else if (strcmp(verb, "StopMediaSession") == 0) {
        if (l != NULL) stop_media(l);
    } else {
        ok = 0;
    }
    if (strcmp(verb, "SetHttpCommand") == 0 || ok)
        snprintf(head, sizeof(head), "%sResponse=%s CmdID=%s\r\n", verb, ok ? "OK" : "Failed", cmd);
    else
        snprintf(head, sizeof(head), "GetCommandResponse=Failed CmdID=%s\r\n", cmd);
    reply = malloc(strlen(head) + (content ? strlen(content) : 0) + 1);
    strcpy(reply, head);
    if (content != NULL) strcat(reply, content);

    if (l != NULL) {
        jstring camera = (*env)->NewStringUTF(env, copy.target);
        jstring utf8 = (*env)->NewStringUTF(env, "UTF-8");
        jbyteArray bytes = (*env)->NewByteArray(env, (jsize)strlen(reply));
        (*env)->SetByteArrayRegion(env, bytes, 0, (jsize)strlen(reply), (jbyte *)reply);
        jclass sc = (*env)->FindClass(env, "java/lang/String");
        jmethodID mk = (*env)->GetMethodID(env, sc, "<init>", "([BLjava/lang/String;)V");
        jstring text = (jstring)(*env)->NewObject(env, sc, mk, bytes, utf8);   /* the body may hold any UTF-8 */
        pthread_mutex_lock(&reply_lock);
        (*env)->CallIntMethod(env, copy.thiz, m_reply, job->line, job->line, camera, text);
        stub_clear(env);
        pthread_mutex_unlock(&reply_lock);
    }
    free(content);
    free(reply);
    free(job->text);
    free(job);
    (*vm)->DetachCurrentThread(vm);
    return NULL;
}

/* Hands the command to a stand-in thread; -1 when no camera stand-in is set or the line is unknown. */
static jint send_command(JNIEnv *env, jobject thiz, int line, jstring text)
{
    char target[256];
    pthread_t t;
    ids(env, thiz);
    if (stub_prop(env, "stub.p2p.target", target, sizeof(target))[0] == 0 || line_of(line) == NULL || text == NULL) return -1;
    job_t *job = malloc(sizeof(job_t));
    const char *c = (*env)->GetStringUTFChars(env, text, NULL);
    job->line = line;
    job->text = strdup(c);
    snprintf(job->target, sizeof(job->target), "%s", target);
    (*env)->ReleaseStringUTFChars(env, text, c);
    if (pthread_create(&t, NULL, answer, job) != 0) { free(job->text); free(job); return -1; }
    pthread_detach(t);
    return 0;
}

P2P(jint, NTILSendProtocolCommandViaConnection)(JNIEnv *env, jobject thiz, jint line, jstring text) { return send_command(env, thiz, line, text); }
P2P(jint, NTILSendCommand)(JNIEnv *env, jobject thiz, jint line, jstring category, jstring text, jint to) { return send_command(env, thiz, line, text); }
P2P(jint, NTILSendProtocolCommand)(JNIEnv *env, jobject thiz, jstring target, jstring protocol, jstring version, jstring text) { return 0; }

/* ---- registration ---- */

P2P(jstring, NTILGetRegistrationId)(JNIEnv *env, jobject thiz, jstring tag, jstring vendor)
{
    char t[128], id[160];
    snprintf(id, sizeof(id), "%s-%ld", stub_str(env, tag, t, sizeof(t)), (long)getpid());
    return (*env)->NewStringUTF(env, id);
}

P2P(jstring, NTILGetRegistrationPassword)(JNIEnv *env, jobject thiz, jstring reg)
{
    char r[160], pwd[200];
    snprintf(pwd, sizeof(pwd), "pw-%s", stub_str(env, reg, r, sizeof(r)));
    return (*env)->NewStringUTF(env, pwd);
}

P2P(jint, NTILInitialize)(JNIEnv *env, jobject thiz, jstring id, jstring tag, jstring vendor) { ids(env, thiz); return 0; }
P2P(jint, NTILSetFastConnection)(JNIEnv *env, jobject thiz, jint enable) { return 0; }
P2P(jint, NTILStartRegisterProcess)(JNIEnv *env, jobject thiz, jstring id, jstring tag, jstring vendor) { return 0; }

/* The typed P2P id's format is the maker's and is not decoded here: the id as typed, trimmed as
 * ManuallyAddActivity's QrcodeDecode in cloud.c trims it. */
JNIEXPORT jstring JNICALL Java_com_welvovio_H264_ManuallyAddActivity_QrcodeDecode(JNIEnv *env, jobject thiz, jstring id);

P2P(jstring, QrcodeDecode)(JNIEnv *env, jobject thiz, jstring typed)
{
    return Java_com_welvovio_H264_ManuallyAddActivity_QrcodeDecode(env, thiz, typed);
}

/* ---- the rest: no caller reaches them ---- */

P2P(jint, NTILSendAudio)(JNIEnv *env, jobject thiz, jint line, jbyteArray data, jint len, jint codec, jint type, jint ch) { return 0; }

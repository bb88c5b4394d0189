/* Stand-in for the maker's camera/NVR protocol library: the X2Lib* natives that lines of
 * com.welvovio.H264.X2Server call (X2 devices, TUTK P2P and the X2 P2P calls). A plain device
 * that lets the app's code run: it remembers each handle's buffers, answers a connect with the event
 * the Java side waits for, answers range and day-list queries with a plain recorded range (from
 * 7 days ago at 00:00 until now), and on live or playback start runs one thread per handle that
 * sends a grey H.264 stream (h264.h) and mu-law silence through DoUserVideoFrameCallFunction and
 * DoUserAudioFrameCallFunction. I/O boxes are kept in memory; the LAN scan reports the devices
 * named by the system property stub.ipscan.devices ("ip:port[:name],...", none by default).
 * Control callbacks come synchronously on the calling thread, media from the handle's thread. */
#include "stub.h"
#include "h264.h"

#define X2(ret, name) JNIEXPORT ret JNICALL Java_com_welvovio_H264_X2Server_##name
#define DEV jstring ip, jint port, jint ch, jint sub, jint tcp, jstring user, jstring pwd
#define BUF jbyteArray yuv, jbyteArray h264, jbyteArray audio, jbyteArray event
#define PID jstring uid, jstring id, jstring pw

#define EV_CONNECT (-268435445)
#define EV_TUTK_CONNECT (-268435444)
#define EV_DAY_LIST 2564
#define EV_PROFILE 6403
#define FPS 10
#define NVR_CHANNELS 4      /* channels the stand-in P2P NVR has */
#define MAX_LINES 64
#define AUDIO_BYTES (8000 / FPS)

typedef struct {
    int used, handle, wide;             /* wide: decode_io 1 asks for 1280x720 */
    jobject thiz, h264, audio, event;   /* global refs */
    int channels[32], nch;              /* the a5 values frames are sent for */
    pthread_t thread;
    int running, paused;
    volatile int stop;
    double pos;                         /* stream time in epoch seconds */
    float speed;
    long frame;
} line_t;

static JavaVM *vm;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t wake = PTHREAD_COND_INITIALIZER;
static line_t lines[MAX_LINES];
static int ids_ready;
static jmethodID m_event, m_video, m_audio, m_range, m_month, m_day, m_scan, m_scan_done,
    m_io_all, m_io_service;

static void ids(JNIEnv *env, jobject thiz)
{
    if (ids_ready) return;
    jclass c = (*env)->GetObjectClass(env, thiz);
    (*env)->GetJavaVM(env, &vm);
    m_event = (*env)->GetMethodID(env, c, "DoEventCallFunction", "(III)I");
    m_video = (*env)->GetMethodID(env, c, "DoUserVideoFrameCallFunction", "(IIIII)I");
    m_audio = (*env)->GetMethodID(env, c, "DoUserAudioFrameCallFunction", "(IIIIIII)I");
    m_range = (*env)->GetMethodID(env, c, "PlaybackGetStartEndTimeCallFunction", "(IIIIIIIIIIIIII)I");
    m_month = (*env)->GetMethodID(env, c, "X2TutkGetMonListCallback", "(III)I");
    m_day = (*env)->GetMethodID(env, c, "X2TutkGetDayListCallback", "(I[BI)I");
    m_scan = (*env)->GetMethodID(env, c, "IPScan", "(IIIIILjava/lang/String;)I");
    m_scan_done = (*env)->GetMethodID(env, c, "DoScanUserCallbackFunc", "(I)I");
    m_io_all = (*env)->GetMethodID(env, c, "GetIOBoxAllDataCallback", "(III)I");
    m_io_service = (*env)->GetMethodID(env, c,  "GetIOBoxServiceOneDataCallback",
        "(Ljava/lang/String;Ljava/lang/String;ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->DeleteLocalRef(env, c);
    ids_ready = 1;
}

/* ---- handles ---- */

static line_t *find(int handle)
{
    for (int i = 0; i < MAX_LINES; i++)
        if (lines[i].used && lines[i].handle == handle) return &lines[i];
    return NULL;
}

static void set_ref(JNIEnv *env, jobject *slot, jobject v)
{
    if (v == NULL) return;
    if (*slot != NULL) (*env)->DeleteGlobalRef(env, *slot);
    *slot = (*env)->NewGlobalRef(env, v);
}

/* Remembers (handle -> arrays, mode); lock held. */
static line_t *remember(JNIEnv *env, jobject thiz, int handle, int wide, jbyteArray h264, jbyteArray audio, jbyteArray event)
{
    line_t *l = find(handle);
    for (int i = 0; l == NULL && i < MAX_LINES; i++)
        if (!lines[i].used && !lines[i].running) {
            l = &lines[i];
            memset(l, 0, sizeof(*l));
            l->used = 1;
            l->handle = handle;
            l->speed = 1;
        }
    if (l == NULL) return NULL;
    ids(env, thiz);
    l->wide = wide == 1;
    set_ref(env, &l->thiz, thiz);
    set_ref(env, &l->h264, h264);
    set_ref(env, &l->audio, audio);
    set_ref(env, &l->event, event);
    return l;
}

static jint send_event(JNIEnv *env, jobject thiz, int handle, int type, int value)
{
    ids(env, thiz);
    return (*env)->CallIntMethod(env, thiz, m_event, handle, type, value);
}

/* ---- the frame thread ---- */

static void *frames(void *arg)
{
    line_t *l = arg;
    JNIEnv *env = stub_attach(vm);
    static uint8_t silence[AUDIO_BYTES];
    uint8_t *au = malloc(2 * H264_MAX_AU);
    h264_bits *bits = malloc(sizeof(h264_bits));
    memset(silence, 0xFF, sizeof(silence));     /* mu-law zero */

    pthread_mutex_lock(&lock);
    while (!l->stop) {
        if (l->paused) { pthread_cond_wait(&wake, &lock); continue; }
        int handle = l->handle, nch = l->nch, channels[32];
        int len = h264_access_unit(bits, au, l->wide ? 1280 : 640, l->wide ? 720 : 480, l->frame++);
        jint ts = (jint)l->pos;
        jobject thiz = l->thiz, h264 = l->h264, audio = l->audio;
        memcpy(channels, l->channels, sizeof(channels));
        l->pos += l->speed / FPS;
        pthread_mutex_unlock(&lock);

        for (int i = 0; i < nch && !l->stop; i++) {
            (*env)->SetByteArrayRegion(env, h264, 0, len, (jbyte *)au);
            (*env)->CallIntMethod(env, thiz, m_video, handle, 0, len, ts, channels[i]);
            stub_clear(env);
        }
        if (audio != NULL && nch > 0 && !l->stop) {
            (*env)->SetByteArrayRegion(env, audio, 0, AUDIO_BYTES, (jbyte *)silence);
            (*env)->CallIntMethod(env, thiz, m_audio, handle, 7, AUDIO_BYTES, ts, 8000, channels[0], 7);
            stub_clear(env);
        }
        pthread_mutex_lock(&lock);
        stub_wait(&wake, &lock, &l->stop, 1000 / FPS);
    }
    pthread_mutex_unlock(&lock);
    free(au);
    free(bits);
    (*vm)->DetachCurrentThread(vm);
    return NULL;
}

/* (Re)starts the handle's frames at local time y-mo-d h:mi:s (now when y is 0), for the channels
 * whose flag is set (channel 0 when flags is NULL). */
static jint start(JNIEnv *env, int handle, int y, int mo, int d, int h, int mi, int s, jintArray flags)
{
    pthread_mutex_lock(&lock);
    line_t *l = find(handle);
    if (l == NULL) { pthread_mutex_unlock(&lock); return 0; }
    l->pos = (double)stub_time(y, mo, d, h, mi, s);
    l->frame = 0;
    l->paused = 0;
    l->nch = 0;
    if (flags != NULL) {
        jint f[32] = {0};
        jsize n = (*env)->GetArrayLength(env, flags);
        (*env)->GetIntArrayRegion(env, flags, 0, n < 32 ? n : 32, f);
        for (int i = 0; i < 32; i++)
            if (f[i] != 0) l->channels[l->nch++] = i;
    } else {
        l->channels[l->nch++] = 0;
    }
    if (!l->running && l->nch > 0) {
        l->stop = 0;
        l->running = pthread_create(&l->thread, NULL, frames, l) == 0;
    }
    pthread_cond_broadcast(&wake);
    pthread_mutex_unlock(&lock);
    return 0;
}

static jint stop(JNIEnv *env, int handle, int forget)
{
    pthread_mutex_lock(&lock);
    line_t *l = find(handle);
    int join = l != NULL && l->running;
    if (join) { l->stop = 1; pthread_cond_broadcast(&wake); }
    pthread_mutex_unlock(&lock);
    if (join) pthread_join(l->thread, NULL);
    if (l != NULL) {
        pthread_mutex_lock(&lock);
        l->running = 0;
        if (forget) {
            jobject *refs[] = { &l->thiz, &l->h264, &l->audio, &l->event };
            for (int i = 0; i < 4; i++)
                if (*refs[i] != NULL) { (*env)->DeleteGlobalRef(env, *refs[i]); *refs[i] = NULL; }
            l->used = 0;
        }
        pthread_mutex_unlock(&lock);
    }
    return 0;
}

static jint pause_line(int handle, int paused)
{
    pthread_mutex_lock(&lock);
    line_t *l = find(handle);
    if (l != NULL) l->paused = paused;
    pthread_cond_broadcast(&wake);
    pthread_mutex_unlock(&lock);
    return 0;
}

/* ---- the recorded range ---- */

static void range(time_t *from, time_t *to)
{
    time_t now = time(NULL);
    struct tm tm;
    localtime_r(&now, &tm);
    tm.tm_mday -= 7;
    tm.tm_hour = tm.tm_min = tm.tm_sec = 0;
    tm.tm_isdst = -1;
    *from = mktime(&tm);
    *to = now;
}

static jint report_range(JNIEnv *env, jobject thiz, int handle)
{
    time_t from, to;
    struct tm a, b;
    range(&from, &to);
    localtime_r(&from, &a);
    localtime_r(&to, &b);
    ids(env, thiz);
    (*env)->CallIntMethod(env, thiz, m_range, handle, 1,
        a.tm_year + 1900, a.tm_mon + 1, a.tm_mday, a.tm_hour, a.tm_min, a.tm_sec,
        b.tm_year + 1900, b.tm_mon + 1, b.tm_mday, b.tm_hour, b.tm_min, b.tm_sec);
    return 0;
}

/* One flag per minute of the day: 1 where it lies in the recorded range. */
static void day_map(int y, int m, int d, jbyte map[1440])
{
    time_t from, to;
    range(&from, &to);
    for (int i = 0; i < 1440; i++) {
        struct tm tm = { .tm_year = y - 1900, .tm_mon = m - 1, .tm_mday = d, .tm_min = i, .tm_isdst = -1 };
        time_t t = mktime(&tm);
        map[i] = t >= from && t <= to;
    }
}

/* Writes the day's map into the handle's event slot and sends the day-list event. */
static jint day_list(JNIEnv *env, jobject thiz, int handle, jbyteArray slot, int y, int m, int d)
{
    jbyte map[1440];
    if (slot == NULL) {
        pthread_mutex_lock(&lock);
        line_t *l = find(handle);
        slot = l != NULL ? l->event : NULL;
        pthread_mutex_unlock(&lock);
    }
    if (slot == NULL) return 0;
    day_map(y, m, d, map);
    (*env)->SetByteArrayRegion(env, slot, 0, 1440, map);
    return send_event(env, thiz, handle, EV_DAY_LIST, 1440);
}

/* The NVR's profile table (one flag per channel) and its event. */
static jint profiles(JNIEnv *env, jobject thiz, int handle, jbyteArray slot)
{
    jbyte flags[32] = {0};
    for (int i = 0; i < NVR_CHANNELS; i++) flags[i] = 1;
    (*env)->SetByteArrayRegion(env, slot, 0, 32, flags);
    return send_event(env, thiz, handle, EV_PROFILE, 32);
}

/* ---- lifetime ---- */

X2(jint, X2LibInit)(JNIEnv *env, jobject thiz) { ids(env, thiz); return 0; }

X2(jint, X2LibExit)(JNIEnv *env, jobject thiz)
{
    for (int i = 0; i < MAX_LINES; i++)
        if (lines[i].used) stop(env, lines[i].handle, 1);
    return 0;
}

/* ---- connects: remember the buffers, answer with the connect event ---- */

static jint open_line(JNIEnv *env, jobject thiz, int handle, int io, jbyteArray h264, jbyteArray audio, jbyteArray event_slot, int ev)
{
    pthread_mutex_lock(&lock);
    line_t *l = remember(env, thiz, handle, io, h264, audio, event_slot);
    pthread_mutex_unlock(&lock);
    if (l == NULL) return -1;
    send_event(env, thiz, handle, ev, 0);
    return 0;
}

#define CONNECT(name, ev) \
    X2(jint, name)(JNIEnv *env, jobject thiz, DEV, jint io, jint handle, BUF) \
    { return open_line(env, thiz, handle, io, h264, audio, event, ev); }
CONNECT(X2LibPlaybackRTSPConnect, EV_CONNECT)
CONNECT(X2LibPlaybackNVRConnect, EV_CONNECT)
CONNECT(X2LibPlaybackHTTPConnect, EV_CONNECT)
CONNECT(X2LibPlaybackNVRConnectMulitCH, EV_CONNECT)
CONNECT(X2LibPlaybackConnectDHD, EV_CONNECT)
CONNECT(X2LibPlaybackConnectDHDBackup, EV_CONNECT)
CONNECT(X2LibTutkP2PPlaybackConnect, EV_TUTK_CONNECT)

/* ---- live: remember the buffers and send frames from now on ---- */

static jint live(JNIEnv *env, jobject thiz, int handle, int io, jbyteArray h264, jbyteArray audio, jbyteArray ev, jintArray flags)
{
    pthread_mutex_lock(&lock);
    remember(env, thiz, handle, io, h264, audio, ev);
    pthread_mutex_unlock(&lock);
    return start(env, handle, 0, 0, 0, 0, 0, 0, flags);
}

#define LIVE(name) \
    X2(jint, name)(JNIEnv *env, jobject thiz, DEV, jint io, jint handle, BUF) \
    { return live(env, thiz, handle, io, h264, audio, event, NULL); }
LIVE(X2LibLiveNVR)
LIVE(X2LibLiveIpcamHttp)
LIVE(X2LibLiveHTTP)
LIVE(X2LibLiveNCR373)
LIVE(X2LibLiveDHD)
LIVE(X2LibTutkP2PLive)

#define LIVE_TUNNEL(name) \
    X2(jint, name)(JNIEnv *env, jobject thiz, DEV, jint io, jint handle, BUF, jstring tunnel) \
    { return live(env, thiz, handle, io, h264, audio, event, NULL); }
LIVE_TUNNEL(X2LibLiveRTSP)
LIVE_TUNNEL(X2LibLiveRtspTcp)
LIVE_TUNNEL(X2LibLiveStream)

/* ---- playback control ---- */

X2(jint, X2LibPlaybackStart)(JNIEnv *env, jobject thiz, jint h, jint y, jint mo, jint d, jint hh, jint mi, jint s)
{ return start(env, h, y, mo, d, hh, mi, s, NULL); }
X2(jint, X2LibPlaybackStartBackup)(JNIEnv *env, jobject thiz, jint h, jint y, jint mo, jint d, jint hh, jint mi, jint s)
{ return start(env, h, y, mo, d, hh, mi, s, NULL); }
X2(jint, X2LibPlaybackChosePoint)(JNIEnv *env, jobject thiz, jint h, jint y, jint mo, jint d, jint hh, jint mi, jint s)
{ return start(env, h, y, mo, d, hh, mi, s, NULL); }
X2(jint, X2LibPlaybackPause)(JNIEnv *env, jobject thiz, jint h) { return pause_line(h, 1); }
X2(jint, X2LibPlaybackPlaying)(JNIEnv *env, jobject thiz, jint h) { return pause_line(h, 0); }
X2(jint, X2LibPlaybackStop)(JNIEnv *env, jobject thiz, jint h) { return stop(env, h, 0); }
X2(jint, X2LibStopLive)(JNIEnv *env, jobject thiz, jint h) { return stop(env, h, 0); }
X2(jint, X2LibStopPlayback)(JNIEnv *env, jobject thiz, jint h) { return stop(env, h, 0); }
X2(jint, X2LibDisconnect)(JNIEnv *env, jobject thiz, jint h) { return stop(env, h, 1); }
X2(jint, X2LibTutkP2PStop)(JNIEnv *env, jobject thiz, DEV, jint io, jint h, BUF) { return stop(env, h, 0); }
X2(jint, X2LibTutkP2PPlaybackStop)(JNIEnv *env, jobject thiz, DEV, jint io, jint h, BUF) { return stop(env, h, 0); }

X2(jint, X2LibPlaybackSpeed)(JNIEnv *env, jobject thiz, jint h, jfloat speed)
{
    pthread_mutex_lock(&lock);
    line_t *l = find(h);
    if (l != NULL && speed > 0) l->speed = speed;
    pthread_mutex_unlock(&lock);
    return 0;
}

X2(jint, X2LibPlaybackGetStartEndTime)(JNIEnv *env, jobject thiz, jint h) { return report_range(env, thiz, h); }
X2(jint, X2LibPlaybackGetRecTime)(JNIEnv *env, jobject thiz, jint h, jint y, jint m, jint d)
{ day_list(env, thiz, h, NULL, y, m, d); return 0; }

/* ---- TUTK P2P playback ---- */

X2(jint, X2LibTutkP2PPlaybackGetMonList)(JNIEnv *env, jobject thiz, DEV, jint io, jint h, BUF, jint y, jint m)
{
    time_t from, to;
    struct tm a, b;
    int first = -1, last = -1;
    range(&from, &to);
    localtime_r(&from, &a);
    localtime_r(&to, &b);
    for (int d = 1; d <= 31; d++) {
        struct tm tm = { .tm_year = y - 1900, .tm_mon = m - 1, .tm_mday = d, .tm_isdst = -1 };
        time_t t = mktime(&tm);
        if (tm.tm_mon != m - 1) break;
        if (t + 86400 > from && t <= to) { if (first < 0) first = d; last = d; }
    }
    ids(env, thiz);
    (*env)->CallIntMethod(env, thiz, m_month, h, first, last);
    return 0;
}

X2(jint, X2LibTutkP2PPlaybackGetDayList)(JNIEnv *env, jobject thiz, DEV, jint io, jint h, BUF, jint y, jint m, jint d)
{
    jbyte map[1440];
    jbyteArray arr = (*env)->NewByteArray(env, 1440);
    day_map(y, m, d, map);
    (*env)->SetByteArrayRegion(env, arr, 0, 1440, map);
    ids(env, thiz);
    (*env)->CallIntMethod(env, thiz, m_day, h, arr, 1440);
    return 0;
}

X2(jint, X2LibTutkP2PPlaybackStart)(JNIEnv *env, jobject thiz, DEV, jint io, jint h, BUF, jint y, jint mo, jint d, jint hh, jint mi, jint s)
{
    pthread_mutex_lock(&lock);
    remember(env, thiz, h, io, h264, audio, event);
    pthread_mutex_unlock(&lock);
    return start(env, h, y, mo, d, hh, mi, s, NULL);
}

/* ---- the X2 P2P calls ---- */

/* (uid = P2P id, port = channel, id = user, pwd, ch_no = video mode, handle): progress events,
 * the NVR's profiles, then the connect event. */
X2(jint, X2LibP2PConnect)(JNIEnv *env, jobject thiz, jstring uid, jint port, jstring id, jstring pw, jint mode, jint h, BUF)
{
    static const int progress[] = { 3, 9, 10 };
    pthread_mutex_lock(&lock);
    remember(env, thiz, h, mode, h264, audio, event);
    pthread_mutex_unlock(&lock);
    for (int i = 0; i < 3 && !(*env)->ExceptionCheck(env); i++) send_event(env, thiz, h, progress[i], 0);
    if (!(*env)->ExceptionCheck(env)) profiles(env, thiz, h, event);
    if (!(*env)->ExceptionCheck(env)) send_event(env, thiz, h, EV_CONNECT, 0);
    return 0;
}

X2(jint, X2LibP2PGetProfiles)(JNIEnv *env, jobject thiz, PID, jint h, BUF) { profiles(env, thiz, h, event); return 0; }
X2(jint, X2LibP2PPlaybackGetStartEndTime)(JNIEnv *env, jobject thiz, PID, jint h, BUF) { return report_range(env, thiz, h); }
X2(jint, X2LibP2PGetNvrFilelistShortFormat)(JNIEnv *env, jobject thiz, PID, jint h, BUF, jint y, jint m, jint d)
{ day_list(env, thiz, h, event, y, m, d); return 0; }

/* (uid, channel, user, pwd, video mode, handle, y, mo, d, h, mi, s, int[32] channel flags, BUF) */
X2(jint, X2LibP2PPlaybackMulitCH)(JNIEnv *env, jobject thiz, jstring uid, jint port, jstring id, jstring pw, jint mode, jint h,
    jint y, jint mo, jint d, jint hh, jint mi, jint s, jintArray flags, BUF)
{
    pthread_mutex_lock(&lock);
    remember(env, thiz, h, mode, h264, audio, event);
    pthread_mutex_unlock(&lock);
    return start(env, h, y, mo, d, hh, mi, s, flags);
}

X2(jint, X2LibP2PPlayLiveMulitCH)(JNIEnv *env, jobject thiz, jstring uid, jint port, jstring id, jstring pw, jint mode, jint h, BUF, jintArray flags)
{ return live(env, thiz, h, mode, h264, audio, event, flags); }

X2(jint, X2LibP2PPlaybackPause)(JNIEnv *env, jobject thiz, PID, jint h, jint key, BUF) { return pause_line(h, 1); }
X2(jint, X2LibP2PPlaybackPlaying)(JNIEnv *env, jobject thiz, PID, jint h, jint key, BUF) { return pause_line(h, 0); }
X2(jint, X2LibP2PPlaybackStopAll)(JNIEnv *env, jobject thiz, PID, jint h) { return stop(env, h, 0); }
X2(jint, X2LibP2PStopLiveAndMjpegAll)(JNIEnv *env, jobject thiz, PID, jint h, BUF) { return stop(env, h, 0); }

/* ---- LAN scan ---- */

X2(void, X2LibIPScan)(JNIEnv *env, jobject thiz, jint timeout)
{
    char list[4096], *save = NULL;
    int n = 0;
    ids(env, thiz);
    stub_prop(env, "stub.ipscan.devices", list, sizeof(list));
    for (char *dev = strtok_r(list, ",", &save); dev != NULL; dev = strtok_r(NULL, ",", &save)) {
        int a, b, c, d, port = 80, used = 0;
        while (*dev == ' ') dev++;
        if (sscanf(dev, "%d.%d.%d.%d%n", &a, &b, &c, &d, &used) != 4) continue;
        char *rest = dev + used, *name = "IPCAM";
        if (*rest == ':') {
            port = atoi(rest + 1);
            char *colon = strchr(rest + 1, ':');
            if (colon != NULL) name = colon + 1;
        }
        jstring jname = (*env)->NewStringUTF(env, name);
        (*env)->CallIntMethod(env, thiz, m_scan, a, b, c, d, port, jname);
        (*env)->DeleteLocalRef(env, jname);
        if ((*env)->ExceptionCheck(env)) return;
        n++;
    }
    (*env)->CallIntMethod(env, thiz, m_scan_done, n);
}

/* ---- I/O boxes: per (ip, port) state in memory ---- */

#define IO_COUNT 16
#define IO_VI 8             /* virtual inputs */
#define IO_DI 8             /* digital inputs, then digital outputs, in the DIDO table */
#define IO_DO 8
typedef struct { char name[64], ip[64], user[64], pwd[64], url[256], content[256]; int port; } service_t;
typedef struct { char key[96]; int vi[IO_COUNT], dido[IO_COUNT]; service_t svc[32]; } iobox_t;
static iobox_t boxes[16];

static iobox_t *box(JNIEnv *env, jstring ip, jint port)
{
    char host[64], key[96];
    snprintf(key, sizeof(key), "%s:%d", stub_str(env, ip, host, sizeof(host)), port);
    for (int i = 0; i < 16; i++) {
        if (boxes[i].key[0] == 0) snprintf(boxes[i].key, sizeof(boxes[i].key), "%s", key);
        if (strcmp(boxes[i].key, key) == 0) return &boxes[i];
    }
    return &boxes[15];
}

X2(jint, X2LibGetIOBoxAllData)(JNIEnv *env, jobject thiz, jstring ip, jint port, jstring user, jstring pwd, jintArray vi, jintArray dido, jintArray type)
{
    jint t[IO_COUNT];
    pthread_mutex_lock(&lock);
    iobox_t *b = box(env, ip, port);
    for (int i = 0; i < IO_COUNT; i++) t[i] = i >= IO_DI;
    (*env)->SetIntArrayRegion(env, vi, 0, IO_COUNT, b->vi);
    (*env)->SetIntArrayRegion(env, dido, 0, IO_COUNT, b->dido);
    (*env)->SetIntArrayRegion(env, type, 0, IO_COUNT, t);
    pthread_mutex_unlock(&lock);
    ids(env, thiz);
    (*env)->CallIntMethod(env, thiz, m_io_all, IO_VI, IO_DI, IO_DO);
    return 0;
}

X2(jint, X2LibSetIOBoxVirtualInputOneData)(JNIEnv *env, jobject thiz, jstring ip, jint port, jint index, jstring user, jstring pwd, jint on)
{
    pthread_mutex_lock(&lock);
    if (index >= 0 && index < IO_COUNT) box(env, ip, port)->vi[index] = on;
    pthread_mutex_unlock(&lock);
    return 0;
}

X2(jint, X2LibSetIOBoxDigitalOutputOneData)(JNIEnv *env, jobject thiz, jstring ip, jint port, jint index, jstring user, jstring pwd, jint on_count, jint on)
{
    pthread_mutex_lock(&lock);
    if (index >= 0 && index < IO_COUNT) box(env, ip, port)->dido[index] = on;
    pthread_mutex_unlock(&lock);
    return 0;
}

X2(jint, X2LibGetIOBoxServiceOneData)(JNIEnv *env, jobject thiz, jstring ip, jint port, jint index, jstring user, jstring pwd)
{
    service_t s = {0};
    pthread_mutex_lock(&lock);
    if (index >= 0 && index < 32) s = box(env, ip, port)->svc[index];
    pthread_mutex_unlock(&lock);
    jstring v[6];
    const char *f[6] = { s.name, s.ip, s.user, s.pwd, s.url, s.content };
    for (int i = 0; i < 6; i++) v[i] = (*env)->NewStringUTF(env, f[i]);
    ids(env, thiz);
    (*env)->CallIntMethod(env, thiz, m_io_service, v[0], v[1], s.port, v[2], v[3], v[4], v[5]);
    return 0;
}

X2(jint, X2LibSetIOBoxServiceOneData)(JNIEnv *env, jobject thiz, jstring ip, jint port, jint index, jstring user, jstring pwd,
    jstring name, jstring sip, jint sport, jstring suser, jstring spwd, jstring url, jstring content)
{
    pthread_mutex_lock(&lock);
    if (index >= 0 && index < 32) {
        service_t *s = &box(env, ip, port)->svc[index];
        stub_str(env, name, s->name, sizeof(s->name));
        stub_str(env, sip, s->ip, sizeof(s->ip));
        stub_str(env, suser, s->user, sizeof(s->user));
        stub_str(env, spwd, s->pwd, sizeof(s->pwd));
        stub_str(env, url, s->url, sizeof(s->url));
        stub_str(env, content, s->content, sizeof(s->content));
        s->port = sport;
    }
    pthread_mutex_unlock(&lock);
    return 0;
}

/* ---- IMA (DVI) ADPCM: two samples per input byte, low nibble first; the state runs on across
 * calls as in a stream ---- */

X2(jint, X2LibAdpcmDecode)(JNIEnv *env, jobject thiz, jbyteArray in, jint in_len, jbyteArray out, jint out_len)
{
    static const int steps[89] = {
        7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45, 50, 55, 60, 66, 73, 80, 88, 97,
        107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307, 337, 371, 408, 449, 494, 544, 598, 658, 724, 796,
        876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066, 2272, 2499, 2749, 3024, 3327, 3660, 4026, 4428, 4871,
        5358, 5894, 6484, 7132, 7845, 8630, 9493, 10442, 11487, 12635, 13899, 15289, 16818, 18500, 20350, 22385, 24623,
        27086, 29794, 32767 };
    static const int adjust[8] = { -1, -1, -1, -1, 2, 4, 6, 8 };
    static int predictor, index;
    jsize in_cap = (*env)->GetArrayLength(env, in), out_cap = (*env)->GetArrayLength(env, out);
    int n = in_len < in_cap ? in_len : in_cap, cap = out_len < out_cap ? out_len : out_cap, w = 0;
    if (n <= 0 || cap <= 0) return 0;
    jbyte *src = (*env)->GetByteArrayElements(env, in, NULL);
    jbyte *dst = (*env)->GetByteArrayElements(env, out, NULL);
    pthread_mutex_lock(&lock);
    for (int i = 0; i < n && w + 4 <= cap; i++) {
        for (int half = 0; half < 2; half++) {
            int code = half ? ((uint8_t)src[i] >> 4) : (src[i] & 15), step = steps[index];
            int diff = step >> 3;
            if (code & 4) diff += step;
            if (code & 2) diff += step >> 1;
            if (code & 1) diff += step >> 2;
            predictor += (code & 8) ? -diff : diff;
            predictor = predictor > 32767 ? 32767 : predictor < -32768 ? -32768 : predictor;
            index += adjust[code & 7];
            index = index < 0 ? 0 : index > 88 ? 88 : index;
            dst[w++] = (jbyte)(predictor & 0xFF);
            dst[w++] = (jbyte)((predictor >> 8) & 0xFF);
        }
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseByteArrayElements(env, in, src, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, out, dst, 0);
    return w;
}

/* ---- every other native: the plainest answer its caller accepts ---- */

#define ZERO_DEV_BUF(name) X2(jint, name)(JNIEnv *env, jobject thiz, DEV, jint io, jint h, BUF) { return 0; }
ZERO_DEV_BUF(X2LibLiveIpcamMjpeg)
ZERO_DEV_BUF(X2LibLiveNvrMjpeg)
ZERO_DEV_BUF(X2LibLiveNavMjpeg)
ZERO_DEV_BUF(X2LibLiveDHDMjpeg)
ZERO_DEV_BUF(X2LibTutkP2PPtzZoomIn)
ZERO_DEV_BUF(X2LibTutkP2PPtzZoomOut)
ZERO_DEV_BUF(X2LibTutkP2PPtzStop)
ZERO_DEV_BUF(X2LibTutkP2PLogout)
ZERO_DEV_BUF(X2LibOpenMic)
ZERO_DEV_BUF(X2LibCloseMic)

#define ZERO_PTZ(name) X2(jint, name)(JNIEnv *env, jobject thiz, DEV, jint speed, jint io) { return 0; }
ZERO_PTZ(X2LibPtzUp)
ZERO_PTZ(X2LibPtzDown)
ZERO_PTZ(X2LibPtzLeft)
ZERO_PTZ(X2LibPtzRight)
ZERO_PTZ(X2LibPtzStop)
ZERO_PTZ(X2LibPtzZoomIn)
ZERO_PTZ(X2LibPtzZoomOut)
ZERO_PTZ(X2LibPtzAuto)
ZERO_PTZ(X2LibPtzStopAuto)
ZERO_PTZ(X2LibPtzPreset1)
ZERO_PTZ(X2LibPtzPreset2)
ZERO_PTZ(X2LibPtzPreset3)
ZERO_PTZ(X2LibPtzPreset4)
ZERO_PTZ(X2LibDeviceIpcamDIDO)
ZERO_PTZ(X2LibDeviceNvrDIDO)
ZERO_PTZ(X2LibDeviceNvrDIDOForward)

#define ZERO_P2P(name) X2(jint, name)(JNIEnv *env, jobject thiz, PID, jint h, jint x, BUF) { return 0; }
ZERO_P2P(X2LibP2PPtzUp)
ZERO_P2P(X2LibP2PPtzDown)
ZERO_P2P(X2LibP2PPtzLeft)
ZERO_P2P(X2LibP2PPtzRight)
ZERO_P2P(X2LibP2PPtzZoomIn)
ZERO_P2P(X2LibP2PPtzZoomOut)
ZERO_P2P(X2LibP2PPtzAutoFocus)
ZERO_P2P(X2LibP2PPtzRelayLow)
ZERO_P2P(X2LibP2PPtzRelayHigh)
ZERO_P2P(X2LibP2PPtzStop)
ZERO_P2P(X2LibP2PAddAlarm)
ZERO_P2P(X2LibP2PDelAlarm)
ZERO_P2P(X2LibP2PGetAlarm)

#define ZERO_P2P2(name) X2(jint, name)(JNIEnv *env, jobject thiz, PID, jint h, jint a, jint b, BUF) { return 0; }
ZERO_P2P2(X2LibP2PPtzPreset)
ZERO_P2P2(X2LibP2PPtzAuto)
ZERO_P2P2(X2LibP2PPlaybackFF)
ZERO_P2P2(X2LibP2PPlaybackFR)

#define ZERO_P2P_H(name) X2(jint, name)(JNIEnv *env, jobject thiz, PID, jint h, BUF) { return 0; }
ZERO_P2P_H(X2LibP2PGetServer)
ZERO_P2P_H(X2LibP2PGetName)
ZERO_P2P_H(X2LibP2PGetFeature)

#define ZERO_H(name) X2(jint, name)(JNIEnv *env, jobject thiz, jint h) { return 0; }
ZERO_H(X2LibReconnect)
ZERO_H(X2LibH264ToYuvDecodeOpen)
ZERO_H(X2LibH264ToYuvDecodeClose)

#define ZERO_DEV_IO_BUF(name) X2(jint, name)(JNIEnv *env, jobject thiz, DEV, jint io, BUF) { return 0; }
ZERO_DEV_IO_BUF(X2LibGetServerDHD)
ZERO_DEV_IO_BUF(X2LibGetProfile)
ZERO_DEV_IO_BUF(X2LibGetStreamInfo)

X2(jint, X2LibGetCgiDHD)(JNIEnv *env, jobject thiz, DEV, jint io, jstring path, BUF) { return 0; }
X2(jint, X2LibP2PPlaybackGetRecDayOfMonDHD)(JNIEnv *env, jobject thiz, DEV, jint io, jint y, jint m, BUF) { return 0; }
X2(jint, X2LibP2PPlaybackGetRecDayOfDayDHD)(JNIEnv *env, jobject thiz, DEV, jint io, jint y, jint m, jint d, BUF) { return 0; }
X2(jint, X2LibPlaybackNCR373)(JNIEnv *env, jobject thiz, DEV, jint io, jint h, BUF, jlong offset) { return 0; }
X2(jint, X2LibOnvifInfo)(JNIEnv *env, jobject thiz, DEV, jint io) { return 0; }
X2(jint, X2LibOnvifInfoCallback)(JNIEnv *env, jobject thiz, DEV, jint io, jbyteArray event) { return 0; }
X2(jint, X2LibOnvifSetTime)(JNIEnv *env, jobject thiz, DEV, jint y, jint mo, jint d, jint h, jint mi, jint s, jint exe) { return 0; }
X2(void, X2LibGetServer)(JNIEnv *env, jobject thiz, DEV) { }
X2(jint, X2LibGetRecDate)(JNIEnv *env, jobject thiz, jint h, jint y, jint m) { return 0; }
X2(jint, X2LibSendAudio)(JNIEnv *env, jobject thiz, jbyteArray data, jint codec, jint len, jint ch) { return 0; }
X2(jint, X2LibPlaybackStartMulitCH)(JNIEnv *env, jobject thiz, jint id, jint h, jint y, jint mo, jint d, jint hh, jint mi, jint s, jintArray flags, BUF) { return 0; }
X2(jint, X2LibP2PReconnect)(JNIEnv *env, jobject thiz, jstring uid, jint port, jstring id, jstring pw, jint h, BUF) { return 0; }
X2(jint, X2LibP2PPlayLive)(JNIEnv *env, jobject thiz, jstring uid, jint port, jstring id, jstring pw, jint ch_no, jint key, BUF) { return 0; }
X2(jint, X2LibP2PLiveMjpeg)(JNIEnv *env, jobject thiz, jstring uid, jint port, jstring id, jstring pw, jint key, BUF) { return 0; }
X2(jint, X2LibP2PLiveMjpegMulitCH)(JNIEnv *env, jobject thiz, jstring uid, jint port, jstring id, jstring pw, jint ch_no, jint key, BUF, jintArray flags) { return 0; }
X2(jint, X2LibP2PSendAudio)(JNIEnv *env, jobject thiz, PID, jint h, jint ch_no, jbyteArray data, jint len, BUF) { return 0; }
X2(jint, X2LibP2PPlayback)(JNIEnv *env, jobject thiz, jstring uid, jint port, jstring id, jstring pw, jint ch_no, jint sub,
    jint y, jint mo, jint d, jint hh, jint mi, jint s) { return 0; }

/*
 * Stand-in for libhdvcm_core, the provider's SIP/media engine (with its camera capture and video
 * renderer), which cannot be had. It does no SIP, no media and no drawing: it keeps the core,
 * addresses, auth infos, proxy configs, call params and calls as real objects, plays the
 * registrar, the licence server and the remote party, and reports registration, NAT and call
 * states to the HdvcmCoreListener, always from inside iterate().
 *
 * Built by the build with:
 *   gcc -shared -fPIC -O1 -Wall -I$JAVA_HOME/include -I$JAVA_HOME/include/linux \
 *       -o libhdvcm_core.so stubs/native/hdvcm_core.c
 *
 * The remote side is driven through the Java system property "hdvcm.stub.remote". iterate()
 * takes it (System.clearProperty, so each value acts once) and acts on it:
 *   ring:<user>[@<host>]   the remote party calls us (a call from sip:<user>[@<host>]; an IP
 *   ring:<ip>[:<port>]     terminal is given as its address). Refused, with nothing reported,
 *                          when not registered, when max calls are reached (setMaxCalls, e.g. 0
 *                          during a GSM call) or while the user status is BUSY.
 *   hangup                 the remote party ends the current call: CALL_END 35522 when
 *                          connected, CALL_END 35525 before that (incoming or outgoing).
 *   busy                   the remote party of an unanswered outgoing call is busy: ERROR 35142.
 *   decline                the remote party declines an unanswered outgoing call: ERROR 35520.
 *   noanswer               outgoing calls keep ringing, unanswered, until "answer".
 *   answer                 undoes "noanswer"; a ringing outgoing call then connects.
 *   substream:on|off       the remote party starts/stops its second (dual) stream on the
 *                          connected call: DUALSTREAM_SUB_ON/OFF; "on" needs setBfcp(true).
 *   regfail                the registrar refuses us: REGISTRATION_FAILED 33304, until the app
 *                          clears its proxy/standard config or the network goes down.
 *   status:<code>          the engine reports displayStatus(<code>), e.g. 33300 (critical).
 *
 * Calls: an outgoing call goes OUTGOING_INIT, OUTGOING_PROGRESS, OUTGOING_RINGING and, one second
 * later, CONNECTED, STREAMS_RUNNING. With setStandardLicence(false) (the app's FLOATING licence)
 * a call needs a floating licence from this stand-in, which always refuses: the call ends with
 * ERROR 35146 (outgoing after OUTGOING_PROGRESS, incoming on acceptCall). terminateCall takes the
 * call out of the list at once, then iterate() reports CALL_END with 35523 (own cancel,
 * outgoing), 35524 (own rejection, incoming) or 35521 (own hang-up, connected), then IDLE.
 * Registration is OK once the network is up, the system is not busy and a default proxy config
 * (NAT mode) or a standard config (IP mode) is set; it is CLEARED when that stops being so.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <time.h>

#define PKG "com/zennolor/psn/android/hdvcm/manager/core/"
#define CORE(m) Java_com_zennolor_psn_android_hdvcm_manager_core_HdvcmCoreImpl_##m
#define CALL(m) Java_com_zennolor_psn_android_hdvcm_manager_core_HdvcmCallImpl_##m
#define PARAMS(m) Java_com_zennolor_psn_android_hdvcm_manager_core_HdvcmCallParamsImpl_##m
#define ADDR(m) Java_com_zennolor_psn_android_hdvcm_manager_core_HdvcmAddressImpl_##m
#define AUTH(m) Java_com_zennolor_psn_android_hdvcm_manager_core_HdvcmAuthInfoImpl_##m
#define PROXY(m) Java_com_zennolor_psn_android_hdvcm_manager_core_HdvcmProxyConfigImpl_##m
#define SELECTOR(m) Java_com_zennolor_psn_android_hdvcm_mediacont_video_display_AndroidRemoteSelector_##m
#define CAMERA(m) Java_com_zennolor_psn_android_hdvcm_mediacont_video_capture_AndroidCameraJniWrapper_##m
#define PTR(T, p) ((T *) (intptr_t) (p))
#define JPTR(p) ((jlong) (intptr_t) (p))
/* A core setter that only stores its value. */
#define SETTER(m, T, field) \
    JNIEXPORT void JNICALL CORE(m)(JNIEnv *env, jobject thiz, jlong p, T v) { if (p) PTR(core_t, p)->field = v; }

/* HdvcmCall.State, HdvcmCore.RegistrationState, HdvcmCore.NatState, HdvcmCall.MediastreamState */
enum { IDLE = 0, INCOMING_RECEIVED = 1, OUTGOING_INIT = 2, OUTGOING_PROGRESS = 3, OUTGOING_RINGING = 4,
       CONNECTED = 6, STREAMS_RUNNING = 7, ERROR = 12, CALL_END = 13 };
enum { REG_NONE = 0, REG_OK = 2, REG_CLEARED = 3, REG_FAILED = 4 };
enum { NAT_OK = 0, NAT_FAILURE = 1 };
enum { SUB_ON = 6, SUB_OFF = 7 };
/* Detail codes, from ApplicationErrorCode. */
enum { SIP_REGISTRATION_FAILURE = 33304, BUSY = 35142, FLOATING_LICENSE_GET_FAILURE = 35146,
       DECLINED = 35520, TALKING_DISCONNECT = 35521, TALKING_DISCONNECTED = 35522,
       OUTGOING_DISCONNECT_OWN = 35523, INCOMING_DISCONNECT_OWN = 35524, DISCONNECT_OUTSIDE = 35525 };

typedef struct addr { char *user, *host, *display; int port; } addr_t;
typedef struct proxy { char *identity, *proxy; int reg_enabled, registered; } proxy_t;
typedef struct auth { char *user, *pass; } auth_t;
typedef struct params {
    int video, menc, bw, bw_down, bw_up, pkt;
    float fps_down, fps_sub, fps_up, loss;
    char *tname;
} params_t;

struct core;
typedef struct call {
    struct call *next;
    struct core *core;      /* NULL once the call reached IDLE or its core was deleted */
    jobject jcall;          /* the one HdvcmCallImpl, held until IDLE */
    int state, notified, incoming, listed, accepted, end_state, end_code;
    int video, menc, camera, echo, audio_mode;
    double t, t_conn, t_end;
    addr_t *remote;
} call_t;

typedef struct core {
    jobject jcore, listener, jproxy;
    jclass cls_state, cls_reg, cls_nat, cls_media, cls_call, cls_mgr, cls_system;
    jmethodID state_from, reg_from, nat_from, media_from, call_new, mgr_route, clear_prop;
    jmethodID cb_call, cb_reg, cb_media, cb_display, cb_nat;
    call_t *calls;          /* every call until IDLE, oldest first */
    proxy_t *defcfg;        /* the core's copy of the default proxy config */
    auth_t *auth;
    addr_t *local;
    char *ip, *location, *menc_key, *std_ex_ip;
    int net_up, busy, paused, std_on, std_lan, std_wan, std_port, std_ex_port, standard;
    int max_calls, mic_muted, video_dev, video_up, video_down, vcap, vdisp, echo, hd720, bandwidth;
    int menc, bfcp, bfcp_lan, bfcp_lan_auto, bfcp_wan, dual_decode, user_status, mtu, qos;
    int lanport_auto, rotation, stun_count, lan_ports[6], wan_ports[6];
    double mic_volume;
    int reg, reg_fail, nat_pending, status_code, media_ev, noanswer, substream;
} core_t;

static pthread_mutex_t lk = PTHREAD_MUTEX_INITIALIZER;
#define LOCK() pthread_mutex_lock(&lk)
#define UNLOCK() pthread_mutex_unlock(&lk)

static double now(void)
{
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec + ts.tv_nsec / 1e9;
}

static char *dup_n(const char *s, size_t n)
{
    char *d = malloc(n + 1);
    if (d) {
        memcpy(d, s, n);
        d[n] = 0;
    }
    return d;
}

static char *dup_s(const char *s) { return s ? dup_n(s, strlen(s)) : NULL; }

static char *jstr(JNIEnv *env, jstring s)
{
    const char *u;
    char *d;
    if (!s) return NULL;
    u = (*env)->GetStringUTFChars(env, s, NULL);
    d = dup_s(u);
    (*env)->ReleaseStringUTFChars(env, s, u);
    return d;
}

static void set_str(char **dst, char *v)
{
    free(*dst);
    *dst = v;
}

static void check(JNIEnv *env)
{
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionDescribe(env); /* prints and clears */
}

/* ---------------------------------------------------------------- addresses */

static void addr_free(addr_t *a)
{
    if (!a) return;
    free(a->user);
    free(a->host);
    free(a->display);
    free(a);
}

/* sip:[user@]host[:port], as HdvcmManager.newOutgoingCall builds it. NULL when malformed. */
static addr_t *addr_parse(const char *s)
{
    const char *at, *hp, *colon, *q;
    addr_t *a;
    long port = 0;
    if (!s || strncmp(s, "sip:", 4)) return NULL;
    s += 4;
    at = strchr(s, '@');
    hp = at ? at + 1 : s;
    colon = strchr(hp, ':');
    if ((at && at == s) || colon == hp || !*hp || strchr(hp, '@') || strpbrk(s, " \t\"<>")) return NULL;
    if (colon) {
        if (!colon[1]) return NULL;
        for (q = colon + 1; *q; q++) {
            if (*q < '0' || *q > '9' || port > 65535) return NULL;
            port = port * 10 + (*q - '0');
        }
        if (port < 1 || port > 65535) return NULL;
    }
    a = calloc(1, sizeof *a);
    a->user = at ? dup_n(s, at - s) : NULL;
    a->host = colon ? dup_n(hp, colon - hp) : dup_s(hp);
    a->port = (int) port;
    return a;
}

static addr_t *addr_copy(const addr_t *a)
{
    addr_t *d = calloc(1, sizeof *d);
    d->user = dup_s(a->user);
    d->host = dup_s(a->host);
    d->display = dup_s(a->display);
    d->port = a->port;
    return d;
}

static void addr_uri(const addr_t *a, char *buf, size_t n)
{
    char port[16] = "";
    if (a->port) snprintf(port, sizeof port, ":%d", a->port);
    snprintf(buf, n, "sip:%s%s%s%s", a->user ? a->user : "", a->user ? "@" : "", a->host ? a->host : "", port);
}

/* The user part; an address without one (an IP terminal) gives host[:port]. */
static void addr_user(const addr_t *a, char *buf, size_t n)
{
    if (a->user) snprintf(buf, n, "%s", a->user);
    else if (a->port) snprintf(buf, n, "%s:%d", a->host ? a->host : "", a->port);
    else snprintf(buf, n, "%s", a->host ? a->host : "");
}

JNIEXPORT jlong JNICALL ADDR(newHdvcmAddressImpl)(JNIEnv *env, jobject thiz, jstring user, jstring display)
{
    addr_t *a = calloc(1, sizeof *a);
    a->host = jstr(env, user);
    a->display = jstr(env, display);
    return JPTR(a);
}

JNIEXPORT void JNICALL ADDR(delete)(JNIEnv *env, jobject thiz, jlong p)
{
    LOCK();
    addr_free(PTR(addr_t, p));
    UNLOCK();
}

JNIEXPORT jstring JNICALL ADDR(getDisplayName)(JNIEnv *env, jobject thiz, jlong p)
{
    char *d;
    jstring r;
    LOCK();
    d = p ? dup_s(PTR(addr_t, p)->display) : NULL;
    UNLOCK();
    r = d ? (*env)->NewStringUTF(env, d) : NULL;
    free(d);
    return r;
}

JNIEXPORT void JNICALL ADDR(setDisplayName)(JNIEnv *env, jobject thiz, jlong p, jstring display)
{
    char *d = jstr(env, display);
    LOCK();
    if (p) set_str(&PTR(addr_t, p)->display, d);
    else free(d);
    UNLOCK();
}

JNIEXPORT jstring JNICALL ADDR(getUserName)(JNIEnv *env, jobject thiz, jlong p)
{
    char buf[512] = "";
    LOCK();
    if (p) addr_user(PTR(addr_t, p), buf, sizeof buf);
    UNLOCK();
    return (*env)->NewStringUTF(env, buf);
}

JNIEXPORT jstring JNICALL ADDR(toUri)(JNIEnv *env, jobject thiz, jlong p)
{
    char buf[512] = "";
    LOCK();
    if (p) addr_uri(PTR(addr_t, p), buf, sizeof buf);
    UNLOCK();
    return (*env)->NewStringUTF(env, buf);
}

JNIEXPORT jstring JNICALL ADDR(toString)(JNIEnv *env, jobject thiz, jlong p)
{
    char uri[512] = "", buf[1024];
    addr_t *a = PTR(addr_t, p);
    LOCK();
    if (a) addr_uri(a, uri, sizeof uri);
    if (a && a->display && *a->display) snprintf(buf, sizeof buf, "\"%s\" <%s>", a->display, uri);
    else snprintf(buf, sizeof buf, "%s", uri);
    UNLOCK();
    return (*env)->NewStringUTF(env, buf);
}

/* ---------------------------------------------------------------- auth infos and proxy configs */

JNIEXPORT jlong JNICALL AUTH(newHdvcmAuthInfo)(JNIEnv *env, jobject thiz, jstring user, jstring pass)
{
    auth_t *a;
    char *u = jstr(env, user);
    if (!u || !*u) {
        free(u);
        return 0;
    }
    a = calloc(1, sizeof *a);
    a->user = u;
    a->pass = jstr(env, pass);
    return JPTR(a);
}

static void auth_free(auth_t *a)
{
    if (!a) return;
    free(a->user);
    free(a->pass);
    free(a);
}

JNIEXPORT void JNICALL AUTH(delete)(JNIEnv *env, jobject thiz, jlong p)
{
    auth_free(PTR(auth_t, p));
}

static void proxy_free(proxy_t *p)
{
    if (!p) return;
    free(p->identity);
    free(p->proxy);
    free(p);
}

JNIEXPORT jlong JNICALL PROXY(newHdvcmProxyConfig)(JNIEnv *env, jobject thiz)
{
    return JPTR(calloc(1, sizeof(proxy_t)));
}

JNIEXPORT void JNICALL PROXY(delete)(JNIEnv *env, jobject thiz, jlong p)
{
    LOCK();
    proxy_free(PTR(proxy_t, p));
    UNLOCK();
}

JNIEXPORT void JNICALL PROXY(setIdentity)(JNIEnv *env, jobject thiz, jlong p, jstring identity)
{
    char *s = jstr(env, identity);
    LOCK();
    set_str(&PTR(proxy_t, p)->identity, s);
    UNLOCK();
}

/* 0 for a sip: address that parses, -1 otherwise. */
JNIEXPORT jint JNICALL PROXY(setProxy)(JNIEnv *env, jobject thiz, jlong p, jstring proxy)
{
    char *s = jstr(env, proxy);
    addr_t *a = addr_parse(s);
    if (!a) {
        free(s);
        return -1;
    }
    addr_free(a);
    LOCK();
    set_str(&PTR(proxy_t, p)->proxy, s);
    UNLOCK();
    return 0;
}

JNIEXPORT void JNICALL PROXY(edit)(JNIEnv *env, jobject thiz, jlong p) {}

JNIEXPORT void JNICALL PROXY(done)(JNIEnv *env, jobject thiz, jlong p) {}

JNIEXPORT jstring JNICALL PROXY(getIdentity)(JNIEnv *env, jobject thiz, jlong p)
{
    char *s;
    jstring r;
    LOCK();
    s = dup_s(PTR(proxy_t, p)->identity);
    UNLOCK();
    r = s ? (*env)->NewStringUTF(env, s) : NULL;
    free(s);
    return r;
}

JNIEXPORT void JNICALL PROXY(enableRegister)(JNIEnv *env, jobject thiz, jlong p, jboolean en)
{
    LOCK();
    PTR(proxy_t, p)->reg_enabled = en;
    UNLOCK();
}

JNIEXPORT jboolean JNICALL PROXY(isRegistered)(JNIEnv *env, jobject thiz, jlong p)
{
    jboolean r;
    LOCK();
    r = PTR(proxy_t, p)->registered ? JNI_TRUE : JNI_FALSE;
    UNLOCK();
    return r;
}

/* ---------------------------------------------------------------- the core */

static jclass find_class(JNIEnv *env, const char *name)
{
    jclass l = (*env)->ExceptionCheck(env) ? NULL : (*env)->FindClass(env, name), g = NULL;
    if (l) {
        g = (*env)->NewGlobalRef(env, l);
        (*env)->DeleteLocalRef(env, l);
    }
    return g;
}

static void core_free(JNIEnv *env, core_t *c)
{
    jobject refs[] = { c->jcore, c->listener, c->jproxy, c->cls_state, c->cls_reg, c->cls_nat,
                       c->cls_media, c->cls_call, c->cls_mgr, c->cls_system };
    size_t i;
    for (i = 0; i < sizeof refs / sizeof refs[0]; i++)
        if (refs[i]) (*env)->DeleteGlobalRef(env, refs[i]);
    proxy_free(c->defcfg);
    auth_free(c->auth);
    /* c->local is not freed: the HdvcmAddressImpl wrappers of it do not own it and may outlive
       the core. */
    free(c->ip);
    free(c->location);
    free(c->menc_key);
    free(c->std_ex_ip);
    free(c);
}

/* The HdvcmCoreImpl constructor. Nothing is reported from here: callbacks wait for iterate(). */
JNIEXPORT jlong JNICALL CORE(newHdvcmCore)(JNIEnv *env, jobject thiz, jobject listener, jstring ua,
        jstring userdata, jstring rootca, jboolean alloc_rtp)
{
    core_t *c = calloc(1, sizeof *c);
    jclass lcls;
    c->jcore = (*env)->NewGlobalRef(env, thiz);
    c->listener = listener ? (*env)->NewGlobalRef(env, listener) : NULL;
    c->cls_state = find_class(env, PKG "HdvcmCall$State");
    c->cls_media = find_class(env, PKG "HdvcmCall$MediastreamState");
    c->cls_reg = find_class(env, PKG "HdvcmCore$RegistrationState");
    c->cls_nat = find_class(env, PKG "HdvcmCore$NatState");
    c->cls_call = find_class(env, PKG "HdvcmCallImpl");
    c->cls_mgr = find_class(env, "com/zennolor/psn/android/hdvcm/manager/HdvcmManager");
    c->cls_system = find_class(env, "java/lang/System");
    lcls = find_class(env, PKG "HdvcmCoreListener");
    if (!c->cls_state || !c->cls_media || !c->cls_reg || !c->cls_nat || !c->cls_call || !c->cls_mgr
            || !c->cls_system || !lcls) {
        check(env);
        if (lcls) (*env)->DeleteGlobalRef(env, lcls);
        core_free(env, c);
        return 0;
    }
    c->state_from = (*env)->GetStaticMethodID(env, c->cls_state, "fromInt", "(I)L" PKG "HdvcmCall$State;");
    c->media_from = (*env)->GetStaticMethodID(env, c->cls_media, "fromInt", "(I)L" PKG "HdvcmCall$MediastreamState;");
    c->reg_from = (*env)->GetStaticMethodID(env, c->cls_reg, "fromInt", "(I)L" PKG "HdvcmCore$RegistrationState;");
    c->nat_from = (*env)->GetStaticMethodID(env, c->cls_nat, "fromInt", "(I)L" PKG "HdvcmCore$NatState;");
    c->call_new = (*env)->GetMethodID(env, c->cls_call, "<init>", "(J)V");
    c->mgr_route = (*env)->GetStaticMethodID(env, c->cls_mgr, "changeAudioRouteOn", "()V");
    c->clear_prop = (*env)->GetStaticMethodID(env, c->cls_system, "clearProperty",
                                              "(Ljava/lang/String;)Ljava/lang/String;");
    c->cb_call = (*env)->GetMethodID(env, lcls, "callState",
            "(L" PKG "HdvcmCore;L" PKG "HdvcmCall;L" PKG "HdvcmCall$State;I)V");
    c->cb_reg = (*env)->GetMethodID(env, lcls, "registrationState",
            "(L" PKG "HdvcmCore;L" PKG "HdvcmProxyConfig;L" PKG "HdvcmCore$RegistrationState;I)V");
    c->cb_media = (*env)->GetMethodID(env, lcls, "mediastreamState",
            "(L" PKG "HdvcmCall;L" PKG "HdvcmCall$MediastreamState;)V");
    c->cb_display = (*env)->GetMethodID(env, lcls, "displayStatus", "(L" PKG "HdvcmCore;I)V");
    c->cb_nat = (*env)->GetMethodID(env, lcls, "natState", "(L" PKG "HdvcmCore;L" PKG "HdvcmCore$NatState;)V");
    (*env)->DeleteGlobalRef(env, lcls);
    if ((*env)->ExceptionCheck(env)) {
        check(env);
        core_free(env, c);
        return 0;
    }
    c->local = calloc(1, sizeof(addr_t));
    c->max_calls = 1;
    c->busy = 1;
    c->video_up = c->video_down = c->vcap = c->vdisp = 1;
    c->mic_volume = 1;
    c->media_ev = -1;
    return JPTR(c);
}

/* HdvcmCoreImpl.destroy. Calls still alive lose their core; their HdvcmCallImpl finalize frees them. */
JNIEXPORT void JNICALL CORE(delete)(JNIEnv *env, jobject thiz, jlong p)
{
    core_t *c = PTR(core_t, p);
    call_t *call, *next;
    if (!c) return;
    LOCK();
    call = c->calls;
    c->calls = NULL;
    for (next = call; next; next = next->next) next->core = NULL;
    UNLOCK();
    for (; call; call = next) {
        next = call->next;
        if (call->jcall) (*env)->DeleteGlobalRef(env, call->jcall);
        call->jcall = NULL;
        call->next = NULL;
    }
    core_free(env, c);
}

static int listed_count(core_t *c)
{
    int n = 0;
    call_t *call;
    for (call = c->calls; call; call = call->next) n += call->listed;
    return n;
}

static call_t *listed_at(core_t *c, int i)
{
    call_t *call;
    for (call = c->calls; call; call = call->next)
        if (call->listed && i-- == 0) return call;
    return NULL;
}

static int reg_wanted(core_t *c)
{
    if (c->reg_fail) return REG_FAILED;
    if (c->net_up && !c->busy && !c->paused && ((c->defcfg && c->defcfg->reg_enabled) || c->std_on))
        return REG_OK;
    return REG_CLEARED;
}

/* Takes the call out of the list; iterate() then reports end_state with the code, then IDLE. */
static void end_call(call_t *call, int end_state, int code)
{
    call->listed = 0;
    call->end_state = end_state;
    call->end_code = code;
    if (call->t_conn && !call->t_end) call->t_end = now();
    if (call->core && listed_count(call->core) == 0) call->core->substream = 0;
}

static int connected(call_t *call)
{
    return call && call->t_conn && !call->end_state;
}

/* A new call with its one HdvcmCallImpl, not yet in any list. Called without the lock held, as
   it runs the Java constructor. */
static call_t *new_call(JNIEnv *env, core_t *c, const addr_t *remote, int video)
{
    call_t *call = calloc(1, sizeof *call);
    jobject o = (*env)->NewObject(env, c->cls_call, c->call_new, JPTR(call));
    if (!o) {
        check(env);
        free(call);
        return NULL;
    }
    call->jcall = (*env)->NewGlobalRef(env, o);
    (*env)->DeleteLocalRef(env, o);
    call->remote = addr_copy(remote);
    call->video = call->camera = video;
    call->echo = c->echo;
    call->t = now();
    return call;
}

/* Puts the call at the end of the core's list, or drops it (its finalize frees it) when the
   core has no room. Returns 0 when added. */
static int add_call(JNIEnv *env, core_t *c, call_t *call)
{
    call_t **pp;
    LOCK();
    if (listed_count(c) >= c->max_calls || (call->incoming && c->user_status)) {
        UNLOCK();
        (*env)->DeleteGlobalRef(env, call->jcall);
        call->jcall = NULL;
        return -1;
    }
    for (pp = &c->calls; *pp; pp = &(*pp)->next) {}
    *pp = call;
    call->core = c;
    call->listed = 1;
    call->menc = c->menc;
    UNLOCK();
    return 0;
}

/* ------------------------------------------------ iterate(): the remote side and the callbacks */

enum { EV_NONE, EV_CALL, EV_REG, EV_NAT, EV_DISPLAY, EV_MEDIA };
typedef struct ev { int kind, a, b; jobject obj; jobject release; } ev_t;

static void call_event(JNIEnv *env, ev_t *e, call_t *call, int state, int code)
{
    call->state = state;
    e->kind = EV_CALL;
    e->a = state;
    e->b = code;
    e->obj = (*env)->NewLocalRef(env, call->jcall);
}

/* Picks the next event and applies its state change; called with the lock held. */
static void next_event(JNIEnv *env, core_t *c, ev_t *e)
{
    call_t **pp, *call;
    int w = reg_wanted(c);
    e->kind = EV_NONE;
    e->obj = e->release = NULL;
    if (w != c->reg && !(w == REG_CLEARED && c->reg == REG_NONE)) {
        c->reg = w;
        if (c->defcfg) c->defcfg->registered = w == REG_OK;
        e->kind = EV_REG;
        e->a = w;
        e->b = w == REG_FAILED ? SIP_REGISTRATION_FAILURE : 0;
        e->obj = c->jproxy ? (*env)->NewLocalRef(env, c->jproxy) : NULL;
        return;
    }
    if (c->nat_pending) {
        c->nat_pending = 0;
        e->kind = EV_NAT;
        e->a = c->net_up ? NAT_OK : NAT_FAILURE;
        return;
    }
    if (c->status_code) {
        e->kind = EV_DISPLAY;
        e->a = c->status_code;
        c->status_code = 0;
        return;
    }
    if (c->media_ev >= 0) {
        call = listed_at(c, 0);
        e->kind = EV_MEDIA;
        e->a = c->media_ev;
        e->obj = call ? (*env)->NewLocalRef(env, call->jcall) : NULL;
        c->media_ev = -1;
        return;
    }
    for (pp = &c->calls; (call = *pp); pp = &call->next) {
        if (call->end_state) {
            if (call->state != call->end_state) {
                call_event(env, e, call, call->end_state, call->end_code);
            } else {
                /* IDLE: the call leaves the core and its global reference goes after the callback. */
                call_event(env, e, call, IDLE, 0);
                *pp = call->next;
                call->next = NULL;
                call->core = NULL;
                e->release = call->jcall;
                call->jcall = NULL;
            }
            return;
        }
        if (!call->notified) {
            call->notified = 1;
            call_event(env, e, call, call->state, 0);
            return;
        }
        switch (call->state) {
        case OUTGOING_INIT:
            call_event(env, e, call, OUTGOING_PROGRESS, 0);
            return;
        case OUTGOING_PROGRESS:
            /* The floating licence is asked for here, and always refused. */
            if (!c->standard) {
                end_call(call, ERROR, FLOATING_LICENSE_GET_FAILURE);
                call_event(env, e, call, ERROR, FLOATING_LICENSE_GET_FAILURE);
            } else {
                call->t = now();
                call_event(env, e, call, OUTGOING_RINGING, 0);
            }
            return;
        case OUTGOING_RINGING:
        case INCOMING_RECEIVED:
            /* The remote party answers a second after ringing; we answer with acceptCall. */
            if (call->incoming ? !call->accepted : (c->noanswer || now() - call->t < 1.0)) break;
            call->t_conn = now();
            call_event(env, e, call, CONNECTED, 0);
            return;
        case CONNECTED:
            call_event(env, e, call, STREAMS_RUNNING, 0);
            return;
        }
    }
}

static void dispatch(JNIEnv *env, core_t *c, ev_t *e)
{
    jobject en = NULL;
    switch (e->kind) {
    case EV_CALL:
        en = (*env)->CallStaticObjectMethod(env, c->cls_state, c->state_from, e->a);
        check(env);
        if (en && c->listener)
            (*env)->CallVoidMethod(env, c->listener, c->cb_call, c->jcore, e->obj, en, e->b);
        break;
    case EV_REG:
        en = (*env)->CallStaticObjectMethod(env, c->cls_reg, c->reg_from, e->a);
        check(env);
        if (en && c->listener)
            (*env)->CallVoidMethod(env, c->listener, c->cb_reg, c->jcore, e->obj, en, e->b);
        break;
    case EV_NAT:
        en = (*env)->CallStaticObjectMethod(env, c->cls_nat, c->nat_from, e->a);
        check(env);
        if (en && c->listener) (*env)->CallVoidMethod(env, c->listener, c->cb_nat, c->jcore, en);
        break;
    case EV_DISPLAY:
        if (c->listener) (*env)->CallVoidMethod(env, c->listener, c->cb_display, c->jcore, e->a);
        break;
    case EV_MEDIA:
        en = (*env)->CallStaticObjectMethod(env, c->cls_media, c->media_from, e->a);
        check(env);
        if (en && c->listener) (*env)->CallVoidMethod(env, c->listener, c->cb_media, e->obj, en);
        break;
    }
    check(env);
    if (en) (*env)->DeleteLocalRef(env, en);
    if (e->obj) (*env)->DeleteLocalRef(env, e->obj);
    if (e->release) (*env)->DeleteGlobalRef(env, e->release);
}

/* Acts on one value of the "hdvcm.stub.remote" property (see the top of this file). */
static void remote_command(JNIEnv *env, core_t *c, const char *cmd)
{
    call_t *call;
    if (!strncmp(cmd, "ring:", 5)) {
        char *uri = malloc(strlen(cmd) + 1);
        addr_t *a;
        int ok;
        sprintf(uri, "sip:%s", cmd + 5);
        a = addr_parse(uri);
        free(uri);
        LOCK();
        ok = a && reg_wanted(c) == REG_OK;
        UNLOCK();
        call = ok ? new_call(env, c, a, c->video_up) : NULL;
        if (call) {
            call->incoming = 1;
            call->state = INCOMING_RECEIVED;
            if (add_call(env, c, call)) call = NULL;
        }
        if (!call) fprintf(stderr, "hdvcm stub: %s refused (bad address, not registered, busy or max calls)\n", cmd);
        addr_free(a);
        return;
    }
    LOCK();
    call = listed_at(c, 0);
    if (!strcmp(cmd, "hangup") && call) {
        end_call(call, CALL_END, connected(call) ? TALKING_DISCONNECTED : DISCONNECT_OUTSIDE);
    } else if ((!strcmp(cmd, "busy") || !strcmp(cmd, "decline")) && call && !call->incoming && !call->t_conn) {
        end_call(call, ERROR, cmd[0] == 'b' ? BUSY : DECLINED);
    } else if (!strcmp(cmd, "noanswer") || !strcmp(cmd, "answer")) {
        c->noanswer = cmd[0] == 'n';
    } else if (!strcmp(cmd, "substream:on") && connected(call) && c->bfcp && !c->substream) {
        c->substream = 1;
        c->media_ev = SUB_ON;
    } else if (!strcmp(cmd, "substream:off") && connected(call) && c->substream) {
        c->substream = 0;
        c->media_ev = SUB_OFF;
    } else if (!strcmp(cmd, "regfail") && reg_wanted(c) == REG_OK) {
        c->reg_fail = 1;
    } else if (!strncmp(cmd, "status:", 7) && atoi(cmd + 7)) {
        c->status_code = atoi(cmd + 7);
    } else {
        fprintf(stderr, "hdvcm stub: %s ignored (no call in a state it applies to, or unknown)\n", cmd);
    }
    UNLOCK();
}

JNIEXPORT void JNICALL CORE(iterate)(JNIEnv *env, jobject thiz, jlong p)
{
    core_t *c = PTR(core_t, p);
    jstring key, val;
    ev_t e;
    int i;
    if (!c) return;
    key = (*env)->NewStringUTF(env, "hdvcm.stub.remote");
    val = (*env)->CallStaticObjectMethod(env, c->cls_system, c->clear_prop, key);
    check(env);
    if (val) {
        char *cmd = jstr(env, val);
        if (cmd) remote_command(env, c, cmd);
        free(cmd);
        (*env)->DeleteLocalRef(env, val);
    }
    (*env)->DeleteLocalRef(env, key);
    /* One state change per event, each applied before its callback; bounded so iterate returns. */
    for (i = 0; i < 32; i++) {
        LOCK();
        next_event(env, c, &e);
        UNLOCK();
        if (e.kind == EV_NONE) break;
        dispatch(env, c, &e);
    }
}

/* ---------------------------------------------------------------- core: calls */

JNIEXPORT jobject JNICALL CORE(inviteAddressWithParams)(JNIEnv *env, jobject thiz, jlong p, jlong addr, jlong prm)
{
    core_t *c = PTR(core_t, p);
    call_t *call;
    int room;
    if (!c || !addr) return NULL;
    LOCK();
    room = listed_count(c) < c->max_calls;
    UNLOCK();
    if (!room) return NULL;
    call = new_call(env, c, PTR(addr_t, addr), prm ? PTR(params_t, prm)->video : c->video_up);
    if (!call) return NULL;
    call->state = OUTGOING_INIT;
    if (add_call(env, c, call)) return NULL;
    return (*env)->NewLocalRef(env, call->jcall);
}

JNIEXPORT void JNICALL CORE(acceptCall)(JNIEnv *env, jobject thiz, jlong p, jlong cp)
{
    core_t *c = PTR(core_t, p);
    call_t *call = PTR(call_t, cp);
    if (!c || !call) return;
    LOCK();
    if (call->core == c && call->listed && call->incoming && call->state == INCOMING_RECEIVED && !call->accepted) {
        if (!c->standard) end_call(call, ERROR, FLOATING_LICENSE_GET_FAILURE);
        else call->accepted = 1;
    }
    UNLOCK();
}

static void terminate(call_t *call)
{
    if (!call->listed) return;
    end_call(call, CALL_END, call->t_conn ? TALKING_DISCONNECT
                             : call->incoming ? INCOMING_DISCONNECT_OWN : OUTGOING_DISCONNECT_OWN);
}

JNIEXPORT void JNICALL CORE(terminateCall)(JNIEnv *env, jobject thiz, jlong p, jlong cp)
{
    core_t *c = PTR(core_t, p);
    call_t *call = PTR(call_t, cp);
    if (!c || !call) return;
    LOCK();
    if (call->core == c) terminate(call);
    UNLOCK();
}

JNIEXPORT void JNICALL CORE(terminateAllCalls)(JNIEnv *env, jobject thiz, jlong p)
{
    core_t *c = PTR(core_t, p);
    call_t *call;
    if (!c) return;
    LOCK();
    for (call = c->calls; call; call = call->next) terminate(call);
    UNLOCK();
}

JNIEXPORT jint JNICALL CORE(updateCall)(JNIEnv *env, jobject thiz, jlong p, jlong cp, jlong prm)
{
    call_t *call = PTR(call_t, cp);
    jint r = -1;
    LOCK();
    if (call && call->listed) {
        if (prm) call->video = PTR(params_t, prm)->video;
        r = 0;
    }
    UNLOCK();
    return r;
}

JNIEXPORT jboolean JNICALL CORE(isInCall)(JNIEnv *env, jobject thiz, jlong p)
{
    jboolean r;
    if (!p) return JNI_FALSE;
    LOCK();
    r = listed_count(PTR(core_t, p)) > 0;
    UNLOCK();
    return r;
}

JNIEXPORT jboolean JNICALL CORE(isInComingInvitePending)(JNIEnv *env, jobject thiz, jlong p)
{
    call_t *call;
    jboolean r;
    if (!p) return JNI_FALSE;
    LOCK();
    call = listed_at(PTR(core_t, p), 0);
    r = call && call->incoming && call->state == INCOMING_RECEIVED && !call->accepted;
    UNLOCK();
    return r;
}

JNIEXPORT jint JNICALL CORE(getCallsNb)(JNIEnv *env, jobject thiz, jlong p)
{
    jint n;
    if (!p) return 0;
    LOCK();
    n = listed_count(PTR(core_t, p));
    UNLOCK();
    return n;
}

JNIEXPORT jobject JNICALL CORE(getCall)(JNIEnv *env, jobject thiz, jlong p, jint i)
{
    call_t *call;
    jobject r = NULL;
    if (!p) return NULL;
    LOCK();
    call = listed_at(PTR(core_t, p), i);
    if (call) r = (*env)->NewLocalRef(env, call->jcall);
    UNLOCK();
    return r;
}

JNIEXPORT jobject JNICALL CORE(getCurrentCall)(JNIEnv *env, jobject thiz, jlong p)
{
    return CORE(getCall)(env, thiz, p, 0);
}

JNIEXPORT jint JNICALL CORE(getMaxCalls)(JNIEnv *env, jobject thiz, jlong p)
{
    return p ? PTR(core_t, p)->max_calls : 0;
}

SETTER(setMaxCalls, jint, max_calls)

JNIEXPORT jlong JNICALL CORE(createDefaultCallParams)(JNIEnv *env, jobject thiz, jlong p)
{
    params_t *prm = calloc(1, sizeof *prm);
    core_t *c = PTR(core_t, p);
    prm->video = c ? c->video_up : 0;
    prm->menc = c ? c->menc : 0;
    prm->fps_down = prm->fps_sub = prm->fps_up = prm->loss = -1;
    return JPTR(prm);
}

/* ---------------------------------------------------------------- core: registration and setup */

JNIEXPORT void JNICALL CORE(networkUp)(JNIEnv *env, jobject thiz, jlong p, jstring ip)
{
    core_t *c = PTR(core_t, p);
    char *s = jstr(env, ip);
    if (!c) {
        free(s);
        return;
    }
    LOCK();
    set_str(&c->ip, s);
    c->net_up = 1;
    UNLOCK();
}

JNIEXPORT void JNICALL CORE(networkDown)(JNIEnv *env, jobject thiz, jlong p)
{
    core_t *c = PTR(core_t, p);
    if (!c) return;
    LOCK();
    c->net_up = 0;
    c->reg_fail = 0;
    UNLOCK();
}

SETTER(systemBusy, jboolean, busy)
SETTER(sipPause, jboolean, paused)

JNIEXPORT void JNICALL CORE(checkNatState)(JNIEnv *env, jobject thiz, jlong p)
{
    if (p) PTR(core_t, p)->nat_pending = 1;
}

JNIEXPORT jint JNICALL CORE(addProxyConfig)(JNIEnv *env, jobject thiz, jobject jcfg, jlong p, jlong cfg)
{
    core_t *c = PTR(core_t, p);
    jobject old, g;
    if (!c || !cfg || !jcfg || !PTR(proxy_t, cfg)->proxy) return -1;
    g = (*env)->NewGlobalRef(env, jcfg);
    LOCK();
    old = c->jproxy;
    c->jproxy = g;
    UNLOCK();
    if (old) (*env)->DeleteGlobalRef(env, old);
    return 0;
}

JNIEXPORT void JNICALL CORE(setDefaultProxyConfig)(JNIEnv *env, jobject thiz, jlong p, jlong cfg)
{
    core_t *c = PTR(core_t, p);
    proxy_t *src = PTR(proxy_t, cfg), *d;
    if (!c || !src) return;
    LOCK();
    d = calloc(1, sizeof *d);
    d->identity = dup_s(src->identity);
    d->proxy = dup_s(src->proxy);
    d->reg_enabled = src->reg_enabled;
    proxy_free(c->defcfg);
    c->defcfg = d;
    UNLOCK();
}

JNIEXPORT jlong JNICALL CORE(getDefaultProxyConfig)(JNIEnv *env, jobject thiz, jlong p)
{
    return p ? JPTR(PTR(core_t, p)->defcfg) : 0;
}

JNIEXPORT void JNICALL CORE(clearProxyConfigs)(JNIEnv *env, jobject thiz, jlong p)
{
    core_t *c = PTR(core_t, p);
    jobject old;
    if (!c) return;
    LOCK();
    proxy_free(c->defcfg);
    c->defcfg = NULL;
    old = c->jproxy;
    c->jproxy = NULL;
    c->reg_fail = 0;
    UNLOCK();
    if (old) (*env)->DeleteGlobalRef(env, old);
}

JNIEXPORT jint JNICALL CORE(addAuthInfo)(JNIEnv *env, jobject thiz, jlong p, jlong ap)
{
    core_t *c = PTR(core_t, p);
    auth_t *a = PTR(auth_t, ap), *d;
    if (!c || !a) return -1;
    d = calloc(1, sizeof *d);
    d->user = dup_s(a->user);
    d->pass = dup_s(a->pass);
    LOCK();
    auth_free(c->auth);
    c->auth = d;
    UNLOCK();
    return 0;
}

JNIEXPORT void JNICALL CORE(clearAuthInfos)(JNIEnv *env, jobject thiz, jlong p)
{
    core_t *c = PTR(core_t, p);
    if (!c) return;
    LOCK();
    auth_free(c->auth);
    c->auth = NULL;
    UNLOCK();
}

JNIEXPORT void JNICALL CORE(addStandardConfig)(JNIEnv *env, jobject thiz, jlong p, jint lan, jint wan, jint port,
        jboolean enable_wan, jboolean enable_lan)
{
    core_t *c = PTR(core_t, p);
    if (!c) return;
    LOCK();
    c->std_on = 1;
    c->std_lan = lan;
    c->std_wan = wan;
    c->std_port = port;
    UNLOCK();
}

/* Static NAT: the outside address (NULL when it comes from STUN) and SIP port. */
JNIEXPORT void JNICALL CORE(addStandardConfigEx)(JNIEnv *env, jobject thiz, jlong p, jstring wan_ip, jint port)
{
    core_t *c = PTR(core_t, p);
    char *s = jstr(env, wan_ip);
    if (!c) {
        free(s);
        return;
    }
    LOCK();
    set_str(&c->std_ex_ip, s);
    c->std_ex_port = port;
    UNLOCK();
}

JNIEXPORT void JNICALL CORE(clearStandardConfig)(JNIEnv *env, jobject thiz, jlong p)
{
    core_t *c = PTR(core_t, p);
    if (!c) return;
    LOCK();
    c->std_on = 0;
    c->std_ex_port = 0;
    set_str(&c->std_ex_ip, NULL);
    c->reg_fail = 0;
    UNLOCK();
}

/* The address the others reach us at: the static NAT outside address, the IP-mode address, or
   the identity of the default proxy config. The object stays the core's. */
JNIEXPORT jlong JNICALL CORE(getLocalAddress)(JNIEnv *env, jobject thiz, jlong p)
{
    core_t *c = PTR(core_t, p);
    addr_t *l, *id = NULL;
    if (!c) return 0;
    LOCK();
    l = c->local;
    set_str(&l->user, NULL);
    set_str(&l->display, dup_s(c->location));
    l->port = 0;
    if (!c->std_ex_port && !c->std_on && c->defcfg) id = addr_parse(c->defcfg->identity);
    if (id) {
        set_str(&l->user, dup_s(id->user));
        set_str(&l->host, dup_s(id->host));
        l->port = id->port;
        addr_free(id);
    } else {
        set_str(&l->host, dup_s(c->std_ex_port && c->std_ex_ip ? c->std_ex_ip : c->ip ? c->ip : "0.0.0.0"));
        l->port = c->std_ex_port ? c->std_ex_port : c->std_on ? c->std_port : 0;
    }
    UNLOCK();
    return JPTR(l);
}

JNIEXPORT jlong JNICALL CORE(interpretUrl)(JNIEnv *env, jobject thiz, jlong p, jstring url)
{
    char *s = jstr(env, url);
    addr_t *a = addr_parse(s);
    free(s);
    return JPTR(a);
}

/* ---------------------------------------------------------------- core: settings */

SETTER(setStandardLicence, jboolean, standard)

JNIEXPORT void JNICALL CORE(setMediaEncryption)(JNIEnv *env, jobject thiz, jlong p, jint menc, jstring key)
{
    core_t *c = PTR(core_t, p);
    char *s = jstr(env, key);
    if (!c) {
        free(s);
        return;
    }
    LOCK();
    c->menc = menc;
    set_str(&c->menc_key, s);
    UNLOCK();
}

JNIEXPORT void JNICALL CORE(setLocationName)(JNIEnv *env, jobject thiz, jlong p, jstring name)
{
    core_t *c = PTR(core_t, p);
    char *s = jstr(env, name);
    if (!c) {
        free(s);
        return;
    }
    LOCK();
    set_str(&c->location, s);
    UNLOCK();
}

SETTER(setUserStatus, jint, user_status)

JNIEXPORT void JNICALL CORE(setVideoPolicy)(JNIEnv *env, jobject thiz, jlong p, jboolean up, jboolean down)
{
    if (!p) return;
    PTR(core_t, p)->video_up = up;
    PTR(core_t, p)->video_down = down;
}

JNIEXPORT void JNICALL CORE(enableVideo)(JNIEnv *env, jobject thiz, jlong p, jboolean vcap, jboolean vdisp)
{
    if (!p) return;
    PTR(core_t, p)->vcap = vcap;
    PTR(core_t, p)->vdisp = vdisp;
}

SETTER(enableEchoCancellation, jboolean, echo)
SETTER(setHD720p, jboolean, hd720)
SETTER(setBandwidth, jint, bandwidth)
SETTER(setBfcp, jboolean, bfcp)
SETTER(setDualDecode, jboolean, dual_decode)

JNIEXPORT void JNICALL CORE(setBfcpportLan)(JNIEnv *env, jobject thiz, jlong p, jint port, jboolean automatic)
{
    if (!p) return;
    PTR(core_t, p)->bfcp_lan = port;
    PTR(core_t, p)->bfcp_lan_auto = automatic;
}

SETTER(setBfcpportWan, jint, bfcp_wan)

JNIEXPORT void JNICALL CORE(clearPortConfigLan)(JNIEnv *env, jobject thiz, jlong p)
{
    if (p) memset(PTR(core_t, p)->lan_ports, 0, sizeof PTR(core_t, p)->lan_ports);
}

JNIEXPORT void JNICALL CORE(clearPortConfigWan)(JNIEnv *env, jobject thiz, jlong p)
{
    if (p) memset(PTR(core_t, p)->wan_ports, 0, sizeof PTR(core_t, p)->wan_ports);
}

JNIEXPORT void JNICALL CORE(addPortConfigLan)(JNIEnv *env, jobject thiz, jlong p, jint slot, jint port)
{
    if (p && slot >= 0 && slot < 6) PTR(core_t, p)->lan_ports[slot] = port;
}

JNIEXPORT void JNICALL CORE(addPortConfigWan)(JNIEnv *env, jobject thiz, jlong p, jint slot, jint port)
{
    if (p && slot >= 0 && slot < 6) PTR(core_t, p)->wan_ports[slot] = port;
}

JNIEXPORT jint JNICALL CORE(addStunServer)(JNIEnv *env, jobject thiz, jlong p, jstring server, jint port,
        jint protocol, jstring backend)
{
    if (!p || !server) return -1;
    PTR(core_t, p)->stun_count++;
    return 0;
}

JNIEXPORT void JNICALL CORE(clearStunServer)(JNIEnv *env, jobject thiz, jlong p)
{
    if (p) PTR(core_t, p)->stun_count = 0;
}

SETTER(setMtu, jint, mtu)
SETTER(setQos, jboolean, qos)
SETTER(setLanportAuto, jboolean, lanport_auto)
SETTER(setMicVolume, jdouble, mic_volume)
SETTER(muteMic, jboolean, mic_muted)

JNIEXPORT jboolean JNICALL CORE(isMicMuted)(JNIEnv *env, jobject thiz, jlong p)
{
    return p && PTR(core_t, p)->mic_muted;
}

JNIEXPORT jint JNICALL CORE(setVideoDevice)(JNIEnv *env, jobject thiz, jlong p, jint id)
{
    if (!p) return -1;
    PTR(core_t, p)->video_dev = id;
    return 0;
}

JNIEXPORT jint JNICALL CORE(getVideoDevice)(JNIEnv *env, jobject thiz, jlong p)
{
    return p ? PTR(core_t, p)->video_dev : 0;
}

SETTER(setDeviceRotation, jint, rotation)

/* The windows belong to the renderer and camera, which this stand-in does not have. */
JNIEXPORT void JNICALL CORE(setPreviewWindowId)(JNIEnv *env, jobject thiz, jlong p, jobject w, jobject dummy) {}

JNIEXPORT void JNICALL CORE(setVideoWindowId)(JNIEnv *env, jobject thiz, jlong p, jobject w) {}

/* A fixed codec table; PayloadTypeImpl holds pointers into it. */
static struct payload { const char *mime; int rate, enabled; } payloads[] = {
    { "H264", 90000, 1 }, { "PCMU", 8000, 1 }, { "PCMA", 8000, 1 }, { "G722", 8000, 1 },
};

JNIEXPORT jlong JNICALL CORE(findPayloadType)(JNIEnv *env, jobject thiz, jlong p, jstring mime, jint rate)
{
    char *m = jstr(env, mime);
    size_t i;
    jlong r = 0;
    for (i = 0; m && i < sizeof payloads / sizeof payloads[0]; i++)
        if (!strcasecmp(payloads[i].mime, m) && payloads[i].rate == rate) r = JPTR(&payloads[i]);
    free(m);
    return r;
}

JNIEXPORT jint JNICALL CORE(enablePayloadType)(JNIEnv *env, jobject thiz, jlong p, jlong pt, jboolean en)
{
    if (!pt) return -1;
    PTR(struct payload, pt)->enabled = en;
    return 0;
}

/* ---------------------------------------------------------------- core: statistics */

static jintArray video_size(JNIEnv *env, jlong p, int sub)
{
    core_t *c = PTR(core_t, p);
    call_t *call;
    jint wh[2] = { -1, -1 };
    jintArray r = (*env)->NewIntArray(env, 2);
    if (c) {
        LOCK();
        call = listed_at(c, 0);
        if (connected(call) && call->video && (!sub || c->substream)) {
            wh[0] = c->hd720 ? 1280 : 640;
            wh[1] = c->hd720 ? 720 : 480;
        }
        UNLOCK();
    }
    if (r) (*env)->SetIntArrayRegion(env, r, 0, 2, wh);
    return r;
}

JNIEXPORT jintArray JNICALL CORE(getUploadVideoSize)(JNIEnv *env, jobject thiz, jlong p) { return video_size(env, p, 0); }

JNIEXPORT jintArray JNICALL CORE(getDownloadVideoSize)(JNIEnv *env, jobject thiz, jlong p) { return video_size(env, p, 0); }

JNIEXPORT jintArray JNICALL CORE(getDownloadVideoSizeSub)(JNIEnv *env, jobject thiz, jlong p) { return video_size(env, p, 1); }

JNIEXPORT jboolean JNICALL CORE(get_1subStream)(JNIEnv *env, jobject thiz, jlong p)
{
    return p && PTR(core_t, p)->substream;
}

/* ---------------------------------------------------------------- calls */

/* Frees the call once its HdvcmCallImpl is finalized (never before IDLE, the global reference
   keeps it alive). The remote address is left: HdvcmAddressImpl wrappers of it do not own it and
   may outlive the call (HdvcmService keeps one). */
JNIEXPORT void JNICALL CALL(delete)(JNIEnv *env, jobject thiz, jlong cp)
{
    LOCK();
    free(PTR(call_t, cp));
    UNLOCK();
}

JNIEXPORT jint JNICALL CALL(getState)(JNIEnv *env, jobject thiz, jlong cp)
{
    jint s;
    LOCK();
    s = PTR(call_t, cp)->state;
    UNLOCK();
    return s;
}

JNIEXPORT jboolean JNICALL CALL(isIncoming)(JNIEnv *env, jobject thiz, jlong cp)
{
    return PTR(call_t, cp)->incoming ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jlong JNICALL CALL(getRemoteAddress)(JNIEnv *env, jobject thiz, jlong cp)
{
    return JPTR(PTR(call_t, cp)->remote);
}

JNIEXPORT void JNICALL CALL(enableCamera)(JNIEnv *env, jobject thiz, jlong cp, jboolean en)
{
    PTR(call_t, cp)->camera = en;
}

JNIEXPORT jboolean JNICALL CALL(cameraEnabled)(JNIEnv *env, jobject thiz, jlong cp)
{
    return PTR(call_t, cp)->camera ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL CALL(enableEchoCancellation)(JNIEnv *env, jobject thiz, jlong cp, jboolean en)
{
    PTR(call_t, cp)->echo = en;
}

/* Seconds since CONNECTED, frozen when the call ends; 0 if it never connected. */
JNIEXPORT jint JNICALL CALL(getDuration)(JNIEnv *env, jobject thiz, jlong cp)
{
    call_t *call = PTR(call_t, cp);
    jint d = 0;
    LOCK();
    if (call->t_conn) d = (jint) ((call->t_end ? call->t_end : now()) - call->t_conn);
    UNLOCK();
    return d;
}

/* HdvcmCall.setAudioMode(true) sends 0: the engine then routes its audio, which it does by
   calling HdvcmManager.changeAudioRouteOn() (the held OUTGOING_RINGING waits for that route). */
JNIEXPORT void JNICALL CALL(setAudioMode)(JNIEnv *env, jobject thiz, jlong cp, jint mode)
{
    call_t *call = PTR(call_t, cp);
    jclass mgr = NULL;
    jmethodID route = NULL;
    LOCK();
    call->audio_mode = mode;
    if (mode == 0 && call->core) {
        mgr = (*env)->NewLocalRef(env, call->core->cls_mgr);
        route = call->core->mgr_route;
    }
    UNLOCK();
    if (mgr && route) {
        (*env)->CallStaticVoidMethod(env, mgr, route);
        check(env);
    }
    if (mgr) (*env)->DeleteLocalRef(env, mgr);
}

/* A snapshot of the call's media settings and statistics, owned by the Java copy. Before the
   call connects the values are the "not started" ones HdvcmCallParams documents. */
JNIEXPORT jlong JNICALL CALL(getCurrentParamsCopy)(JNIEnv *env, jobject thiz, jlong cp)
{
    call_t *call = PTR(call_t, cp);
    params_t *prm = calloc(1, sizeof *prm);
    char user[512];
    LOCK();
    prm->video = call->video;
    prm->menc = call->menc;
    prm->fps_down = prm->fps_sub = prm->fps_up = prm->loss = -1;
    if (connected(call) && call->core) {
        prm->bw = prm->bw_down = prm->bw_up = call->core->bandwidth;
        prm->pkt = 2; /* GOOD */
        prm->loss = 0;
        if (call->video) {
            prm->fps_down = prm->fps_up = 30;
            if (call->core->substream) prm->fps_sub = 15;
        }
        addr_user(call->remote, user, sizeof user);
        prm->tname = malloc(strlen(user) + 17);
        sprintf(prm->tname, "Remote terminal %s", user);
    }
    UNLOCK();
    return JPTR(prm);
}

/* ---------------------------------------------------------------- call params */

JNIEXPORT void JNICALL PARAMS(delete)(JNIEnv *env, jobject thiz, jlong p)
{
    if (!p) return;
    free(PTR(params_t, p)->tname);
    free(PTR(params_t, p));
}

JNIEXPORT void JNICALL PARAMS(enableVideo)(JNIEnv *env, jobject thiz, jlong p, jboolean en)
{
    if (p) PTR(params_t, p)->video = en;
}

JNIEXPORT jboolean JNICALL PARAMS(getVideoEnabled)(JNIEnv *env, jobject thiz, jlong p)
{
    return p && PTR(params_t, p)->video;
}

JNIEXPORT jint JNICALL PARAMS(getMediaEncryption)(JNIEnv *env, jobject thiz, jlong p)
{
    return p ? PTR(params_t, p)->menc : 0;
}

JNIEXPORT jfloat JNICALL PARAMS(getDownloadFps)(JNIEnv *env, jobject thiz, jlong p) { return p ? PTR(params_t, p)->fps_down : -1; }

JNIEXPORT jfloat JNICALL PARAMS(getDownloadFpsSub)(JNIEnv *env, jobject thiz, jlong p) { return p ? PTR(params_t, p)->fps_sub : -1; }

JNIEXPORT jfloat JNICALL PARAMS(getUploadFps)(JNIEnv *env, jobject thiz, jlong p) { return p ? PTR(params_t, p)->fps_up : -1; }

JNIEXPORT jint JNICALL PARAMS(getBandwidth)(JNIEnv *env, jobject thiz, jlong p) { return p ? PTR(params_t, p)->bw : 0; }

JNIEXPORT jint JNICALL PARAMS(getDownloadBandwidth)(JNIEnv *env, jobject thiz, jlong p) { return p ? PTR(params_t, p)->bw_down : 0; }

JNIEXPORT jint JNICALL PARAMS(getUploadBandwidth)(JNIEnv *env, jobject thiz, jlong p) { return p ? PTR(params_t, p)->bw_up : 0; }

JNIEXPORT jint JNICALL PARAMS(getPacketStatus)(JNIEnv *env, jobject thiz, jlong p) { return p ? PTR(params_t, p)->pkt : 0; }

JNIEXPORT jfloat JNICALL PARAMS(getPacketLostRatio)(JNIEnv *env, jobject thiz, jlong p) { return p ? PTR(params_t, p)->loss : -1; }

JNIEXPORT jstring JNICALL PARAMS(getTerminatedName)(JNIEnv *env, jobject thiz, jlong p)
{
    return p && PTR(params_t, p)->tname ? (*env)->NewStringUTF(env, PTR(params_t, p)->tname) : NULL;
}

/* ---------------------------------------------------------------- renderer and camera */

/* The stream each display adapter shows (VideoCallActivity switches main 0 / sub 1). */
static struct { jint adapter, id; } streams[16];
static int nstreams, glworks;

JNIEXPORT jint JNICALL SELECTOR(getStreamIdadapter)(JNIEnv *env, jclass cls, jint adapter)
{
    int i;
    jint id = 0;
    LOCK();
    for (i = 0; i < nstreams; i++)
        if (streams[i].adapter == adapter) id = streams[i].id;
    UNLOCK();
    return id;
}

JNIEXPORT jint JNICALL SELECTOR(setStreamIdadapter)(JNIEnv *env, jclass cls, jint adapter, jint id)
{
    int i;
    jint before = 0;
    LOCK();
    for (i = 0; i < nstreams && streams[i].adapter != adapter; i++) {}
    if (i < nstreams) before = streams[i].id;
    if (i < 16) {
        streams[i].adapter = adapter;
        streams[i].id = id;
        if (i == nstreams) nstreams++;
    }
    UNLOCK();
    return before;
}

/* A handle for the GL work of a surface: the one given, or a new one. */
JNIEXPORT jint JNICALL SELECTOR(surfaceCreated)(JNIEnv *env, jclass cls, jint gl)
{
    jint r;
    LOCK();
    r = gl ? gl : ++glworks;
    UNLOCK();
    return r;
}

JNIEXPORT jboolean JNICALL SELECTOR(renderingChanged)(JNIEnv *env, jclass cls, jint gl, jint adapter, jint rendering)
{
    return JNI_TRUE;
}

/* No renderer: nothing is drawn, moved or zoomed. */
JNIEXPORT void JNICALL SELECTOR(drawFrame)(JNIEnv *env, jclass cls, jint gl, jint adapter, jint w, jint h) {}

JNIEXPORT void JNICALL SELECTOR(surfaceChanged)(JNIEnv *env, jclass cls, jint gl, jint adapter) {}

JNIEXPORT void JNICALL SELECTOR(surfaceDestroyed)(JNIEnv *env, jclass cls, jint gl) {}

JNIEXPORT void JNICALL SELECTOR(move)(JNIEnv *env, jclass cls, jint gl, jint adapter, jfloat dx, jfloat dy) {}

JNIEXPORT void JNICALL SELECTOR(pinch)(JNIEnv *env, jclass cls, jint gl, jint adapter, jfloat x, jfloat y, jfloat scale) {}

/* Camera frames would be encoded and sent; there is no encoder, so they are dropped. */
JNIEXPORT void JNICALL CAMERA(putImage)(JNIEnv *env, jclass cls, jlong p, jbyteArray frame) {}

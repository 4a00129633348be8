/*
 * Stand-in for libhdvcm_android, the provider's device helper library, which cannot be had.
 * It answers HdvcmBuild.nativeHasNeon and does the four HdvcmSAesManager natives with a plain
 * seed-keyed reversible cipher, so that stored values (registration key, paid flag, expiry date)
 * round-trip. It is not the provider's cipher and makes no claim to be secure.
 *
 * Built by the build with:
 *   gcc -shared -fPIC -O1 -Wall -I$JAVA_HOME/include -I$JAVA_HOME/include/linux \
 *       -o libhdvcm_android.so stubs/native/hdvcm_android.c
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define BLOCK 16

/* HdvcmBuild.load() loads this library from the HdvcmPreferenceManager constructor. */
JNIEXPORT jboolean JNICALL
Java_com_zennolor_psn_android_hdvcm_manager_core_HdvcmBuild_nativeHasNeon(JNIEnv *env, jclass cls)
{
    return JNI_TRUE;
}

/*
 * One session at a time: HdvcmSAesManager holds its lock from open to close. The seed is kept
 * as a 64-bit hash; 0 means no session is open.
 */
static unsigned long long seed_hash;

static unsigned char next_key(unsigned long long *s)
{
    unsigned long long x = *s;
    x ^= x >> 12;
    x ^= x << 25;
    x ^= x >> 27;
    *s = x;
    return (unsigned char) ((x * 2685821657736338717ULL) >> 56);
}

static unsigned char rotl(unsigned char v, int n) { return (unsigned char) ((v << n) | (v >> ((8 - n) & 7))); }
static unsigned char rotr(unsigned char v, int n) { return (unsigned char) ((v >> n) | (v << ((8 - n) & 7))); }

JNIEXPORT void JNICALL
Java_com_zennolor_psn_android_hdvcm_manager_HdvcmSAesManager_openSAesForSeedData(JNIEnv *env, jobject thiz,
        jbyteArray seed, jint len)
{
    /* FNV-1a over the seed bytes (the caller passes the char count, so it is clamped). */
    unsigned long long h = 1469598103934665603ULL;
    jsize n = seed ? (*env)->GetArrayLength(env, seed) : 0;
    jbyte *b;
    jsize i;
    if (len < n) n = len < 0 ? 0 : len;
    b = seed ? (*env)->GetByteArrayElements(env, seed, NULL) : NULL;
    for (i = 0; i < n; i++) {
        h ^= (unsigned char) b[i];
        h *= 1099511628211ULL;
    }
    if (b) (*env)->ReleaseByteArrayElements(env, seed, b, JNI_ABORT);
    seed_hash = h ? h : 0x9e3779b97f4a7c15ULL;
}

JNIEXPORT void JNICALL
Java_com_zennolor_psn_android_hdvcm_manager_HdvcmSAesManager_closeSAes(JNIEnv *env, jobject thiz)
{
    seed_hash = 0;
}

/*
 * Pads to the 16-byte block (PKCS#7 style, so at least one pad byte) and writes
 * (len/16+1)*16 bytes, the size HdvcmSAesManager gives the output buffer. Returns the
 * encrypted length, 0 on failure.
 */
JNIEXPORT jint JNICALL
Java_com_zennolor_psn_android_hdvcm_manager_HdvcmSAesManager_encryptSAesForPlainData(JNIEnv *env, jobject thiz,
        jbyteArray plain, jint len, jbyteArray out)
{
    jsize inlen, outlen, total, i;
    unsigned long long s = seed_hash;
    unsigned char prev = 0x5a, k, p, c;
    jbyte *in, *o;
    if (!seed_hash || !plain || !out || len < 0) return 0;
    inlen = (*env)->GetArrayLength(env, plain);
    outlen = (*env)->GetArrayLength(env, out);
    if (len > inlen) return 0;
    total = (len / BLOCK + 1) * BLOCK;
    if (total > outlen) return 0;
    in = (*env)->GetByteArrayElements(env, plain, NULL);
    o = (*env)->GetByteArrayElements(env, out, NULL);
    for (i = 0; i < total; i++) {
        p = i < len ? (unsigned char) in[i] : (unsigned char) (total - len);
        k = next_key(&s);
        c = rotl((unsigned char) ((p ^ k) + prev), k & 7);
        o[i] = (jbyte) c;
        prev = c;
    }
    (*env)->ReleaseByteArrayElements(env, plain, in, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, out, o, 0);
    return total;
}

/*
 * Reverses encryptSAesForPlainData and checks the padding (a wrong seed fails it). The plain
 * bytes are written with the padding zeroed, which the caller's trim() drops. Returns the number
 * of bytes written (a whole number of blocks), 0 on failure; it is not the bare plain length,
 * since an empty stored value (an empty expiry date or registration key) must not read as a
 * failure.
 */
JNIEXPORT jint JNICALL
Java_com_zennolor_psn_android_hdvcm_manager_HdvcmSAesManager_decryptSAesForEncryptData(JNIEnv *env, jobject thiz,
        jbyteArray enc, jint len, jbyteArray out)
{
    jsize outlen, i, pad;
    unsigned long long s = seed_hash;
    unsigned char prev = 0x5a, k, c;
    unsigned char *buf;
    jbyte *in;
    if (!seed_hash || !enc || !out || len <= 0 || len % BLOCK) return 0;
    outlen = (*env)->GetArrayLength(env, out);
    if (len > (*env)->GetArrayLength(env, enc) || len > outlen) return 0;
    buf = malloc(len);
    if (!buf) return 0;
    in = (*env)->GetByteArrayElements(env, enc, NULL);
    for (i = 0; i < len; i++) {
        c = (unsigned char) in[i];
        k = next_key(&s);
        buf[i] = (unsigned char) ((unsigned char) (rotr(c, k & 7) - prev) ^ k);
        prev = c;
    }
    (*env)->ReleaseByteArrayElements(env, enc, in, JNI_ABORT);
    pad = buf[len - 1];
    for (i = 1; i <= pad && pad <= BLOCK; i++)
        if (buf[len - i] != pad) break;
    if (pad < 1 || pad > BLOCK || i <= pad) {
        free(buf);
        return 0;
    }
    memset(buf + len - pad, 0, pad);
    (*env)->SetByteArrayRegion(env, out, 0, len, (const jbyte *) buf);
    free(buf);
    return len;
}

/*
 * The save sheet's sound effects, the natives of BottomSaveAudioFragment: each reads a WAV file of 16-bit PCM and
 * writes it again with the effect applied to its samples. Effect1..4 are the sheet's four choices: a small and a
 * large room (reverb), a short and a long echo.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

static short clip(float v) {
    return v > 32767 ? 32767 : v < -32768 ? -32768 : (short) v;
}

/* Reverb: four feedback combs (29.7 to 43.7 ms) under the dry sound; a higher level rings longer. */
static void reverb(short *s, long n, long rate, int level) {
    static const long tenthMs[4] = {297, 371, 411, 437};
    float g = level < 1 ? 0.5f : level > 4 ? 0.9f : 0.5f + 0.1f * level;
    float *ring[4];
    long len[4], pos[4] = {0, 0, 0, 0};
    for (int k = 0; k < 4; k++) {
        len[k] = tenthMs[k] * rate / 10000 + 1;
        ring[k] = calloc(len[k], sizeof(float));
    }
    for (long i = 0; i < n; i++) {
        float wet = 0;
        for (int k = 0; k < 4; k++) {
            float c = s[i] + g * ring[k][pos[k]];
            ring[k][pos[k]] = c;
            pos[k] = (pos[k] + 1) % len[k];
            wet += c;
        }
        s[i] = clip(0.7f * s[i] + 0.3f * (1 - g) * wet);
    }
    for (int k = 0; k < 4; k++) {
        free(ring[k]);
    }
}

/* Echo: the sound comes back at half its level every level * 100 ms. */
static void echo(short *s, long n, long rate, int level) {
    long len = (level < 1 ? 1 : level) * rate / 10, pos = 0;
    float *ring = calloc(len, sizeof(float));
    for (long i = 0; i < n; i++) {
        float y = s[i] + 0.5f * ring[pos];
        ring[pos] = y;
        pos = (pos + 1) % len;
        s[i] = clip(y);
    }
    free(ring);
}

/* Reads src, runs the effect over the samples of its "data" chunk and writes the whole file to dst. */
static void process(JNIEnv *env, jstring src, jstring dst, void (*effect)(short *, long, long, int), int level) {
    const char *in = (*env)->GetStringUTFChars(env, src, NULL);
    const char *out = (*env)->GetStringUTFChars(env, dst, NULL);
    FILE *f = fopen(in, "rb");
    if (f != NULL) {
        fseek(f, 0, SEEK_END);
        long size = ftell(f);
        unsigned char *wav = malloc(size);
        rewind(f);
        size = (long) fread(wav, 1, size, f);
        fclose(f);

        /* chunks after "RIFF....WAVE": the rate (times the channels, so that the delays hold per channel) in
           "fmt ", then the samples */
        long rate = 0;
        for (long at = 12; at + 8 <= size;) {
            long len = wav[at + 4] | wav[at + 5] << 8 | wav[at + 6] << 16 | (long) wav[at + 7] << 24;
            if (wav[at] == 'f' && wav[at + 1] == 'm' && wav[at + 2] == 't') {
                rate = (wav[at + 12] | wav[at + 13] << 8 | wav[at + 14] << 16 | (long) wav[at + 15] << 24) * (wav[at + 10] | wav[at + 11] << 8);
            } else if (wav[at] == 'd' && wav[at + 1] == 'a' && wav[at + 2] == 't' && wav[at + 3] == 'a') {
                long n = (len < size - at - 8 ? len : size - at - 8) / 2;
                effect((short *) (wav + at + 8), n, rate, level);
                break;
            }
            at += 8 + len + (len & 1);
        }

        f = fopen(out, "wb");
        if (f != NULL) {
            fwrite(wav, 1, size, f);
            fclose(f);
        }
        free(wav);
    }
    (*env)->ReleaseStringUTFChars(env, src, in);
    (*env)->ReleaseStringUTFChars(env, dst, out);
}

#define FRAGMENT(name) Java_zaltanex_zillersong_mobile_activity_Fragment_BottomSaveAudioFragment_##name

JNIEXPORT void JNICALL FRAGMENT(Effect1)(JNIEnv *env, jobject self, jstring src, jstring dst) {
    process(env, src, dst, reverb, 1);
}

JNIEXPORT void JNICALL FRAGMENT(Effect2)(JNIEnv *env, jobject self, jstring src, jstring dst) {
    process(env, src, dst, reverb, 3);
}

JNIEXPORT void JNICALL FRAGMENT(Effect3)(JNIEnv *env, jobject self, jstring src, jstring dst) {
    process(env, src, dst, echo, 1);
}

JNIEXPORT void JNICALL FRAGMENT(Effect4)(JNIEnv *env, jobject self, jstring src, jstring dst) {
    process(env, src, dst, echo, 3);
}

JNIEXPORT void JNICALL FRAGMENT(reverbProcess)(JNIEnv *env, jobject self, jstring src, jstring dst, jint level) {
    process(env, src, dst, reverb, level);
}

JNIEXPORT void JNICALL FRAGMENT(echoProcess)(JNIEnv *env, jobject self, jstring src, jstring dst, jint level) {
    process(env, src, dst, echo, level);
}

/*
 * Native side of LightFilterHelper: the light-filter presets' tone adjustments and plasma
 * pattern. Pixels are reached through the Bitmap's own Java methods (getPixels/setPixels), so the
 * library needs nothing but the JNI headers.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>
#include <string.h>

#define A(p) (((p) >> 24) & 0xff)
#define R(p) (((p) >> 16) & 0xff)
#define G(p) (((p) >> 8) & 0xff)
#define B(p) ((p) & 0xff)

static float clampf(float v, float lo, float hi) { return v < lo ? lo : (v > hi ? hi : v); }

typedef struct { jobject bitmap; jint width, height; jintArray array; jint *pixels; } Pixels;

/* Copies the bitmap's pixels into a Java int[] and pins it; returns 0 on failure. */
static int read_pixels(JNIEnv *env, jobject bitmap, Pixels *px) {
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    px->bitmap = bitmap;
    px->width = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getWidth", "()I"));
    px->height = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getHeight", "()I"));
    if (px->width <= 0 || px->height <= 0) return 0;
    px->array = (*env)->NewIntArray(env, px->width * px->height);
    if (px->array == NULL) return 0;
    (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getPixels", "([IIIIIII)V"),
                           px->array, 0, px->width, 0, 0, px->width, px->height);
    if ((*env)->ExceptionCheck(env)) return 0;
    px->pixels = (*env)->GetIntArrayElements(env, px->array, NULL);
    return px->pixels != NULL;
}

/* Unpins the pixels and writes them back into the bitmap. */
static void write_pixels(JNIEnv *env, Pixels *px) {
    jclass cls = (*env)->GetObjectClass(env, px->bitmap);
    (*env)->ReleaseIntArrayElements(env, px->array, px->pixels, 0);
    (*env)->CallVoidMethod(env, px->bitmap, (*env)->GetMethodID(env, cls, "setPixels", "([IIIIIII)V"),
                           px->array, 0, px->width, 0, 0, px->width, px->height);
}

static float luminance(float r, float g, float b) { return 0.299f * r + 0.587f * g + 0.114f * b; }

JNIEXPORT void JNICALL
Java_com_bramerel_collage_musically_grid_lightfilter_LightFilterHelper_applyAdjustment(
        JNIEnv *env, jclass clazz, jobject bitmap, jintArray rgbCurve, jintArray redCurve, jintArray greenCurve,
        jintArray blueCurve, jint brightness, jint contrast, jint temperature, jfloat saturation, jfloat exposure,
        jfloat highlights, jfloat shadows, jfloat sharpness, jint vignetteColor, jfloat vignetteStrength,
        jfloat vignetteRadius, jfloat vignetteFeather, jint left, jint top, jint right, jint bottom, jfloat strength) {
    Pixels px;
    if (!read_pixels(env, bitmap, &px)) return;
    jint curves[4][256];
    jintArray arrays[4] = {rgbCurve, redCurve, greenCurve, blueCurve};
    for (int c = 0; c < 4; c++) (*env)->GetIntArrayRegion(env, arrays[c], 0, 256, curves[c]);
    int w = px.width, h = px.height;
    jint *src = malloc(sizeof(jint) * w * h);
    memcpy(src, px.pixels, sizeof(jint) * w * h);
    if (left < 0) left = 0;
    if (top < 0) top = 0;
    if (right > w) right = w;
    if (bottom > h) bottom = h;
    float contrastFactor = (100.0f + contrast) / 100.0f;
    float exposureFactor = powf(2.0f, exposure);
    float cx = w / 2.0f, cy = h / 2.0f, halfDiagonal = sqrtf(cx * cx + cy * cy);
    float vr = R(vignetteColor), vg = G(vignetteColor), vb = B(vignetteColor);
    for (int y = top; y < bottom; y++) {
        for (int x = left; x < right; x++) {
            jint p = src[y * w + x];
            float o[3] = {R(p), G(p), B(p)};
            float v[3];
            for (int c = 0; c < 3; c++) v[c] = curves[c + 1][curves[0][(int) o[c]]];
            for (int c = 0; c < 3; c++) v[c] = (v[c] + brightness - 128.0f) * contrastFactor + 128.0f;
            v[0] += temperature * 0.5f;
            v[2] -= temperature * 0.5f;
            float lum = luminance(v[0], v[1], v[2]);
            for (int c = 0; c < 3; c++) v[c] = (lum + (v[c] - lum) * saturation) * exposureFactor;
            float l = clampf(luminance(v[0], v[1], v[2]) / 255.0f, 0, 1);
            float tone = highlights * 80.0f * fmaxf(0, l - 0.5f) * 2 + shadows * 80.0f * fmaxf(0, 0.5f - l) * 2;
            for (int c = 0; c < 3; c++) v[c] += tone;
            if (sharpness != 0 && x > 0 && y > 0 && x < w - 1 && y < h - 1) {
                for (int c = 0; c < 3; c++) {
                    int shift = 16 - 8 * c;
                    float sum = 0;
                    for (int dy = -1; dy <= 1; dy++)
                        for (int dx = -1; dx <= 1; dx++) sum += (src[(y + dy) * w + x + dx] >> shift) & 0xff;
                    v[c] += sharpness * (o[c] - sum / 9.0f);
                }
            }
            if (vignetteStrength > 0) {
                float d = sqrtf((x - cx) * (x - cx) + (y - cy) * (y - cy)) / halfDiagonal;
                float t = clampf((d - vignetteRadius + vignetteFeather / 2) / fmaxf(vignetteFeather, 0.001f), 0, 1);
                t = t * t * (3 - 2 * t) * vignetteStrength;
                v[0] += (vr - v[0]) * t;
                v[1] += (vg - v[1]) * t;
                v[2] += (vb - v[2]) * t;
            }
            int out[3];
            for (int c = 0; c < 3; c++) out[c] = (int) clampf(o[c] + (clampf(v[c], 0, 255) - o[c]) * strength + 0.5f, 0, 255);
            px.pixels[y * w + x] = (jint) (((unsigned) A(p) << 24) | (out[0] << 16) | (out[1] << 8) | out[2]);
        }
    }
    free(src);
    write_pixels(env, &px);
}

static float blend(int mode, float base, float top) {
    switch (mode) {
        case 1: return 1 - (1 - base) * (1 - top);                                      /* screen */
        case 2: return base * top;                                                      /* multiply */
        case 3: return base < 0.5f ? 2 * base * top : 1 - 2 * (1 - base) * (1 - top);   /* overlay */
        case 4: return (1 - 2 * top) * base * base + 2 * top * base;                    /* soft light */
        default: return top;                                                            /* normal */
    }
}

JNIEXPORT void JNICALL
Java_com_bramerel_collage_musically_grid_lightfilter_LightFilterHelper_renderPlasma2(
        JNIEnv *env, jclass clazz, jobject bitmap, jint color, jint secondaryColor, jfloat scale, jfloat phase,
        jint blendMode, jfloat opacity, jfloat intensity, jint seed) {
    if (opacity <= 0) return;
    Pixels px;
    if (!read_pixels(env, bitmap, &px)) return;
    /* The seed picks the waves' frequencies and offsets, so one seed always gives one pattern. */
    unsigned int state = (unsigned int) seed * 2654435761u + 1u;
    float freq[4], offset[4];
    for (int i = 0; i < 4; i++) {
        state = state * 1103515245u + 12345u;
        freq[i] = 2.0f + (state >> 16) % 1000 / 250.0f;
        state = state * 1103515245u + 12345u;
        offset[i] = (state >> 16) % 1000 / 1000.0f * 6.2831853f;
    }
    float c1[3] = {R(color) / 255.0f, G(color) / 255.0f, B(color) / 255.0f};
    float c2[3] = {R(secondaryColor) / 255.0f, G(secondaryColor) / 255.0f, B(secondaryColor) / 255.0f};
    int w = px.width, h = px.height;
    for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
            float u = (float) x / w * scale, v = (float) y / h * scale;
            float s = sinf(u * freq[0] + offset[0] + phase) + sinf(v * freq[1] + offset[1])
                      + sinf((u + v) * freq[2] + offset[2]) + sinf(sqrtf(u * u + v * v) * freq[3] + offset[3] + phase);
            float t = clampf(0.5f + (s / 8.0f) * intensity, 0, 1);
            jint p = px.pixels[y * w + x];
            float base[3] = {R(p) / 255.0f, G(p) / 255.0f, B(p) / 255.0f};
            int out[3];
            for (int c = 0; c < 3; c++) {
                float top = c2[c] + (c1[c] - c2[c]) * t;
                float mixed = base[c] + (blend(blendMode, base[c], top) - base[c]) * opacity;
                out[c] = (int) (clampf(mixed, 0, 1) * 255.0f + 0.5f);
            }
            px.pixels[y * w + x] = (jint) (((unsigned) A(p) << 24) | (out[0] << 16) | (out[1] << 8) | out[2]);
        }
    }
    write_pixels(env, &px);
}

/*
 * Small working replacement for the native library JNI_ImageBlur (libJNI_ImageBlur.so, served by
 * no registry) that com.dorronor.cn.blur.jni.ImageBlur loads: its two native methods.
 * Both blur ARGB pixels in place: a box blur of the given radius, across the rows and then down
 * the columns, edges repeated; each of alpha, red, green and blue is averaged on its own. A
 * radius below 1 leaves the pixels as they are. blurBitMap works through the Bitmap's own
 * getPixels/setPixels (JNI calls), so it runs on any JVM (no AndroidBitmap_* symbols needed); the
 * bitmap must be mutable, as setPixels requires.
 * The Maven build compiles it with gcc against the JDK's jni.h into target/native.
 */
#include <jni.h>
#include <stdlib.h>

static void throw_new(JNIEnv *env, const char *cls, const char *msg)
{
	jclass c = (*env)->FindClass(env, cls);
	if (c != NULL) {
		(*env)->ThrowNew(env, c, msg);
	}
}

/* one box-blur pass over n lines of len pixels; pixel k of line l is at l*lstep + k*pstep */
static void blur_lines(const jint *src, jint *dst, int n, int len, int lstep, int pstep, int r)
{
	int l, k, c;
	int div = 2 * r + 1;
	for (l = 0; l < n; l++) {
		const jint *in = src + (long) l * lstep;
		jint *out = dst + (long) l * lstep;
		long sum[4] = { 0, 0, 0, 0 };
		for (k = -r; k <= r; k++) {
			int i = k < 0 ? 0 : (k >= len ? len - 1 : k);
			unsigned int p = (unsigned int) in[(long) i * pstep];
			for (c = 0; c < 4; c++) {
				sum[c] += (p >> (c * 8)) & 0xff;
			}
		}
		for (k = 0; k < len; k++) {
			unsigned int v = 0;
			int add = k + r + 1, sub = k - r;
			unsigned int pa, ps;
			for (c = 0; c < 4; c++) {
				v |= (unsigned int) ((sum[c] + div / 2) / div) << (c * 8);
			}
			out[(long) k * pstep] = (jint) v;
			add = add >= len ? len - 1 : add;
			sub = sub < 0 ? 0 : sub;
			pa = (unsigned int) in[(long) add * pstep];
			ps = (unsigned int) in[(long) sub * pstep];
			for (c = 0; c < 4; c++) {
				sum[c] += (long) ((pa >> (c * 8)) & 0xff) - (long) ((ps >> (c * 8)) & 0xff);
			}
		}
	}
}

/* blurs width*height pixels in place; 0 on success, -1 when out of memory */
static int blur_pixels(jint *pix, int width, int height, int radius)
{
	jint *tmp;
	int r = radius;
	if (r < 1 || width <= 0 || height <= 0) {
		return 0;
	}
	if (r > width && r > height) {
		r = width > height ? width : height;
	}
	tmp = (jint *) malloc(sizeof(jint) * (size_t) width * (size_t) height);
	if (tmp == NULL) {
		return -1;
	}
	blur_lines(pix, tmp, height, width, width, 1, r);
	blur_lines(tmp, pix, width, height, 1, width, r);
	free(tmp);
	return 0;
}

static void blur_array(JNIEnv *env, jintArray rgb, jint width, jint height, jint radius)
{
	jint *pix;
	if (rgb == NULL) {
		throw_new(env, "java/lang/NullPointerException", "rgb is null");
		return;
	}
	if (width < 0 || height < 0 || (long) width * (long) height > (long) (*env)->GetArrayLength(env, rgb)) {
		throw_new(env, "java/lang/IllegalArgumentException", "width*height exceeds the array");
		return;
	}
	if (radius < 1 || width == 0 || height == 0) {
		return;
	}
	pix = (*env)->GetIntArrayElements(env, rgb, NULL);
	if (pix == NULL) {
		return;
	}
	if (blur_pixels(pix, width, height, radius) != 0) {
		(*env)->ReleaseIntArrayElements(env, rgb, pix, JNI_ABORT);
		throw_new(env, "java/lang/OutOfMemoryError", "no memory to blur");
		return;
	}
	(*env)->ReleaseIntArrayElements(env, rgb, pix, 0);
}

JNIEXPORT void JNICALL Java_com_dorronor_cn_blur_jni_ImageBlur_blurIntArray(JNIEnv *env, jclass cls,
		jintArray rgb, jint width, jint height, jint radius)
{
	blur_array(env, rgb, width, height, radius);
}

JNIEXPORT void JNICALL Java_com_dorronor_cn_blur_jni_ImageBlur_blurBitMap(JNIEnv *env, jclass cls,
		jobject bitmap, jint radius)
{
	jclass bc;
	jmethodID getWidth, getHeight, getPixels, setPixels;
	jint w, h;
	jintArray arr;
	if (bitmap == NULL) {
		throw_new(env, "java/lang/NullPointerException", "bitmap is null");
		return;
	}
	bc = (*env)->GetObjectClass(env, bitmap);
	getWidth = (*env)->GetMethodID(env, bc, "getWidth", "()I");
	getHeight = (*env)->GetMethodID(env, bc, "getHeight", "()I");
	getPixels = (*env)->GetMethodID(env, bc, "getPixels", "([IIIIIII)V");
	setPixels = (*env)->GetMethodID(env, bc, "setPixels", "([IIIIIII)V");
	if (getWidth == NULL || getHeight == NULL || getPixels == NULL || setPixels == NULL) {
		return; /* NoSuchMethodError pending */
	}
	w = (*env)->CallIntMethod(env, bitmap, getWidth);
	if ((*env)->ExceptionCheck(env)) {
		return;
	}
	h = (*env)->CallIntMethod(env, bitmap, getHeight);
	if ((*env)->ExceptionCheck(env) || w <= 0 || h <= 0 || radius < 1) {
		return;
	}
	arr = (*env)->NewIntArray(env, w * h);
	if (arr == NULL) {
		return;
	}
	(*env)->CallVoidMethod(env, bitmap, getPixels, arr, 0, w, 0, 0, w, h);
	if ((*env)->ExceptionCheck(env)) {
		return;
	}
	blur_array(env, arr, w, h, radius);
	if ((*env)->ExceptionCheck(env)) {
		return;
	}
	(*env)->CallVoidMethod(env, bitmap, setPixels, arr, 0, w, 0, 0, w, h);
	(*env)->DeleteLocalRef(env, arr);
}

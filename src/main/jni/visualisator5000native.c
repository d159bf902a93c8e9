/* Native part of the visualiser: the FFT (Debian's kissfft), the beat tracker (Debian's aubio)
 * and a fast float copy into direct buffers. */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <kissfft/kiss_fftr.h>
#include <aubio/aubio.h>

typedef struct {
	int n;
	kiss_fftr_cfg cfg;
	kiss_fft_scalar *in;
	kiss_fft_cpx *out;
} FFT;

JNIEXPORT jlong JNICALL Java_nils_visualisator5000_KissFFT_create(JNIEnv *env, jobject self, jint n)
{
	FFT *fft = malloc(sizeof(FFT));
	fft->n = n;
	fft->cfg = kiss_fftr_alloc(n, 0, NULL, NULL);
	fft->in = malloc(sizeof(kiss_fft_scalar) * n);
	fft->out = malloc(sizeof(kiss_fft_cpx) * (n / 2 + 1));
	return (jlong)(intptr_t)fft;
}

JNIEXPORT void JNICALL Java_nils_visualisator5000_KissFFT_spectrum(JNIEnv *env, jobject self, jlong handle,
		jobject samples, jobject spectrum)
{
	FFT *fft = (FFT *)(intptr_t)handle;
	const jshort *s = (*env)->GetDirectBufferAddress(env, samples);
	jfloat *out = (*env)->GetDirectBufferAddress(env, spectrum);
	int i;
	for (i = 0; i < fft->n; i++)
		fft->in[i] = s[i] / 32768.0f;
	kiss_fftr(fft->cfg, fft->in, fft->out);
	for (i = 0; i <= fft->n / 2; i++)
		out[i] = sqrtf(fft->out[i].r * fft->out[i].r + fft->out[i].i * fft->out[i].i);
}

JNIEXPORT void JNICALL Java_nils_visualisator5000_KissFFT_destroy(JNIEnv *env, jobject self, jlong handle)
{
	FFT *fft = (FFT *)(intptr_t)handle;
	kiss_fftr_free(fft->cfg);
	free(fft->in);
	free(fft->out);
	free(fft);
}

typedef struct {
	aubio_tempo_t *tempo;
	fvec_t *in;
	fvec_t *out;
} Tracker;

JNIEXPORT jlong JNICALL Java_nils_visualisator5000_BTrack_create(JNIEnv *env, jobject self, jint n)
{
	Tracker *t = malloc(sizeof(Tracker));
	t->tempo = new_aubio_tempo("default", 2 * n, n, 44100);
	t->in = new_fvec(n);
	t->out = new_fvec(1);
	return (jlong)(intptr_t)t;
}

JNIEXPORT jlong JNICALL Java_nils_visualisator5000_BTrack_detect(JNIEnv *env, jobject self, jlong handle, jobject samples)
{
	Tracker *t = (Tracker *)(intptr_t)handle;
	const jshort *s = (*env)->GetDirectBufferAddress(env, samples);
	uint_t i;
	for (i = 0; i < t->in->length; i++)
		t->in->data[i] = s[i] / 32768.0f;
	aubio_tempo_do(t->tempo, t->in, t->out);
	return t->out->data[0] != 0 ? 1 : 0;
}

JNIEXPORT void JNICALL Java_nils_visualisator5000_BTrack_destroy(JNIEnv *env, jobject self, jlong handle)
{
	Tracker *t = (Tracker *)(intptr_t)handle;
	del_aubio_tempo(t->tempo);
	del_fvec(t->in);
	del_fvec(t->out);
	free(t);
}

JNIEXPORT void JNICALL Java_nils_visualisator5000_BufferHelper_copyJni(JNIEnv *env, jclass cls, jfloatArray src,
		jobject dst, jint numFloats, jint srcOffset, jint dstOffset)
{
	jfloat *out = (*env)->GetDirectBufferAddress(env, dst);
	(*env)->GetFloatArrayRegion(env, src, srcOffset, numFloats, out + dstOffset);
}

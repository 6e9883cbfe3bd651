/*
 * Stand-in for the NLS player's native decoder library (libnative-nls-player-jni), which is not
 * in the tree. It gives AMRwbpAudioPlayer its five native functions over a plain PCM file (16-bit
 * signed little-endian samples, mono, 44100 Hz, no header) so the Java side runs. It decodes no
 * AMR-WB+ audio and decrypts nothing: the key is taken and not used, so protected books do not
 * play through it.
 *
 * Like the player it stands in for, it holds one open file for the whole process.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

#define SAMPLE_RATE 44100
/* One chunk is 20 ms of audio. */
#define CHUNK_SAMPLES (SAMPLE_RATE / 50)

static FILE *file = NULL;
static long total_samples = 0;
/* Next sample to read. */
static long position = 0;

JNIEXPORT jboolean JNICALL Java_com_draletro_mobile_daisy_audio_AMRwbpAudioPlayer_loadNLSFile(JNIEnv *env, jclass cls, jstring path, jbyteArray key)
{
	const char *name;

	if (file != NULL) {
		fclose(file);
		file = NULL;
	}
	total_samples = 0;
	position = 0;
	if (path == NULL) return JNI_FALSE;

	name = (*env)->GetStringUTFChars(env, path, NULL);
	if (name == NULL) return JNI_FALSE;
	file = fopen(name, "rb");
	(*env)->ReleaseStringUTFChars(env, path, name);
	if (file == NULL) return JNI_FALSE;

	fseek(file, 0, SEEK_END);
	total_samples = ftell(file) / 2;
	fseek(file, 0, SEEK_SET);
	return JNI_TRUE;
}

/* Moves to from_ms and returns the number of chunks from there to to_ms (at most the file's end). */
JNIEXPORT jint JNICALL Java_com_draletro_mobile_daisy_audio_AMRwbpAudioPlayer_seek(JNIEnv *env, jclass cls, jlong from_ms, jlong to_ms)
{
	long from, to;

	if (file == NULL) return 0;
	from = (long) (from_ms * SAMPLE_RATE / 1000);
	to = (long) (to_ms * SAMPLE_RATE / 1000);
	if (from < 0) from = 0;
	if (from > total_samples) from = total_samples;
	if (to > total_samples) to = total_samples;
	position = from;
	if (to <= from) return 0;
	return (jint) ((to - from + CHUNK_SAMPLES - 1) / CHUNK_SAMPLES);
}

JNIEXPORT jlong JNICALL Java_com_draletro_mobile_daisy_audio_AMRwbpAudioPlayer_getFileDuration(JNIEnv *env, jclass cls)
{
	return (jlong) total_samples * 1000 / SAMPLE_RATE;
}

/*
 * Reads count chunks from the current position and writes them to output stretched by 1/speed
 * (speed 2.0 gives half as many samples), by linear interpolation. Returns the number of samples
 * written; past the end of the file the chunks are silent.
 */
JNIEXPORT jint JNICALL Java_com_draletro_mobile_daisy_audio_AMRwbpAudioPlayer_copyAudio(JNIEnv *env, jclass cls, jlong count, jshortArray output, jfloat speed)
{
	long in_count, read, out_count, capacity, i;
	short *in;
	jshort *out;

	if (file == NULL || output == NULL || count <= 0) return 0;
	if (speed <= 0) speed = 1.0f;

	in_count = (long) count * CHUNK_SAMPLES;
	in = calloc(in_count + 1, sizeof(short));
	if (in == NULL) return 0;
	fseek(file, position * 2, SEEK_SET);
	read = (long) fread(in, 2, in_count, file);
	for (i = 0; i < read; i++) {
		unsigned char *b = (unsigned char *) &in[i];
		in[i] = (short) (b[0] | (b[1] << 8));
	}
	position += in_count;

	out_count = (long) (in_count / speed);
	capacity = (*env)->GetArrayLength(env, output);
	if (out_count > capacity) out_count = capacity;
	out = (*env)->GetShortArrayElements(env, output, NULL);
	if (out == NULL) {
		free(in);
		return 0;
	}
	for (i = 0; i < out_count; i++) {
		double at = i * (double) speed;
		long k = (long) at;
		double f = at - k;
		if (k >= in_count) k = in_count - 1;
		out[i] = (jshort) (in[k] * (1 - f) + in[k + 1] * f);
	}
	(*env)->ReleaseShortArrayElements(env, output, out, 0);
	free(in);
	return (jint) out_count;
}

JNIEXPORT jboolean JNICALL Java_com_draletro_mobile_daisy_audio_AMRwbpAudioPlayer_closeNLSFile(JNIEnv *env, jclass cls)
{
	if (file == NULL) return JNI_FALSE;
	fclose(file);
	file = NULL;
	total_samples = 0;
	position = 0;
	return JNI_TRUE;
}

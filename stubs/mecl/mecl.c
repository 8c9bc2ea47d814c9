/*
 * Stand-in for the native libmecl that jp.co.dalvozo.mecl.MeCL loads with
 * System.loadLibrary("mecl"). It is not the engine: it holds only the natives the app reaches.
 *  - nativeClassInit / nativeFinalizeClass do nothing.
 *  - nativeInitializeRootPath returns a handle.
 *  - nativeCheckShopId is the licence check and always refuses, so the MeCL constructor throws
 *    InvalidKeyException and no text engine is ever made.
 *  - nativeGetEncryptFileBytes does not decrypt: it returns the file's bytes as stored.
 *  - nativeEncodeMCMagazineUID returns the id unchanged.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

JNIEXPORT void JNICALL
Java_jp_co_dalvozo_mecl_MeCL_nativeClassInit(JNIEnv *env, jclass cls)
{
}

JNIEXPORT void JNICALL
Java_jp_co_dalvozo_mecl_MeCL_nativeFinalizeClass(JNIEnv *env, jclass cls)
{
}

JNIEXPORT jint JNICALL
Java_jp_co_dalvozo_mecl_MeCL_nativeInitializeRootPath(JNIEnv *env, jobject self,
		jstring path, jobject mgr, jint offset, jint rootPathMode, jint option,
		jstring font, jstring dict, jstring gaiji, jstring image, jstring wpage, jstring anchor)
{
	return 1;
}

/* The licence check: any shop id, null included, is refused. */
JNIEXPORT jint JNICALL
Java_jp_co_dalvozo_mecl_MeCL_nativeCheckShopId(JNIEnv *env, jobject self, jint handle,
		jstring shopId)
{
	return -1;
}

/* The file's bytes as stored (no decryption); null when the file cannot be read. */
JNIEXPORT jbyteArray JNICALL
Java_jp_co_dalvozo_mecl_MeCL_nativeGetEncryptFileBytes(JNIEnv *env, jclass cls,
		jstring sourcePath, jint offset)
{
	jbyteArray result = NULL;
	const char *path;
	FILE *file;
	long size;
	char *buffer;

	if (sourcePath == NULL) {
		return NULL;
	}
	path = (*env)->GetStringUTFChars(env, sourcePath, NULL);
	file = fopen(path, "rb");
	(*env)->ReleaseStringUTFChars(env, sourcePath, path);
	if (file == NULL) {
		return NULL;
	}
	if (fseek(file, 0, SEEK_END) == 0 && (size = ftell(file)) >= 0 && fseek(file, 0, SEEK_SET) == 0) {
		buffer = malloc(size > 0 ? size : 1);
		if (buffer != NULL && fread(buffer, 1, size, file) == (size_t) size) {
			result = (*env)->NewByteArray(env, (jsize) size);
			if (result != NULL) {
				(*env)->SetByteArrayRegion(env, result, 0, (jsize) size, (const jbyte *) buffer);
			}
		}
		free(buffer);
	}
	fclose(file);
	return result;
}

JNIEXPORT jstring JNICALL
Java_jp_co_dalvozo_mecl_MeCL_nativeEncodeMCMagazineUID(JNIEnv *env, jclass cls, jstring moaId)
{
	return moaId;
}

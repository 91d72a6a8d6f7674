/*
 * Stand-in for the licence library libpplite that com.zenvetia.lite.JNISDK_LITE loads: the real one
 * can't be had. EncodeID encodes the card id; GetCount, as a licence check, always refuses.
 */
#include <jni.h>

#define ERROR_NONE 0
#define ERROR_NOT_FOUND_FILE (-308)

/* Writes each char of the id (up to the buffer's room) as two hex digits of (char ^ 0x5A). */
JNIEXPORT jint JNICALL Java_com_zenvetia_lite_JNISDK_1LITE_EncodeID(JNIEnv *env, jclass cls,
		jcharArray id, jint len, jcharArray target)
{
	static const char hex[] = "0123456789ABCDEF";
	jsize idLen = (*env)->GetArrayLength(env, id);
	jsize outLen = (*env)->GetArrayLength(env, target);
	jchar *in = (*env)->GetCharArrayElements(env, id, NULL);
	jchar *out = (*env)->GetCharArrayElements(env, target, NULL);
	jsize i;

	if (len > idLen)
		len = idLen;
	for (i = 0; i < outLen; i++)
		out[i] = 0;
	for (i = 0; i < len && i * 2 + 1 < outLen; i++) {
		unsigned v = (in[i] ^ 0x5A) & 0xFF;
		out[i * 2] = hex[v >> 4];
		out[i * 2 + 1] = hex[v & 0xF];
	}
	(*env)->ReleaseCharArrayElements(env, id, in, JNI_ABORT);
	(*env)->ReleaseCharArrayElements(env, target, out, 0);
	return ERROR_NONE;
}

/* The licence count query: no licence file is ever accepted. */
JNIEXPORT jint JNICALL Java_com_zenvetia_lite_JNISDK_1LITE_GetCount(JNIEnv *env, jclass cls,
		jbyteArray path, jint mode)
{
	return ERROR_NOT_FOUND_FILE;
}

/*
 * STAND-IN for the SDK's native libraries (lgyhss, lgys, lgykeytool, lgyplayer and the codecs),
 * which can't be had. The build copies this one library under each of their names, so that the
 * Java classes that load them can be initialised. It answers only the native calls reached while
 * no licence is found:
 *  - HSSAgent.check_context always refuses (LICENSE_REFUSED): no licence is ever found here;
 *  - LgyKeyTool.load_key reads no key (handle 0, no type), so no key is imported;
 *  - CryptoManager.va refuses the data library activation;
 *  - HSSAgent.client/client_version name this stand-in (no version: the built-in one is used).
 * Every other native method has no body here and fails with UnsatisfiedLinkError if called.
 */
#include <jni.h>

#define LICENSE_REFUSED 1

JNIEXPORT jint JNICALL Java_com_cytavex_hss_HSSAgent_check_1context(JNIEnv *env, jclass cls, jstring pkg, jstring model) {
	return LICENSE_REFUSED;
}

JNIEXPORT jstring JNICALL Java_com_cytavex_hss_HSSAgent_client(JNIEnv *env, jclass cls) {
	return (*env)->NewStringUTF(env, "native stand-in");
}

JNIEXPORT jstring JNICALL Java_com_cytavex_hss_HSSAgent_client_1version(JNIEnv *env, jclass cls) {
	return NULL;
}

JNIEXPORT jint JNICALL Java_com_cytavex_tools_key_LgyKeyTool_load_1key(JNIEnv *env, jclass cls, jbyteArray data) {
	return 0;
}

JNIEXPORT jint JNICALL Java_com_cytavex_tools_key_LgyKeyTool_get_1type(JNIEnv *env, jclass cls, jint handle) {
	return 0;
}

JNIEXPORT void JNICALL Java_com_cytavex_tools_key_LgyKeyTool_destroy_1key(JNIEnv *env, jclass cls, jint handle) {
}

JNIEXPORT jboolean JNICALL Java_com_cytavex_tools_security_CryptoManager_va(JNIEnv *env, jclass cls, jobject context) {
	return JNI_FALSE;
}

/*
 * Stand-in for the device's network stack: implements the library's native methods over this
 * machine's own BSD sockets, IPv4 only. The JVM links it when started with
 * -agentpath:target/libnetnatives.so. Native errors are thrown as ej.sni.NativeIOException with
 * the codes of com.fenreren.errors.NetErrors.
 */
#include <jni.h>
#include <errno.h>

#define NATIVE(type, cls, name) JNIEXPORT type JNICALL Java_com_fenreren_support_net_natives_##cls##_##name

#define J_EINVAL -9
#define J_ENOPROTOOPT -10
#define J_EAFNOSUPPORT -12
#define J_ETIMEDOUT -18
#define J_EHOSTUNKNOWN -21
#define J_WRONG_MAC_ADDRESS_SIZE -29
#define J_EUNKNOWN -255

/* Loaded as an agent only so that the JVM finds the natives here. */
JNIEXPORT jint JNICALL Agent_OnLoad(JavaVM *vm, char *options, void *reserved) {
	return 0;
}

/* The NetErrors code for an errno value. */
static int code_of(int err) {
	switch (err) {
	case EACCES: return -2;
	case EBADF: return -3;
	case EHOSTDOWN: return -4;
	case ENETDOWN: return -5;
	case ENETUNREACH: return -6;
	case EADDRINUSE: return -7;
	case ECONNABORTED: return -8;
	case EINVAL: return J_EINVAL;
	case ENOPROTOOPT: return J_ENOPROTOOPT;
	case ENOTCONN: return -11;
	case EAFNOSUPPORT: return J_EAFNOSUPPORT;
	case ECONNREFUSED: return -13;
	case EISCONN: return -14;
	case ECONNRESET: return -15;
	case EMSGSIZE: return -16;
	case EPIPE: return -17;
	case ETIMEDOUT: return J_ETIMEDOUT;
	case ENOMEM: return -19;
	case EHOSTUNREACH: return -20;
	default: return J_EUNKNOWN;
	}
}

/* Throws ej.sni.NativeIOException(code); returns -1 for the caller to return. */
static int throw_code(JNIEnv *env, int code) {
	jclass cls = (*env)->FindClass(env, "ej/sni/NativeIOException");
	if (cls != NULL) {
		jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "(I)V");
		jobject ex = init == NULL ? NULL : (*env)->NewObject(env, cls, init, code);
		if (ex != NULL) {
			(*env)->Throw(env, (jthrowable) ex);
		}
	}
	return -1;
}

/* Throws the code of errno; returns -1. */
static int fail(JNIEnv *env) {
	return throw_code(env, code_of(errno));
}

/* Nothing to prepare: every send passes MSG_NOSIGNAL, so a closed peer never raises SIGPIPE. */
NATIVE(void, ChannelNatives, initialize)(JNIEnv *env, jclass cls) {
}

/*
 * Stand-in for the device's network stack: implements the library's native methods over this
 * machine's own BSD sockets, IPv4 only. The JVM links it when started with
 * -agentpath:target/libnetnatives.so. Native errors are thrown as ej.sni.NativeIOException with
 * the codes of com.fenreren.errors.NetErrors.
 */
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <limits.h>
#include <poll.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>
#include <ifaddrs.h>
#include <netdb.h>
#include <net/if.h>
#include <netinet/in.h>
#include <netinet/tcp.h>
#include <sys/ioctl.h>
#include <sys/socket.h>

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

/* Fills an IPv4 socket address from 4 address bytes; returns 0, or throws and returns -1. */
static int to_sockaddr(JNIEnv *env, jbyteArray address, jint length, jint port, struct sockaddr_in *sa) {
	if (length != 4) {
		return throw_code(env, J_EAFNOSUPPORT);
	}
	memset(sa, 0, sizeof *sa);
	sa->sin_family = AF_INET;
	sa->sin_port = htons((unsigned short) port);
	(*env)->GetByteArrayRegion(env, address, 0, 4, (jbyte *) &sa->sin_addr);
	return (*env)->ExceptionCheck(env) ? -1 : 0;
}

/* The index of the interface that holds the 16-byte IPv6 address, 0 when none does. */
static int index_of_ipv6(const jbyte *address) {
	struct ifaddrs *list, *i;
	int index = 0;
	if (getifaddrs(&list) != 0) {
		return 0;
	}
	for (i = list; i != NULL && index == 0; i = i->ifa_next) {
		if (i->ifa_addr != NULL && i->ifa_addr->sa_family == AF_INET6
				&& memcmp(&((struct sockaddr_in6 *) i->ifa_addr)->sin6_addr, address, 16) == 0) {
			index = if_nametoindex(i->ifa_name);
		}
	}
	freeifaddrs(list);
	return index;
}

/* Names an interface in mreq by one of its addresses: 4 bytes used as is, 16 bytes looked up by
 * index, 0 bytes for any. Returns 0, or throws and returns -1. */
static int set_interface(JNIEnv *env, jbyteArray address, jint length, struct ip_mreqn *mreq) {
	jbyte bytes[16];
	if (length == 0) {
		return 0;
	}
	if (length != 4 && length != 16) {
		return throw_code(env, J_EAFNOSUPPORT);
	}
	(*env)->GetByteArrayRegion(env, address, 0, length, bytes);
	if ((*env)->ExceptionCheck(env)) {
		return -1;
	}
	if (length == 4) {
		memcpy(&mreq->imr_address, bytes, 4);
		return 0;
	}
	mreq->imr_ifindex = index_of_ipv6(bytes);
	return mreq->imr_ifindex != 0 ? 0 : throw_code(env, J_EINVAL);
}

static long long now_ms(void) {
	struct timespec now;
	clock_gettime(CLOCK_MONOTONIC, &now);
	return now.tv_sec * 1000LL + now.tv_nsec / 1000000;
}

/* Waits until fd has one of the events, or throws J_ETIMEDOUT once the absolute deadline (ms,
 * 0 = none) passes. Returns 0, or -1 when it threw. */
static int wait_for(JNIEnv *env, int fd, short events, jlong deadline) {
	for (;;) {
		int timeout = -1;
		if (deadline != 0) {
			long long left = deadline - now_ms();
			if (left <= 0) {
				return throw_code(env, J_ETIMEDOUT);
			}
			timeout = left > INT_MAX ? INT_MAX : (int) left;
		}
		struct pollfd p = { fd, events, 0 };
		int ready = poll(&p, 1, timeout);
		if (ready > 0) {
			return 0;
		}
		if (ready < 0 && errno != EINTR) {
			return fail(env);
		}
	}
}

/* Puts an IPv4 address (network order) into out; returns its length. */
static jint java_ipv4(JNIEnv *env, struct in_addr address, jbyteArray out) {
	(*env)->SetByteArrayRegion(env, out, 0, 4, (jbyte *) &address);
	return 4;
}

/* Level and name of an option id of java.net.SocketOptions; 0 when the id is unknown. */
static int option_of(jint id, int *level, int *name) {
	*level = SOL_SOCKET;
	switch (id) {
	case 1: *level = IPPROTO_TCP; *name = TCP_NODELAY; return 1;
	case 3: *level = IPPROTO_IP; *name = IP_TOS; return 1;
	case 4: *name = SO_REUSEADDR; return 1;
	case 8: *name = SO_KEEPALIVE; return 1;
	case 18: *level = IPPROTO_IP; *name = IP_MULTICAST_LOOP; return 1;
	case 32: *name = SO_BROADCAST; return 1;
	case 128: *name = SO_LINGER; return 1;
	case 4097: *name = SO_SNDBUF; return 1;
	case 4098: *name = SO_RCVBUF; return 1;
	case 4099: *name = SO_OOBINLINE; return 1;
	case 4102: *name = SO_RCVTIMEO; return 1;
	default: return 0;
	}
}

NATIVE(jint, ChannelNatives, getOption__II)(JNIEnv *env, jclass cls, jint fd, jint id) {
	int level, name, value = 0;
	struct linger linger;
	struct timeval time;
	socklen_t size;
	if (!option_of(id, &level, &name)) {
		return throw_code(env, J_ENOPROTOOPT);
	}
	if (name == SO_LINGER) {
		size = sizeof linger;
		if (getsockopt(fd, level, name, &linger, &size) != 0) {
			return fail(env);
		}
		return linger.l_onoff ? linger.l_linger : -1;
	}
	if (name == SO_RCVTIMEO) {
		size = sizeof time;
		if (getsockopt(fd, level, name, &time, &size) != 0) {
			return fail(env);
		}
		return (jint) (time.tv_sec * 1000 + time.tv_usec / 1000);
	}
	size = sizeof value;
	return getsockopt(fd, level, name, &value, &size) != 0 ? fail(env) : value;
}

NATIVE(void, ChannelNatives, setOption__III)(JNIEnv *env, jclass cls, jint fd, jint id, jint value) {
	int level, name, result;
	if (!option_of(id, &level, &name)) {
		throw_code(env, J_ENOPROTOOPT);
		return;
	}
	if (name == SO_LINGER) {
		struct linger linger = { value >= 0, value >= 0 ? value : 0 };
		result = setsockopt(fd, level, name, &linger, sizeof linger);
	} else if (name == SO_RCVTIMEO) {
		struct timeval time = { value / 1000, (value % 1000) * 1000 };
		result = setsockopt(fd, level, name, &time, sizeof time);
	} else {
		result = setsockopt(fd, level, name, &value, sizeof value);
	}
	if (result != 0) {
		fail(env);
	}
}

/* Options 16 and 31: the interface of outgoing multicast datagrams. */
NATIVE(jint, ChannelNatives, getOption__II_3BI)(JNIEnv *env, jclass cls, jint fd, jint id, jbyteArray value, jint size) {
	struct in_addr address;
	socklen_t length = sizeof address;
	if (id != 16 && id != 31) {
		return throw_code(env, J_ENOPROTOOPT);
	}
	if (getsockopt(fd, IPPROTO_IP, IP_MULTICAST_IF, &address, &length) != 0) {
		return fail(env);
	}
	return java_ipv4(env, address, value);
}

NATIVE(void, ChannelNatives, setOption__II_3BI)(JNIEnv *env, jclass cls, jint fd, jint id, jbyteArray value, jint length) {
	struct ip_mreqn mreq;
	memset(&mreq, 0, sizeof mreq);
	if (id != 16 && id != 31) {
		throw_code(env, J_ENOPROTOOPT);
	} else if (set_interface(env, value, length, &mreq) == 0
			&& setsockopt(fd, IPPROTO_IP, IP_MULTICAST_IF, &mreq, sizeof mreq) != 0) {
		fail(env);
	}
}

NATIVE(void, ChannelNatives, bind)(JNIEnv *env, jclass cls, jint fd, jbyteArray address, jint length, jint port) {
	struct sockaddr_in sa;
	if (to_sockaddr(env, address, length, port, &sa) == 0 && bind(fd, (struct sockaddr *) &sa, sizeof sa) != 0) {
		fail(env);
	}
}

NATIVE(void, ChannelNatives, closeNative)(JNIEnv *env, jclass cls, jint fd) {
	if (close(fd) != 0) {
		fail(env);
	}
}

NATIVE(void, ChannelNatives, shutdown)(JNIEnv *env, jclass cls, jint fd) {
	if (shutdown(fd, SHUT_RDWR) != 0 && errno != ENOTCONN) {
		fail(env);
	}
}

NATIVE(void, ChannelNatives, listen)(JNIEnv *env, jclass cls, jint fd, jint count) {
	if (listen(fd, count) != 0) {
		fail(env);
	}
}

/* Opens a socket of the type, with SO_REUSEADDR when reuse is set; returns it, or throws. */
static jint open_socket(JNIEnv *env, int type, int reuse) {
	int fd = socket(AF_INET, type, 0);
	if (fd < 0 || (reuse && setsockopt(fd, SOL_SOCKET, SO_REUSEADDR, &reuse, sizeof reuse) != 0)) {
		int err = errno;
		if (fd >= 0) {
			close(fd);
		}
		return throw_code(env, code_of(err));
	}
	return fd;
}

NATIVE(jint, SocketChannelNatives, socket)(JNIEnv *env, jclass cls, jboolean datagram) {
	return open_socket(env, datagram ? SOCK_DGRAM : SOCK_STREAM, 0);
}

NATIVE(jint, SocketChannelNatives, serverSocket)(JNIEnv *env, jclass cls) {
	return open_socket(env, SOCK_STREAM, 1);
}

NATIVE(jint, SocketChannelNatives, multicastSocket)(JNIEnv *env, jclass cls) {
	return open_socket(env, SOCK_DGRAM, 1);
}

/* Connects, waiting until the absolute deadline (0 = none). */
NATIVE(void, SocketChannelNatives, connect)(JNIEnv *env, jclass cls, jint fd, jbyteArray address, jint port, jint addrSize, jlong deadline) {
	struct sockaddr_in sa;
	int flags, err = 0;
	socklen_t size = sizeof err;
	if (to_sockaddr(env, address, addrSize, port, &sa) != 0) {
		return;
	}
	flags = fcntl(fd, F_GETFL);
	fcntl(fd, F_SETFL, flags | O_NONBLOCK);
	if (connect(fd, (struct sockaddr *) &sa, sizeof sa) != 0) {
		err = errno;
		if (err == EINPROGRESS && wait_for(env, fd, POLLOUT, deadline) == 0) {
			getsockopt(fd, SOL_SOCKET, SO_ERROR, &err, &size);
		}
	}
	fcntl(fd, F_SETFL, flags);
	if (err != 0 && !(*env)->ExceptionCheck(env)) {
		throw_code(env, code_of(err));
	}
}

/* The local (getsockname) or peer (getpeername) IPv4 address of fd; returns 0, or throws. */
static int name_of(JNIEnv *env, jint fd, int peer, struct sockaddr_in *sa) {
	socklen_t size = sizeof *sa;
	int result = peer ? getpeername(fd, (struct sockaddr *) sa, &size) : getsockname(fd, (struct sockaddr *) sa, &size);
	return result != 0 ? fail(env) : 0;
}

static jint port_of(JNIEnv *env, jint fd, int peer) {
	struct sockaddr_in sa;
	return name_of(env, fd, peer, &sa) != 0 ? -1 : ntohs(sa.sin_port);
}

static jint address_of(JNIEnv *env, jint fd, int peer, jbyteArray address) {
	struct sockaddr_in sa;
	return name_of(env, fd, peer, &sa) != 0 ? -1 : java_ipv4(env, sa.sin_addr, address);
}

NATIVE(jint, SocketChannelNatives, getLocalPort)(JNIEnv *env, jclass cls, jint fd) {
	return port_of(env, fd, 0);
}

NATIVE(jint, SocketChannelNatives, getPeerPort)(JNIEnv *env, jclass cls, jint fd) {
	return port_of(env, fd, 1);
}

NATIVE(jint, SocketChannelNatives, getLocalAddress)(JNIEnv *env, jclass cls, jint fd, jbyteArray address, jint length) {
	return address_of(env, fd, 0, address);
}

NATIVE(jint, SocketChannelNatives, getPeerAddress)(JNIEnv *env, jclass cls, jint fd, jbyteArray address, jint length) {
	return address_of(env, fd, 1, address);
}

NATIVE(jint, StreamSocketChannelNatives, read)(JNIEnv *env, jclass cls, jint fd, jbyteArray data, jint offset, jint size, jlong deadline) {
	jbyte *buffer;
	ssize_t count;
	if (wait_for(env, fd, POLLIN, deadline) != 0) {
		return -1;
	}
	buffer = malloc(size > 0 ? size : 1);
	if (buffer == NULL) {
		return fail(env);
	}
	count = recv(fd, buffer, size, 0);
	if (count < 0) {
		fail(env);
	} else {
		(*env)->SetByteArrayRegion(env, data, offset, (jsize) count, buffer);
	}
	free(buffer);
	return (jint) count;
}

NATIVE(jint, StreamSocketChannelNatives, write)(JNIEnv *env, jclass cls, jint fd, jbyteArray data, jint offset, jint size) {
	ssize_t count = -1;
	jbyte *buffer = malloc(size > 0 ? size : 1);
	if (buffer == NULL) {
		return fail(env);
	}
	(*env)->GetByteArrayRegion(env, data, offset, size, buffer);
	if (!(*env)->ExceptionCheck(env) && (count = send(fd, buffer, size, MSG_NOSIGNAL)) < 0) {
		fail(env);
	}
	free(buffer);
	return (jint) count;
}

NATIVE(jint, StreamSocketChannelNatives, accept)(JNIEnv *env, jclass cls, jint fd, jlong deadline) {
	int accepted;
	if (wait_for(env, fd, POLLIN, deadline) != 0) {
		return -1;
	}
	accepted = accept(fd, NULL, NULL);
	return accepted < 0 ? fail(env) : accepted;
}

NATIVE(jint, StreamSocketChannelNatives, available)(JNIEnv *env, jclass cls, jint fd) {
	int count;
	return ioctl(fd, FIONREAD, &count) != 0 ? fail(env) : count;
}

/* Fills peer with the sender's address and its port (big-endian int); returns
 * (count << 32) | address length. */
NATIVE(jlong, DatagramSocketChannelNatives, receive)(JNIEnv *env, jclass cls, jint fd, jbyteArray data, jint offset, jint length,
		jbyteArray peer, jint peerLength, jlong deadline) {
	struct sockaddr_in sa;
	socklen_t size = sizeof sa;
	jbyte *buffer;
	ssize_t count;
	if (peerLength < 8) {
		return throw_code(env, J_EINVAL);
	}
	if (wait_for(env, fd, POLLIN, deadline) != 0) {
		return -1;
	}
	buffer = malloc(length > 0 ? length : 1);
	if (buffer == NULL) {
		return fail(env);
	}
	count = recvfrom(fd, buffer, length, 0, (struct sockaddr *) &sa, &size);
	if (count < 0) {
		fail(env);
	} else {
		uint32_t port = htonl(ntohs(sa.sin_port));
		(*env)->SetByteArrayRegion(env, data, offset, (jsize) count, buffer);
		(*env)->SetByteArrayRegion(env, peer, 0, 4, (jbyte *) &sa.sin_addr);
		(*env)->SetByteArrayRegion(env, peer, 4, 4, (jbyte *) &port);
	}
	free(buffer);
	return ((jlong) count << 32) | 4;
}

NATIVE(void, DatagramSocketChannelNatives, send)(JNIEnv *env, jclass cls, jint fd, jbyteArray data, jint offset, jint length,
		jbyteArray address, jint addrSize, jint port) {
	struct sockaddr_in sa;
	jbyte *buffer;
	if (to_sockaddr(env, address, addrSize, port, &sa) != 0) {
		return;
	}
	buffer = malloc(length > 0 ? length : 1);
	if (buffer == NULL) {
		fail(env);
		return;
	}
	(*env)->GetByteArrayRegion(env, data, offset, length, buffer);
	if (!(*env)->ExceptionCheck(env)
			&& sendto(fd, buffer, length, MSG_NOSIGNAL, (struct sockaddr *) &sa, sizeof sa) < 0) {
		fail(env);
	}
	free(buffer);
}

NATIVE(void, DatagramSocketChannelNatives, disconnect)(JNIEnv *env, jclass cls, jint fd) {
	struct sockaddr unspecified;
	memset(&unspecified, 0, sizeof unspecified);
	unspecified.sa_family = AF_UNSPEC;
	if (connect(fd, &unspecified, sizeof unspecified) != 0) {
		fail(env);
	}
}

NATIVE(void, MulticastSocketChannelNatives, joinOrLeave)(JNIEnv *env, jclass cls, jint fd, jboolean join,
		jbyteArray group, jint groupSize, jbyteArray interface, jint interfaceSize) {
	struct ip_mreqn mreq;
	memset(&mreq, 0, sizeof mreq);
	if (groupSize != 4) {
		throw_code(env, J_EAFNOSUPPORT);
		return;
	}
	(*env)->GetByteArrayRegion(env, group, 0, 4, (jbyte *) &mreq.imr_multiaddr);
	if (set_interface(env, interface, interfaceSize, &mreq) == 0
			&& setsockopt(fd, IPPROTO_IP, join ? IP_ADD_MEMBERSHIP : IP_DROP_MEMBERSHIP, &mreq, sizeof mreq) != 0) {
		fail(env);
	}
}

NATIVE(jint, MulticastSocketChannelNatives, getTimeToLive)(JNIEnv *env, jclass cls, jint fd) {
	int ttl;
	socklen_t size = sizeof ttl;
	return getsockopt(fd, IPPROTO_IP, IP_MULTICAST_TTL, &ttl, &size) != 0 ? fail(env) : ttl;
}

NATIVE(void, MulticastSocketChannelNatives, setTimeToLive)(JNIEnv *env, jclass cls, jint fd, jint ttl) {
	if (setsockopt(fd, IPPROTO_IP, IP_MULTICAST_TTL, &ttl, sizeof ttl) != 0) {
		fail(env);
	}
}

/* Copies the first length bytes of a Java byte array into out, 0-terminated, at most size - 1 of
 * them. Returns 0, or -1 when an exception is pending. */
static int c_string(JNIEnv *env, jbyteArray bytes, jint length, char *out, jint size) {
	if (length > size - 1) {
		length = size - 1;
	}
	(*env)->GetByteArrayRegion(env, bytes, 0, length, (jbyte *) out);
	out[length] = 0;
	return (*env)->ExceptionCheck(env) ? -1 : 0;
}

/* Puts a string into a Java byte array of size bytes, 0-terminated; returns its length, or
 * throws J_EINVAL when it does not fit. */
static jint java_string(JNIEnv *env, const char *string, jbyteArray out, jint size) {
	jint length = (jint) strlen(string);
	if (length >= size) {
		return throw_code(env, J_EINVAL);
	}
	(*env)->SetByteArrayRegion(env, out, 0, length + 1, (const jbyte *) string);
	return length;
}

NATIVE(jint, NetworkAddressNatives, lookupInaddrAny)(JNIEnv *env, jclass cls, jbyteArray ip, jint length) {
	return java_ipv4(env, (struct in_addr) { htonl(INADDR_ANY) }, ip);
}

NATIVE(jint, NetworkAddressNatives, loopbackAddress)(JNIEnv *env, jclass cls, jbyteArray ip, jint length) {
	return java_ipv4(env, (struct in_addr) { htonl(INADDR_LOOPBACK) }, ip);
}

NATIVE(jint, NetworkAddressNatives, getLocalHostnameNative)(JNIEnv *env, jclass cls, jbyteArray out, jint size) {
	char name[NI_MAXHOST];
	if (gethostname(name, sizeof name) != 0) {
		return fail(env);
	}
	name[sizeof name - 1] = 0;
	return java_string(env, name, out, size);
}

/* The IPv4 addresses of a host name, or NULL when it threw J_EHOSTUNKNOWN. */
static struct addrinfo *lookup(JNIEnv *env, jbyteArray hostname, jint length) {
	char name[NI_MAXHOST];
	struct addrinfo hints, *list;
	if (c_string(env, hostname, length, name, sizeof name) != 0) {
		return NULL;
	}
	memset(&hints, 0, sizeof hints);
	hints.ai_family = AF_INET;
	hints.ai_socktype = SOCK_STREAM;
	if (getaddrinfo(name, NULL, &hints, &list) != 0) {
		throw_code(env, J_EHOSTUNKNOWN);
		return NULL;
	}
	return list;
}

NATIVE(jint, DNSNatives, getHostByNameCount)(JNIEnv *env, jclass cls, jbyteArray hostname, jint length) {
	struct addrinfo *list = lookup(env, hostname, length), *i;
	jint count = 0;
	if (list == NULL) {
		return -1;
	}
	for (i = list; i != NULL; i = i->ai_next) {
		count++;
	}
	freeaddrinfo(list);
	return count;
}

NATIVE(jint, DNSNatives, getHostByNameAt)(JNIEnv *env, jclass cls, jint index, jbyteArray hostname, jint length, jbyteArray ip, jint sizeIP) {
	struct addrinfo *list = lookup(env, hostname, length), *i;
	jint result;
	if (list == NULL) {
		return -1;
	}
	for (i = list; i != NULL && index > 0; i = i->ai_next) {
		index--;
	}
	if (i == NULL) {
		result = throw_code(env, J_EHOSTUNKNOWN);
	} else {
		result = java_ipv4(env, ((struct sockaddr_in *) i->ai_addr)->sin_addr, ip);
	}
	freeaddrinfo(list);
	return result;
}

NATIVE(jint, DNSNatives, getHostByAddr)(JNIEnv *env, jclass cls, jbyteArray address, jint length, jbyteArray hostname, jint size) {
	struct sockaddr_in sa;
	char name[NI_MAXHOST];
	if (to_sockaddr(env, address, length, 0, &sa) != 0) {
		return -1;
	}
	if (getnameinfo((struct sockaddr *) &sa, sizeof sa, name, sizeof name, NULL, 0, NI_NAMEREQD) != 0) {
		return throw_code(env, J_EHOSTUNKNOWN);
	}
	return java_string(env, name, hostname, size);
}

/* Counts the interfaces when index < 0; else puts the name of the index-th (if_nameindex order)
 * into out and returns its length. */
static jint interface_at(JNIEnv *env, jint index, jbyteArray out, jint size) {
	struct if_nameindex *list = if_nameindex(), *i;
	jint count = 0, result;
	if (list == NULL) {
		return fail(env);
	}
	for (i = list; i->if_index != 0 && count != index; i++) {
		count++;
	}
	if (index < 0) {
		result = count;
	} else if (i->if_index == 0) {
		result = throw_code(env, J_EINVAL);
	} else {
		result = java_string(env, i->if_name, out, size);
	}
	if_freenameindex(list);
	return result;
}

NATIVE(jint, NetworkInterfaceNatives, getVMInterfacesCount)(JNIEnv *env, jclass cls) {
	return interface_at(env, -1, NULL, 0);
}

NATIVE(jint, NetworkInterfaceNatives, getVMInterface)(JNIEnv *env, jclass cls, jint index, jbyteArray out, jint length) {
	return interface_at(env, index, out, length);
}

/* Counts the IPv4 addresses of the named interface when index < 0; else puts the index-th into
 * out and returns its length. */
static jint interface_address(JNIEnv *env, jbyteArray nameBytes, jint length, jint index, jbyteArray out) {
	char name[IFNAMSIZ];
	struct ifaddrs *list, *i;
	jint count = 0, result;
	if (c_string(env, nameBytes, length, name, sizeof name) != 0) {
		return -1;
	}
	if (getifaddrs(&list) != 0) {
		return fail(env);
	}
	for (i = list; i != NULL; i = i->ifa_next) {
		if (i->ifa_addr != NULL && i->ifa_addr->sa_family == AF_INET && strcmp(i->ifa_name, name) == 0) {
			if (count == index) {
				break;
			}
			count++;
		}
	}
	if (index < 0) {
		result = count;
	} else if (i == NULL) {
		result = throw_code(env, J_EINVAL);
	} else {
		result = java_ipv4(env, ((struct sockaddr_in *) i->ifa_addr)->sin_addr, out);
	}
	freeifaddrs(list);
	return result;
}

NATIVE(jint, NetworkInterfaceNatives, getVMInterfaceAddressesCount)(JNIEnv *env, jclass cls, jint index, jbyteArray name, jint length) {
	return interface_address(env, name, length, -1, NULL);
}

NATIVE(jint, NetworkInterfaceNatives, getVMInterfaceAddress)(JNIEnv *env, jclass cls, jint index, jbyteArray name, jint length,
		jint addressIndex, jbyteArray address, jint addrSize) {
	return interface_address(env, name, length, addressIndex, address);
}

/* Runs an interface ioctl on the named interface; returns 0, or throws and returns -1. */
static int interface_request(JNIEnv *env, jbyteArray name, jint length, unsigned long request, struct ifreq *ifr) {
	int fd, err;
	memset(ifr, 0, sizeof *ifr);
	if (c_string(env, name, length, ifr->ifr_name, IFNAMSIZ) != 0) {
		return -1;
	}
	fd = socket(AF_INET, SOCK_DGRAM, 0);
	if (fd < 0) {
		return fail(env);
	}
	err = ioctl(fd, request, ifr) != 0 ? errno : 0;
	close(fd);
	return err != 0 ? throw_code(env, code_of(err)) : 0;
}

/* 1 when the interface has the IFF_ flag, else 0. */
static jint has_flag(JNIEnv *env, jbyteArray name, jint length, int flag) {
	struct ifreq ifr;
	return interface_request(env, name, length, SIOCGIFFLAGS, &ifr) != 0 ? -1 : (ifr.ifr_flags & flag) != 0;
}

NATIVE(jint, NetworkInterfaceNatives, isLoopback)(JNIEnv *env, jclass cls, jbyteArray name, jint length) {
	return has_flag(env, name, length, IFF_LOOPBACK);
}

NATIVE(jint, NetworkInterfaceNatives, isPointToPoint)(JNIEnv *env, jclass cls, jbyteArray name, jint length) {
	return has_flag(env, name, length, IFF_POINTOPOINT);
}

NATIVE(jint, NetworkInterfaceNatives, isUp)(JNIEnv *env, jclass cls, jbyteArray name, jint length) {
	return has_flag(env, name, length, IFF_UP);
}

NATIVE(jint, NetworkInterfaceNatives, supportsMulticast)(JNIEnv *env, jclass cls, jbyteArray name, jint length) {
	return has_flag(env, name, length, IFF_MULTICAST);
}

NATIVE(jint, NetworkInterfaceNatives, getMTU)(JNIEnv *env, jclass cls, jbyteArray name, jint length) {
	struct ifreq ifr;
	return interface_request(env, name, length, SIOCGIFMTU, &ifr) != 0 ? -1 : ifr.ifr_mtu;
}

NATIVE(jint, NetworkInterfaceNatives, getHardwareAddress)(JNIEnv *env, jclass cls, jbyteArray name, jint length,
		jbyteArray hardwareAddress, jint addrSize) {
	struct ifreq ifr;
	if (interface_request(env, name, length, SIOCGIFHWADDR, &ifr) != 0) {
		return -1;
	}
	if (addrSize < IFHWADDRLEN) {
		return throw_code(env, J_WRONG_MAC_ADDRESS_SIZE);
	}
	(*env)->SetByteArrayRegion(env, hardwareAddress, 0, IFHWADDRLEN, (jbyte *) ifr.ifr_hwaddr.sa_data);
	return IFHWADDRLEN;
}

/* JNI side of net.brivora.screenrecorder.rtmp.RtmpClient: publishes FLV tags over librtmp. */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <arpa/inet.h>
#include <sys/socket.h>
#include <librtmp/rtmp.h>

/* librtmp keeps pointers into the URL it was set up with, so the copy lives with the session. */
typedef struct {
    RTMP *rtmp;
    char *url;
} Session;

static void session_free(Session *s) {
    RTMP_Close(s->rtmp);
    RTMP_Free(s->rtmp);
    free(s->url);
    free(s);
}

JNIEXPORT jlong JNICALL Java_net_brivora_screenrecorder_rtmp_RtmpClient_open(
        JNIEnv *env, jclass cls, jstring url, jboolean publish) {
    const char *chars = (*env)->GetStringUTFChars(env, url, NULL);
    Session *s = calloc(1, sizeof(Session));
    s->url = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, url, chars);
    s->rtmp = RTMP_Alloc();
    RTMP_Init(s->rtmp);
    if (!RTMP_SetupURL(s->rtmp, s->url)) {
        session_free(s);
        return 0;
    }
    if (publish) {
        RTMP_EnableWrite(s->rtmp);
    }
    if (!RTMP_Connect(s->rtmp, NULL) || !RTMP_ConnectStream(s->rtmp, 0)) {
        session_free(s);
        return 0;
    }
    return (jlong) (intptr_t) s;
}

/* Sends one FLV tag body (type 8 audio, 9 video, 18 script data): 0 when sent, 9 when not. */
JNIEXPORT jint JNICALL Java_net_brivora_screenrecorder_rtmp_RtmpClient_write(
        JNIEnv *env, jclass cls, jlong handle, jbyteArray data, jint size, jint type, jint timestamp) {
    Session *s = (Session *) (intptr_t) handle;
    RTMPPacket packet;
    if (!RTMP_IsConnected(s->rtmp) || !RTMPPacket_Alloc(&packet, size)) {
        return 9;
    }
    RTMPPacket_Reset(&packet);
    (*env)->GetByteArrayRegion(env, data, 0, size, (jbyte *) packet.m_body);
    packet.m_headerType = RTMP_PACKET_SIZE_LARGE;
    packet.m_packetType = type;
    packet.m_nChannel = 0x04;
    packet.m_nTimeStamp = timestamp;
    packet.m_nInfoField2 = s->rtmp->m_stream_id;
    packet.m_nBodySize = size;
    int sent = RTMP_SendPacket(s->rtmp, &packet, FALSE);
    RTMPPacket_Free(&packet);
    return sent ? 0 : 9;
}

JNIEXPORT jint JNICALL Java_net_brivora_screenrecorder_rtmp_RtmpClient_close(
        JNIEnv *env, jclass cls, jlong handle) {
    session_free((Session *) (intptr_t) handle);
    return 0;
}

/* The server's address as text, or an empty string when the socket has no peer. */
JNIEXPORT jstring JNICALL Java_net_brivora_screenrecorder_rtmp_RtmpClient_getIpAddr(
        JNIEnv *env, jclass cls, jlong handle) {
    Session *s = (Session *) (intptr_t) handle;
    struct sockaddr_storage addr;
    socklen_t len = sizeof(addr);
    char text[INET6_ADDRSTRLEN] = "";
    if (getpeername(RTMP_Socket(s->rtmp), (struct sockaddr *) &addr, &len) == 0) {
        void *ip = addr.ss_family == AF_INET6
                ? (void *) &((struct sockaddr_in6 *) &addr)->sin6_addr
                : (void *) &((struct sockaddr_in *) &addr)->sin_addr;
        inet_ntop(addr.ss_family, ip, text, sizeof(text));
    }
    return (*env)->NewStringUTF(env, text);
}

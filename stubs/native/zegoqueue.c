/*
 * Stand-in for the native zegoqueue library, which can't be had here. Glue only: the shared
 * Queue.CppProxy wraps one com.zego.queue.stub.QueueClient, and each native_xxx of CppProxy
 * forwards its arguments to the QueueClient method of the same name.
 */
#include <jni.h>
#include <stdarg.h>
#include <string.h>

static jobject client;
static jobject proxy;

JNIEXPORT jobject JNICALL Java_com_zego_queue_Queue_00024CppProxy_sharedQueue(JNIEnv *env, jclass cls)
{
    if (proxy == NULL) {
        jclass clientClass = (*env)->FindClass(env, "com/zego/queue/stub/QueueClient");
        jobject c = clientClass == NULL ? NULL
                : (*env)->NewObject(env, clientClass, (*env)->GetMethodID(env, clientClass, "<init>", "()V"));
        jobject p = c == NULL ? NULL
                : (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "(J)V"), (jlong) 1);
        if (p == NULL) return NULL;
        client = (*env)->NewGlobalRef(env, c);
        proxy = (*env)->NewGlobalRef(env, p);
    }
    return proxy;
}

JNIEXPORT void JNICALL Java_com_zego_queue_Queue_00024CppProxy_nativeDestroy(JNIEnv *env, jobject self, jlong ref)
{
    (*env)->DeleteGlobalRef(env, client);
    (*env)->DeleteGlobalRef(env, proxy);
    client = proxy = NULL;
}

/* Calls the QueueClient method name(sig) with the arguments that follow; returns its int, or 0. */
static jint forward(JNIEnv *env, const char *name, const char *sig, ...)
{
    va_list args;
    jint ret = 0;
    jmethodID method = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, client), name, sig);
    if (method == NULL) return -1;
    va_start(args, sig);
    if (sig[strlen(sig) - 1] == 'I') {
        ret = (*env)->CallIntMethodV(env, client, method, args);
    } else {
        (*env)->CallVoidMethodV(env, client, method, args);
    }
    va_end(args);
    return ret;
}

#define STR "Ljava/lang/String;"
#define NATIVE(ret, name) JNIEXPORT ret JNICALL Java_com_zego_queue_Queue_00024CppProxy_native_1##name
/* A void method with no argument, and one with one argument of the given JNI type and signature. */
#define CALL0(name) NATIVE(void, name)(JNIEnv *env, jobject self, jlong ref) { forward(env, #name, "()V"); }
#define CALL1(name, type, sig) \
    NATIVE(void, name)(JNIEnv *env, jobject self, jlong ref, type a) { forward(env, #name, "(" sig ")V", a); }

CALL1(setQueueDelegate, jobject, "Lcom/zego/queue/QueueDelegate;")
CALL1(setStaffDelegate, jobject, "Lcom/zego/queue/StaffDelegate;")
CALL1(setCustomerDelegate, jobject, "Lcom/zego/queue/CustomerDelegate;")
CALL1(getQueueExtraInfo, jstring, STR)
CALL1(userLogin, jstring, STR)
CALL1(setCustomerExtraInfo, jstring, STR)
CALL1(customerAcceptService, jboolean, "Z")
CALL0(getQueueList)
CALL0(userLogout)
CALL0(staffQuit)
CALL0(staffCatch)
CALL0(staffReset)
CALL0(customerQuit)

NATIVE(jint, start)(JNIEnv *env, jobject self, jlong ref, jobject t)
{ return forward(env, "start", "(Lcom/zego/queue/UserType;)I", t); }
NATIVE(jint, stop)(JNIEnv *env, jobject self, jlong ref)
{ return forward(env, "stop", "()I"); }
NATIVE(void, getQueueingCustomerInfo)(JNIEnv *env, jobject self, jlong ref, jstring queueId, jobject ids)
{ forward(env, "getQueueingCustomerInfo", "(" STR "Ljava/util/ArrayList;)V", queueId, ids); }
NATIVE(void, staffEnter)(JNIEnv *env, jobject self, jlong ref, jstring queueId, jstring name, jstring type,
                         jstring roomId)
{ forward(env, "staffEnter", "(" STR STR STR STR ")V", queueId, name, type, roomId); }
NATIVE(void, customerEnter)(JNIEnv *env, jobject self, jlong ref, jstring queueId, jstring extraInfo, jint vipInfo)
{ forward(env, "customerEnter", "(" STR STR "I)V", queueId, extraInfo, vipInfo); }

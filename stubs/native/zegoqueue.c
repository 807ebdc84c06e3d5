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
        if (clientClass == NULL) return NULL;
        jobject c = (*env)->NewObject(env, clientClass, (*env)->GetMethodID(env, clientClass, "<init>", "()V"));
        if (c == NULL) return NULL;
        jobject p = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "(J)V"), (jlong) 1);
        if (p == NULL) return NULL;
        client = (*env)->NewGlobalRef(env, c);
        proxy = (*env)->NewGlobalRef(env, p);
    }
    return proxy;
}

JNIEXPORT void JNICALL Java_com_zego_queue_Queue_00024CppProxy_nativeDestroy(JNIEnv *env, jobject self, jlong ref)
{
    if (proxy == NULL) return;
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

NATIVE(void, setQueueDelegate)(JNIEnv *env, jobject self, jlong ref, jobject d)
{ forward(env, "setQueueDelegate", "(Lcom/zego/queue/QueueDelegate;)V", d); }
NATIVE(void, setStaffDelegate)(JNIEnv *env, jobject self, jlong ref, jobject d)
{ forward(env, "setStaffDelegate", "(Lcom/zego/queue/StaffDelegate;)V", d); }
NATIVE(void, setCustomerDelegate)(JNIEnv *env, jobject self, jlong ref, jobject d)
{ forward(env, "setCustomerDelegate", "(Lcom/zego/queue/CustomerDelegate;)V", d); }
NATIVE(jint, start)(JNIEnv *env, jobject self, jlong ref, jobject t)
{ return forward(env, "start", "(Lcom/zego/queue/UserType;)I", t); }
NATIVE(jint, stop)(JNIEnv *env, jobject self, jlong ref)
{ return forward(env, "stop", "()I"); }
NATIVE(void, getQueueList)(JNIEnv *env, jobject self, jlong ref)
{ forward(env, "getQueueList", "()V"); }
NATIVE(void, getQueueExtraInfo)(JNIEnv *env, jobject self, jlong ref, jstring queueId)
{ forward(env, "getQueueExtraInfo", "(" STR ")V", queueId); }
NATIVE(void, getQueueingCustomerInfo)(JNIEnv *env, jobject self, jlong ref, jstring queueId, jobject ids)
{ forward(env, "getQueueingCustomerInfo", "(" STR "Ljava/util/ArrayList;)V", queueId, ids); }
NATIVE(void, userLogin)(JNIEnv *env, jobject self, jlong ref, jstring token)
{ forward(env, "userLogin", "(" STR ")V", token); }
NATIVE(void, setCustomerExtraInfo)(JNIEnv *env, jobject self, jlong ref, jstring info)
{ forward(env, "setCustomerExtraInfo", "(" STR ")V", info); }
NATIVE(void, userLogout)(JNIEnv *env, jobject self, jlong ref)
{ forward(env, "userLogout", "()V"); }
NATIVE(void, staffEnter)(JNIEnv *env, jobject self, jlong ref, jstring queueId, jstring name, jstring type, jstring roomId)
{ forward(env, "staffEnter", "(" STR STR STR STR ")V", queueId, name, type, roomId); }
NATIVE(void, staffQuit)(JNIEnv *env, jobject self, jlong ref)
{ forward(env, "staffQuit", "()V"); }
NATIVE(void, staffCatch)(JNIEnv *env, jobject self, jlong ref)
{ forward(env, "staffCatch", "()V"); }
NATIVE(void, staffReset)(JNIEnv *env, jobject self, jlong ref)
{ forward(env, "staffReset", "()V"); }
NATIVE(void, customerEnter)(JNIEnv *env, jobject self, jlong ref, jstring queueId, jstring extraInfo, jint vipInfo)
{ forward(env, "customerEnter", "(" STR STR "I)V", queueId, extraInfo, vipInfo); }
NATIVE(void, customerAcceptService)(JNIEnv *env, jobject self, jlong ref, jboolean accept)
{ forward(env, "customerAcceptService", "(Z)V", accept); }
NATIVE(void, customerQuit)(JNIEnv *env, jobject self, jlong ref)
{ forward(env, "customerQuit", "()V"); }

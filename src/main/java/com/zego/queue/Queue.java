/*
 * Client API for a queueing service with staff and customer roles. sharedQueue obtains the
 * instance from a static native method, and CppProxy implements every operation by passing its
 * stored native handle plus the arguments to a matching private native method. Only start and stop
 * return a value (an int). Every other call returns nothing, and the delegate types in this
 * package declare result callbacks carrying error codes. An atomic flag makes the native release
 * run at most once, whether it comes from an explicit call or from finalization.
 */
package com.zego.queue;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class Queue {

    /**
     * 获取单例
     */
    public static Queue sharedQueue() {
        // Forwards to the static native method in CppProxy; no instance is cached on the Java
        // side, so whether calls share one object is decided natively.
        return Queue.CppProxy.sharedQueue();
    }


    /**
     * 设置队列的回调接口
     * @param d 回调接口
     */
    public abstract void setQueueDelegate(QueueDelegate d);

    /**
     * 设置员工的回调接口
     * @param d 回调接口
     */
    public abstract void setStaffDelegate(StaffDelegate d);

    /**
     * 设置客户的回调接口
     * @param d 回调接口
     */
    public abstract void setCustomerDelegate(CustomerDelegate d);

    /**
     * 按用户类型启动
     * @param t 用户类型
     */
    public abstract int start(UserType t);

    /**
     * 停止
     */
    public abstract int stop();

    /**
     * 获取队列列表
     */
    public abstract void getQueueList();

    /**
     * 获取队列扩展信息
     * @param queueId 队列 id
     */
    public abstract void getQueueExtraInfo(String queueId);

    /**
     * 获取排队客户信息
     * @param queueId 队列 id
     * @param customerIds 客户 id 列表
     */
    public abstract void getQueueingCustomerInfo(String queueId, ArrayList<String> customerIds);

    /**
     * 用户登录
     * @param token 鉴权 token
     */
    public abstract void userLogin(String token);

    /**
     * 设置客户信息
     * @param info 客户扩展信息
     */
    public abstract void setCustomerExtraInfo(String info);

    /**
     * 用户登出
     */
    public abstract void userLogout();

    /**
     * 员工加入排队队列
     * @param queueId 队列 id
     * @param queueName 队列名字
     * @param queueType 队列类型
     * @param roomId 房间 id
     */
    public abstract void staffEnter(String queueId, String queueName, String queueType, String roomId);

    /**
     * 员工退出队列
     */
    public abstract void staffQuit();

    /**
     * 员工抢单
     */
    public abstract void staffCatch();

    /**
     * 员工重置状态
     */
    public abstract void staffReset();

    /**
     * 客户加入排队队列
     * @param queueId 队列 id
     * @param extraInfo 客户扩展信息
     * @param vipInfo vip 标识
     */
    public abstract void customerEnter(String queueId, String extraInfo, int vipInfo);

    /**
     * 客户是否确定接受服务
     * @param accept true 表示接受服务，false 表示不接受服务
     */
    public abstract void customerAcceptService(boolean accept);

    /**
     * 客户退出排队队列
     */
    public abstract void customerQuit();

    /**
     * No Java code here calls the private constructor, so instances reach Java through the native
     * sharedQueue. Each override below follows one pattern: assert not destroyed, then call the
     * native twin with nativeRef first.
     */
    private static final class CppProxy extends Queue
    {
        /**
         * Handle to the native object; it is final and nonzero by construction, and it is the
         * first argument of every native call.
         */
        private final long nativeRef;
        /**
         * Set to true by the first destroy; being atomic, two threads (for example the finalizer
         * and an explicit caller) cannot both see it as false.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Rejecting zero here means no proxy ever holds a zero handle.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void _djinni_private_destroy()
        {
            // getAndSet returns the old value, so the first call sees false and releases, and a
            // second call sees true and skips. Example: destroy, then finalize: only one
            // nativeDestroy.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable
        {
            // Releases the native side on garbage collection when no explicit destroy happened;
            // the guard above makes a prior explicit destroy harmless here.
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        public void setQueueDelegate(QueueDelegate d)
        {
            // This check is a Java assert, so it takes effect only when the JVM runs with
            // assertions enabled; the same guard opens every forwarding method below.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setQueueDelegate(this.nativeRef, d);
        }
        private native void native_setQueueDelegate(long _nativeRef, QueueDelegate d);

        @Override
        public void setStaffDelegate(StaffDelegate d)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setStaffDelegate(this.nativeRef, d);
        }
        private native void native_setStaffDelegate(long _nativeRef, StaffDelegate d);

        @Override
        public void setCustomerDelegate(CustomerDelegate d)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setCustomerDelegate(this.nativeRef, d);
        }
        private native void native_setCustomerDelegate(long _nativeRef, CustomerDelegate d);

        @Override
        public int start(UserType t)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The int comes straight from native code, and the UserType enum object is passed as
            // is.
            return native_start(this.nativeRef, t);
        }
        private native int native_start(long _nativeRef, UserType t);

        @Override
        public int stop()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_stop(this.nativeRef);
        }
        private native int native_stop(long _nativeRef);

        @Override
        public void getQueueList()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // No list is returned here; QueueDelegate declares onQueueList(errorCode, infoList)
            // for queue lists.
            native_getQueueList(this.nativeRef);
        }
        private native void native_getQueueList(long _nativeRef);

        @Override
        public void getQueueExtraInfo(String queueId)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // StaffDelegate declares onGetQueueExtraInfo, which carries a QueueExtraInfo for a
            // queue.
            native_getQueueExtraInfo(this.nativeRef, queueId);
        }
        private native void native_getQueueExtraInfo(long _nativeRef, String queueId);

        @Override
        public void getQueueingCustomerInfo(String queueId, ArrayList<String> customerIdList)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The list reference is passed unchanged from the Java side. StaffDelegate declares
            // onGetQueueingCustomerInfo for the matching CustomerInfo list.
            native_getQueueingCustomerInfo(this.nativeRef, queueId, customerIdList);
        }
        private native void native_getQueueingCustomerInfo(long _nativeRef, String queueId, ArrayList<String> customerIdList);

        @Override
        public void userLogin(String token)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // QueueDelegate declares onUserLogin(errorCode) for login results.
            native_userLogin(this.nativeRef, token);
        }
        private native void native_userLogin(long _nativeRef, String token);

        @Override
        public void setCustomerExtraInfo(String info)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // CustomerDelegate declares onSetUserExtraInfo(errorCode) for this operation.
            native_setCustomerExtraInfo(this.nativeRef, info);
        }
        private native void native_setCustomerExtraInfo(long _nativeRef, String info);

        @Override
        public void userLogout()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_userLogout(this.nativeRef);
        }
        private native void native_userLogout(long _nativeRef);

        @Override
        public void staffEnter(String queueId, String queueName, String queueType, String roomId)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The four strings go to native code in this order, and StaffDelegate declares
            // onStaffEnter with counts of customers in front.
            native_staffEnter(this.nativeRef, queueId, queueName, queueType, roomId);
        }
        private native void native_staffEnter(long _nativeRef, String queueId, String queueName, String queueType, String roomId);

        @Override
        public void staffQuit()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_staffQuit(this.nativeRef);
        }
        private native void native_staffQuit(long _nativeRef);

        @Override
        public void staffCatch()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // StaffDelegate declares onCatchResult, which carries the CustomerInfo involved.
            native_staffCatch(this.nativeRef);
        }
        private native void native_staffCatch(long _nativeRef);

        @Override
        public void staffReset()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_staffReset(this.nativeRef);
        }
        private native void native_staffReset(long _nativeRef);

        @Override
        public void customerEnter(String queueId, String extraInfo, int vipInfo)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // CustomerDelegate declares onCustomerEnter, which carries a CustomerEnqueueInfo.
            native_customerEnter(this.nativeRef, queueId, extraInfo, vipInfo);
        }
        private native void native_customerEnter(long _nativeRef, String queueId, String extraInfo, int vipInfo);

        @Override
        public void customerAcceptService(boolean isAccept)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The boolean goes through unchanged: true accepts and false declines.
            // CustomerDelegate declares onCustomerAcceptService for the result.
            native_customerAcceptService(this.nativeRef, isAccept);
        }
        private native void native_customerAcceptService(long _nativeRef, boolean isAccept);

        @Override
        public void customerQuit()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // CustomerDelegate declares onCustomerQuit(errorCode) for this operation.
            native_customerQuit(this.nativeRef);
        }
        private native void native_customerQuit(long _nativeRef);

        public static native Queue sharedQueue();
    }
}

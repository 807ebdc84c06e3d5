package com.zego.queue;

import com.zego.zegoliveroom.ZegoLiveRoom;

public final class QueueHelper {

    /**
     * 设置 SDK 上下文并加载 zegoqueue 库
     *
     * @return setSDKContext 的返回值
     */
    public static int init(ZegoLiveRoom.SDKContext context) {
        // The SDK context is set before the queue library is loaded, and the return value is
        // passed back unchecked even when the library load then fails.
        int ret = ZegoLiveRoom.setSDKContext(context);
        System.loadLibrary("zegoqueue");
        return ret;
    }

    /**
     * 获取单例
     */
    public static Queue sharedQueue() {
        return Queue.sharedQueue();
    }
}

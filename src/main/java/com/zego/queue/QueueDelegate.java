package com.zego.queue;

import java.util.ArrayList;

/**
 * 队列的回调接口
 */
public abstract class QueueDelegate {

    /**
     * SDK 登录回调
     *
     * @param errorCode 错误码，0为正确，非0为错误
     */
    public abstract void onUserLogin(int errorCode);

    /**
     * 队列长度更新回调
     *
     * @param errorCode 错误码，0为正确，非0为错误
     * @param count 队列长度，队列等待的人数
     * @param queueInfo 队列信息
     */
    public abstract void onQueueUpdated(int errorCode, int count, QueueInfo queueInfo);

    /**
     * 获取队列列表回调
     *
     * @param errorCode 错误码，0为正确，非0为错误
     * @param infoList 队列信息列表
     */
    public abstract void onQueueList(int errorCode, ArrayList<QueueInfo> infoList);

    /**
     * 接入状态变化回调
     *
     * @param errorCode 错误码，0为正确，非0为错误
     * @param state 接入状态
     */
    public abstract void onConnectState(int errorCode, int state);
}

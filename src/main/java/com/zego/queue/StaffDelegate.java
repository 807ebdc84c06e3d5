package com.zego.queue;

import java.util.ArrayList;

/*
 * StaffDelegate 对应的是员工业务
 */
public abstract class StaffDelegate {

    /**
     * 员工加排队列结果回调
     * @param errorCode 错误码，0为正确，非0为错误
     * @param countInFront 排在前面的人数
     * @param vipCountInFront 排在前面的 vip 客户人数
     * @param noCountInFront 排在前面的非 vip 客户人数
     * @param conversationCountInRoom 房间中的会话数
     */
    public abstract void onStaffEnter(int errorCode, int countInFront, int vipCountInFront, int noCountInFront, int conversationCountInRoom);

    /**
     * 员工退出排队队列结果回调
     * @param errorCode 错误码，0为正确，非0为错误
     */
    public abstract void onStaffQuit(int errorCode);

    /**
     * 员工抢单结果回调
     * @param errorCode 错误码，0为正确，非0为错误
     * @param customerInfo 客户信息
     */
    public abstract void onCatchResult(int errorCode, CustomerInfo customerInfo);

    /**
     * 服务开始回调
     * @param result true表示同意，false 表示不同意
     * @param errorCode 错误码，0为正确，非0为错误
     * @param customerInfo 客户信息
     */
    public abstract void onServiceStart(boolean result, int errorCode, CustomerInfo customerInfo);

    /**
     * 获取队列信息的回调
     * @param errorCode 错误码，0为正确，非0为错误
     * @param queueExtraInfo 队列额外信息
     */
    public abstract void onGetQueueExtraInfo(int errorCode, QueueExtraInfo queueExtraInfo);

    /**
     * 获取排队客户信息的回调
     * @param errorCode 错误码，0为正确，非0为错误
     * @param infoList 客户信息列表
     */
    public abstract void onGetQueueingCustomerInfo(int errorCode, ArrayList<CustomerInfo> infoList);
}

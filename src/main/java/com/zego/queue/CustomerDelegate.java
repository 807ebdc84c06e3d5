package com.zego.queue;

/**
 * CustomerDelegate对应的是客户业务
 */
public abstract class CustomerDelegate {

    /**
     * 设置扩展信息结果回调
     * @param errorCode 错误码，0为正确，非0为错误
     */
    public abstract void onSetUserExtraInfo(int errorCode);

    /**
     * 客户排队结果回调
     * @param errorCode 错误码，0为正确，非0为错误
     * @param enqueueInfo 排队成功的信息
     */
    public abstract void onCustomerEnter(int errorCode, CustomerEnqueueInfo enqueueInfo);

    /**
     * 退出排队结果回调
     * @param errorCode 错误码，0为正确，非0为错误
     */
    public abstract void onCustomerQuit(int errorCode);

    /**
     * 接受服务结果回调
     * @param errorCode 错误码，0为正确，非0为错误
     */
    public abstract void onCustomerAcceptService(int errorCode);

    /**
     * 服务可被接受回调
     * @param queueId 队列 id
     * @param ownerNo 坐席号码
     * @param staffId 员工 id
     * @param roomId 直播间 id
     */
    public abstract void onServiceAvailable(String queueId, int ownerNo, String staffId, String roomId);
}

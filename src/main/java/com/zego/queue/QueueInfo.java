/*
 * Immutable description of one queue: id, name, type text and the counts of staff, queueing
 * customers and queueing vip customers. QueueDelegate receives it alone in onQueueUpdated and as a
 * list in onQueueList, and QueueExtraInfo wraps one.
 */
package com.zego.queue;

/**
 * 队列信息
 */
public final class QueueInfo {

    /**
     * 队列 id
     */
    final String mQueueId;

    /**
     * 队列名字
     */
    final String mQueueName;

    /**
     * 队列类型
     */
    final String mQueueType;

    /**
     * 队列中员工数量
     */
    final int mStaffCount;

    /**
     * 队列中正在排队的客户数量
     */
    final int mCustomerQueueingCount;

    /**
     * 队列中正在排队的 vip 客户数量
     */
    final int mVipCustomerQueueingCount;

    /**
     * Counts are stored unchecked. Nothing here ties the vip count to the total: with 5 queueing
     * and 2 vip, this class does not say whether the 2 are among the 5.
     */
    public QueueInfo(String queueId, String queueName, String queueType, int staffCount, int customerQueueingCount, int vipCustomerQueueingCount) {
        this.mQueueId = queueId;
        this.mQueueName = queueName;
        this.mQueueType = queueType;
        this.mStaffCount = staffCount;
        this.mCustomerQueueingCount = customerQueueingCount;
        this.mVipCustomerQueueingCount = vipCustomerQueueingCount;
    }

    public String getQueueId() {
        return mQueueId;
    }

    public String getQueueName() {
        return mQueueName;
    }

    public String getQueueType() {
        return mQueueType;
    }

    public int getStaffCount() {
        return mStaffCount;
    }

    public int getCustomerQueueingCount() {
        return mCustomerQueueingCount;
    }

    public int getVipCustomerQueueingCount() {
        return mVipCustomerQueueingCount;
    }

    /**
     * Null strings print as null, e.g. QueueInfo{mQueueId=null,...}, and the counts print as
     * decimal ints.
     */
    @Override public String toString() {
        return "QueueInfo{" +
                "mQueueId=" + mQueueId +
                ",mQueueName=" + mQueueName +
                ",mQueueType=" + mQueueType +
                ",mStaffCount=" + mStaffCount +
                ",mCustomerQueueingCount=" + mCustomerQueueingCount +
                ",mVipCustomerQueueingCount=" + mVipCustomerQueueingCount +
                "}";
    }
}

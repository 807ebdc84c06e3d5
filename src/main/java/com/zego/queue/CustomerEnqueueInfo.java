/*
 * Immutable record of where a customer landed after joining a queue: the number assigned, the
 * total queue length and how many are ahead. It is the type that CustomerDelegate.onCustomerEnter
 * receives, and it only stores and exposes these values.
 */
package com.zego.queue;

/*
 * 排队成功后的相关详细信息
 */
public final class CustomerEnqueueInfo {

    /**
     * 客户排队成功后的号码
     */
    final long mCustomerNo;

    /**
     * 队列中排队的总人数
     */
    final int mCustomerQueueingCount;

    /**
     * 客户排在前面的人数
     */
    final int mCountInFront;

    /**
     * Values are stored as given with no range or consistency check, so countInFront is not
     * bounded by customerQueueingCount here.
     */
    public CustomerEnqueueInfo(long customerNo, int customerQueueingCount, int countInFront) {
        this.mCustomerNo = customerNo;
        this.mCustomerQueueingCount = customerQueueingCount;
        this.mCountInFront = countInFront;
    }

    public long getCustomerNo() {
        return mCustomerNo;
    }

    public int getCustomerQueueingCount() {
        return mCustomerQueueingCount;
    }

    public int getCountInFront() {
        return mCountInFront;
    }

    @Override public String toString() {
        return "CustomerEnqueueInfo{" +
                "mCustomerNo=" + mCustomerNo +
                ",mCustomerQueueingCount=" + mCustomerQueueingCount +
                ",mCountInFront=" + mCountInFront +
                "}";
    }
}

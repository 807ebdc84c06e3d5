/*
 * Immutable snapshot of one customer in a queue: id, name, queue number, custom extra info, wait
 * time and vip flag. StaffDelegate receives it in onCatchResult and onServiceStart, and as a list
 * in onGetQueueingCustomerInfo. The class only stores the values and returns them through getters.
 */
package com.zego.queue;

/*
 * 客户信息
 */
public final class CustomerInfo {

    /**
     * 客户id
     */
    final String mCustomerId;

    /**
     * 客户名称
     */
    final String mCustomerName;

    /**
     * 客户在队列中的号码
     */
    final long mCustomerNo;

    /**
     * 客户自定义扩展信息
     */
    final String mExtraInfo;

    /**
     * 客户等待时间
     */
    final long mWaitTime;

    /**
     * vip 标识
     */
    final int mVipInfo;

    /**
     * No null or range checks are made, and vipInfo is kept as a plain int, so its meaning comes
     * from whoever fills it.
     */
    public CustomerInfo(String customerId, String customerName, long customerNo, String extraInfo, long waitTime, int vipInfo) {
        this.mCustomerId = customerId;
        this.mCustomerName = customerName;
        this.mCustomerNo = customerNo;
        this.mExtraInfo = extraInfo;
        this.mWaitTime = waitTime;
        this.mVipInfo = vipInfo;
    }

    public String getCustomerId() {
        return mCustomerId;
    }

    public String getCustomerName() {
        return mCustomerName;
    }

    public long getCustomerNo() {
        return mCustomerNo;
    }

    public String getExtraInfo() {
        return mExtraInfo;
    }

    public long getWaitTime() {
        return mWaitTime;
    }

    public int getVipInfo() {
        return mVipInfo;
    }

    /**
     * String concatenation prints a null field as the text null, e.g.
     * mCustomerId=null,mCustomerName=null.
     */
    @Override public String toString() {
        return "CustomerInfo{" +
                "mCustomerId=" + mCustomerId +
                ",mCustomerName=" + mCustomerName +
                ",mCustomerNo=" + mCustomerNo +
                ",mExtraInfo=" + mExtraInfo +
                ",mWaitTime=" + mWaitTime +
                ",mVipInfo=" + mVipInfo +
                "}";
    }
}

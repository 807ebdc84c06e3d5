/*
 * Groups a queue's QueueInfo with the id lists of its queueing customers and its staff, as
 * StaffDelegate.onGetQueueExtraInfo receives it. The customer id list has the same type that
 * Queue.getQueueingCustomerInfo takes.
 */
package com.zego.queue;

import java.util.ArrayList;

/**
 * 队列额外信息
 */
public final class QueueExtraInfo {

    /**
     * 队列基本信息
     */
    final QueueInfo mInfo;

    /**
     * 队列中排队客户的id列表
     */
    final ArrayList<String> mQueueingCustomerIdList;

    /**
     * 队列中员工的id列表
     */
    final ArrayList<String> mStaffIdList;

    /**
     * The lists are stored by reference and the getters return the same objects, so final fixes
     * only which list is held, not its contents.
     */
    public QueueExtraInfo(QueueInfo info, ArrayList<String> queueingCustomerIdList, ArrayList<String> staffIdList) {
        this.mInfo = info;
        this.mQueueingCustomerIdList = queueingCustomerIdList;
        this.mStaffIdList = staffIdList;
    }

    public QueueInfo getInfo() {
        return mInfo;
    }

    public ArrayList<String> getQueueingCustomerIdList() {
        return mQueueingCustomerIdList;
    }

    public ArrayList<String> getStaffIdList() {
        return mStaffIdList;
    }

    /**
     * The lists print through ArrayList.toString, e.g. mStaffIdList=[a, b].
     */
    @Override public String toString() {
        return "QueueExtraInfo{" +
                "mInfo=" + mInfo +
                ",mQueueingCustomerIdList=" + mQueueingCustomerIdList +
                ",mStaffIdList=" + mStaffIdList +
                "}";
    }
}

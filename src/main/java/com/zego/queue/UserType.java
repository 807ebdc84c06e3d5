package com.zego.queue;

/**
 * 用户类型
 */
public enum UserType {

    /**
     * 员工
     */
    USER_TYPE_STAFF,

    /**
     * 客户
     */
    USER_TYPE_CUSTOMER
}

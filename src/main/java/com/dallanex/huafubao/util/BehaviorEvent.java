package com.dallanex.huafubao.util;

/**
 * 用户行为事件，如：支付，选择渠道，查询等。<br>
 * 
 *
 */
public final class BehaviorEvent {

    /**
     * 事件记录标号，自增长。
     */
    public static int sequence = 0;

    /**
     * 用户行为事件、行为ID。
     */
    public String id;

    /**
     * 行为事件类型。
     */
    public BillingEvent type;

    /**
     * 事件发生时间，格式：yyyyMMddHHmmss。
     */
    public String time;

    /**
     * 响应码。
     */
    public String retCode;

    /**
     * 业务类型。
     */
    public String busiType;

    /**
     * 关联信息。
     */
    public String extraInfo;

    /**
     * 构造一个Event。
     */
    public BehaviorEvent() {
    }

    /**
     * 构造一个Event。
     * 
     * @param type 行为事件类型。
     */
    public BehaviorEvent(BillingEvent type) {
        // Each typed constructor takes the next shared sequence value, so ids run 0, 1, 2 until
        // BehaviorLogger.resetSequence sets the counter back to 0. The no-arg constructor leaves
        // id, time and type null.
        this.id = String.valueOf(sequence++);
        // Local clock time as 14 digits, yyyyMMddHHmmss.
        this.time = TimeUtil.currentTimestamp();
        this.type = type;
    }

    /**
     * 构造一个Event。
     * 
     * @param type 行为事件类型。
     * @param retCode 响应码。
     */
    public BehaviorEvent(BillingEvent type, String retCode) {
        this.id = String.valueOf(sequence++);
        this.time = TimeUtil.currentTimestamp();
        this.type = type;
        this.retCode = retCode;
    }

    /**
     * 构造一个Event。
     * 
     * @param type 行为事件类型。
     * @param retCode 响应码。
     * @param busiType 业务类型。
     */
    public BehaviorEvent(BillingEvent type, String retCode,
            String busiType) {
        this.id = String.valueOf(sequence++);
        this.time = TimeUtil.currentTimestamp();
        this.type = type;
        this.retCode = retCode;
        this.busiType = busiType;
    }

    /**
     * 重写toString方法。
     * 
     * @return toString()
     */
    public String toString() {
        return "";

    }
}

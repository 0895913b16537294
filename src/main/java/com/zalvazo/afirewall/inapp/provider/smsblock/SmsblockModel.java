/*
 * Getters for the columns of one smsblock row, implemented by SmsblockCursor, where any getter
 * declared here can return null.
 */
package com.zalvazo.afirewall.inapp.provider.smsblock;

import com.zalvazo.afirewall.inapp.provider.base.BaseModel;

/**
 * 短信日志
 */
public interface SmsblockModel extends BaseModel {

    /**
     * 手机号码
     */
    String getPhone();

    /**
     * 联系人名称
     */
    String getName();

    /**
     * 短信内容
     */
    String getBody();

    /**
     * 短信主题
     */
    String getSubject();

    /**
     * 收到时间
     */
    String getTime();

    Integer getNumbertype();

    Integer getMessagetype();

    String getMmsorsms();

    String getTrimmednumber();
}

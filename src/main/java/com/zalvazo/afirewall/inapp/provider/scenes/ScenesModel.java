package com.zalvazo.afirewall.inapp.provider.scenes;

import com.zalvazo.afirewall.inapp.provider.base.BaseModel;

/**
 * A model object from the {@code scenes} table.
 */
public interface ScenesModel extends BaseModel {

    /**
     * Get the {@code enabled} value.
     * Can be {@code null}.
     */
    Integer getEnabled();

    /**
     * getHour,hour,minutes设置就是setDaysofweek判断，此三个属性是组定时模式专用
     * Can be {@code null}.
     */
    Integer getHour();

    /**
     * Get the {@code minutes} value.
     * Can be {@code null}.
     */
    Integer getMinutes();

    /**
     * Get the {@code daysofweek} value.
     * Can be {@code null}.
     */
    Integer getDaysofweek();

    /**
     * getBlockMode,拦截模式，组定时模式和工作模式使用
     * Can be {@code null}.
     */
    Integer getBlockmode();

    /**
     * Get the {@code hangupMode} value.
     * Can be {@code null}.
     */
    Integer getHangupmode();

    /**
     * getSystemDefault,缺省的规则集，新安装过程中设置
     */
    Integer getSystemdefault();

    /**
     * getSceneEndHours, 定时场景结束的小时数
     * Can be {@code null}.
     */
    Integer getSceneendhours();

    /**
     * Get the {@code sceneendminutes} value.
     * Can be {@code null}.
     */
    Integer getSceneendminutes();

    /**
     * getSMSBlockMode,拦截模式，组定时模式和工作模式使用
     * Can be {@code null}.
     */
    Integer getSmsblockmode();

    /**
     * getSMSResponseSetUp,短信自动回复设置，组定时模式和工作模式使用
     * Can be {@code null}.
     */
    Integer getSmsresponsesetup();

    /**
     * getSMSResponseContent值,短信自动回复内容，组定时模式和工作模式使用
     * Can be {@code null}.
     */
    String getSmsresponsecontent();

    /**
     * getSMSResponesePeople值,短信自动回复对象，组定时模式和工作模式使用
     * Can be {@code null}.
     */
    Integer getSmsresponsepeople();

    /**
     * getSMSSMSResponseSetUp,短信自动回复设置，组定时模式和工作模式使用
     * Can be {@code null}.
     */
    Integer getSmssmsresponsesetup();

    /**
     * getSMSSMSResponseContent,短信自动回复内容，组定时模式和工作模式使用
     * Can be {@code null}.
     */
    String getSmssmsresponsecontent();

    /**
     * getSMSSMSResponesePeople值,短信自动回复对象，组定时模式和工作模式使用
     * Can be {@code null}.
     */
    Integer getSmssmsresponsepeople();

    /**
     * getAdditional,附加对象，可以是组Id，电话，短信内容，名字
     * Can be {@code null}.
     */
    String getAdditional();

    /**
     * getDuration,持续时间
     * Can be {@code null}.
     */
    Integer getDuration();

    /**
     * getxType,类型：组定时、工作模式
     * Can be {@code null}.
     */
    String getType();

    /**
     * 响铃时间单位：秒
     * Can be {@code null}.
     */
    Integer getRingtime();
}

package com.zalvazo.afirewall.inapp.provider.scenes;

import android.database.Cursor;

import com.zalvazo.afirewall.inapp.provider.base.AbstractCursor;

/**
 * Cursor wrapper for the {@code scenes} table.
 */
public class ScenesCursor extends AbstractCursor implements ScenesModel {
    /**
     * Wraps the given cursor, and the getters read its columns by the names in ScenesColumns.
     */
    public ScenesCursor(Cursor cursor) {
        super(cursor);
    }

    @Override
    public long getId() {
        // getId returns a primitive long, so a NULL _id cannot be passed on. It is rejected with a
        // message naming the column instead of a bare unboxing failure.
        Long res = getLongOrNull(ScenesColumns._ID);
        if (res == null)
            throw new NullPointerException("The value of '_id' in the database was null, which is not allowed according to the model definition");
        return res;
    }

    /**
     * getEnabled,是否使能，定时模式和工作模式使用
     * Can be {@code null}.
     */
    @Override
    public Integer getEnabled() {
        // Returns null for a NULL column, so unboxing the result straight into an int throws
        // NullPointerException. The same holds for every Integer getter below except
        // getSystemdefault.
        Integer res = getIntegerOrNull(ScenesColumns.ENABLED);
        return res;
    }

    /**
     * getHour,hour,minutes设置就是setDaysofweek判断，此三个属性是组定时模式专用
     * Can be {@code null}.
     */
    @Override
    public Integer getHour() {
        Integer res = getIntegerOrNull(ScenesColumns.HOUR);
        return res;
    }

    /**
     * Can be {@code null}.
     */
    @Override
    public Integer getMinutes() {
        Integer res = getIntegerOrNull(ScenesColumns.MINUTES);
        return res;
    }

    /**
     * Can be {@code null}.
     */
    @Override
    public Integer getDaysofweek() {
        Integer res = getIntegerOrNull(ScenesColumns.DAYSOFWEEK);
        return res;
    }

    /**
     * getBlockMode,拦截模式，组定时模式和工作模式使用
     * Can be {@code null}.
     */
    @Override
    public Integer getBlockmode() {
        Integer res = getIntegerOrNull(ScenesColumns.BLOCKMODE);
        return res;
    }

    /**
     * Can be {@code null}.
     */
    @Override
    public Integer getHangupmode() {
        Integer res = getIntegerOrNull(ScenesColumns.HANGUPMODE);
        return res;
    }

    /**
     * getSystemDefault,缺省的规则集，新安装过程中设置
     * Returns 0 when the stored value is {@code null}.
     */
    @Override
    public Integer getSystemdefault() {
        // This is the only getter that substitutes a default. A NULL systemDefault becomes 0, so
        // callers may unbox it without a null check but cannot tell NULL from a stored 0.
        Integer res = getIntegerOrNull(ScenesColumns.SYSTEMDEFAULT);
        if (res == null) {
            res = 0;
        }
        return res;
    }

    /**
     * getSceneEndHours, 定时场景结束的小时数
     * Can be {@code null}.
     */
    @Override
    public Integer getSceneendhours() {
        Integer res = getIntegerOrNull(ScenesColumns.SCENEENDHOURS);
        return res;
    }

    /**
     * Can be {@code null}.
     */
    @Override
    public Integer getSceneendminutes() {
        Integer res = getIntegerOrNull(ScenesColumns.SCENEENDMINUTES);
        return res;
    }

    /**
     * getSMSBlockMode,拦截模式，组定时模式和工作模式使用
     * Can be {@code null}.
     */
    @Override
    public Integer getSmsblockmode() {
        Integer res = getIntegerOrNull(ScenesColumns.SMSBLOCKMODE);
        return res;
    }

    /**
     * getSMSResponseSetUp,短信自动回复设置，组定时模式和工作模式使用
     * Can be {@code null}.
     */
    @Override
    public Integer getSmsresponsesetup() {
        Integer res = getIntegerOrNull(ScenesColumns.SMSRESPONSESETUP);
        return res;
    }

    /**
     * getSMSResponseContent值,短信自动回复内容，组定时模式和工作模式使用
     * Can be {@code null}.
     */
    @Override
    public String getSmsresponsecontent() {
        String res = getStringOrNull(ScenesColumns.SMSRESPONSECONTENT);
        return res;
    }

    /**
     * getSMSResponesePeople值,短信自动回复对象，组定时模式和工作模式使用
     * Can be {@code null}.
     */
    @Override
    public Integer getSmsresponsepeople() {
        Integer res = getIntegerOrNull(ScenesColumns.SMSRESPONSEPEOPLE);
        return res;
    }

    /**
     * getSMSSMSResponseSetUp,短信自动回复设置，组定时模式和工作模式使用
     * Can be {@code null}.
     */
    @Override
    public Integer getSmssmsresponsesetup() {
        Integer res = getIntegerOrNull(ScenesColumns.SMSSMSRESPONSESETUP);
        return res;
    }

    /**
     * getSMSSMSResponseContent,短信自动回复内容，组定时模式和工作模式使用
     * Can be {@code null}.
     */
    @Override
    public String getSmssmsresponsecontent() {
        String res = getStringOrNull(ScenesColumns.SMSSMSRESPONSECONTENT);
        return res;
    }

    /**
     * getSMSSMSResponesePeople值,短信自动回复对象，组定时模式和工作模式使用
     * Can be {@code null}.
     */
    @Override
    public Integer getSmssmsresponsepeople() {
        Integer res = getIntegerOrNull(ScenesColumns.SMSSMSRESPONSEPEOPLE);
        return res;
    }

    /**
     * getAdditional,附加对象，可以是组Id，电话，短信内容，名字
     * Can be {@code null}.
     */
    @Override
    public String getAdditional() {
        String res = getStringOrNull(ScenesColumns.ADDITIONAL);
        return res;
    }

    /**
     * getDuration,持续时间
     * Can be {@code null}.
     */
    @Override
    public Integer getDuration() {
        Integer res = getIntegerOrNull(ScenesColumns.DURATION);
        return res;
    }

    /**
     * getxType,类型：组定时、工作模式
     * Can be {@code null}.
     */
    @Override
    public String getType() {
        // Type is read as a String, matching putType, not as an integer code.
        String res = getStringOrNull(ScenesColumns.TYPE);
        return res;
    }

    /**
     * 响铃时间单位：秒
     * Can be {@code null}.
     */
    @Override
    public Integer getRingtime() {
        // The ring time is returned as stored with no unit conversion, and null when unset.
        Integer res = getIntegerOrNull(ScenesColumns.RINGTIME);
        return res;
    }
}

/*
 * Collects column values for one scenes row through chained put calls and writes them with update.
 * update sends uri(), values() and the selection taken from a ScenesSelection to a
 * ContentResolver. Each setter stores one ScenesColumns key and returns this, so calls chain, as
 * in putHour(7).putMinutes(30).update(context, where). Each paired Null setter records an explicit
 * null for its column, which is not the same as never calling a setter for that column.
 */
package com.zalvazo.afirewall.inapp.provider.scenes;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.zalvazo.afirewall.inapp.provider.base.AbstractContentValues;

/**
 * Content values wrapper for the {@code scenes} table.
 */
public class ScenesContentValues extends AbstractContentValues {
    @Override
    public Uri uri() {
        // Both update overloads send their values to this URI, so every write made through this
        // class targets the scenes table.
        return ScenesColumns.CONTENT_URI;
    }


    public int update(ContentResolver contentResolver, ScenesSelection where) {
        // A null where passes null for both the selection and the arguments, so no row filter is
        // sent. The result is the row count returned by ContentResolver.update.
        return contentResolver.update(uri(), values(), where == null ? null : where.sel(), where == null ? null : where.args());
    }

    public int update(Context context, ScenesSelection where) {
        // Behaves like the ContentResolver overload, after taking the resolver from the given
        // Context.
        return context.getContentResolver().update(uri(), values(), where == null ? null : where.sel(), where == null ? null : where.args());
    }

    /**
    * setEnabled,是否使能，定时模式和工作模式使用
     */
    public ScenesContentValues putEnabled(Integer value) {
        mContentValues.put(ScenesColumns.ENABLED, value);
        return this;
    }

    /**
     * Use this instead of leaving ENABLED unset when the stored value must become null.
     */
    public ScenesContentValues putEnabledNull() {
        mContentValues.putNull(ScenesColumns.ENABLED);
        return this;
    }

    /**
    * setHour,hour,minutes设置就是setDaysofweek判断，此三个属性是组定时模式专用
     */
    public ScenesContentValues putHour(Integer value) {
        mContentValues.put(ScenesColumns.HOUR, value);
        return this;
    }

    public ScenesContentValues putHourNull() {
        mContentValues.putNull(ScenesColumns.HOUR);
        return this;
    }

    /**
     * The value is boxed as an Integer, and no range such as 0 to 59 is checked here.
     */
    public ScenesContentValues putMinutes(Integer value) {
        mContentValues.put(ScenesColumns.MINUTES, value);
        return this;
    }

    public ScenesContentValues putMinutesNull() {
        mContentValues.putNull(ScenesColumns.MINUTES);
        return this;
    }

    /**
     * DAYSOFWEEK is stored as a single Integer. Nothing here checks or converts how days are
     * encoded in it.
     */
    public ScenesContentValues putDaysofweek(Integer value) {
        mContentValues.put(ScenesColumns.DAYSOFWEEK, value);
        return this;
    }

    public ScenesContentValues putDaysofweekNull() {
        mContentValues.putNull(ScenesColumns.DAYSOFWEEK);
        return this;
    }

    /**
    * setBlockMode,拦截模式，组定时模式和工作模式使用
     */
    public ScenesContentValues putBlockmode(Integer value) {
        mContentValues.put(ScenesColumns.BLOCKMODE, value);
        return this;
    }

    public ScenesContentValues putBlockmodeNull() {
        mContentValues.putNull(ScenesColumns.BLOCKMODE);
        return this;
    }

    /**
     * Writes under the camel-case key "hangupMode", which must match the column name exactly as
     * ScenesColumns spells it.
     */
    public ScenesContentValues putHangupmode(Integer value) {
        mContentValues.put(ScenesColumns.HANGUPMODE, value);
        return this;
    }

    public ScenesContentValues putHangupmodeNull() {
        mContentValues.putNull(ScenesColumns.HANGUPMODE);
        return this;
    }

    /**
    * setSystemDefault,缺省的规则集，新安装过程中设置
     */
    public ScenesContentValues putSystemdefault(Integer value) {
        mContentValues.put(ScenesColumns.SYSTEMDEFAULT, value);
        return this;
    }

    /**
     * ScenesCursor.getSystemdefault turns a stored null into 0, so after this call the row reads
     * back as 0, not null.
     */
    public ScenesContentValues putSystemdefaultNull() {
        mContentValues.putNull(ScenesColumns.SYSTEMDEFAULT);
        return this;
    }

    /**
    * setSceneEndHours,定时场景结束的小时数
     */
    public ScenesContentValues putSceneendhours(Integer value) {
        mContentValues.put(ScenesColumns.SCENEENDHOURS, value);
        return this;
    }

    public ScenesContentValues putSceneendhoursNull() {
        mContentValues.putNull(ScenesColumns.SCENEENDHOURS);
        return this;
    }

    /**
     * As with putHour and putMinutes, no range check is made, so values such as 24 or 60 are
     * stored as given.
     */
    public ScenesContentValues putSceneendminutes(Integer value) {
        mContentValues.put(ScenesColumns.SCENEENDMINUTES, value);
        return this;
    }

    public ScenesContentValues putSceneendminutesNull() {
        mContentValues.putNull(ScenesColumns.SCENEENDMINUTES);
        return this;
    }

    /**
    * setSMSBlockMode,拦截模式，组定时模式和工作模式使用
     */
    public ScenesContentValues putSmsblockmode(Integer value) {
        mContentValues.put(ScenesColumns.SMSBLOCKMODE, value);
        return this;
    }

    public ScenesContentValues putSmsblockmodeNull() {
        mContentValues.putNull(ScenesColumns.SMSBLOCKMODE);
        return this;
    }

    /**
    * setSMSResponseSetUp,短信自动回复设置，组定时模式和工作模式使用
     */
    public ScenesContentValues putSmsresponsesetup(Integer value) {
        mContentValues.put(ScenesColumns.SMSRESPONSESETUP, value);
        return this;
    }

    public ScenesContentValues putSmsresponsesetupNull() {
        mContentValues.putNull(ScenesColumns.SMSRESPONSESETUP);
        return this;
    }

    /**
    * setSMSResponseContent值,短信自动回复内容，组定时模式和工作模式使用
     */
    public ScenesContentValues putSmsresponsecontent(String value) {
        // The reply text is a String stored as given, and no length limit is checked here.
        mContentValues.put(ScenesColumns.SMSRESPONSECONTENT, value);
        return this;
    }

    public ScenesContentValues putSmsresponsecontentNull() {
        mContentValues.putNull(ScenesColumns.SMSRESPONSECONTENT);
        return this;
    }

    /**
    * setSMSResponesePeople值,短信自动回复对象，组定时模式和工作模式使用
     */
    public ScenesContentValues putSmsresponsepeople(Integer value) {
        mContentValues.put(ScenesColumns.SMSRESPONSEPEOPLE, value);
        return this;
    }

    public ScenesContentValues putSmsresponsepeopleNull() {
        mContentValues.putNull(ScenesColumns.SMSRESPONSEPEOPLE);
        return this;
    }

    /**
    * setSMSSMSResponseSetUp,短信自动回复设置，组定时模式和工作模式使用
     */
    public ScenesContentValues putSmssmsresponsesetup(Integer value) {
        mContentValues.put(ScenesColumns.SMSSMSRESPONSESETUP, value);
        return this;
    }

    public ScenesContentValues putSmssmsresponsesetupNull() {
        mContentValues.putNull(ScenesColumns.SMSSMSRESPONSESETUP);
        return this;
    }

    /**
    * setSMSSMSResponseContent,短信自动回复内容，组定时模式和工作模式使用
     */
    public ScenesContentValues putSmssmsresponsecontent(String value) {
        // Uses its own key, smssmsresponsecontent, separate from smsresponsecontent, so putting
        // one does not set the other.
        mContentValues.put(ScenesColumns.SMSSMSRESPONSECONTENT, value);
        return this;
    }

    public ScenesContentValues putSmssmsresponsecontentNull() {
        mContentValues.putNull(ScenesColumns.SMSSMSRESPONSECONTENT);
        return this;
    }

    /**
    * setSMSSMSResponesePeople值,短信自动回复对象，组定时模式和工作模式使用
     */
    public ScenesContentValues putSmssmsresponsepeople(Integer value) {
        mContentValues.put(ScenesColumns.SMSSMSRESPONSEPEOPLE, value);
        return this;
    }

    public ScenesContentValues putSmssmsresponsepeopleNull() {
        mContentValues.putNull(ScenesColumns.SMSSMSRESPONSEPEOPLE);
        return this;
    }

    /**
    * setAdditional,附加对象，可以是组Id，电话，短信内容，名字
     */
    public ScenesContentValues putAdditional(String value) {
        // Takes free text, and no format check is made on it here.
        mContentValues.put(ScenesColumns.ADDITIONAL, value);
        return this;
    }

    public ScenesContentValues putAdditionalNull() {
        mContentValues.putNull(ScenesColumns.ADDITIONAL);
        return this;
    }

    /**
    * setDuration,持续时间
     */
    public ScenesContentValues putDuration(Integer value) {
        mContentValues.put(ScenesColumns.DURATION, value);
        return this;
    }

    public ScenesContentValues putDurationNull() {
        mContentValues.putNull(ScenesColumns.DURATION);
        return this;
    }

    /**
    * setxType,类型：组定时、工作模式
     */
    public ScenesContentValues putType(String value) {
        // TYPE is a String column, unlike the integer mode columns such as BLOCKMODE.
        mContentValues.put(ScenesColumns.TYPE, value);
        return this;
    }

    public ScenesContentValues putTypeNull() {
        mContentValues.putNull(ScenesColumns.TYPE);
        return this;
    }

    /**
    * 响铃时间单位：秒
     */
    public ScenesContentValues putRingtime(Integer value) {
        // Stored as a plain Integer, with no unit conversion here.
        mContentValues.put(ScenesColumns.RINGTIME, value);
        return this;
    }

    /**
     * After this, ScenesCursor.getRingtime returns null, with no default filled in as there is for
     * SYSTEMDEFAULT.
     */
    public ScenesContentValues putRingtimeNull() {
        mContentValues.putNull(ScenesColumns.RINGTIME);
        return this;
    }
}

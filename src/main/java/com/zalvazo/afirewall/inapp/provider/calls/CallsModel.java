package com.zalvazo.afirewall.inapp.provider.calls;

import com.zalvazo.afirewall.inapp.provider.base.BaseModel;

/**
 * The contents of the "calls" table.
 */
public interface CallsModel extends BaseModel {
    /**
     * Get the {@code number} value.
     * Can be {@code null}.
     */
    String getNumber();

    /**
     * Get the {@code date} value.
     * Can be {@code null}.
     */
    Long getDate();

    /**
     * Get the {@code duration} value.
     * Can be {@code null}.
     */
    Integer getDuration();

    /**
     * Get the {@code type} value.
     * Can be {@code null}.
     */
    Integer getType();

    /**
     * Get the {@code new} value.
     * Can be {@code null}.
     */
    Integer getNew();

    /**
     * Get the {@code name} value.
     * Can be {@code null}.
     */
    String getName();

    /**
     * Get the {@code numbertype} value.
     * Can be {@code null}.
     */
    Integer getNumbertype();

    /**
     * Get the {@code numberlabel} value.
     * Can be {@code null}.
     */
    String getNumberlabel();

    /**
     * Get the {@code logtype} value.
     * Can be {@code null}.
     */
    String getLogtype();
}

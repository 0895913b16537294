package com.zalvazo.afirewall.inapp.provider.numberlist;

import com.zalvazo.afirewall.inapp.provider.base.BaseModel;

/**
 * A model for the {@code numberlist} table.
 */
public interface NumberlistModel extends BaseModel {

    /**
     * Get the {@code number} value.
     * Cannot be {@code null}.
     */
    String getNumber();

    /**
     * Get the {@code groupid} value.
     * Cannot be {@code null}.
     */
    int getGroupid();

    /**
     * Get the {@code blocktype} value.
     * Cannot be {@code null}.
     */
    int getBlocktype();

    /**
     * Get the {@code numberformat} value.
     * Cannot be {@code null}.
     */
    int getNumberformat();

    /**
     * Get the {@code isapplyforcontacts} value.
     * Can be {@code null}.
     */
    Integer getIsapplyforcontacts();

    /**
     * Get the {@code label} value.
     * Can be {@code null}.
     */
    String getLabel();
}

package com.zalvazo.afirewall.inapp.provider.grouplist;

import com.zalvazo.afirewall.inapp.provider.base.BaseModel;

/**
 * A model for the {@code grouplist} table.
 */
public interface GrouplistModel extends BaseModel {


    /**
     * Get the {@code groupTitle} value.
     * Cannot be {@code null}.
     */
    String getGroupTitle();

    /**
     * Get the {@code group_account_name} value.
     * Can be {@code null}.
     */
    String getGroupAccountName();

    /**
     * Get the {@code group_account_type} value.
     * Can be {@code null}.
     */
    Integer getGroupAccountType();

    /**
     * Get the {@code group_size} value.
     * Can be {@code null}.
     */
    Integer getGroupSize();
}

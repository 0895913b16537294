/*
 * Read-only view of one part row with one getter per column beyond the base model; PartCursor
 * implements it by reading its current row.
 */
package com.zalvazo.afirewall.inapp.provider.part;

import com.zalvazo.afirewall.inapp.provider.base.BaseModel;

public interface PartModel extends BaseModel {

    Integer getMid();

    Integer getSeq();

    String getCt();

    String getName();

    Integer getChset();

    String getCd();

    String getFn();

    String getCid();

    String getCl();

    Integer getCttS();

    String getCttT();

    String getData();

    String getText();
}

/*
 * Callbacks for a list that adds items in steps (start, progress rate, finish), tracks checked
 * positions and keeps a set of selected numbers, extending the provider's own SerializeStatus.
 */
package com.zalvazo.afirewall.inapp.contentproviderhelper;

import java.util.ArrayList;

public interface SerializeStatus extends com.zalvazo.afirewall.inapp.provider.util.SerializeStatus {

  public static final int START_TO_ADD_TO_LIST = 0;
  public static final int FINISH_TO_ADD_TO_LIST = 1;
  public static final int ADD_RATE = 2;
  /**
   * 0x000000FF fills the low eight bits, value 255.
   */
  public static final int SYSTEM_LOG_TYPE = 0x000000FF;

  void init();

  int getCheckedItemSize();

  void setLogType(int logType);

  int getLogType();

  void onStartToAdd();

  void onAddRate(int rate);

  void onFinishToAdd();

  boolean setCheckedStatusOfPos(int pos, boolean status);

  boolean getCheckedStatusOfPos(int pos);

  ArrayList<String> getSelectedNumber();

  void addSelectedNumbers(String[] numbers);

  void deleteUnSelectedNumbers(String[] numbers);
}

package com.zalvazo.afirewall.inapp.contentproviderhelper;

import android.content.Context;

import java.util.ArrayList;

/**
 * Puts the chosen numbers into a group, asking first for the block type; the work is
 * provider.util.NumberList's, reporting to this package's SerializeStatus.
 */
public class NumberList extends com.zalvazo.afirewall.inapp.provider.util.NumberList {

	public NumberList(Context context, int groupId, ArrayList<String> numbers, SerializeStatus notifier) {
		super(context, groupId, numbers, notifier);
	}
}

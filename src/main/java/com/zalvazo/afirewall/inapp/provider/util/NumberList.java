/*
 * Writes a list of numbers of one list type through NumberListHelper.updateNumber and reports
 * progress to a SerializeStatus. getNumberAttributeAndSerialize is the entry point. An empty list
 * only shows a toast. Types 1 and 15 are written at once with the default BlockType(3). Any other
 * type first shows a dialog of intercept types, and the chosen value replaces the block attribute
 * before the write. During the write the notifier gets onStartToAdd, then onAddRate for each
 * index, then onFinishToAdd.
 */
package com.zalvazo.afirewall.inapp.provider.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.kernel.BlockType;
import com.zalvazo.afirewall.inapp.contentproviderhelper.NumberListHelper;
import com.zalvazo.afirewall.inapp.kernel.Utils;

import java.util.ArrayList;

public class NumberList {
	private Context mContext;
	SerializeStatus mNotifier;

	/**
	 * Used unchanged when no dialog is shown, and replaced by the dialog's choice otherwise.
	 */
	private BlockType mBlackNumberAttribute = new BlockType(3);
	private int mNumberType;
	private ArrayList<String> mNumbers;

	public NumberList(Context mContext, int type, ArrayList<String> numbers, SerializeStatus notifier) {
		super();
		this.mContext = mContext;
		this.mNumberType = type;
		this.mNumbers = numbers;
		this.mNotifier = notifier;
	}

	public void getNumberAttributeAndSerialize() {
		if (mNumbers.size() == 0) {
			Toast.makeText(mContext, R.string.please_select_number,Toast.LENGTH_LONG).show();			
		} else {
			if ((mNumberType != 1) && (mNumberType != 15)) {
				// The title comes from Utils.getString with the type as a bit mask; type 2 passes
				// 1<<2 = 4.
				new AlertDialog.Builder(mContext).setTitle(Utils.getString(-1, 1<<mNumberType, false)).setItems(R.array.intercept_type,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Position which in intercept_type indexes the parallel array
								// intercept_type_values, so both arrays must keep the same length
								// and order.
								String[] strArray = mContext.getResources().getStringArray(R.array.intercept_type_values);
								int iType = Integer.valueOf(strArray[which]);
								mBlackNumberAttribute = new BlockType(iType);
								putNumbersIntoDatabase();
							}
						}).show();
			} else
				putNumbersIntoDatabase();
		}
	}

	private void putNumbersIntoDatabase() {
		mNotifier.onStartToAdd();

		for (int i = 0; i < mNumbers.size(); i++) {
			// The rate is the zero-based index, reported before that number is written, so the
			// last report for three numbers is 2.
			mNotifier.onAddRate(i);
			NumberListHelper.updateNumber(mNumbers.get(i), mNumberType,
					mBlackNumberAttribute,null,NumberListHelper.NumberFormat.CLASSIC, false);
		}

		mNotifier.onFinishToAdd();
	}
}

/*
 * Screen for adding or editing one entry in a number-list group. onCreate reads the group id, row
 * id, number and format from the launching intent, loads an existing entry from NumberListCache
 * when a row id is given, and fills the form. Group 0 shows the block-type spinner, and group 15
 * hides the wildcard option. Done warns when the number contains letters, then calls
 * putNumberToDatabase. That method derives the block type and number format, writes through
 * NumberListHelper.updateNumber, deletes the old row when the edit now matches a different one,
 * and closes the screen.
 */
package com.zalvazo.afirewall.inapp.numbers.group;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.baseactivity.AFirewallBaseAppCompatWithActionBarActivity;
import com.zalvazo.afirewall.inapp.cache.NumberListCache;
import com.zalvazo.afirewall.inapp.contentproviderhelper.NumberListHelper;
import com.zalvazo.afirewall.inapp.kernel.BlockType;
import com.zalvazo.afirewall.inapp.provider.numberlist.NumberlistColumns;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class EditNumberActivity extends AFirewallBaseAppCompatWithActionBarActivity 
{
    
	EditText mBlackNumberView;
	EditText mNumberLabelView;
	Spinner mBlockTypeSpinner;
	TextView mIndicationForBlockType;
	CheckBox mIsWildcardPrefixCheckBox;
	CheckBox mIsApplyWildcardForContactsCheckbox;
	Context mContext;
	
	public int mGroupId = 0;
	public String mNumber = "";
	/**
	 * Block type 3 is the default and maps to spinner position 0, type 1 maps to position 1, and
	 * any other value maps to position 2. putNumberToDatabase applies the reverse mapping.
	 */
	public int mBlockType = 3;
	public String mLabel = "";
	public boolean mIsWildcardPrefix = false;
	/**
	 * 0x00FFFFFF means no row id was passed, so the screen is adding a new entry. Any other value
	 * is the database id of the row being edited and is compared against when saving.
	 */
	private int mUpdateId = 0x00FFFFFF;
	public final static String UPDATE_ID = "UPDATE_ID";
	public boolean mIsApplyWildcardForContacts = false;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		mContext = this;
		Bundle extras = getIntent().getExtras();
		setContentView(R.layout.edit_black_number);
		mBlockTypeSpinner = (Spinner) findViewById(R.id.block_type);
		mIndicationForBlockType = (TextView)findViewById(R.id.indication_for_block_type);
		mBlackNumberView = (EditText) findViewById(R.id.black_number);
		mNumberLabelView = (EditText) findViewById(R.id.number_label);
		mIsWildcardPrefixCheckBox = (CheckBox)findViewById(R.id.wildcard_checkbox);
		mIsApplyWildcardForContactsCheckbox = (CheckBox)findViewById(R.id.apply_wildcard_for_contacts_checkbox);
		
		/* Check whether data input from edit contacts list */
		if (extras != null) 
		{
			if (extras.containsKey("groupid")) {
				mGroupId = extras.getInt("groupid");
			}
			if (extras.containsKey("_id")) {
				mUpdateId = extras.getInt("_id");
			}
			String number = "";
			if (extras.containsKey("number")) {
				number = extras.getString("number");
			}
			int numberFormat = NumberListHelper.NumberFormat.CLASSIC.ordinal();
			if (extras.containsKey("numberformat")) {
				numberFormat = extras
						.getInt("numberformat");
			}
			
			if (mUpdateId != 0x00FFFFFF) {
				setTitle(R.string.edit);
				// The cache lookup is keyed by number, group, and whether the passed format was
				// prefix wildcard. If nothing is found, the default field values stay in the form.
				NumberInfo numberInfo = NumberListCache.init().getNumberInfo(number, mGroupId, numberFormat == NumberListHelper.NumberFormat.PREFIX_WILDCARD.ordinal());
				if (numberInfo != null) {
					mLabel = numberInfo.mLabel;
					mNumber = numberInfo.mNumber;
					mIsApplyWildcardForContacts = numberInfo.mIsApplyForContacts == 0 ? false : true;
					mIsWildcardPrefix = numberInfo.mNumberFormat == NumberListHelper.NumberFormat.PREFIX_WILDCARD.ordinal();
					mBlockType = numberInfo.mBlockType;
					if (mIsApplyWildcardForContacts) {
						mIsApplyWildcardForContactsCheckbox.setVisibility(View.VISIBLE);
						mIsApplyWildcardForContactsCheckbox.setChecked(mIsApplyWildcardForContacts);
					}
				}
			}
		}
		
		// Registered before the wildcard checkbox is set from the loaded entry, so that setChecked
		// call shows or hides the apply-for-contacts checkbox whenever it changes the state. In
		// group 15 this listener always hides it.
		mIsWildcardPrefixCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1 && mGroupId != 15) {
					mIsApplyWildcardForContactsCheckbox.setVisibility(View.VISIBLE);
					mIsApplyWildcardForContactsCheckbox.setChecked(mIsApplyWildcardForContacts);
				} else {
					mIsApplyWildcardForContactsCheckbox.setVisibility(View.GONE);
					mIsApplyWildcardForContactsCheckbox.setChecked(false);
				}
			}
		});
		
		if (mGroupId == 15) {
			mBlackNumberView.setHint(R.string.protected_number_hint);
			mIsWildcardPrefixCheckBox.setVisibility(View.GONE);
		}

		// Update block type, 
		if(mGroupId != 0) {
			mBlockTypeSpinner.setVisibility(View.GONE);
			mIndicationForBlockType.setVisibility(View.GONE);
		} else {
			mBlackNumberView.setHint(R.string.add_number_and_wildcard);
			if (mBlockType == 3) {
				mBlockTypeSpinner.setSelection(0);
			} else if (mBlockType == 1) {
				mBlockTypeSpinner.setSelection(1);
			} else {
				mBlockTypeSpinner.setSelection(2);
			}
		}
		
		mNumberLabelView.setText(mLabel);
		mBlackNumberView.setText(mNumber);
		mIsWildcardPrefixCheckBox.setChecked(mIsWildcardPrefix);
		// The literal "Unknown and private" entry cannot be retyped or made a wildcard, and
		// putNumberToDatabase always saves it in SIP format.
		if ("Unknown and private".equals(mNumber)) {
			mIsWildcardPrefixCheckBox.setChecked(false);
			mIsWildcardPrefixCheckBox.setEnabled(false);
			mBlackNumberView.setEnabled(false);
		}

		Button doneButton = (Button) findViewById(R.id.btn_done);
		Button discardButton = (Button) findViewById(R.id.btn_discard);
		doneButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final String inputNumber = mBlackNumberView.getText().toString();
				// Ignoring case, the pattern matches only when the letters form one contiguous
				// run. "12ab34" triggers the warning and is saved as SIP after OK, while "a1b" or
				// a digits-only number is saved directly with isSipNumber false.
				if (inputNumber != null && inputNumber.matches("(?i)[^a-z]*[a-z]+[^a-z]*")) {
		            new AlertDialog.Builder(mContext)
	                .setIcon(null)
	                .setMessage(R.string.contain_character)
	                .setTitle(R.string.warning)
	                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int whichButton) {
	                    	putNumberToDatabase(true);
	                    }
	                })
	                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
	                     public void onClick(DialogInterface dialog, int whichButton) {
	                     }
	                })
	                .create().show();
				} else {
					putNumberToDatabase(false);
				}
			} // end of onCLick
		}); // end of View.OnClickListener
		discardButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			} // end of onCLick
		}); // end of View.OnClickListener

		// After one second the soft keyboard is requested for the number field, then the timer
		// cancels itself so its thread does not linger.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(mBlackNumberView, 0);
				timer.cancel();
			}
		}, 1000);
	}

	private boolean putNumberToDatabase(boolean isSipNumber) {
		// An empty number shows a toast and returns false without closing the screen. Every other
		// path finishes the activity and returns true, even when the write fails.
		if (TextUtils.isEmpty(mBlackNumberView.getText())) {
			Toast.makeText(mContext,
						   R.string.please_input_number,
						   Toast.LENGTH_LONG).show();
			return false;
		}

		// Spinner item id 1 gives block type 1, id 2 gives type 2, and anything else keeps the
		// default 3.
		BlockType blockType = new BlockType(3);

		if (mBlockTypeSpinner.getSelectedItemId() == 1) {
			blockType.setBlockType(1);
		}
		if (mBlockTypeSpinner.getSelectedItemId() == 2) {
			blockType.setBlockType(2);
		}

		// Later steps override earlier ones: the format starts as CLASSIC. It becomes SIP when
		// libphonenumber cannot parse the text with the upper-cased SIM country as region, when
		// the user accepted the letters warning, or for the unknown-and-private entry.
		// PREFIX_WILDCARD wins whenever the wildcard box is checked.
		NumberListHelper.NumberFormat numberFormat = NumberListHelper.NumberFormat.CLASSIC;
		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		try {
			phoneUtil.parse(mBlackNumberView.getText().toString(), tm.getSimCountryIso().toUpperCase(Locale.US));
		} catch (Exception ex) {
			ex.printStackTrace();
			numberFormat = NumberListHelper.NumberFormat.SIP;
		}

		if (isSipNumber || "Unknown and private".equals(mBlackNumberView.getText().toString())) {
			numberFormat = NumberListHelper.NumberFormat.SIP;
		}
		
		if (mIsWildcardPrefixCheckBox.isChecked()) {
			numberFormat = NumberListHelper.NumberFormat.PREFIX_WILDCARD;
		}

		// updateNumber matches by number and format. When the edited row is not the one it
		// matches, the saved entry replaces that row.
		NumberInfo matched = NumberListCache.init().getNumberInfo(mBlackNumberView.getText().toString(), mGroupId, numberFormat == NumberListHelper.NumberFormat.PREFIX_WILDCARD);
		// Computed before the write so the lookup reflects the rows as they stood. For example,
		// editing row 7 from "123" to "456" finds no match, so isOtherRow is true and row 7 is
		// deleted once "456" is stored. If the lookup returns row 7 with the same format, nothing
		// is deleted.
		boolean isOtherRow = mUpdateId != 0x00FFFFFF && (matched == null || matched.mIdInDatabase != mUpdateId || matched.mNumberFormat != numberFormat.ordinal());
		if (NumberListHelper.updateNumber(mBlackNumberView.getText()
				.toString(), mGroupId, blockType, mNumberLabelView.getText()
				.toString(), numberFormat, mIsApplyWildcardForContactsCheckbox.isChecked())) {
			// The delete runs only after updateNumber reports success, so a failed save leaves the
			// edited row in place.
			if (isOtherRow) {
				getContentResolver().delete(ContentUris.withAppendedId(NumberlistColumns.CONTENT_URI, mUpdateId), null, null);
			}
			Toast.makeText(mContext,
												 R.string.done,
												 Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(mContext,
										 R.string.failure,
										 Toast.LENGTH_LONG).show();
		}
		finish();
		return true;
	}
}

/*
 * Lets the user pick one group from the device contacts and records it as a contacts-type group
 * through GrouplistHelper. The task must be executed with an Activity as its first parameter,
 * because the background method only posts a runnable to that activity's UI thread. The runnable
 * queries each group's id, title and account name, wraps the cursor in ContactGroupListAdapter and
 * shows a single-choice dialog. Row clicks and the dialog's choice callback share
 * mIsGroupSelected, and the row listener also stores the picked title and account. Pressing OK
 * reads that shared state, and dismissing the dialog closes the cursor.
 */
package com.zalvazo.afirewall.inapp.numbers.group;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.contentproviderhelper.GrouplistHelper;

public class AddContactsGroupTask extends AsyncTask<Object, Object, Object> {
	
    Context mContext;
    Cursor mCursor;
    Object[] mGroups;
    String mSelectGroupTitle = "";
    String mSelectGroupAccountName = "";
	/**
	 * The adapter constructor sizes this to the cursor's row count, so it stays null until the
	 * dialog's adapter exists. Both click paths leave at most one entry true.
	 */
	private boolean[] mIsGroupSelected;
    
	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Object doInBackground(Object... params) {
		mContext = (Context)params[0];
		
		((Activity)mContext).runOnUiThread(new Runnable()
		{
		@Override
		public void run() {
			mCursor = AFirewallApp.mContext.getContentResolver().query(ContactsContract.Groups.CONTENT_URI, new String[]{ContactsContract.Groups._ID, ContactsContract.Groups.TITLE, ContactsContract.Groups.ACCOUNT_NAME}, null, null, null);			
            ContactGroupListAdapter mContactGroupListAdapter = new ContactGroupListAdapter(mContext, mCursor);
            AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setIcon(null)
                .setTitle(R.string.add_group)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	addContactsGroupIntoDatabase();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int whichButton) {
                    	 
                    	 /* User cancels this action */
                     }
                })
                .setSingleChoiceItems(mContactGroupListAdapter, -1, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	// whichButton is the list position, so clearing every flag first keeps the
                    	// choice single: picking row 2 after row 0 leaves only index 2 true.
                    	for (int i = 0; i < mIsGroupSelected.length; i++)
                    	{
                    		mIsGroupSelected[i] = false;
                    	}
                    	mIsGroupSelected[whichButton] = true;
                    }
                })
               .create();
            // The cursor stays open while the dialog is shown because the adapter reads from it.
            // Closing it on dismiss covers OK, Cancel and back alike.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface d) {
                    mCursor.close();
                }
            });
            dialog.show();
		
			} // end of run
		}); // end of Runnable

		return null;
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(Object result) {
	}

    /**
     * Writes nothing unless some flag is true. The group written uses the title and account last
     * stored by the row click listener, not values read back from the flagged row.
     */
    private void addContactsGroupIntoDatabase() {
    	// To make sure one group is selected
    	for (int i = 0; i < mIsGroupSelected.length; i++)
    	{
    		if(mIsGroupSelected[i])	{
    			GrouplistHelper.addGroup(mSelectGroupTitle, mSelectGroupAccountName, GrouplistHelper.GroupType.CONTACTS);
    			break;
    		}
    	}
    }
    

	public class ContactGroupListAdapter extends CursorAdapter
	{
		class ContactGroupViewHolder
		{
			TextView mGroupNameTextView;
			TextView mGroupAccountTextView;
			RadioButton mIsSelectedCheckBox;
			int mId;
		}
		View.OnClickListener groupLister = new View.OnClickListener() {
			public void onClick(View v) {
				// The row and each of its child views carry the same holder as tag, so a click
				// anywhere on the row resolves to that row's position in mId.
				ContactGroupViewHolder holder = (ContactGroupViewHolder)v.getTag();
				
				holder.mIsSelectedCheckBox.setChecked(true);
				mSelectGroupTitle = holder.mGroupNameTextView.getText().toString();
				mSelectGroupAccountName = holder.mGroupAccountTextView.getText().toString();
				
				for (int i = 0; i < mIsGroupSelected.length; i++)
				{
					mIsGroupSelected[i] = false;
				}
				mIsGroupSelected[holder.mId] = true;
				
				// Rebinding every row makes each radio button re-read its flag, which unchecks the
				// row chosen before.
				ContactGroupListAdapter.this.notifyDataSetChanged();
				
			} // end of onClick
		}; // end of View.OnClickListener

		private LayoutInflater mInflater;

		public ContactGroupListAdapter(Context context, Cursor c) {
			super(context, c, true/* autoRequery */);
			mInflater = LayoutInflater.from(context);
			mIsGroupSelected = new boolean[c.getCount()];
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View view = mInflater.inflate(R.layout.contacts_group_list_item,
					null);
			return view;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// A fresh holder is made on each bind, and mId stores the cursor position that indexes
			// mIsGroupSelected. Columns 1 and 2 are the title and account name from the query's
			// projection.
			ContactGroupViewHolder holder = new ContactGroupViewHolder();
			holder.mGroupNameTextView = (TextView) view.findViewById(R.id.group_name);
			holder.mGroupAccountTextView = (TextView) view.findViewById(R.id.group_account);
			holder.mIsSelectedCheckBox = (RadioButton) view.findViewById(R.id.is_selected);
			holder.mGroupNameTextView.setTag(holder);
			holder.mGroupAccountTextView.setTag(holder);
			holder.mIsSelectedCheckBox.setTag(holder);
			
			view.setTag(holder);
			
			holder.mGroupNameTextView.setText(cursor.getString(1));
			holder.mGroupAccountTextView.setText(cursor.getString(2));
			
			holder.mIsSelectedCheckBox.setChecked(mIsGroupSelected[cursor.getPosition()]);
			
			holder.mGroupNameTextView.setOnClickListener(groupLister);
			holder.mGroupAccountTextView.setOnClickListener(groupLister);
			holder.mIsSelectedCheckBox.setOnClickListener(groupLister);
			
			holder.mId = cursor.getPosition();
			
			view.setOnClickListener(groupLister);
		}
	}

	class ContactGroupViewHolder
	{
		TextView mGroupNameTextView;
		TextView mGroupAccountTextView;
		RadioButton mIsSelectedCheckBox;
		int mId;
	}
}

/*
 * Shows the call and message blocking groups as an expandable list and lets the user add, rename,
 * delete and open them. The group cursor from GrouplistHelper feeds the CursorTreeAdapter
 * subclass, which asks getChildrenCursor for each group's members. Members come from the number
 * list provider for ordinary groups, from the Contacts Data table for contact groups, or from
 * fixed placeholder rows when the app was started with the fake password. Every group row stores a
 * ViewHolder as its view tag, and the edit button and quick action popup read it back through
 * their parent view to act on that group. A header offering the premium upgrade is shown in in-app
 * billing builds and removed once the paid state is seen.
 */
package com.zalvazo.afirewall.inapp.numbers.group;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorTreeAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.about.About;
import com.zalvazo.afirewall.inapp.cache.ContactsCache;
import com.zalvazo.afirewall.inapp.contacts.Contact;
import com.zalvazo.afirewall.inapp.contentproviderhelper.GrouplistHelper;
import com.zalvazo.afirewall.inapp.contentproviderhelper.NumberListHelper;
import com.zalvazo.afirewall.inapp.contentproviderhelper.SceneHelper;
import com.zalvazo.afirewall.inapp.kernel.BlockType;
import com.zalvazo.afirewall.inapp.provider.numberlist.NumberlistColumns;
import com.zalvazo.afirewall.inapp.ui.activity.HomeActivity;
import com.zalvazo.afirewall.inapp.utils.GetLocationFromDatabase;
import com.zalvazo.afirewall.inapp.utils.quickaction.ActionItem;
import com.zalvazo.afirewall.inapp.utils.quickaction.QuickAction;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Owns mCursor for the lifetime of its view, so the cursor is closed before it is replaced and
 * again in onDestroy.
 */
public class NumberGroupList extends Fragment {
	ExpandableListView mListView;
	CursorTreeAdapterExample mAdapter;
	View mHeadView;

	Cursor mCursor;
	
	/**
	 * Static, so it is shared by every instance and keeps the last bound row of group 0 after this
	 * fragment's views are gone.
	 */
	static View blackListGroupView;
	

	static QuickAction quickAction;

	static Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
		}
	};
	
	/**
	 * Builds a new group cursor and adapter each time the view is created, closing any cursor left
	 * from an earlier view first so it is not leaked. The adapter reads mCursor directly, so it
	 * must stay open while the list is shown.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View v = inflater.inflate(R.layout.group_list, container, false);
		if (mCursor != null) {
			mCursor.close();
		}
		mCursor = GrouplistHelper.getQueryCursor();
		mAdapter = new CursorTreeAdapterExample(mCursor, getActivity());
		mListView = (ExpandableListView)v.findViewById(android.R.id.list);
		mListView.setOnCreateContextMenuListener(this);
		final Button addGroup = (Button) v.findViewById(R.id.add_group);
		Button moreFunctions = (Button)v.findViewById(R.id.more_functions);
		moreFunctions.setText(R.string.add_from_contact);
		moreFunctions.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes the current activity to the task that adds groups from the device
				// contacts.
				new AddContactsGroupTask().execute(getActivity());
				
			}
		});
		addGroup.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {

				LayoutInflater factory = LayoutInflater.from(getActivity());
				final View textEntryView = factory
						.inflate(R.layout.edit_layout, null);
				new AlertDialog.Builder(getActivity())
						.setTitle(R.string.group_name).setView(textEntryView)
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {

										EditText groupNameView = (EditText) textEntryView
												.findViewById(R.id.edit_text_id);

										// An empty name closes the dialog without adding anything
										// and without any message.
										if (!TextUtils.isEmpty(groupNameView
												.getText().toString())) {
											// The general limit is checked first, so at the
											// highest id 14 every install sees the general
											// message. Example: with highest id 4, a free install
											// gets the free-version toast while a paid one adds
											// the group.
											if(GrouplistHelper.getMaxGroupId(getActivity())==Max_Available_Group_ID)
											{
												Toast.makeText(getActivity(), R.string.max_group_number_reched, Toast.LENGTH_LONG).show();
											}else if(!HomeActivity.isPaidVersion() && GrouplistHelper.getMaxGroupId(getActivity())==Max_Available_Group_ID_For_Free_Version)
											{
												Toast.makeText(getActivity(), R.string.max_free_version_group_number_reached, Toast.LENGTH_LONG).show();
											}
											else
											{
												// The new group is typed DEFINED_BY_ME and gets its
												// subtitle string from the application context, not
												// the activity.
												GrouplistHelper
												.addGroup(
														groupNameView.getText()
																.toString(),
														AFirewallApp.mContext
																.getResources()
																.getString(
																		R.string.defined_by_me),
														GrouplistHelper.GroupType.DEFINED_BY_ME);
											}
											
										}
									}
								})
						.setNegativeButton(android.R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {

									}
								}).create().show();
			}
		});
		
		// The header goes in before setAdapter, because on older platforms ListView rejects
		// headers added after an adapter is set.
		addHeadView(mListView);
		mListView.setOnCreateContextMenuListener(this);
		mListView.setAdapter(mAdapter);
		mListView.setFastScrollEnabled(true);
		// One-shot timer that posts an empty message to mHandler after 300 ms and then cancels
		// itself so its background thread ends.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(0);
				timer.cancel();
			}
		}, 300);
		// Without this, the framework would not call onCreateOptionsMenu for this fragment.
		setHasOptionsMenu(true);
		return v;
	}
	
	/**
	 * Clears the menu first so menu_main replaces, rather than adds to, items already placed by
	 * the activity.
	 */
	@Override  
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {  
	  if (menu != null) {  
	     menu.clear();  
	  }  
	  if (inflater != null) {  
	     inflater.inflate(R.menu.menu_main, menu);  
	  }  
	}
	
	/**
	 * Opens the matching social page for the three known items; any other id is left to the
	 * superclass, whose result is returned.
	 */
	@Override  
	public boolean onOptionsItemSelected(MenuItem item) {  
	     boolean ret = true;  
	   
	     if (item.getItemId() == R.id.google_plus) {  
	    	 About.openActionView("https://plus.example/profile/posts");
	     }else if(item.getItemId() == R.id.facebook)
	     {
	    	 try
		    {
	    		 // Tries the native app scheme first; if no activity can handle it, startActivity
	    		 // throws and the catch opens the web page instead.
	    		 Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/100000000000000"));
	    		 startActivity(intent);
		    }catch(Exception e)
		    {
		    	startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://social.example/app")));
		    }
	     }else if(item.getItemId() == R.id.twitter)
	     {
	    	 About.openActionView("https://microblog.example/app");
	    	 
	     }
	     else {  
	         ret = super.onOptionsItemSelected(item);  
	     }  
	   
	     return ret;  
	}
	
	/**
	 * Only in-app billing builds get the header; in other builds mHeadView stays null, which the
	 * null checks in onResume and onActivityResult depend on.
	 */
	private void addHeadView(ListView lv) {
		if(AFirewallApp.isInAppBillingVersion())
		{
			mHeadView  =LayoutInflater.from(getActivity())
			.inflate(R.layout.number_group_headview, null);
			View upgradeToPremium = mHeadView.findViewById(R.id.upgrade_to_premium);
			upgradeToPremium.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((HomeActivity)getActivity()).onUpgradeAppButtonClicked();
					
				}
			});
			
			lv.addHeaderView(mHeadView);
		}
	}
	
	/**
	 * Removes the upgrade header once the paid state is set, which also covers a purchase finished
	 * while another screen was shown. The notify call then rebinds every visible row.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(HomeActivity.isPaidVersion())
		{
			if(mListView!=null && mHeadView!=null)
			{
				mListView.removeHeaderView(mHeadView);
			}
		}
		if(mAdapter!=null)
		{
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mCursor!=null)
		{
			mCursor.close();
			
		}
	}

	/**
	 * Request code compared in onActivityResult to recognise the result of the billing flow.
	 */
	public static final int IN_APP_BILLING_REQUEST_CODE = 0xEEEE;
	/**
	 * Drops the upgrade header as soon as the billing flow returns with the paid state set.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==IN_APP_BILLING_REQUEST_CODE)
		{
			if(HomeActivity.isPaidVersion())
			{
				if(mListView!=null && mHeadView!=null)
				{
					mListView.removeHeaderView(mHeadView);
				}
			}
		}
	}

	/**
	 * Compared only by equality with the highest existing group id in the add-group dialog.
	 */
	private static final int Max_Available_Group_ID = 14;
	private static final int Max_Available_Group_ID_For_Free_Version = 4;

	/**
	 * Per-row data for a child row, stored as the row's view tag. Number rows fill the number
	 * fields, while contact rows mainly fill mContactId, which the view-contact button reads back.
	 */
	static class NumberViewHolder {
		TextView mText;
		ImageView mIcon;
		int mId;
		String mNumber;
		String mLabel;
		int mGroupId;
		
		int mContactId;
		int mNumberFormat;
		TextView mLocation;
		TextView mName;
		TextView mBlockType;
		TextView mApplyForContacts;
		ImageButton mViewContactButton;
	}

	/**
	 * Per-row data for a group row, stored as the row's view tag; mId and mGroupType decide which
	 * buttons and popup items the row offers and what they act on.
	 */
	static class ViewHolder {
		TextView mGroupTitle;
		TextView mAccountName;
		ImageButton mContextMenuImageView;;
		int mId;
		int mGroupType;
		int mGroupSize;

	}
	
	/**
	 * The group cursor comes in through the constructor; the framework calls getChildrenCursor per
	 * group, the newXView methods to inflate rows and the bindXView methods to fill them. mContext
	 * must be an Activity, because the popup listener casts it.
	 */
	public class CursorTreeAdapterExample extends CursorTreeAdapter {
		public CursorTreeAdapterExample(Cursor cursor, Context context) {
			super(cursor, context);
			mContext = context;
		}

		/**
		 * Binds a child row from the number list columns and returns a new holder describing it.
		 */
		NumberViewHolder getNonContactGroupChildView(View view, Context context, Cursor cursor,
				boolean isLastChild) {
			String number = cursor.getString(cursor.getColumnIndex("number"));
			int iType = cursor.getInt(cursor.getColumnIndex("blocktype"));
			String label = cursor.getString(cursor
					.getColumnIndex("label"));
			int id = cursor.getInt(cursor.getColumnIndex("_id"));
			int groupId = cursor.getInt(cursor.getColumnIndex("groupid"));
			int isApplyForContacts = cursor.getInt(cursor.getColumnIndex("isapplyforcontacts"));
			int numberFormat = cursor.getInt(cursor
					.getColumnIndex("numberformat"));
			BlockType blockType = new BlockType(iType);
			NumberViewHolder holder = new NumberViewHolder();
			holder.mViewContactButton = (ImageButton)view.findViewById(R.id.view_contact);
			holder.mViewContactButton.setVisibility(View.GONE);
			holder.mText = (TextView) view
					.findViewById(R.id.text);
			
			holder.mLocation = (TextView) view
					.findViewById(R.id.location);
			holder.mBlockType = (TextView) view
					.findViewById(R.id.intercept_type);
			holder.mName = (TextView) view
					.findViewById(R.id.name);
			holder.mApplyForContacts = (TextView)view
					.findViewById(R.id.apply_for_contacts);
			
			holder.mId = id;
			holder.mGroupId = groupId;
			
			// Wildcard-prefix entries get a trailing star; for example number 800 in
			// PREFIX_WILDCARD format shows as "800*".
			holder.mText.setText(number + (numberFormat == NumberListHelper.NumberFormat.PREFIX_WILDCARD.ordinal() ? "*" : ""));
			holder.mNumber = number;
			holder.mLabel = label;
			holder.mNumberFormat = numberFormat;
			
			String location = GetLocationFromDatabase.getLocation(number,
					context);
			// The location line is hidden when no location is found and its text is cleared, so a
			// recycled row keeps no stale value.
			if (TextUtils.isEmpty(location)) {
				holder.mLocation.setVisibility(View.GONE);
				holder.mLocation.setText("");
			} else {
				holder.mLocation.setVisibility(View.VISIBLE);
				holder.mLocation.setText(location);
			}

			// The apply-for-contacts note shows only when the entry is a prefix wildcard and its
			// flag is non-zero; every other case hides it.
			if (numberFormat == NumberListHelper.NumberFormat.PREFIX_WILDCARD.ordinal() && isApplyForContacts!=0) {
				holder.mApplyForContacts.setVisibility(View.VISIBLE);
				holder.mApplyForContacts.setText(context.getResources().getText(R.string.apply_for_contacts));
			}else
			{
				holder.mApplyForContacts.setVisibility(View.GONE);
			}
			// Only entries in group 0 show their own block type; rows of any other group hide it.
			if (groupId != 0)
			{
				holder.mBlockType.setText("");
				holder.mBlockType.setVisibility(View.GONE);
			}
			else
			{
				holder.mBlockType.setVisibility(View.VISIBLE);
				holder.mBlockType.setText(blockType
						.toString(context));
			}

			// The name line prefers the trimmed label over the cached contact name and is hidden
			// only when both are absent. Example: a label of spaces trims to empty, so a matching
			// contact's name is shown, found through its mPersonId.
			Contact contactInfo = ContactsCache.getInstance()
					.getContactInfoForBlocking(number);
			
			if (label!=null) label = label.trim();
			
			if (contactInfo == null && TextUtils.isEmpty(label)) {
				holder.mName.setText("");
				holder.mName.setVisibility(View.GONE);
			} else {
				holder.mName.setVisibility(View.VISIBLE);
				if(label!=null) label = label.trim();
				if (!TextUtils.isEmpty(label)) {
					holder.mName.setText(label);
				}else if (contactInfo != null)
				{
					holder.mName.setText(ContactsCache
							.getInstance().getName(
									String.valueOf(contactInfo.mPersonId)));
				}
			}
			return holder;
		}
		
		/**
		 * Binds a child row of a contact group, showing only the display name and hiding the
		 * widgets used by number entries.
		 */
		NumberViewHolder getContactGroupChildView(View view, Context context, Cursor cursor,
				boolean isLastChild) {
			String name = cursor.getString(cursor.getColumnIndex("display_name"));
			int contactId = cursor.getInt(cursor
					.getColumnIndex("contact_id"));
			NumberViewHolder holder = new NumberViewHolder();
			holder.mContactId = contactId;
			holder.mText = (TextView) view
					.findViewById(R.id.text);
			holder.mViewContactButton = (ImageButton)view.findViewById(R.id.view_contact);
			holder.mLocation = (TextView) view
					.findViewById(R.id.location);
			holder.mName = (TextView) view
					.findViewById(R.id.name);
			holder.mApplyForContacts = (TextView)view
					.findViewById(R.id.apply_for_contacts);
			holder.mApplyForContacts.setVisibility(View.GONE);
			
			holder.mText.setText(name);
			
			holder.mName.setText("");
			holder.mName.setVisibility(View.GONE);
			holder.mBlockType = (TextView) view
					.findViewById(R.id.intercept_type);
			holder.mLocation.setText("");
			holder.mBlockType.setText("");
			holder.mBlockType.setVisibility(View.GONE);
			holder.mLocation.setVisibility(View.GONE);
			holder.mViewContactButton.setVisibility(View.VISIBLE);
			// The holder travels as the button tag, so the click reads the contact id of the row
			// the button is currently bound to; rebinding a recycled row replaces that tag.
			holder.mViewContactButton.setTag(holder);
			holder.mViewContactButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					NumberViewHolder holder = (NumberViewHolder)v.getTag();
					// Opens the contact by appending its contact id to the Contacts content URI.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.withAppendedPath(
			                ContactsContract.Contacts.CONTENT_URI, holder.mContactId+"")));
				}
			});
			
			return holder;
		}
		/**
		 * A null or closed cursor leaves the row unbound.
		 */
		@Override
		protected void bindChildView(View view, Context context, Cursor cursor,
				boolean isLastChild) {
			if(cursor!=null && !cursor.isClosed())
			{
				// Only cursors of contact groups carry a display name column
				boolean isContactGroupChildCursor = true;
				try {
					cursor.getColumnIndexOrThrow("display_name");
				} catch (Exception e) {
					isContactGroupChildCursor = false;
				} 
				if (!isContactGroupChildCursor) {
					NumberViewHolder holder = getNonContactGroupChildView(view, context, cursor,
							isLastChild);
					view.setTag(holder);
				}else
				{
					NumberViewHolder holder = getContactGroupChildView(view, context, cursor,
							isLastChild);
					view.setTag(holder);
				}
			}

		}

		/**
		 * Rows whose group_title is empty are not bound at all, so no holder is stored for them.
		 */
		@Override
		protected void bindGroupView(View view, Context context, Cursor cursor,
				boolean isExpanded) {
			if(cursor!=null && !cursor.isClosed())
			{
				ViewHolder holder = new ViewHolder();
				String mGroupTitleStr = cursor
						.getString(cursor
								.getColumnIndex("group_title"));
				if(!TextUtils.isEmpty(mGroupTitleStr))
				{
					String mAccountNameStr = cursor.getString(cursor
							.getColumnIndex("group_account_name"));
					holder.mGroupType = cursor.getInt(cursor
							.getColumnIndex("group_account_type"));
					holder.mGroupTitle = (TextView) view
							.findViewById(R.id.group_title);
					holder.mAccountName = (TextView) view
							.findViewById(R.id.group_account_name);
					if(!TextUtils.isEmpty(mGroupTitleStr))
					{
						holder.mGroupTitle.setText(mGroupTitleStr);
					}else
					{
						holder.mGroupTitle.setText("");
					}
					if(!TextUtils.isEmpty(mAccountNameStr))
					{
						holder.mAccountName.setText(mAccountNameStr);
					}
					else
					{
						holder.mAccountName.setText("");
					}

					holder.mId = cursor.getInt(cursor
							.getColumnIndex("_id"));
					
					view.setTag(holder);

					final ImageButton editButton = (ImageButton) view.findViewById(R.id.edit);
					// The && binds tighter than ||, so this reads (not a contacts group and id at
					// most 15) or id 19. Example: a contacts group with id 3 hides the button, a
					// defined group with id 16 hides it, and id 19 shows it whatever its type.
					if(holder.mGroupType !=GrouplistHelper.GroupType.CONTACTS.ordinal() && 
							holder.mId<=15 || holder.mId==19)
					{
						editButton.setVisibility(View.VISIBLE);
						view.findViewById(R.id.divider).setVisibility(View.VISIBLE);
					}else
					{
						view.findViewById(R.id.divider).setVisibility(View.GONE);
						editButton.setVisibility(View.GONE);
					}

					holder.mContextMenuImageView = (ImageButton) view
							.findViewById(R.id.context_menu);
					// getQuickAction reads the holder from the button's parent row, whose tag was
					// set above; this button tag is not what it reads.
					holder.mContextMenuImageView.setTag(holder);
					holder.mContextMenuImageView
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									QuickAction mQuickAction = getQuickAction(v);
									mQuickAction.show(v);

								}
							});
					editButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Works only while the edit button is a direct child of the row root,
							// whose tag holds this row's ViewHolder.
							View parent = ((View) v.getParent());
							ViewHolder view = (ViewHolder) parent.getTag();
							// Group 19 holds the keywords, all others hold numbers
							if (view.mId != 19) {
								// Opens the number list for this group, passing type "0" and the
								// group's id and current title as extras.
								startActivity(new Intent(getActivity(),
										NumberList.class).setType("0")
										.putExtra("_id", view.mId)
										.putExtra(
												"group_title",
												view.mGroupTitle.getText()
														.toString()));
							} else {
								startActivity(new Intent(getActivity(),
										KeywordList.class));
							}

						}
					});
					// Remembers the row view that shows group 0 in the static field.
					if(holder.mId == 0)
					{
						blackListGroupView = view;
					}
				}
			}

		}

		/**
		 * Returns null, meaning no children, for any group it does not handle. In fake password
		 * mode only group 0 gets rows: two placeholder entries built in memory with the same
		 * columns the number binder reads.
		 */
		@Override
		protected Cursor getChildrenCursor(Cursor groupCursor) {
			Cursor cursor = null;
			
			if(AFirewallApp.isStartedWithFakePassword())
			{
				// In fake password mode only placeholder entries are shown for the black list group
				long groupId = groupCursor.getLong(groupCursor.getColumnIndexOrThrow("_id"));
				if(groupId==0)
				{
					String[] NUMBER_COLUMNS = {"_id", "number", "groupid", "blocktype"
							, "numberformat", "isapplyforcontacts", "label"};
					MatrixCursor matrixCursor = new MatrixCursor(NUMBER_COLUMNS);
					cursor = matrixCursor;
					matrixCursor.addRow(new Object[]{0,"Unknown and private",0,3,NumberListHelper.NumberFormat.SIP.ordinal(), 0,""});
					matrixCursor.addRow(new Object[]{1,"800",0,3,NumberListHelper.NumberFormat.PREFIX_WILDCARD.ordinal(), 0,""});
				}
			}
			else
			{
				// Ordinary groups list every number list row whose groupid equals the group's _id.
				int group_type = groupCursor.getInt(groupCursor
						.getColumnIndex("group_account_type"));
				if (group_type != GrouplistHelper.GroupType.CONTACTS.ordinal()) {
	
					String selection = "groupid=? ";
					cursor = getActivity().getContentResolver().query(
							NumberlistColumns.CONTENT_URI, null, selection, new String[] { String
									.valueOf(groupCursor.getLong(groupCursor
											.getColumnIndexOrThrow("_id"))) }, null);
					return cursor;
				} else {
					// For contact groups, ContactsCache maps the account name joined to the group
					// title onto the contacts group row id. Newer platforms also require
					// has_phone_number to be 1, so contacts without numbers are left out. Results
					// are sorted by display name.
					String accountName = groupCursor
							.getString(groupCursor
									.getColumnIndex("group_account_name"));
					String title = groupCursor
							.getString(groupCursor
									.getColumnIndex("group_title"));
					String where = null;
					String[] whereValues = null;
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
						where = ContactsContract.Data.MIMETYPE + "=? and "
								+ ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID
								+ "=? and "
								+ ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER
								+ "=? ";
						whereValues = new String[] {
								ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE,
								ContactsCache.getInstance()
										.getGroupIdByAccountNameAndGroupTitle(
												accountName + title), "1" };
					} else {
						where = ContactsContract.Data.MIMETYPE + "=? and "
								+ ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID + "=? ";
						whereValues = new String[] {
								ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE,
								ContactsCache.getInstance()
										.getGroupIdByAccountNameAndGroupTitle(
												accountName + title) };
	
					}
					cursor = getActivity().getContentResolver().query(
							ContactsContract.Data.CONTENT_URI,
							new String[] { "_id",
									"display_name",
									"contact_id" },
									where, whereValues,
									ContactsContract.Data.DISPLAY_NAME + " ASC");
					return cursor;
				}
			}
			return cursor;
		}

		/**
		 * Only inflates a fresh row; its contents are filled later by bindChildView.
		 */
		@Override
		protected View newChildView(Context context, Cursor cursor,
				boolean isLastChild, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.number_list_item, null);
			return layout;
		}

		@Override
		protected View newGroupView(Context context, Cursor cursor,
				boolean isExpanded, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.group_list_item, null);
			return layout;
		}

		private Context mContext;
		/**
		 * Action id of the edit item.
		 */
		private static final int ID_EDIT = 1;
		/**
		 * Action id of the remove item.
		 */
		private static final int ID_REMOVE = 2;

		/**
		 * Builds a new popup on each tap from the holder of the tapped row. Contacts groups get no
		 * edit item and AFIREWALL groups get no remove item; for example a contacts group offers
		 * only remove.
		 */
		private QuickAction getQuickAction(final View v) {
			final View parent = ((View) v.getParent());
			final ViewHolder view = (ViewHolder) parent.getTag();

			QuickAction quickAction = new QuickAction(AFirewallApp.mContext,
					0);

			ActionItem editItem = new ActionItem(ID_EDIT, getString(R.string.edit),
					getResources().getDrawable(R.drawable.edit));
			ActionItem removeItem = new ActionItem(ID_REMOVE, getString(R.string.delete),
					getResources().getDrawable(R.drawable.remove));

			
			if(view.mGroupType!=GrouplistHelper.GroupType.CONTACTS.ordinal())
			{
				quickAction.addActionItem(editItem);
			}
			if(view.mGroupType!=GrouplistHelper.GroupType.AFIREWALL.ordinal())
			{
				quickAction.addActionItem(removeItem);
			}
			
			quickAction
					.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
						@Override
						public void onItemClick(final QuickAction source,
								final int pos, final int actionId) {

							((Activity)mContext).runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									source.dismiss();
									// Reads the holder again from the anchor's parent row when the
									// item is clicked, so the action uses that row's current
									// group.
									final View view = ((View) source.getAnchorView().getParent());
									final ViewHolder viewHolder = (ViewHolder) view.getTag();
									switch (actionId) {
									case ID_EDIT: {
										// The edit dialog starts filled with the group's current
										// title, and an empty new name is ignored.
										if (viewHolder.mGroupType != GrouplistHelper.GroupType.CONTACTS.ordinal()) {
											LayoutInflater factory = LayoutInflater
													.from(mContext);
											final View textEntryView = factory
													.inflate(
															R.layout.edit_layout,
															null);
											EditText groupNameView = (EditText) textEntryView
													.findViewById(R.id.edit_text_id);
											groupNameView
													.setText(((ViewHolder) view
															.getTag()).mGroupTitle
															.getText());
		
											new AlertDialog.Builder(mContext)
													.setTitle(R.string.group_name)
													.setView(textEntryView)
													.setPositiveButton(
															android.R.string.ok,
															new DialogInterface.OnClickListener() {
																public void onClick(
																		DialogInterface dialog,
																		int whichButton) {
		
																	EditText groupNameView = (EditText) textEntryView
																			.findViewById(R.id.edit_text_id);
		
																	if (!TextUtils
																			.isEmpty(groupNameView
																					.getText()
																					.toString())) {
		
																		GrouplistHelper
																		.updateGroup(
																				mContext,
																				viewHolder.mId,
																				groupNameView
																						.getText()
																						.toString());
																	}
																}
															})
													.setNegativeButton(
															android.R.string.cancel,
															new DialogInterface.OnClickListener() {
																public void onClick(
																		DialogInterface dialog,
																		int whichButton) {
		
																}
															}).create().show();
										}
										break;
									}
									case ID_REMOVE: {
										// Ids up to 1 and from 15 upward cannot be deleted; for
										// example ids 1 and 15 get the message, while 2 to 14
										// reach the confirmation dialog.
										if (viewHolder.mId <= 1
												|| viewHolder.mId >= 15) {
											Toast.makeText(mContext,
													R.string.can_not_delete,
													Toast.LENGTH_LONG).show();
											break;
										}
										new AlertDialog.Builder(mContext)
												.setTitle(R.string.warning)
												.setMessage(
														R.string.delete_group_message)
												.setPositiveButton(
														android.R.string.ok,
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int whichButton) {
																		// Deletion removes the group record first, then
																		// clears its numbers, then removes the group from
																		// the scenes.
																		GrouplistHelper
																		.deleteGroup(
																				mContext,
																				viewHolder.mId);
																NumberListHelper
																		.clearList(viewHolder.mId);
																SceneHelper
																		.removeGroup(viewHolder.mId);
															}
														})
												.setNegativeButton(
														android.R.string.cancel,
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int whichButton) {
		
															}
														}).create().show();
										break;
									}
									default:
										break;
		
									}
								}
							});
						}
					});

			quickAction.setAnimStyle(3);
			return quickAction;

		}

	
	}
	
}

/*
 * Shows a checklist of exportable data (the number-group list, each number group, two call-log
 * sets, two message sets, rules and settings), each with a record count, and backs up the checked
 * ones when the export button is pressed. The rows live in a MatrixCursor filled once by
 * initExportList and shown through ExportListAdapter. The checked state is kept separately in
 * mIsItemSelected, indexed by each row's _id. Pressing export copies the cursor and runs
 * exportDataToSdcard on a new thread, which sends each selected row to a backup routine. Those
 * routines report through UpdateStatus, whose messages reach mHandler and drive two progress
 * dialogs.
 */
package com.zalvazo.afirewall.inapp.provider;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.cache.NumberListCache;
import com.zalvazo.afirewall.inapp.exportimport.ExportSettingsModel;

/**
 * Host activity whose only content is an ExportFragment.
 */
public class Export extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FragmentManager fm = getSupportFragmentManager();

		// Create the list fragment and add it as our sole content.
		if (fm.findFragmentById(android.R.id.content) == null) {
			ExportFragment list = new ExportFragment();
			fm.beginTransaction().add(android.R.id.content, list).commit();
		}
	}

	/**
	 * Holds the row cursor, the selection array, the adapter and the progress dialogs as fields.
	 * These are shared by the main thread, the export thread and mHandler.
	 */
	public static class ExportFragment extends ListFragment {

		public static final int ITEM_NUMBER = 8;
		public static final int BLACK_LIST_ITEM_ID = 0;
		public static final int WHITE_LIST_ITEM_ID = 1;
		public static final int PROTECTED_LIST_ITEM_ID = 2;
		public static final int BLOCKED_CALLS_ITEM_ID = 3;
		public static final int BLOCKED_MESSAGE_ITEM_ID = 4;
		public static final int PROTECTED_CALLS_ITEM_ID = 5;
		public static final int PROTECTED_MESSAGE_ITEM_ID = 6;
		public static final int RULES_ID = 7;
		/**
		 * Checked flag per row, indexed by the row's _id, which initExportList makes equal to the
		 * row's position. The checkbox listener and selectAll write it, and the export thread
		 * reads it.
		 */
		boolean[] mIsItemSelected = new boolean[100];
		Button mExportToSdCard;
		ExportListAdapter mExportAdapter;
		MatrixCursor mExportCursor;

		/*********************** for progress dialog ***************************/
		protected static final int START_TO_READ_FILE = 0;
		protected static final int START_TO_ADD = 1;
		protected static final int ADD_RATE = 2;

		protected static final int FINISH_ADD = 3;

		protected static final int UPDATE_ITEM_DESCRIPTION = 4;

		/**
		 * Indeterminate dialog shown while a backup routine reads its data. It is created on first
		 * use and reused, with a new title, for later items.
		 */
		ProgressDialog mStartReadFileDialog;
		/**
		 * Horizontal bar dialog for the write phase, created once and reused. Its max is reset
		 * from each size that START_TO_ADD brings.
		 */
		ProgressDialog mExportNumberListDialog;
		int mImportedNumberListSize = 0;
		/**
		 * Title from the last START_TO_READ_FILE. START_TO_ADD also uses it as the bar dialog's
		 * title.
		 */
		String mReadFileDialogTitle = "";
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			View v = inflater.inflate(R.layout.export_or_import, container,
					false);

			ListView listView = (ListView) v.findViewById(android.R.id.list);

			// Row layout: position id, display name, count text, 1 for a number-group row, that
			// group's id, and a selected column that is always filled with 0, since selection is
			// kept in mIsItemSelected instead.
			String columns[] = { "_id", "item_name",
					"item_description", "is_number_list",
					"number_list_id", "is_selected", };
			mExportCursor = new MatrixCursor(columns);
			mExportAdapter = new ExportListAdapter(getActivity(), mExportCursor);

			initExportList();

			setListAdapter(mExportAdapter);

			listView.setItemsCanFocus(false);
			listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			mExportToSdCard = (Button) v.findViewById(R.id.export_or_import);
			mExportToSdCard.setText(R.string.export_to_sd);

			setHasOptionsMenu(true);
			Button moreFunctions = (Button) v.findViewById(R.id.more);
			moreFunctions.setText(R.string.more_functions);
			moreFunctions.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getActivity().openOptionsMenu();
				}
			});
			mExportToSdCard.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The worker gets a copy, because exportDataToSdcard walks its cursor with
					// moveToFirst and moveToNext. Walking the copy leaves the adapter's cursor
					// alone while the list draws on the main thread. The copy is closed once the
					// export returns.
					final Cursor snapshot = copyCursor(mExportAdapter.getCursor());
					new Thread(new Runnable() {

						@Override
						public void run() {
							exportDataToSdcard(snapshot);
							if (snapshot != null) {
								snapshot.close();
							}
						}
					}).start();
				}
			});

			listView.setAdapter(mExportAdapter);

			return v;
		}

		class ExportListAdapter extends CursorAdapter {
			private LayoutInflater mInflater;

			public ExportListAdapter(Context context, Cursor cursor) {
				super(context, cursor, true);
				mInflater = LayoutInflater.from(context);
			}

			@Override
			public View newView(Context context, Cursor cursor, ViewGroup parent) {
				View view = mInflater.inflate(
						R.layout.export_or_import_list_item, null);

				ViewHolder views = new ViewHolder();
				views.mItemTextView = (TextView) view
						.findViewById(R.id.item_name);
				views.mItemRecordNumberView = (TextView) view
						.findViewById(R.id.item_description);
				views.mIsSelectedView = (CheckBox) view
						.findViewById(R.id.checkbox);
				// New views take their checked state from the row position here, and bindView sets
				// it again for recycled views.
				views.mIsSelectedView.setChecked(mIsItemSelected[cursor
						.getPosition()]);

				views.mIsSelectedView
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(CompoundButton buttonView,
									boolean isChecked) {
								// Expects the checkbox to be a direct child of the row view that
								// carries the ViewHolder tag; the holder's mId, set in bindView,
								// picks the slot to update.
								View parentView = (View) buttonView.getParent();
								ViewHolder view = (ViewHolder) parentView
										.getTag();

								mIsItemSelected[view.mId] = isChecked;
								int selectedNumber = 0;
								for (int i = 0; i < mIsItemSelected.length; i++) {
									if (mIsItemSelected[i]) {
										selectedNumber++;
									}
								}

							}
						});
				view.setTag(views);

				return view;
			}

			@Override
			public void bindView(View view, Context context, Cursor cursor) {
				ViewHolder views = (ViewHolder) view.getTag();

				views.mItemTextView.setText(cursor.getString(1));
				// mId is set before setChecked below, because setChecked fires the listener. With
				// the new mId in place, the listener writes this row's own stored value back
				// rather than changing the row the recycled view showed before.
				views.mId = cursor.getPosition();
				views.mItemRecordNumberView.setText(cursor.getString(2));
				views.mIsSelectedView.setChecked(mIsItemSelected[cursor
						.getPosition()]);
			}
		}

		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			// All three items go in group 0 with ids TIPS, UNSELECT_ALL and SELECT_ALL, which
			// onOptionsItemSelected checks.
			menu.add(0, TIPS, 0, R.string.tips).setIcon(R.drawable.about_small);
			menu.add(0, UNSELECT_ALL, 0, R.string.check_none).setIcon(
					R.drawable.ic_menu_unselect_all);
			menu.add(0, SELECT_ALL, 0, R.string.check_all).setIcon(
					R.drawable.ic_menu_select_all);
		}

		static final int TIPS = 0;
		static final int UNSELECT_ALL = 1;
		static final int SELECT_ALL = 2;

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			// Only group-0 items belong to this fragment. Returning false for any other group
			// leaves them to other handlers.
			if (item.getGroupId() == 0) {
				switch (item.getItemId()) {
				case TIPS:
					// Plain information dialog; its OK listener is empty, so the button just
					// closes it.
					AlertDialog alertDialog = new AlertDialog.Builder(
							getActivity())
							.setIcon(null)
							.setMessage(R.string.tips_for_import_and_export)
							.setTitle(R.string.tips)
							.setPositiveButton(android.R.string.ok,
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog,
												int whichButton) {

										}
									}).create();
					alertDialog.show();
					break;

				case UNSELECT_ALL:
					selectAll(false);
					break;

				case SELECT_ALL:
					selectAll(true);
					break;

				default:
					break;
				}
				return true;
			}
			return false;
		}

		/**
		 * Adds rows in a fixed order, with _id counting up from 0 so it equals the row position.
		 * For example, with three groups: header 0, groups 1 to 3, call rows 4 and 6, message rows
		 * 5 and 7, rules 8, settings 9.
		 */
		private void initExportList() {

			int index = 0;
			String record = getResources().getString(R.string.items);
			String record_single = getResources().getString(R.string.item);
			String nullRecord = getResources().getString(R.string.empty);
			String selection = null;
			String selectionArgs[] = null;
			// Only groups whose _id is at most 15 are listed, sorted by _id.
			selection = "_id<=? ";
			selectionArgs = new String[] { String.valueOf(15) };
			Cursor groups = getActivity().getContentResolver().query(
					NumberGroupColumns.CONTENT_URI,
					NumberGroupColumns.QUERY_COLUMNS, selection, selectionArgs,
					"_id ASC");

			String listType = getResources().getString(R.string.group_list);
			// The header's count always uses a number, even for zero groups ("0 " plus the plural
			// word). The other rows show the empty text when they have no records. Exactly one
			// uses the singular word.
			mExportCursor.addRow(new Object[] {
					0,
					listType,
					groups.getCount() + " "
							+ (groups.getCount() == 1 ? record_single : record),
					0, 0, 0 });
			while (groups.moveToNext()) {
				index++;
				String title = groups.getString(1);
				int groupId = groups.getInt(0);

				// The live number-list cache counts the group's numbers.
				int number = NumberListCache.init().getNumberList(groupId).size();
				// A group with no numbers shows the empty text. Its is_number_list of 1 and the
				// group id still let the export send it to the number-list backup.
				if (number == 0) {
					mExportCursor
							.addRow(new Object[] { index, title, nullRecord, 1,
									groupId, 0 });
				} else {
					mExportCursor.addRow(new Object[] { index, title,
							number + " " + (number == 1 ? record_single : record), 1,
							groupId, 0 });
				}
			}
			groups.close();
			String callTitle = getResources().getString(R.string.call_rejection_record);
			String smsTitle = getResources().getString(R.string.sms_rejection_record);
			String protectedCallTitle = getResources().getString(R.string.protected_calls);
			String protectedSmsTitle = getResources().getString(R.string.protected_sms);

			index++;
			Uri uri = Calls.CONTENT_URI;
			// First call row: every call whose logtype is not private_log.
			selection = "logtype<>? ";
			selectionArgs = new String[] { "private_log" };
			Cursor cursor = getActivity().getContentResolver().query(
					uri, null, selection, selectionArgs,
					"date DESC");
			// A null or empty result shows the empty text. Otherwise the count is shown with the
			// singular word for exactly one record and the plural otherwise, e.g. 5 gives "5 "
			// plus the plural string.
			if (cursor == null || cursor.getCount() == 0) {
				mExportCursor.addRow(new Object[] { index, callTitle, nullRecord,
						0, 0, 0 });
			} else {
				mExportCursor.addRow(new Object[] { index, callTitle,
						cursor.getCount() + " " + (cursor.getCount() == 1 ? record_single : record),
						0, 0, 0 });
			}
			if (cursor != null)
				cursor.close();

			index++;
			// Message rows come from SmsBlockColumns.Query, with 0 for this row and 15 for the
			// protected row further down.
			cursor = SmsBlockColumns.Query(0);
			if (cursor == null || cursor.getCount() == 0) {
				mExportCursor.addRow(new Object[] { index, smsTitle, nullRecord,
						0, 0, 0 });
			} else {
				mExportCursor.addRow(new Object[] { index, smsTitle,
						cursor.getCount() + " " + (cursor.getCount() == 1 ? record_single : record),
								0, 0, 0 });
			}
			if (cursor != null)
				cursor.close();
			
			index++;
			// selectionArgs still holds private_log, so this row counts exactly the calls the
			// first call query left out.
			selection = "logtype=? ";
			cursor = getActivity().getContentResolver().query(
					uri, null, selection, selectionArgs,
					"date DESC");
			if (cursor == null || cursor.getCount() == 0) {
				mExportCursor.addRow(new Object[] { index, protectedCallTitle, nullRecord,
						0, 0, 0 });
			} else {
				mExportCursor.addRow(new Object[] { index, protectedCallTitle,
						cursor.getCount() + " " + (cursor.getCount() == 1 ? record_single : record),
								0, 0, 0 });
			}
			if (cursor != null)
				cursor.close();
			index++;
			cursor = SmsBlockColumns.Query(15);
			if (cursor == null || cursor.getCount() == 0) {
				mExportCursor.addRow(new Object[] { index, protectedSmsTitle, nullRecord,
						0, 0, 0 });
			} else {
				mExportCursor.addRow(new Object[] { index, protectedSmsTitle,
						cursor.getCount() + " " + (cursor.getCount() == 1 ? record_single : record),
								0, 0, 0 });
			}
			if (cursor != null)
				cursor.close();

			index++;

			String rules = getResources().getString(R.string.rules);
			uri = SceneColumns.CONTENT_URI;
			cursor = getActivity().getContentResolver().query(
					uri, null, null, null, null);
			if (cursor == null || cursor.getCount() == 0) {
				mExportCursor.addRow(new Object[] { index, rules, nullRecord,
						0, 0, 0 });
			} else {
				mExportCursor.addRow(new Object[] { index, rules,
						cursor.getCount() + " " + (cursor.getCount() == 1 ? record_single : record),
								0, 0, 0 });
			}

			index++;
			String settings = getResources().getString(R.string.settings);
			
			// The settings row is always shown, with a fixed count of one.
			mExportCursor.addRow(new Object[] { index, settings,
					"1 " + record_single,
							0, 0, 0 });

			// The rules cursor is closed only here, after the settings row is added.
			if (cursor != null)
				cursor.close();

			mExportAdapter.notifyDataSetChanged();
		}

		static class ViewHolder {
			TextView mItemTextView;
			TextView mItemRecordNumberView;
			CheckBox mIsSelectedView;
			int mId;
		}

		final void exportDataToSdcard() {
			exportDataToSdcard(mExportAdapter.getCursor());
		}

		/**
		 * Copies every row into a new MatrixCursor, reading each column with getString, so numbers
		 * are stored as strings. MatrixCursor's getInt parses them back for exportDataToSdcard.
		 * The source position is restored afterwards. A null source gives null, and an empty
		 * source gives an empty copy.
		 */
		static MatrixCursor copyCursor(Cursor source) {
			if (source == null) {
				return null;
			}
			MatrixCursor copy = new MatrixCursor(source.getColumnNames());
			int position = source.getPosition();
			if (source.moveToFirst()) {
				do {
					Object[] row = new Object[source.getColumnCount()];
					for (int i = 0; i < row.length; i++) {
						row[i] = source.getString(i);
					}
					copy.addRow(row);
				} while (source.moveToNext());
			}
			source.moveToPosition(position);
			return copy;
		}

		/**
		 * Runs on the worker thread. It moves the given cursor and restores its previous
		 * position afterwards. The cursor always has rows, because initExportList adds fixed rows
		 * unconditionally.
		 */
		private void exportDataToSdcard(Cursor cursor) {
			if(cursor != null){
				int position = cursor.getPosition();
				String groupListTitle = getResources().getString(R.string.group_list);
				String callTitle = getResources().getString(R.string.call_rejection_record);
				String smsTitle = getResources().getString(R.string.sms_rejection_record);
				String protectedCallTitle = getResources().getString(R.string.protected_calls);
				String protectedSmsTitle = getResources().getString(R.string.protected_sms);
				String rules = getResources().getString(R.string.rules);
				String settingString = getResources().getString(R.string.settings);
				
				cursor.moveToFirst();
				do{
					int id = cursor.getInt(0);
					String title = cursor.getString(1);
					int isNumberList = cursor.getInt(3);
					int listId = cursor.getInt(4);
					// Selection is looked up by the row's _id, not by the cursor position, so the
					// id column must remain the index into mIsItemSelected.
					if(mIsItemSelected[id]){
						// The header is matched by title first, since its is_number_list is 0.
						// Group rows go to the number-list backup by flag, before any title test.
						// The remaining fixed rows are matched by comparing their title with the
						// same resource strings initExportList used. Each call receives the shared
						// updateStatus.
						if(groupListTitle.equals(title)){
							NumberGroupColumns.backupGroups(updateStatus);
						}else if(isNumberList == 1){
							NumberListColumns.backupNumberList(title, updateStatus, listId);
						}else if(callTitle.equals(title)){
							Calls.backupCalls(updateStatus, true);
						}else if(smsTitle.equals(title)){
							SmsBlockColumns.backupMessage(updateStatus, true);
						}else if(protectedCallTitle.equals(title)){
							Calls.backupCalls(updateStatus, false);
						}else if(protectedSmsTitle.equals(title)){
							SmsBlockColumns.backupMessage(updateStatus, false);
						}else if(rules.equals(title)){
							SceneColumns.backupRules(updateStatus);
						}else if(settingString.equals(title)){
							ExportSettingsModel.exportSettings();
						}
					}
				}while(cursor.moveToNext());
				// Restores the cursor position that was saved on entry.
				cursor.moveToPosition(position);
			}
		}

		/**
		 * Turns each progress callback into a Message for mHandler. The backup routines can then
		 * report from the export thread while the dialogs are only touched on the handler's
		 * thread.
		 */
		public class UpdateStatus implements ExportStatusInterface {

			@Override
			public void onStartReadDatabase(String title) {
				Message startReadFileMessage = new Message();
				startReadFileMessage.what = START_TO_READ_FILE;
				startReadFileMessage.obj = title;
				
				mHandler.sendMessage(startReadFileMessage);
				
			}

			@Override
			public void onStartToExport(int size) {
				Message startToAddMessage = new Message();
				startToAddMessage.what = START_TO_ADD;
				startToAddMessage.arg1 = size;
				
				mHandler.sendMessage(startToAddMessage);
			}

			@Override
			public void onAddRate(int rate) {
				Message startToAddMessage = new Message();
				startToAddMessage.what = ADD_RATE;
				startToAddMessage.arg1 = rate;
				
				mHandler.sendMessage(startToAddMessage);
			}

			@Override
			public void onFinishToExport() {
				Message startToAddMessage = new Message();
				startToAddMessage.what = FINISH_ADD;
								
				mHandler.sendMessage(startToAddMessage);
			}

		}
		
		/**
		 * Single instance passed to every backup call of an export.
		 */
		UpdateStatus updateStatus = new UpdateStatus();
		
		/**
		 * Built with the no-argument Handler constructor, so it runs on the looper of the thread
		 * that created the fragment. START_TO_READ_FILE shows the indeterminate dialog,
		 * START_TO_ADD swaps it for the bar, ADD_RATE moves the bar and FINISH_ADD hides it.
		 */
		private Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case START_TO_READ_FILE:
					mReadFileDialogTitle = (String) msg.obj;
					if(mStartReadFileDialog != null){
						mStartReadFileDialog.setTitle(mReadFileDialogTitle);
					}
					
					// A dialog needs an attached activity. If the fragment is detached and no
					// dialog exists yet, the show call below runs on null and the exception is
					// swallowed, so this item gets no dialog.
					if(mStartReadFileDialog == null && getActivity() != null){
						mStartReadFileDialog = new ProgressDialog(getActivity());
						
						mStartReadFileDialog.setTitle(mReadFileDialogTitle);
						mStartReadFileDialog
								.setMessage(getActivity().getResources().getString(
										R.string.please_wait));
						mStartReadFileDialog.setIndeterminate(true);
						mStartReadFileDialog.setCancelable(true);
					}
					
					try {
						mStartReadFileDialog.show();
					} catch (Exception e) {
					}
					break;

				case UPDATE_ITEM_DESCRIPTION:
					if (mExportAdapter != null) {
						mExportAdapter.notifyDataSetChanged();
					}
					break;
					
				case START_TO_ADD:
					// The reading phase is over once a size arrives, so the indeterminate dialog
					// is closed before the bar appears.
					if (mStartReadFileDialog != null) {
						mStartReadFileDialog.dismiss();
					}

					mImportedNumberListSize = msg.arg1;
					if(mExportNumberListDialog != null){
						mExportNumberListDialog.setTitle(mReadFileDialogTitle);
						// Max is the size from onStartToExport, so ADD_RATE values are absolute
						// progress against it. With a size of 200, a rate of 50 shows 50 of 200.
						mExportNumberListDialog.setMax(mImportedNumberListSize);
					}
					
					if (mExportNumberListDialog == null && getActivity() != null) {
						mExportNumberListDialog = new ProgressDialog(getActivity());

						mExportNumberListDialog.setIcon(null);
						mExportNumberListDialog.setTitle(mReadFileDialogTitle);

						mExportNumberListDialog
								.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						mExportNumberListDialog.setMax(mImportedNumberListSize);
					}
					
					try {
						mExportNumberListDialog.show();
					} catch (Exception e) {
					}
					break;

				case ADD_RATE:
					if (mExportNumberListDialog != null) {
						try {
							// Progress updates that throw are ignored, so the export keeps
							// running.
							mExportNumberListDialog.setProgress(msg.arg1);
						} catch (Exception e) {
						}
					}
					break;

				case FINISH_ADD:
					// Only the bar dialog is closed here; the read dialog was already dismissed at
					// START_TO_ADD.
					if (mExportNumberListDialog != null) {
						try {
							mExportNumberListDialog.dismiss();
						} catch (Exception e) {
						}
					}
					break;

				default:
					break;
				}
			}
		};
		
		public static final String getDecode(){
		    return "PHjGyiEmscefIayBYN3hfSurHrKd2ponvz1+0F8C4nODEyATxkZ0VTjUNQAUEspsBQB66T";
		}

		public static final String getEecode(){
		    return "i1i0dF/gwIU5fiIufdg8hz1CH777RWRqISi0pBxcIk0nl/DWdgC6NcJBc71THadwI1w9c0";
		}
		
		/**
		 * Sets every slot of mIsItemSelected, including slots beyond the list's rows, and has the
		 * adapter redraw so bindView applies the new checkbox states.
		 */
		private void selectAll(boolean selectAll) {

			for (int i = 0; i < mIsItemSelected.length; i++) {
				mIsItemSelected[i] = selectAll;
				mExportAdapter.notifyDataSetChanged();
			}
		}
	}
}

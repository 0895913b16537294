/*
 * Builds a screen that lists restorable backup items (rules, settings, the group list and one
 * entry per number group), shows whether each backup file exists, and restores the checked ones on
 * a background thread. onCreateView fills a MatrixCursor whose row position is also the index into
 * the static selection, file-existence and description arrays, and onResume refreshes existence
 * and descriptions. The import button runs importDataFromSdcard on a worker thread, which passes
 * an UpdateStatus to the restore routines. Both post Messages to mHandler, which drives the
 * progress dialogs and list refresh on the main thread, where the fragment is created.
 */
package com.zalvazo.afirewall.inapp.provider;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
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
import com.zalvazo.afirewall.inapp.exportimport.ImportSettingsModel;
import com.zalvazo.afirewall.inapp.utils.BackupAndRestore;

public class Import extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FragmentManager fm = getSupportFragmentManager();

		// Create the list fragment and add it as our sole content.
		if (fm.findFragmentById(android.R.id.content) == null) {
			fm.beginTransaction().add(android.R.id.content, new ImportFragment()).commit();
		}
	}

	public static class ImportFragment extends ListFragment {

		 ImportListAdapter mImportAdapter;
		 MatrixCursor mImportCursor;
		 Button mImportFromSdCard;
		 ProgressDialog mImportNumberListDialog;
		 ProgressDialog mStartReadFileDialog;
		 int mImportedNumberListSize = 0;
		 String mReadFileDialogTitle = "";
		 Cursor mImportRows;
		 String mImportedNumberText;
		 String mFailedToImportText;
		 Thread mImportThread;

		 /**
		  * Indexed by row position: 1 means the row's checkbox is ticked. Static, so every
		  * instance of the fragment shares it, and creating an adapter clears it.
		  */
		 static int[] mIsItemSelected = new int[18];
		/**
		 * Set to 1 by updateDesc when the row's backup file is found. importDataFromSdcard needs
		 * this and the selection flag both set before it restores a row.
		 */
		private static int[] mIsFileExists = new int[18];
		
		Button mTipsButton ;
		// Menu Group 1
		 static final int TIPS = 0;
		static final int UNSELECT_ALL = 1;
		 static final int SELECT_ALL = 2;

		 /**
		  * Runs on the worker thread and reads mImportRows rather than the adapter's cursor. For
		  * each row that is both ticked and has a file, it picks a restore routine by row id and
		  * writes the outcome into item_description. It then asks the handler to redraw the list.
		  */
		 final void importDataFromSdcard() {

			 Cursor cursor = mImportRows;
			 if(cursor != null)
			 for(int i=0; i < cursor.getCount(); i++){
				 cursor.moveToPosition(i);
				 int id = cursor.getInt(0);
				 String item_name = cursor.getString(1);
				 int is_number_list = cursor.getInt(3);
				 int number_list_id = cursor.getInt(4);

					if (mIsItemSelected[id] == 1 && mIsFileExists[id] == 1) {
						int res = -1;
						// Row 0 is rules and row 1 is settings. Group rows have is_number_list 1.
						// Row 2, the group list, has 0 and falls to restoreGroups.
						if (id == 0) {
							res = SceneColumns.restoreRules(updateStatus);
						} else if (id == 1) {
							res = ImportSettingsModel.importSettings();
						} else if (is_number_list == 1) {
							// For example, a group named "My Friends" is read from "MyFriends.xml"
							// and restored into its group id from column 4.
							res = NumberListColumns.restoreNumberList(updateStatus,
									item_name.replace(" ", "") + ".xml",
									number_list_id);
						} else {
							res = NumberGroupColumns.restoreGroups(updateStatus);
						}
						// The restore routines return -1 on failure and otherwise a count. A
						// result of 12 shows as "12" followed by the imported-number text.
						if (res != -1)
							item_description[id] = res
									+ mImportedNumberText;
						else
							item_description[id] = mFailedToImportText;
						Message newMessage = new Message();
						newMessage.what = UPDATE_ITEM_DESCRIPTION;
						mHandler.sendMessage(newMessage);
						
						try {
							// Waits 100 ms after each restored item before moving to the next.
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
			 }
		}

		/**
		 * Message codes for mHandler. The first four are sent through UpdateStatus and the last by
		 * the import loop.
		 */
		protected static final int START_TO_READ_FILE = 0;
		protected static final int START_TO_ADD = 1;
		protected static final int ADD_RATE = 2;
		protected static final int FINISH_ADD = 3;
		protected static final int UPDATE_ITEM_DESCRIPTION = 4;
		private static final int MAX_ITEM_NUMBER = 18;
		UpdateStatus updateStatus = new UpdateStatus();
		/**
		 * Created during fragment construction, so it is bound to the main thread's looper. Every
		 * dialog and adapter call from the worker goes through here.
		 */
		private Handler mHandler = new Handler() {

			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Reuses one indeterminate dialog across files and only retitles it with the file
				// name carried in msg.obj.
				case START_TO_READ_FILE: {
					mReadFileDialogTitle = (String) msg.obj;
					if(mStartReadFileDialog != null){
						mStartReadFileDialog.setTitle(mReadFileDialogTitle);
					}
					if (mStartReadFileDialog == null && getActivity() != null) {
						mStartReadFileDialog = new ProgressDialog(getActivity()
								);
						mStartReadFileDialog.setTitle(mReadFileDialogTitle);
						mStartReadFileDialog.setMessage(getActivity()
								.getResources()
								.getString(R.string.please_wait));
						mStartReadFileDialog.setIndeterminate(true);
						mStartReadFileDialog.setCancelable(true);
					}
					// If there is no activity, the dialog may still be null. Any exception from
					// show is ignored.
					try {
					mStartReadFileDialog.show();
					} catch (Exception e) {}
					break;
				}
				// Closes the read-file dialog and opens a horizontal bar whose maximum is the
				// entry count in arg1. ADD_RATE then moves the bar and FINISH_ADD closes it.
				case START_TO_ADD: {
					if(mStartReadFileDialog != null){
						try{
						mStartReadFileDialog.dismiss();
						}catch(Exception e){}
					}
					int arg1 = msg.arg1;
					mImportedNumberListSize = arg1;
					if(mImportNumberListDialog != null){
						mImportNumberListDialog.setTitle(mReadFileDialogTitle);
						mImportNumberListDialog.setMax(mImportedNumberListSize);
					}
					if (mImportNumberListDialog == null && getActivity() != null) {
						mImportNumberListDialog = new ProgressDialog(
								getActivity());
						mImportNumberListDialog.setIcon(null);
						mImportNumberListDialog.setTitle(mReadFileDialogTitle);
						mImportNumberListDialog
								.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						mImportNumberListDialog.setMax(mImportedNumberListSize);
					}
					try {
					mImportNumberListDialog.show();
					} catch (Exception e) {}
					break;
				}
				case ADD_RATE: {
					if(mImportNumberListDialog != null){
						try {
						mImportNumberListDialog.setProgress(msg.arg1);
						} catch (Exception e) {}
					}
				
					break;
				}
				case FINISH_ADD: {
					if(mImportNumberListDialog != null){
						try {
						mImportNumberListDialog.dismiss();
						} catch (Exception e) {}
					}
					break;
				}
				// The worker has already written item_description. bindView reads that array, so a
				// redraw shows the new text.
				case UPDATE_ITEM_DESCRIPTION: {
					mImportAdapter.notifyDataSetChanged();
					break;
				}
				default:
					break;
				}
			}

		};

		@Override
		public View onCreateView(final LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {

			View v = inflater.inflate(R.layout.export_or_import, container,
					false);
			ListView listView = (ListView) v
					.findViewById(android.R.id.list);
			// Column order is fixed: importDataFromSdcard, updateDesc and bindView read by index
			// (0 id, 1 name, 3 number-list flag, 4 group id, 5 file name).
			String item_desc[] = { "_id",
					"item_name", "item_description",
					"is_number_list",
					"number_list_id", "file_name" };
			this.mImportCursor = new MatrixCursor(item_desc);
			// Must run before the copy below, so that the worker sees every row.
			initImportList();
			// The worker reads its own copy of the rows, which don't change after this.
			mImportRows = Export.ExportFragment.copyCursor(mImportCursor);
			mImportedNumberText = getResources().getString(
					R.string.imported_number);
			mFailedToImportText = getResources().getString(
					R.string.failed_to_import);

			this.mImportAdapter = new ImportListAdapter(getActivity(),
					mImportCursor);
			setListAdapter(mImportAdapter);
			listView.setItemsCanFocus(false);
			listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			mImportFromSdCard = (Button) v
					.findViewById(R.id.export_or_import);
			mImportFromSdCard.setText(R.string.import_from_sd);
			Button moreFunctionsButton = (Button) v.findViewById(R.id.more);
			moreFunctionsButton.setText(R.string.more_functions);
			moreFunctionsButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getActivity().openOptionsMenu();
				}
			});
			mImportFromSdCard.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Allows only one import at a time. A second tap while the worker is alive
					// does nothing.
					if (mImportThread != null && mImportThread.isAlive())
						return;
					Thread importFromSdcardThread = new Thread(
							new Runnable() {
								public void run() {
									importDataFromSdcard();
								}
							});

					importFromSdcardThread.start();
					mImportThread = importFromSdcardThread;
				}
			});
			setHasOptionsMenu(true);
			listView.setAdapter(mImportAdapter);
			return v;
		}

		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater flater) {

			menu.add(1, TIPS, 0, R.string.tips)
					.setIcon(R.drawable.about_small);

			menu.add(1, UNSELECT_ALL, 0,
					R.string.check_none).setIcon(
					R.drawable.ic_menu_unselect_all);
			menu.add(1, SELECT_ALL, 0,
					R.string.check_all).setIcon(R.drawable.ic_menu_select_all);

		}

		/**
		 * Handles the items of menu group 1.
		 * 
		 * @param item
		 *            The menu item that was selected.
		 * 
		 * @return boolean Return false to allow normal menu processing to
		 *         proceed, true to consume it here.
		 * 
		 * @see #onCreateOptionsMenu
		 */
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {

			int group = item.getGroupId();
			// Only the three items added in onCreateOptionsMenu use group 1. Any other group is
			// left to normal menu handling.
			if (group != 1) // it's not the group you're
												// looking for
				return false;

			switch (item.getItemId()) {
				case TIPS:
					new AlertDialog.Builder(getActivity())
							.setIcon(null)
							.setMessage(R.string.tips_for_import_and_export)
							.setTitle(R.string.tips)
							.setPositiveButton(android.R.string.ok,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
										}
									})
							.create().show();
					break;
				case SELECT_ALL:
					selectAll(true);
					break;
				case UNSELECT_ALL:
					selectAll(false);
					break;
				default:
					break;
			}
			return true;
		}

		/**
		 * Text shown under each row, indexed by row position. bindView reads this array instead of
		 * the cursor's description column.
		 */
		private static String item_description[] = new String[MAX_ITEM_NUMBER];

		/**
		 * Adds rules, settings and the group-list summary as rows 0 to 2. It then adds one row per
		 * number group with _id up to 15, in ascending id order, each taking the next position.
		 */
		private void initImportList() {

			int i = 0;

			String items = getResources().getString(R.string.items);
			String item = getResources().getString(R.string.item);
			// Every entry starts as the refreshing placeholder until updateDesc or an import
			// replaces it.
			for (int j = 0; j < item_description.length; j++)
				item_description[j] = getResources()
						.getString(R.string.refreshing);

			String item_name = getResources().getString(R.string.rules);
			mImportCursor.addRow(new Object[] { i, item_name,
					item_description[i], 0, i, "rules.xml" });
			i++;

			item_name = getResources().getString(R.string.settings);
			mImportCursor.addRow(new Object[] { i, item_name,
					item_description[i], 0, i, "settings.xml" });
			i++;

			String where = "_id<=? ";
			String[] selectionArgs = { String.valueOf(15) };
			final Cursor groupsCursor = getActivity().getContentResolver().query(
					NumberGroupColumns.CONTENT_URI, NumberGroupColumns.QUERY_COLUMNS,
					where, selectionArgs, "_id ASC");

			item_name = getResources().getString(R.string.group_list);
			mImportCursor.addRow(new Object[] {
					i,
					item_name,
					groupsCursor.getCount()
							+ " "
							+ (groupsCursor.getCount() == 1 ? item : items),
					0, 0, "groups.xml" });
			i++;

			while (groupsCursor.moveToNext()) {
				int id = groupsCursor.getInt(0);
				item_name = groupsCursor.getString(1);
				// The row's id is its position, but column 4 keeps the group's own database id for
				// the restore call.
				mImportCursor
						.addRow(new Object[] { i, item_name,
								item_description[i], 1, id,
								item_name + ".xml" });
				i++;
			}
			groupsCursor.close();

		}
		/**
		 * Runs on every resume. For each row it checks the file name with spaces removed, records
		 * whether it exists and writes a found or not-found description. A backup placed on
		 * storage while the screen was hidden shows up on return.
		 */
		private void updateDesc() {

			boolean path_exists = false;
			String not_exists = getResources().getString(
					R.string.no_available_file);
			String exists = getResources().getString(R.string.file_found);

			mImportCursor.moveToFirst();
			do {
				path_exists = BackupAndRestore
						.isFileExists(mImportCursor.getString(5).replace(" ",
								""));
				mIsFileExists[mImportCursor.getPosition()] = path_exists ? 1
						: 0;
				if (!path_exists) {
					item_description[mImportCursor.getPosition()] = not_exists
							+ mImportCursor.getString(5).replace(" ", "");
				} else {
					item_description[mImportCursor.getPosition()] = mImportCursor
							.getString(5).replace(" ", "") + exists;
				}
			} while (mImportCursor.moveToNext());
			if (mImportAdapter != null) {
				mImportAdapter.notifyDataSetChanged();
			}

		}

		@Override
		public void onResume() {
			super.onResume();
			updateDesc();
		}

		private void selectAll(boolean select) {

			// Sets every slot, including slots with no row, then redraws so the checkboxes follow.
			for (int i = 0; i < mIsItemSelected.length; i++) {
				mIsItemSelected[i] = select ? 1 : 0;
				mImportAdapter.notifyDataSetChanged();
			}
		}

		/**
		 * Binds rows to views whose checkboxes read and write mIsItemSelected by row position.
		 */
		class ImportListAdapter extends CursorAdapter {

			private LayoutInflater mInflater;

			@Override
			public View newView(Context context, Cursor cursor, ViewGroup parent) {
				// Returns null for a position outside the 18 array slots, or when inflating fails.
				if (cursor == null) {
					return null;
				}
				View view = null;
				try {
					int position = cursor.getPosition();
					if (position < 0 || position >= MAX_ITEM_NUMBER) {
						return null;
					}
					view = mInflater.inflate(R.layout.export_or_import_list_item,
							null);
					ViewHolder vHolder = new ViewHolder();
					vHolder.mItemTextView = (TextView) view.findViewById(R.id.item_name);
					vHolder.mItemRecordNumberView = (TextView) view
							.findViewById(R.id.item_description);
					vHolder.mIsSelectedView = (CheckBox) view
							.findViewById(R.id.checkbox);
					vHolder.mIsSelectedView
							.setChecked((mIsItemSelected[cursor.getPosition()] == 1));
					// The listener looks up the row through the parent's tag rather than the
					// position at creation, because views are recycled. This needs the checkbox to
					// be a direct child of the tagged root view.
					vHolder.mIsSelectedView
							.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

								@Override
								public void onCheckedChanged(
										CompoundButton buttonView,
										boolean isChecked) {
									ViewHolder holder = (ViewHolder) ((View) buttonView
											.getParent()).getTag();
									mIsItemSelected[holder.mId] = isChecked ? 1
											: 0;
								}
							});
					view.setTag(vHolder);
				} catch (Exception e) {
					return null;
				}
				return view;
			}

			public ImportListAdapter(Context context, Cursor cursor) {
				// With autoRequery true, the adapter requeries its cursor when the content
				// changes.
				super(context, cursor, true);
				this.mInflater = LayoutInflater.from(context);

				for (int i = 0; i < MAX_ITEM_NUMBER; i++) {
					mIsItemSelected[i] = 0;
					mIsFileExists[i] = 0;
				}
			}

			@Override
			public void bindView(View view, Context context, Cursor cursor) {
				ViewHolder holder = (ViewHolder) view.getTag();
				if (holder != null) {
					holder.mItemTextView
							.setText(cursor.getString(1));
					// Updates the holder's row index on every bind, so a reused view's checkbox
					// writes to the correct slot.
					holder.mId = cursor.getPosition();
					holder.mItemRecordNumberView
							.setText(item_description[holder.mId]);
					holder.mIsSelectedView
							.setChecked(mIsItemSelected[cursor.getPosition()] == 1);
				}
			}
		}

		/**
		 * Forwards restore progress to mHandler, so the restore code never touches views from the
		 * worker thread.
		 */
		public class UpdateStatus implements ImportStatusInterface {

			@Override
			public void onStartReadFile(String fileName) {
				Message newMessage = new Message();
				newMessage.what = START_TO_READ_FILE;
				newMessage.obj = fileName;
				mHandler.sendMessage(newMessage);
			}

			@Override
			public void onStartToAdd(int size) {
				Message newMessage = new Message();
				newMessage.what = START_TO_ADD;
				newMessage.arg1 = size;
				mHandler.sendMessage(newMessage);
			}

			@Override
			public void onAddRate(int currentRate) {
				Message newMessage = new Message();
				newMessage.what = ADD_RATE;
				newMessage.arg1 = currentRate;
				mHandler.sendMessage(newMessage);
			}

			@Override
			public void onFinishToAdd() {
				Message newMessage = new Message();
				newMessage.what = FINISH_ADD;
				mHandler.sendMessage(newMessage);

			}
		}

		static class ViewHolder {
			TextView mItemTextView;
			TextView mItemRecordNumberView;
			CheckBox mIsSelectedView;
			int mId;
		}
	}
	

}

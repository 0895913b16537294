/*
 * Shows a list of SMS conversation threads taken either from the system Telephony threads provider
 * or from the app's own blocked or protected thread table, chosen by an int extra. The activity
 * hosts one ConversationListFragment, which picks a content URI and selection in updateUri from
 * its arguments or the activity's intent extras. It then runs async queries through
 * ThreadListQueryHandler, whose results feed ConversationListAdapter. Deleting takes two steps: a
 * locked-messages query, then a confirm dialog whose DeleteThreadListener starts the delete, after
 * which onDeleteComplete queries again. Most selection state is static and so is shared by every
 * fragment instance, and an "is_fake_password" extra skips setup and lifecycle work and shows only
 * the empty text.
 */
package com.zalvazo.afirewall.inapp.sms;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.contacts.Contact;
import com.zalvazo.afirewall.inapp.kernel.AFirewallNotification;
import com.zalvazo.afirewall.inapp.kernel.PhoneNumber;
import com.zalvazo.afirewall.inapp.kernel.Utils;
import com.zalvazo.afirewall.inapp.provider.SmsThreadsColumns;
import com.zalvazo.afirewall.inapp.provider.util.NumberList;
import com.zalvazo.afirewall.inapp.provider.util.NumberSerializeStatus;
import com.zalvazo.afirewall.inapp.sms.data.ContactList;
import com.zalvazo.afirewall.inapp.sms.data.Conversation;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * ConversationList activity to show SMS or MMS thread(s).
 * <br>
 * <br><b>MENU_VIEW: </b>View an thread.
 * <br><b>MENU_ADD_TO_CONTACTS: </b>Quickly to add the number to contacts' list.
 * <br><b>MENU_DELETE: </b>to delete the one thread.
 * <br><b>MENU_RETURN_CALL: </b>to return the call to the number.
 * <br><b>MENU_VIEW_CONTACT: </b>view the matched contact. (in another activity)
 * 
 */
public class ConversationList extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The fragment is added only when the content container holds none, so when the activity
		// is recreated and the fragment manager restores the old fragment, a second copy is not
		// stacked on top of it.
		FragmentManager fm = getSupportFragmentManager();

		// Create the list fragment and add it as our sole content.
		if (fm.findFragmentById(android.R.id.content) == null) {
			ConversationListFragment list = new ConversationListFragment();
			fm.beginTransaction().add(android.R.id.content, list).commit();
		}
	}

	/**
	 * Does the real work of the screen: it builds the list, keeps the shared query state, handles
	 * both menus and runs delete and add-to-list flows.
	 */
	public static class ConversationListFragment extends ListFragment {
		private static final String TAG = "ConversationList";
		/**
		 * Moves the adapter cursor to the long-pressed row and builds a Conversation from it for
		 * the header and the choices. Every item is put in group 2, which is how
		 * onContextItemSelected tells these items from others. Threads with one recipient also get
		 * contact, call-back and, outside the system list, retrieve entries; multi-recipient
		 * threads get only view and delete.
		 */
		private final View.OnCreateContextMenuListener mConvListOnCreateContextMenuListener = new View.OnCreateContextMenuListener() {
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				Cursor cursor = mListAdapter.getCursor();
				cursor.moveToPosition(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
				if (cursor.getPosition() >= 0) {
					Conversation conv = Conversation.from(getActivity(), cursor);
					ContactList recipients = conv.getRecipients();

					menu.setHeaderTitle(recipients.formatNames(","));

					AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
					if (info.position >= 0) { // >=0 则点击的是有效联系人
						menu.add(2, MENU_VIEW, 0, R.string.menu_view);
						if (recipients.size() == 1) {
							// 如果已经存在于数据库中，则显示查看联系人
							if (recipients.get(0).existsInDatabase()) {
								menu.add(2, MENU_VIEW_CONTACT, 0, R.string.menu_viewContact);
							} else {
								// 尝试添加到联系人
								menu.add(2, MENU_ADD_TO_CONTACTS, 0, R.string.menu_add_to_contacts);
							}
							// Retrieval copies a thread from the app's table back to the system
							// store, so it is offered only when this list is not already the
							// system one.
							if (sms_log_type != SYSTEM_SMS_LOG) {
								menu.add(2, MENU_RETRIEVE_CONVERSATION, 0, R.string.retrieve_conversation);
							}
							menu.add(2, MENU_RETURN_CALL, 0, R.string.returnCall);
						}
						menu.add(2, MENU_DELETE, 0, R.string.menu_delete);
					}
				}
			}
		};

		/**
		 * The DEL key starts the same delete confirmation as the menu for the selected row; id
		 * must be positive, so a list with nothing selected deletes nothing, though the key is
		 * still consumed.
		 */
		private final View.OnKeyListener mThreadListKeyListener = new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_DEL:
						long id = getListView().getSelectedItemId();
						if (id > 0) {
							confirmDeleteThread(id, mQueryHandler);
						}
						return true;
					}
				}
				return false;
			}
		};

		/**
		 * Context and options menu IDs share values (1 is both MENU_VIEW and MENU_COMPOSE_NEW),
		 * which is harmless because they arrive through different callbacks and context items must
		 * also be in group 2.
		 */
		public static final int MENU_DELETE = 0;
		public static final int MENU_VIEW = 1;
		public static final int MENU_COMPOSE_NEW = 1;
		public static final int MENU_DELETE_ALL = 2;
		public static final int MENU_VIEW_CONTACT = 2;
		public static final int MENU_PREFERENCES = 3;
		public static final int MENU_ADD_TO_CONTACTS = 3;
		public static final int MENU_SEARCH = 4;
		public static final int MENU_RETRIEVE_CONVERSATION = 7;
		public static final int MENU_RETURN_CALL = 8;

		/**
		 * The extra key's text differs from the constant's name, so callers must use the constant.
		 * 0, 1 and 2 choose the data source in updateUri, and any other value is treated as the
		 * system list.
		 */
		public static final String SMS_LOG_TYPE = "call_log_type";
		public static final int BLOCKED_SMS_LOG = 0;
		public static final int PROTECTED_SMS_LOG = 1;
		public static final int SYSTEM_SMS_LOG = 2;

		public static final int EXPORT_TO_SD = 0;

		/**
		 * Message codes handled by MyHandler while numbers are being added to a list.
		 */
		protected static final int START_TO_ADD_TO_LIST = 0;
		protected static final int FINISH_TO_ADD_TO_LIST = 1;
		protected static final int ADD_RATE = 2;

		/**
		 * Tokens let ThreadListQueryHandler tell the thread-list, locked-messages and delete
		 * completions apart.
		 */
		private static final int THREAD_LIST_QUERY_TOKEN = 1701;
		public static final int DELETE_CONVERSATION_TOKEN = 1801;
		public static final int HAVE_LOCKED_MESSAGES_TOKEN = 1802;
		/**
		 * Passed to NumberSerializeStatus as the mode for the system list, next to 0 and 1 for the
		 * blocked and protected lists.
		 */
		public static final int system_messaging_uri = 0xFF;
		public static int number_type = 0;

		/**
		 * Static and set in onCreateView, because the static DeleteThreadListener.onClick has no
		 * other context to hand to Conversation.startDelete.
		 */
		public static Context mContext;
		ProgressDialog mProgressDialog;
		NumberSerializeStatus mNumberStatus;
		TextView emptyTextView = null;
		/**
		 * Query state shared across instances: it defaults to the system threads URI with
		 * "simple=true" and no selection, and updateUri rewrites it.
		 */
		public static Uri mSmsThreadUri = Telephony.Threads.CONTENT_URI.buildUpon()
				.appendQueryParameter("simple", "true").build();
		public static String mThreadSelection = null;
		public static String[] mThreadSelectionArgs = null;
		public static int sms_log_type = SYSTEM_SMS_LOG;

		ThreadListQueryHandler mQueryHandler;
		ConversationListAdapter mListAdapter;

		/**
		 * Reads the fragment arguments first and falls back to the activity's extras. The
		 * fake-password branch returns before mNumberStatus, the adapter or the query handler
		 * exist, which is why onStart, onStop and onResume check the same flag and return before
		 * touching them.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			mContext = getActivity();
			mHandler = new MyHandler(this);
			Bundle b = getArguments();
			if(b == null) {
				b = getActivity().getIntent().getExtras();
			}
			View view = inflater.inflate(R.layout.conversation_list_screen,
					container, false);
			emptyTextView = (TextView) view.findViewById(R.id.empty_for_message);
			LinearLayout operationLayout = (LinearLayout) view.findViewById(R.id.operation_layout);
			if(null != b) {
				if(b.getBoolean("is_fake_password")){
					emptyTextView.setVisibility(View.VISIBLE);
					operationLayout.setVisibility(View.GONE);
					return view;
				}
				// The log type picks the NumberSerializeStatus mode: 0 for blocked, 1 for
				// protected and system_messaging_uri otherwise.
				if(b.containsKey(SMS_LOG_TYPE)) {
					sms_log_type = b.getInt(SMS_LOG_TYPE);
					if(sms_log_type == BLOCKED_SMS_LOG) {
						mNumberStatus = new NumberSerializeStatus(mContext, mHandler, 0);
					} else if(sms_log_type == PROTECTED_SMS_LOG) {
						mNumberStatus = new NumberSerializeStatus(mContext, mHandler, 1);
					} else {
						mNumberStatus = new NumberSerializeStatus(mContext, mHandler, system_messaging_uri);
					}
				} else {
					mNumberStatus = new NumberSerializeStatus(mContext, mHandler, system_messaging_uri);
				}
			} else {
				mNumberStatus = new NumberSerializeStatus(mContext, mHandler, system_messaging_uri);
			}
			// Must be assigned before updateUri, which sets this button's text when the bundle
			// carries "_id".
			addNumberToListButton = (Button) view.findViewById(R.id.add_to_list);
			updateUri(b);

			Conversation.init(getActivity());
			mQueryHandler = new ThreadListQueryHandler(AFirewallApp.mContext.getContentResolver());

			initListAdapter();

			ListView listView = (ListView) view.findViewById(android.R.id.list);
			listView.setRecyclerListener(mListAdapter);
			listView.setOnCreateContextMenuListener(mConvListOnCreateContextMenuListener);
			listView.setOnKeyListener(mThreadListKeyListener);

			// Only BLOCKED_SMS_LOG clears the blocked-message notification; every other type,
			// system included, clears the protected one.
			AFirewallNotification.clearNumber(AFirewallApp.mContext,
					sms_log_type == BLOCKED_SMS_LOG ? AFirewallNotification.From.BLOCKED_MESSAGE
							: AFirewallNotification.From.PROTECTED_MESSAGE);

			addNumberToListButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					addNumbersToDatabases();
				}
			});

			// The add-to-list bar is shown only for the system list.
			if (sms_log_type != SYSTEM_SMS_LOG) {
				operationLayout.setVisibility(View.GONE);
			}
			setHasOptionsMenu(true);
			return view;
		}

		/**
		 * The adapter starts with a null cursor; the thread-list query completion swaps in real
		 * data, and the content-changed listener triggers a fresh query.
		 */
		private void initListAdapter() {
			mListAdapter = new ConversationListAdapter(getActivity(), null, mNumberStatus);
			mListAdapter.setOnContentChangedListener(mContentChangedListener);
			setListAdapter(mListAdapter);
		}

		/**
		 * updateUri runs again here because the shared static state may have been rewritten by
		 * another instance since onCreateView. The cache is cleaned before the query is started.
		 */
		@Override
		public void onStart() {
			super.onStart();
			Bundle b = getArguments();
			if(b == null) {
				b = getActivity().getIntent().getExtras();
			}
			if(null != b && b.getBoolean("is_fake_password"))
				return;
			updateUri(b);
			Conversation.cleanup(getActivity());
			privateOnStart();
			Conversation.loadingThreads();
		}

		/**
		 * Hook so a subclass can change how the first query is started.
		 */
		protected void privateOnStart() {
			startAsyncQuery();
		}

		/**
		 * Drops the adapter's cursor while the fragment is hidden; the query in onStart supplies a
		 * fresh one.
		 */
		@Override
		public void onStop() {
			super.onStop();
			Bundle b = getArguments();
			if(b == null) {
				b = getActivity().getIntent().getExtras();
			}
			if(null != b && b.getBoolean("is_fake_password"))
				return;
			mListAdapter.changeCursor(null);
		}

		/**
		 * mQueryHandler was created on the main thread in onCreateView, so posting to it moves the
		 * adapter refresh onto that thread's looper.
		 */
		public void onDraftChanged(final long threadId, final boolean hasDraft) {
			// Run notifyDataSetChanged() on the main thread.
				mQueryHandler.post(new Runnable() {
					public void run() {
						if (Log.isLoggable("aFirewall:Mms:app", Log.VERBOSE)) {
							log("onDraftChanged: threadId=" + threadId + ", hasDraft=" + hasDraft);
						}
						mListAdapter.notifyDataSetChanged();
					}
				});
		}

		/**
		 * Any content change reloads the full thread list rather than patching rows.
		 */
		private final ConversationListAdapter.OnContentChangedListener mContentChangedListener = new ConversationListAdapter.OnContentChangedListener() {
			@Override
			public void onContentChanged(ConversationListAdapter adapter) {
				startAsyncQuery();
			}
		};

		/**
		 * The result arrives in ThreadListQueryHandler.onQueryComplete under
		 * THREAD_LIST_QUERY_TOKEN.
		 */
		final void startAsyncQuery() {
			try {
				Conversation.startQueryForAll(mQueryHandler, THREAD_LIST_QUERY_TOKEN);
			} catch (SQLiteException e) {
				// Log the failure instead of letting it escape to the lifecycle caller.
				Log.e(TAG, "Failed to query the threads.", e);
			}
		}

		/**
		 * The menu is cleared and rebuilt; delete-all appears only if the adapter held rows when
		 * the menu was built.
		 */
		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater falter) {
			menu.clear();
			menu.add(0, MENU_COMPOSE_NEW, 0, R.string.menu_compose_new).setIcon(R.drawable.ic_menu_compose);
			// 显示删除针对当前列表不为空的条件下
			if (mListAdapter != null && mListAdapter.getCount() > 0) {
				menu.add(0, MENU_DELETE_ALL, 0, R.string.menu_delete_all).setIcon(android.R.drawable.ic_menu_delete);
			}
		}

		/**
		 * Delete-all passes -1 as the thread id, which onQueryComplete and DeleteThreadListener
		 * read as "every thread".
		 */
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			switch (item.getItemId()) {
			case MENU_COMPOSE_NEW:
				createNewMessage();
				break;
			case MENU_DELETE_ALL:
				confirmDeleteThread(-1, mQueryHandler);
				break;
			default:
				return super.onOptionsItemSelected(item);
			}
			return true;
		}
		
		/**
		 * An empty smsto: URI lets the default messaging app ask for the recipient.
		 */
		private void createNewMessage(){
			Uri smsUri = Uri.parse("smsto:");
	        Intent returnIt = new Intent(Intent.ACTION_SENDTO, smsUri);
	        returnIt.addCategory(Intent.CATEGORY_DEFAULT);
	        startActivity(returnIt);
		}
		
		/**
		 * The thread id and, when not empty, the address travel as extras; what the receiving app
		 * does with them is up to it.
		 */
		private void openThread(long threadId, String address) {
			Uri smsUri = Uri.parse("smsto:");
	        Intent returnIt = new Intent(Intent.ACTION_SENDTO, smsUri);
	        returnIt.addCategory(Intent.CATEGORY_DEFAULT);
	        returnIt.putExtra("thread_id", threadId);
	        if(!TextUtils.isEmpty(address))
	        	returnIt.putExtra("address", address);
	        startActivity(returnIt);
	    }

		/**
		 * Email addresses go into the email field; anything else is stored as a mobile phone
		 * number. The flag clears the contact editor from the task when the task is reset.
		 */
		public static Intent createAddContactIntent(String address) {
			// address must be a single recipient
			Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
			intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
			if (Telephony.Mms.isEmailAddress(address)) {
				intent.putExtra(ContactsContract.Intents.Insert.EMAIL, address);
			} else {
				intent.putExtra(ContactsContract.Intents.Insert.PHONE, address);
				intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			return intent;
		}

		/**
		 * Returns false for items outside group 2. The raw address in column 3 is split by
		 * MessageUtils.getAddresses, and an empty result stops with a toast. The view, add, call
		 * and retrieve actions use the first entry only.
		 */
		@Override
		public boolean onContextItemSelected(MenuItem item) {
			int id = item.getGroupId();
			if (id != 2 /* context menu */) {
				return false;
			}

			Cursor cursor = mListAdapter.getCursor();
			cursor.moveToPosition(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
			if (cursor.getPosition() >= 0) {
				Conversation conv = Conversation.from(getActivity(), cursor);
				if (conv == null) {
					Toast.makeText(mContext, "Failed to get recipients.", Toast.LENGTH_LONG).show();
					return super.onContextItemSelected(item);
				}
				long threadId = conv.getThreadId();
				// Index 3 must match the address column of the adapter cursor's projection.
				String str_num = cursor.getString(3/*ADDRESS_COLUMN*/);
				
				List<MessageUtils.Entry> numbers = MessageUtils.getAddresses(mContext, str_num);
				if (numbers.size() < 1) {
					Toast.makeText(mContext, "Fail to get the conversation numbers.", Toast.LENGTH_LONG).show();
					return super.onContextItemSelected(item);
				}
				Log.i("aFirewall", "This thread has many recipient." + numbers.size());
				switch (item.getItemId()) {
				case MENU_DELETE: {
					confirmDeleteThread(threadId, mQueryHandler);
					break;
				}
				case MENU_VIEW: {
					// The system list opens the thread in the external messaging app; the app's
					// own lists open the in-app compose screen and mark the conversation read.
					if(sms_log_type == SYSTEM_SMS_LOG) {
						openThread(threadId, null);
					} else {
						startActivity(ComposeMessageActivity.createIntent(mContext, numbers.get(0).number));
						conv.markAsRead();
					}
					break;
				}
				case MENU_VIEW_CONTACT: {
					Contact contact = conv.getRecipients().get(0);
					Intent intent = new Intent(Intent.ACTION_VIEW, contact.getUri());
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
					startActivity(intent);
					break;
				}
				case MENU_ADD_TO_CONTACTS: {
					startActivity(createAddContactIntent(numbers.get(0).number));
					break;
				}
				case MENU_RETURN_CALL: {
					// ACTION_CALL dials at once instead of showing the dialer, using the number
					// after PhoneNumber.Preprocess.
					Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.fromParts(
							"tel", PhoneNumber.Preprocess(numbers.get(0).number), null));
					startActivity(callIntent);
					break;
				}
				case MENU_RETRIEVE_CONVERSATION:{
					// Returns how many items were copied; any count above zero reports success.
					int successNumber = SmsThreadsColumns.retrieveThreadsToSystem(mContext, numbers.get(0).number);
					if(successNumber > 0 ) {
						Toast.makeText(mContext, mContext.getResources().getString(R.string.done), Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(mContext, mContext.getResources().getString(R.string.failure), Toast.LENGTH_LONG).show();
					}
					break;
				}
				default:
					break;
				}
			}
			return super.onContextItemSelected(item);

		}

		/**
		 * No dialog is shown here: the locked-messages query runs first, carrying the thread id as
		 * its cookie, and the dialog opens from onQueryComplete.
		 */
		public static void confirmDeleteThread(long threadId, AsyncQueryHandler handler) {
			Conversation.startQueryHaveLockedMessages(handler, threadId, HAVE_LOCKED_MESSAGES_TOKEN);
		}

		/**
		 * Positive-button handler: thread id -1 deletes all threads, and any other id deletes that
		 * thread. Both deletes finish in onDeleteComplete under DELETE_CONVERSATION_TOKEN.
		 */
		public static class DeleteThreadListener implements DialogInterface.OnClickListener {
			private final long mThreadId;
			private final AsyncQueryHandler mHandler;
			private boolean mDeleteLockedMessages;

			public DeleteThreadListener(long threadId, AsyncQueryHandler handler, Context context) {
				mThreadId = threadId;
				mHandler = handler;
			}

			public void setDeleteLockedMessage(boolean deleteLockedMessages) {
				mDeleteLockedMessages = deleteLockedMessages;
			}

			public void onClick(DialogInterface dialog, int whichButton) {
				if (mThreadId == -1) {
					Conversation.startDeleteAll(mHandler, DELETE_CONVERSATION_TOKEN, mDeleteLockedMessages);
				} else {
					Conversation.startDelete(mContext, mHandler, DELETE_CONVERSATION_TOKEN, mDeleteLockedMessages,
							mThreadId);
				}
			}
		}

		/**
		 * The message text depends on deleteAll; the cancel button has no listener, so it only
		 * dismisses the dialog.
		 */
		public static void confirmDeleteThreadDialog(DeleteThreadListener listener, boolean deleteAll,
				boolean hasLockedMessages, Context context) {
			View contents = View.inflate(context, R.layout.delete_thread_dialog_view, null);
			TextView msg = (TextView) contents.findViewById(R.id.message);
			msg.setText(deleteAll ? R.string.confirm_delete_all_conversations :R.string.confirm_delete_conversation);

			listener.setDeleteLockedMessage(true);
			new AlertDialog.Builder(context)
			.setTitle(R.string.confirm_dialog_title)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setCancelable(true)
			.setPositiveButton(R.string.delete,listener)
			.setNegativeButton(android.R.string.cancel, null)
			.setView(contents)
			.show();
		}

		/**
		 * Prefixes each debug line with the current thread id so main-thread and worker output can
		 * be told apart.
		 */
		final void log(String format, Object... args) {
			String s = String.format(format, args);
			Log.d(TAG, "[" + Thread.currentThread().getId() + "] " + s);
		}

		/**
		 * The handler to deal with the progress messages of adding numbers to a list.
		 */
		private Handler mHandler;

		/**
		 * Holds the fragment weakly so queued messages don't keep it alive, and drops messages
		 * once it is detached or its activity is finishing. START builds a dialog whose maximum is
		 * the selected-number count, and ADD_RATE sets progress to arg1: with 5 numbers selected
		 * and arg1 3, it shows 3 of 5.
		 */
		static class MyHandler extends Handler {
			WeakReference<ConversationListFragment> mActivity;

			MyHandler(ConversationListFragment activity) {
				mActivity = new WeakReference<ConversationListFragment>(activity);
			}

			@Override
			public void handleMessage(Message msg) {
				final ConversationListFragment theActivity = mActivity.get();
				if (theActivity == null || theActivity.getActivity() == null
						|| theActivity.getActivity().isFinishing()) {
					return;
				}

				switch (msg.what) {
				case ADD_RATE:
					if (theActivity.mProgressDialog != null) {
						theActivity.mProgressDialog.setProgress(msg.arg1);
					}
					break;
				case START_TO_ADD_TO_LIST:
					theActivity.mProgressDialog = new ProgressDialog(theActivity.getActivity());
					theActivity.mProgressDialog.setIcon(android.R.drawable.ic_dialog_info);
					theActivity.mProgressDialog.setTitle(R.string.in_progress);
					theActivity.mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					theActivity.mProgressDialog.setMax(theActivity.mNumberStatus.getSelectedNumber().size());
					theActivity.mProgressDialog.show();
					break;
				case FINISH_TO_ADD_TO_LIST:
					if (theActivity.mProgressDialog != null) {
						theActivity.mProgressDialog.dismiss();
					}
				default:
				}
			}
		}

		/**
		 * Inner class, so completions can reach the adapter, empty view and mQueryHandler. A
		 * thread-list result swaps the cursor and shows the empty text for zero rows; a null
		 * cursor leaves the empty text as it was.
		 */
		final class ThreadListQueryHandler extends AsyncQueryHandler {
			public ThreadListQueryHandler(ContentResolver contentResolver) {
				super(contentResolver);
			}

			@Override
			protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
				switch (token) {
				case THREAD_LIST_QUERY_TOKEN:
					mListAdapter.changeCursor(cursor);
					if(null != cursor) {
						if(cursor.getCount() == 0) {
							emptyTextView.setVisibility(View.VISIBLE);
						} else {
							emptyTextView.setVisibility(View.GONE);
						}
					}
					break;
				case HAVE_LOCKED_MESSAGES_TOKEN:
					// The cookie is the thread id from confirmDeleteThread; -1 picks the
					// delete-all wording, and any row in the cursor counts as locked messages.
					long threadId = (Long) cookie;
					confirmDeleteThreadDialog(new DeleteThreadListener(threadId, mQueryHandler,
							AFirewallApp.mContext), threadId == -1, (cursor != null) && cursor.getCount() > 0,
							getActivity());
					break;
				default:
					Log.e(TAG, "onQueryComplete called with unknown token " + token);
				}
			}

			/**
			 * After a delete, the Conversation cache is reset and the list is queried again so
			 * removed threads disappear.
			 */
			@Override
			protected void onDeleteComplete(int token, Object cookie, int result) {
				switch (token) {
				case DELETE_CONVERSATION_TOKEN:
					Conversation.init(AFirewallApp.mContext);
					startAsyncQuery();
					break;
				}
			}
		}

		/**
		 * Reapplies the bundle to the shared state on each resume, behind the same fake-password
		 * guard as onStart.
		 */
		@Override
		public void onResume() {
			super.onResume();
			Bundle b = getArguments();
			if(b == null) {
				b = getActivity().getIntent().getExtras();
			}
			if(null != b && b.getBoolean("is_fake_password"))
				return;
			updateUri(b);
			Conversation.init(AFirewallApp.mContext);
		}

		Button addNumberToListButton;

		/**
		 * Only ConversationHeaderView rows react. The cursor is moved to the clicked position,
		 * then the address comes from column 3 and the thread id from column 0.
		 */
		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			if(v instanceof ConversationHeaderView) {
				Cursor cur =  mListAdapter.getCursor();
				if(cur != null && cur.getCount() > 0) {
					// Read the clicked row, not the row last bound by the adapter.
					cur.moveToPosition(position);
					String str_num = cur.getString(3/*ADDRESS_COLUMN*/);
					List<MessageUtils.Entry> numbers = MessageUtils.getAddresses(mContext, str_num);
					if (numbers.size() < 1) {
						Toast.makeText(mContext, "Fail to get the conversation numbers.", Toast.LENGTH_LONG).show();
						return;
					}
					Log.i("aFirewall", "This thread has many recipient." + numbers.size());
					long threadId = cur.getLong(0/*ID_COLUMN*/);
					if(numbers.size() > 0) {
						if(sms_log_type == SYSTEM_SMS_LOG) {
							openThread(threadId, numbers.get(0).number);
						} else {
							// This is the same cursor just moved to the clicked row, so the
							// Conversation marked read is the clicked one.
							Cursor cursor = mListAdapter.getCursor();
							Conversation conv = Conversation.from(AFirewallApp.mContext, cursor);
							conv.markAsRead();
							startActivity(ComposeMessageActivity.createIntent(mContext, numbers.get(0).number));
						}
					}
				}
			}
		}

		/**
		 * Blocked uses the app's thread table with number_type 0, protected uses it with 15, and
		 * any other type (say 5) is reset to the system list. A null bundle leaves the previous
		 * static values untouched. An "_id" extra sets number_type, and the button label uses the
		 * bit 1 << number_type, so 3 gives 8.
		 */
		private void updateUri(Bundle b) {
			if (b != null) {
				if (b.containsKey(SMS_LOG_TYPE)) {
					sms_log_type = b.getInt(SMS_LOG_TYPE);
					if (sms_log_type == BLOCKED_SMS_LOG) {
						mSmsThreadUri = SmsThreadsColumns.CONTENT_URI;
						mThreadSelection = "number_type=? ";
						mThreadSelectionArgs = new String[] { String.valueOf(0) };
						AFirewallNotification.clearNumber(AFirewallApp.mContext,
								AFirewallNotification.From.BLOCKED_MESSAGE);
					} else if (sms_log_type == PROTECTED_SMS_LOG) {
						mSmsThreadUri = SmsThreadsColumns.CONTENT_URI;
						mThreadSelection = "number_type=? ";
						mThreadSelectionArgs = new String[] { String.valueOf(15) };
						AFirewallNotification.clearNumber(AFirewallApp.mContext,
								AFirewallNotification.From.PROTECTED_MESSAGE);
					} else {
						sms_log_type = SYSTEM_SMS_LOG;
						mThreadSelection = null;
						mThreadSelectionArgs = null;
						mSmsThreadUri = Telephony.Threads.CONTENT_URI.buildUpon()
								.appendQueryParameter("simple", "true").build();
					}
				} else {
					sms_log_type = SYSTEM_SMS_LOG;
					mThreadSelection = null;
					mThreadSelectionArgs = null;
					mSmsThreadUri = Telephony.Threads.CONTENT_URI.buildUpon().appendQueryParameter("simple", "true")
							.build();
				}
				if (b.containsKey("_id")) {
					number_type = b.getInt("_id");
					addNumberToListButton.setText(mContext.getResources().getString(R.string.put_into)
							+ Utils.getString(-1, (1 << number_type), false));
				}
			}
		}

		/**
		 * Passes the current selection and number_type to NumberList. mNumberStatus was built with
		 * mHandler in onCreateView, and MyHandler's START case reads its selection size for the
		 * progress maximum.
		 */
		final void addNumbersToDatabases() {
			NumberList numbersList = new NumberList(getActivity(), number_type, mNumberStatus.getSelectedNumber(),
					mNumberStatus);
			numbersList.getNumberAttributeAndSerialize();
		}

		/**
		 * Returns the static value, so it reflects the last updateUri run by any instance.
		 */
		public int getLogType() {
			return sms_log_type;
		}
	}
}

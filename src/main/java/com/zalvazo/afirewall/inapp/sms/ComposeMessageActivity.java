/*
 * Shows the message history with one phone number and lets the user send a new text to it.
 * onCreate wires the views, a MessageListAdapter with no cursor yet and an AsyncQueryHandler, and
 * turns the "phone_number" extra into a contact whose token becomes the title. onStart then
 * queries SmsBlockColumns for rows whose trimmed number matches that extra and hands the cursor to
 * the adapter. Sending goes through the static sendOutSms, which may re-register the shared static
 * result receivers, and the sent text is then stored through SmsBlockColumns.addSms. A context
 * menu on each row copies its text or, after confirmation, deletes it.
 */
package com.zalvazo.afirewall.inapp.sms;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
import android.text.Annotation;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.apicontroller.ApiController;
import com.zalvazo.afirewall.inapp.contacts.Contact;
import com.zalvazo.afirewall.inapp.kernel.NumberProcess;
import com.zalvazo.afirewall.inapp.kernel.PhoneNumber;
import com.zalvazo.afirewall.inapp.provider.SceneColumns;
import com.zalvazo.afirewall.inapp.provider.SmsBlockColumns;
import com.zalvazo.afirewall.inapp.provider.SmsThreadsColumns;
import com.zalvazo.afirewall.inapp.settings.BlockedConversationSettingsUtils;
import com.zalvazo.afirewall.inapp.settings.ProtectedConversationSettingsUtils;
import com.zalvazo.afirewall.inapp.sms.data.ContactList;
import com.zalvazo.afirewall.inapp.sms.data.Conversation;
import com.zalvazo.afirewall.inapp.tracker.Tracker;
import com.zalvazo.afirewall.inapp.utils.ShowInformation;

import java.util.ArrayList;

public class ComposeMessageActivity extends Activity implements View.OnClickListener, TextView.OnEditorActionListener {
    private static final String TAG = "aFirewall/ComposeMessageActivity";

    /**
     * Tags the message-list query so startMsgListQuery can cancel a pending one and
     * onQueryComplete can tell its result apart from the thread-delete tokens 1802 and 1801.
     */
    private static final int MESSAGE_LIST_QUERY_TOKEN = 9527;

    /**
     * Menu item ids added in onCreateContextMenu and switched on in MsgListMenuClickListener.
     */
    private static final int MENU_COPY_MESSAGE_TEXT = 0;
    private static final int MENU_DELETE_MESSAGE = 1;


    private MessageListView mMsgListView;
    private MessageListAdapter mMsgListAdapter;

    private EditText mTextEditor;
    private EditText mSubjectTextEditor;
    private Button mSendButton;
    private ContentResolver mContentResolver;

    private BackgroundQueryHandler mBackgroundQueryHandler;

    // This view contains recipients editor and attachment editor.
    private View mTopPanel;

    /**
     * hideRecipientEditor acts only when this is non-null.
     */
    private RecipientsEditor mRecipientsEditor;

    /**
     * the list to contain all valid contacts info
     */
    ContactList list = new ContactList();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.compose_message_activity);
        setProgressBarVisibility(false);
        // Resizes the window around the soft keyboard and keeps the keyboard hidden when the
        // screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        
        // Must run before initMessageList, which attaches the adapter to the mMsgListView found
        // here, and before any query result reaches onQueryComplete, which focuses mTextEditor.
        initResourceRefs();
        mContentResolver = getContentResolver();
        mBackgroundQueryHandler = new BackgroundQueryHandler(mContentResolver);
        
        initMessageList();
        hideRecipientEditor();
        
        // If Contact.get returns null the list stays empty, so the title is empty and onClick
        // finds no destination and refuses to send.
        Contact contact = Contact.get(getIntent().getStringExtra("phone_number"));
        if(contact != null) {
            list.add(contact);
        }
        
        // Joins each contact's token with ", "; the separator is added only before the second and
        // later tokens, so a single contact gives just its own token.
        SpannableStringBuilder sb = new SpannableStringBuilder();
        
        for(Contact c : list) {
          if(sb.length() != 0) {
              sb.append(", ");
          }
          sb.append(contactToToken(c));
        }
        
        setTitle(sb);
    }

    /**
     * Given a {@link Contact}, turn it into a RecipientsEditor token.
     *
     * @param contact The {@link Contact} object that the token string will represent.
     */
    public static CharSequence contactToToken(Contact contact) {
        // The Annotation "number" carries the contact's number over the whole token; an empty
        // name-and-number text gets no span because the range would be zero long.
        SpannableString token =
            new SpannableString(contact.getNameAndNumber());
        int len = token.length();
        if (len != 0) {
            token.setSpan(new Annotation("number", contact.getNumber()),
                    0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return token;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every onStart, so returning to the screen re-queries and refreshes the history.
        loadMessageContent();
    }
    
    private void loadMessageContent() {
        startMsgListQuery();
    }

    private void initResourceRefs() {
        mMsgListView = (MessageListView) findViewById(R.id.history);
        mMsgListView.setDivider(null);
        
        mTextEditor = (EditText) findViewById(R.id.embedded_text_editor);
        mTextEditor.setOnEditorActionListener(this);
        // The watcher enables or disables the send button as the text changes.
        mTextEditor.addTextChangedListener(mTextEditorWatcher);
        mSendButton = (Button) findViewById(R.id.send_button);
        mSendButton.setOnClickListener(this);

        mTopPanel = findViewById(R.id.recipients_subject_linear);
        mTopPanel.setFocusable(false);
        
        // Starts disabled, so the button cannot send until the watcher sees text.
        mSendButton.setEnabled(false);
    }
    
    private void hideRecipientEditor() {
        if (mRecipientsEditor != null) {
            mRecipientsEditor.setVisibility(View.GONE);
            hideOrShowTopPanel();
        }
    }
    
    /**
     * The top panel is shown only when the subject editor exists and is visible; the recipients
     * editor alone does not keep it shown.
     */
    private void hideOrShowTopPanel() {
        boolean anySubViewsVisible = (isSubjectEditorVisible());
        mTopPanel.setVisibility(anySubViewsVisible ? View.VISIBLE : View.GONE);
    }
    
    private boolean isSubjectEditorVisible() {        
        return mSubjectTextEditor != null && mSubjectTextEditor.getVisibility() == View.VISIBLE;
    }

    private void initMessageList() {
        // Guard makes repeated calls do nothing once the adapter exists.
        if (mMsgListAdapter != null) {
            return;
        }
        
        String highlightString = getIntent().getStringExtra("highlight");
        // The adapter starts with a null cursor; rows appear only after onQueryComplete calls
        // changeCursor. The optional "highlight" extra is handed to it.
        mMsgListAdapter = new MessageListAdapter(ComposeMessageActivity.this, null,
                                                mMsgListView, true, highlightString, false);
        
        mMsgListAdapter.setOnDataSetChangedListener(mDataSetChangedListener);
        mMsgListView.setAdapter(mMsgListAdapter);
        mMsgListView.setItemsCanFocus(false);
        mMsgListView.setVisibility(View.VISIBLE);
        mMsgListView.setOnCreateContextMenuListener(mMsgListMenuCreateListener);
        mMsgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                    View view, int position,
                    long id) {
                // Every row view is cast to MessageListItem, so the adapter must create views of
                // that type.
                MessageListItem msgListItem = (MessageListItem) view;
                msgListItem.onMessageListItemClick();
            }
        });
    }
    
    /**
     * Builds an explicit intent for this activity; its "phone_number" extra is what onCreate,
     * onClick and startMsgListQuery read.
     */
    public static Intent createIntent(Context context, String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.putExtra("phone_number", phoneNumber);
        intent.setComponent(new ComponentName(context, ComposeMessageActivity.class));
        return intent;
    }

    @Override
    public void onClick(View v) {
        if(v == mSendButton) {
            Log.i("aFirewall", "Send SMS out.");
            // Empty text only logs; the watcher normally keeps the button disabled in that case.
            String text = mTextEditor.getText().toString();
            if(TextUtils.isEmpty(text)) {
                Log.i("aFirewall", "SMS content is null, can't send");
            } else {
                String destinationNumber = "";
                // Only the first contact is used; its number decides the protected flag and is the
                // address stored with the message.
                if(list != null && list.size() > 0) {
                    destinationNumber = list.get(0).getNumber();
                }
                if(TextUtils.isEmpty(destinationNumber)) {
                    Log.i("aFirewall", "destinationNumber is null, can't send");
                    return;
                } else {
                    // The message goes out to the raw "phone_number" extra; if sendOutSms returns
                    // false a toast is shown and nothing is stored or cleared.
                    if (!ComposeMessageActivity.sendOutSms(getIntent().getStringExtra("phone_number"), text)) {
                        Toast.makeText(this, R.string.failed, Toast.LENGTH_LONG).show();
                        return;
                    }
                    boolean isPrivate = NumberProcess.isProtected(destinationNumber);
                    // Records the outgoing text with the current time; protected numbers pass 15
                    // in that argument and others 0.
                    SmsBlockColumns.addSms(destinationNumber, text, null, System.currentTimeMillis(), isPrivate ? 15 : 0, 4, "sms");
                    mTextEditor.setText("");
                    // Clears the editor, which also disables the send button through the watcher,
                    // then invalidates the list.
                    mMsgListAdapter.notifyDataSetInvalidated();
                }
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        
        // Returning false leaves editor actions to the default handling.
        return false;
    }
    
    /**
     * Static so sendOutSms can register it from a static context with the app context. RESULT_OK
     * shows nothing; each of the four listed SmsManager errors shows a short toast, and any other
     * result code is ignored.
     */
    static BroadcastReceiver mSentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch(getResultCode()) {
            case Activity.RESULT_OK:
                break;
            case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                Toast.makeText(AFirewallApp.mContext, "Generic failure",
                        Toast.LENGTH_SHORT).show();
                break;
            case SmsManager.RESULT_ERROR_NO_SERVICE:
                Toast.makeText(AFirewallApp.mContext, "No service",
                        Toast.LENGTH_SHORT).show();
                break;
            case SmsManager.RESULT_ERROR_NULL_PDU:
                Toast.makeText(AFirewallApp.mContext, "Null PDU",
                        Toast.LENGTH_SHORT).show();
                break;
            case SmsManager.RESULT_ERROR_RADIO_OFF:
                Toast.makeText(AFirewallApp.mContext, "Radio off",
                        Toast.LENGTH_SHORT).show();
                break;
            }
        }
    };

    //---------------------------------------------------------
	static boolean mIsRegistered = false;
	/**
	 * Incremented once per send that asks for a delivery report, so each such send gets a new
	 * request code: 0 for the first, then 1, and so on.
	 */
	private static int sReportRequestCode = 0;
	/** Returns whether the message was handed to the SMS manager. */
	public static boolean sendOutSms(String nubmer, String content) {
		//send out sms

        String SENT = "SMS_SENT";
        String DELIVERED = "SMS_DELIVERED";

		final String phoneNumber = nubmer;
		final String responseContent = content;
		// Protected numbers take the delivery-report setting from the protected-conversation
		// settings, all others from the blocked-conversation settings.
		final boolean isProtected = NumberProcess.isProtected(phoneNumber);
		boolean deliveryReport = false;
		
		if(isProtected) {
		    deliveryReport = ProtectedConversationSettingsUtils.getDeliveryReport();
		} else {
		    deliveryReport = BlockedConversationSettingsUtils.getDeliveryReport();
		}
		
		// Both receivers are unregistered before every send once mIsRegistered is set; failures,
		// such as a receiver already unregistered, are swallowed. mIsRegistered is never reset, so
		// this runs on every later send too.
		if(mIsRegistered) {
			try {
				AFirewallApp.mContext.unregisterReceiver(mSentReceiver);
			    AFirewallApp.mContext.unregisterReceiver(mDeliveryReceiver);
			} catch(Exception e) {
			}
		}
		// These stay null when no report is wanted, so the send gets no callbacks and no receiver
		// is registered for it.
		ArrayList<PendingIntent> sentPIArrayList = null;
		ArrayList<PendingIntent> deliverPIArrayList = null;
		if(deliveryReport) {
		    // Both intents share the request code but differ in action, so getBroadcast yields two
		    // distinct PendingIntents. The number goes in as an extra so the delivery toast can
		    // name it.
		    int requestCode = sReportRequestCode++;
		    PendingIntent sentPI = PendingIntent.getBroadcast(AFirewallApp.mContext, requestCode,
		    		new Intent(SENT).putExtra("phoneNumber", nubmer), 0);

		    PendingIntent deliveredPI = PendingIntent.getBroadcast(AFirewallApp.mContext, requestCode,
		    		new Intent(DELIVERED).putExtra("phoneNumber", nubmer), 0);
		    
		    //register send notification receiver
		    sentPIArrayList = new ArrayList<PendingIntent>();
		    sentPIArrayList.add(sentPI);
		    
		    deliverPIArrayList = new ArrayList<PendingIntent>();
		    deliverPIArrayList.add(deliveredPI);
		    
		    mIsRegistered = true;
		    // The receivers are registered again only when a report is requested; without one they
		    // stay unregistered after the unregister step.
		    AFirewallApp.mContext.registerReceiver(mSentReceiver, new IntentFilter(SENT));
		    AFirewallApp.mContext.registerReceiver(mDeliveryReceiver, new IntentFilter(DELIVERED));
		}
		//--------record the out content entry Information
		Tracker.addALine("aFirewall will send a SMS to " + phoneNumber + "; and it content is: " + responseContent + "\n");
		Tracker.addALine(ShowInformation.printStackTrace());
		Tracker.addALine(SceneColumns.toString(AFirewallApp.sCurrentAppliedRule.mId));
		Tracker.addALine("\n\n");
		//------------check whether it can be sent or not--------------------------------------------------------------------------------------
		
		// The default SMS subscription's manager: getDefault() asks the SMS service, which the host may lack.
		SmsManager sm = SmsManager.getSmsManagerForSubscriptionId(SubscriptionManager.getDefaultSmsSubscriptionId());
		// An empty number or empty text skips sending, logs, and returns false.
		if(!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(responseContent)) {
		    try {
		        // divideMessage splits the text into parts that each fit one SMS, and
		        // sendMultipartTextMessage sends them as one multipart message. Returning true
		        // means only that the message was handed over, not that it was delivered; any
		        // exception is logged and false is returned.
		        ArrayList<String> ContentList = sm.divideMessage(responseContent);
    		    sm.sendMultipartTextMessage(phoneNumber, null, 
    	                ContentList, sentPIArrayList, deliverPIArrayList);
    	        
    		    Tracker.addALine("contents length is " + responseContent.length() + "array list length is " + ContentList.size());
    		    return true;
		    } catch(Exception e) {
		        Log.i("aFirewall", "Fail to response SMS to blocker, its number is "
	                    + phoneNumber + " and its response content is " + responseContent);	
		    }
		} else {
		    Log.i("aFirewall", "number or content is null");
		}
		return false;
	}
	
	/**
	 * RESULT_OK fills delivery_toast_body with the "phoneNumber" extra set in sendOutSms;
	 * RESULT_CANCELED shows the undelivered text; other codes are ignored.
	 */
	static BroadcastReceiver mDeliveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch(getResultCode()) {
            case Activity.RESULT_OK:
                Toast.makeText(AFirewallApp.mContext, String.format(
                        AFirewallApp.mContext.getString(R.string.delivery_toast_body),
                        intent.getExtras().getString("phoneNumber")),
                        Toast.LENGTH_SHORT
                        ).show();
                break;
            case Activity.RESULT_CANCELED:
                Toast.makeText(AFirewallApp.mContext, AFirewallApp.mContext.getString(R.string.undelivered_sms_dialog_body),
                        Toast.LENGTH_SHORT
                        ).show();
                break;
            }
        }
    };
    
    private void startMsgListQuery() {
        // Cancelling the pending query with the same token first means only the latest query's
        // result reaches the adapter.
        mBackgroundQueryHandler.cancelOperation(MESSAGE_LIST_QUERY_TOKEN);
        try {
            // Matches the trimmednumber column against the extra after
            // trimOwnCountryCodeAndPrefixZero; no sort order is passed.
            mBackgroundQueryHandler.startQuery(MESSAGE_LIST_QUERY_TOKEN, null, SmsBlockColumns.CONTENT_URI, MessageListAdapter.PROJECTION,
                    "trimmednumber=?", new String[]{PhoneNumber.trimOwnCountryCodeAndPrefixZero(getIntent().getStringExtra("phone_number"))}, null);
        } catch (SQLiteException e) {
            Log.e(TAG, "Failed to query the messages.", e);
        }
    }

    /**
     * AsyncQueryHandler runs its operations on a worker thread and calls back on the thread that
     * created it, here the main thread from onCreate, so the callbacks may touch views.
     */
    private final class BackgroundQueryHandler extends AsyncQueryHandler {
        public BackgroundQueryHandler(ContentResolver contentResolver) {
            super(contentResolver);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            switch(token) {
                
                case MESSAGE_LIST_QUERY_TOKEN:
                    // Swaps in the new cursor, then moves focus to the text editor.
                    mMsgListAdapter.changeCursor(cursor);
                    mTextEditor.requestFocus();
                    break;
                    
                // Thread delete query token
                case 1802:
                    // The cookie must be a Long thread id. The dialog gets whether that id is -1
                    // and whether the query returned any rows.
                    long threadId = (Long) cookie;
                    ConversationList.ConversationListFragment.confirmDeleteThreadDialog(
                            new ConversationList.ConversationListFragment.DeleteThreadListener(
                            threadId, mBackgroundQueryHandler, ComposeMessageActivity.this),
                            threadId == -1,
                            cursor != null && cursor.getCount() > 0,
                            ComposeMessageActivity.this);
                    break;
                default:
                    break;
                
            }
        }

        @Override
        protected void onDeleteComplete(int token, Object cookie, int result) {
            switch(token) {
            // Thread delete-all token
            case 1801:
                // After the delete-all completes, Conversation is initialised again and the
                // activity closes.
                Conversation.init(ComposeMessageActivity.this);
                ComposeMessageActivity.this.finish();
                break;
            default:
            }
        }
    }

    
    private final TextWatcher mTextEditorWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reports typing to the Activity as user interaction.
            onUserInteraction();
            
            // The send button is only enabled when there is text to send.
            if(TextUtils.isEmpty(mTextEditor.getText().toString())) {
                mSendButton.setEnabled(false);
            } else {
                mSendButton.setEnabled(true);
            }
        }

        public void afterTextChanged(Editable s) {
        }
    };
    
    private final MessageListAdapter.OnDataSetChangedListener mDataSetChangedListener =
        new MessageListAdapter.OnDataSetChangedListener() {
            public void onDataSetChanged(MessageListAdapter adapter) {
                
            }

            // A content change re-runs the query so the list follows the stored data;
            // onDataSetChanged does nothing.
            public void onContentChanged(MessageListAdapter adapter) {
                startMsgListQuery();
            }
    };
        
    private final View.OnCreateContextMenuListener mMsgListMenuCreateListener =
        new View.OnCreateContextMenuListener() {
            public void onCreateContextMenu(ContextMenu menu, View v,
                    ContextMenu.ContextMenuInfo menuInfo) {
                Cursor cursor = mMsgListAdapter.getCursor();
                // Moves the adapter's cursor to the long-pressed row. Columns 0 and 7 are read as
                // message id and type, indexes into MessageListAdapter.PROJECTION, the projection
                // the cursor was queried with.
                cursor.moveToPosition(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
                long msgId = cursor.getLong(0);

                String type = cursor.getString(7);
                MessageItem msgItem = mMsgListAdapter.getCachedMessageItem(type, msgId, cursor);

                // With no item, nothing is added and the menu stays empty.
                if (msgItem == null) {
                    Log.e(TAG, "Cannot load message item for type = sms" + ", msgId = " + msgId);
                    return;
                }
                menu.setHeaderTitle(R.string.message_options);

                MsgListMenuClickListener l = new MsgListMenuClickListener();
                // Copy is offered only for SMS items; delete is offered for every item.
                if (msgItem.isSms()) {
                    menu.add(0, MENU_COPY_MESSAGE_TEXT, 0, R.string.copy_message_text)
                            .setOnMenuItemClickListener(l);
                }
                menu.add(0, MENU_DELETE_MESSAGE, 0, R.string.delete)
                        .setOnMenuItemClickListener(l);
                
            }
    };
    
    private final class MsgListMenuClickListener implements MenuItem.OnMenuItemClickListener {
        public boolean onMenuItemClick(MenuItem item) {
            // Relies on onCreateContextMenu having left the cursor on a row; then it repositions
            // to the clicked row and returns false if that fails.
            if (isCursorValid()) {
                final Cursor cursor = mMsgListAdapter.getCursor();
                if (!cursor.moveToPosition(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position)) {
                    return false;
                }
                final long msgId = cursor.getLong(0);
                // Looks the item up as "sms" and lets the adapter build it from the cursor if it
                // is not cached.
                final MessageItem msgItem = getMessageItem("sms", msgId, true);

                if (msgItem == null) {
                    return false;
                }
                
                AlertDialog.Builder builder;
                switch (item.getItemId()) {
                    case MENU_COPY_MESSAGE_TEXT:
                        copyToClipboard(msgItem.mBody);
                        return true;
                    case MENU_DELETE_MESSAGE:
                        builder = new AlertDialog.Builder(ComposeMessageActivity.this);
                        builder.setTitle(R.string.confirm_dialog_title);
                        builder.setIcon(android.R.drawable.ic_dialog_alert);
                        builder.setCancelable(true);

                        builder.setMessage(R.string.confirm_delete_message);
                        
                        builder.setPositiveButton(R.string.delete,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Deletes the row by its id cast to int, passes the
                                        // remaining count (cursor rows minus one) to
                                        // descreasMessageNumber, and deletes the thread when this
                                        // was its only message. The count is read when the button
                                        // is pressed.
                                        SmsBlockColumns.delete(getApplicationContext(), (int)msgId);
                                        SmsThreadsColumns.descreasMessageNumber(msgItem.mAddress, cursor.getCount()-1);
                                        if(cursor.getCount() == 1) {
                                            SmsThreadsColumns.deleteThread(msgItem.mAddress);
                                        }
                                    }
                        });
                        builder.setNegativeButton(android.R.string.no, null);
                        builder.show();
                        return true;
                }
            }
            return false;
        }
    }
    
    private boolean isCursorValid() {
        // Check whether the cursor is valid or not.
        Cursor cursor = mMsgListAdapter.getCursor();
        // Fails when the cursor is closed or sits before the first or after the last row; the new
        // RuntimeException makes the log show the calling stack.
        if (cursor.isClosed() || cursor.isBeforeFirst() || cursor.isAfterLast()) {
            Log.e(TAG, "Bad cursor.", new RuntimeException());
            return false;
        }
        return true;
    }
    
    private MessageItem getMessageItem(String type, long msgId,
            boolean createFromCursorIfNotInCache) {
        // Passes the adapter's cursor only when asked to create the item; otherwise it passes null
        // instead.
        return mMsgListAdapter.getCachedMessageItem(type, msgId,
                createFromCursorIfNotInCache ? mMsgListAdapter.getCursor() : null);
    }
    
    private void copyToClipboard(String str) {
        ApiController.copyTextToClipboard(str);
    }
}

/*
 * Models one thread of the list that ConversationListFragment currently shows, either the system
 * threads or aFirewall's smsthread table, as chosen by the fragment's static sms_log_type, URI and
 * selection. from turns a cursor row into a Conversation, reusing one cached object per thread id,
 * and loadingThreads runs it over every thread of the list. The static start methods queue queries
 * and deletes on an AsyncQueryHandler, choosing system or aFirewall URIs the same way. init must
 * run before loadingThreads, startDeleteAll on aFirewall's list or markAsRead, since they use the
 * stored context.
 */
package com.zalvazo.afirewall.inapp.sms.data;

import android.content.AsyncQueryHandler;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;

import com.zalvazo.afirewall.inapp.contacts.Contact;
import com.zalvazo.afirewall.inapp.provider.SmsBlockColumns;
import com.zalvazo.afirewall.inapp.provider.SmsThreadsColumns;
import com.zalvazo.afirewall.inapp.sms.ConversationList.ConversationListFragment;
import com.zalvazo.afirewall.inapp.sms.MessageUtils;

import java.util.HashMap;

/**
 * A conversation of the thread list that ConversationListFragment shows: the system threads, or
 * aFirewall's own smsthread table, which has the same columns.
 */
public class Conversation {
    /**
     * The same column names stand in the system Threads table and in smsthread.
     */
    public static final String[] ALL_THREADS_PROJECTION = {
        "_id", "date", "message_count", "recipient_ids", "snippet", "snippet_cs", "read", "error", "has_attachment"
    };
    /**
     * Indices into ALL_THREADS_PROJECTION; they fit a cursor only when it was queried with that
     * projection.
     */
    public static final int ID = 0;
    public static final int DATE = 1;
    public static final int MESSAGE_COUNT = 2;
    public static final int RECIPIENT_IDS = 3;
    public static final int SNIPPET = 4;
    public static final int READ = 6;
    public static final int ERROR = 7;
    public static final int HAS_ATTACHMENT = 8;

    private static Context sContext;
    /**
     * Maps thread id to Conversation; access is guarded by synchronizing on the map itself, as
     * init and from do.
     */
    private static final HashMap<Long, Conversation> sCache = new HashMap<Long, Conversation>();

    private Uri mThreadsUri;
    private long mThreadId;
    private ContactList mRecipients = new ContactList();
    private long mDate;
    private int mMessageCount;
    private String mSnippet;
    private boolean mHasUnreadMessages;
    private boolean mHasError;
    private boolean mHasAttachment;

    public static void init(Context context) {
        // Keeping the application context stops the static field from holding on to an activity.
        sContext = context.getApplicationContext();
        synchronized (sCache) {
            sCache.clear();
        }
    }

    /**
     * Removes aFirewall's threads that have no message left.
     */
    public static void cleanup(Context context) {
        if (!isSystemList()) {
            // Only aFirewall's list is cleaned; its threads whose message_count is 0 are deleted
            // synchronously.
            context.getContentResolver().delete(SmsThreadsColumns.CONTENT_URI,
                    SmsThreadsColumns.MESSAGE_COUNT + "=?", new String[] { "0" });
        }
    }

    /**
     * Loads the threads of the current list into the cache.
     */
    public static void loadingThreads() {
        // Each row goes through from only to fill the cache; the returned objects are dropped.
        Cursor c = sContext.getContentResolver().query(ConversationListFragment.mSmsThreadUri, ALL_THREADS_PROJECTION,
                ConversationListFragment.mThreadSelection, ConversationListFragment.mThreadSelectionArgs, null);
        if (c != null) {
            while (c.moveToNext()) {
                from(sContext, c);
            }
            c.close();
        }
    }

    public static void startQueryForAll(AsyncQueryHandler handler, int token) {
        // Cancelling first drops a pending query with the same token, so only the latest result
        // arrives; the cookie is null and rows come newest first.
        handler.cancelOperation(token);
        handler.startQuery(token, null, ConversationListFragment.mSmsThreadUri, ALL_THREADS_PROJECTION,
                ConversationListFragment.mThreadSelection, ConversationListFragment.mThreadSelectionArgs, "date DESC");
    }

    /**
     * The cookie is the thread id, -1 for all threads. aFirewall's own tables lock no message.
     */
    public static void startQueryHaveLockedMessages(AsyncQueryHandler handler, long threadId, int token) {
        handler.cancelOperation(token);
        Uri uri = isSystemList() ? Telephony.MmsSms.CONTENT_LOCKED_URI : SmsBlockColumns.CONTENT_URI;
        // In SQL the selection 0 is false, so on aFirewall's list the query returns no rows.
        String selection = isSystemList() ? null : "0";
        // The id -1 stands for all threads, so the locked URI is then left without an appended id.
        if (isSystemList() && threadId != -1) {
            uri = ContentUris.withAppendedId(uri, threadId);
        }
        handler.startQuery(token, Long.valueOf(threadId), uri, new String[] { "_id" }, selection, null, null);
    }

    public static void startDeleteAll(AsyncQueryHandler handler, int token, boolean deleteAll) {
        handler.cancelOperation(token);
        if (isSystemList()) {
            // A null selection deletes locked threads too, while locked=0 keeps them.
            handler.startDelete(token, null, Telephony.Threads.CONTENT_URI, deleteAll ? null : "locked=0", null);
            return;
        }
        // The list's threads and their messages: number_type of smsthread is numbertype of smsblock.
        sContext.getContentResolver().delete(SmsBlockColumns.CONTENT_URI, SmsBlockColumns.NUMBER_TYPE + "=?",
                ConversationListFragment.mThreadSelectionArgs);
        // The message delete above runs synchronously, so the messages are gone before the
        // threads' asynchronous delete is queued.
        handler.startDelete(token, null, SmsThreadsColumns.CONTENT_URI, ConversationListFragment.mThreadSelection,
                ConversationListFragment.mThreadSelectionArgs);
    }

    public static void startDelete(Context context, AsyncQueryHandler handler, int token, boolean deleteAll, long threadId) {
        handler.cancelOperation(token);
        if (isSystemList()) {
            handler.startDelete(token, null, ContentUris.withAppendedId(Telephony.Threads.CONTENT_URI, threadId),
                    deleteAll ? null : "locked=0", null);
            return;
        }
        Uri thread = ContentUris.withAppendedId(SmsThreadsColumns.CONTENT_URI, threadId);
        // On aFirewall's list recipient_ids holds the address itself, which is passed to
        // SmsBlockColumns.delete before the thread row is deleted.
        Cursor c = context.getContentResolver().query(thread, new String[] { SmsThreadsColumns.RECIPIENT_IDS }, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                SmsBlockColumns.delete(context, c.getString(0));
            }
            c.close();
        }
        handler.startDelete(token, null, thread, null, null);
    }

    /**
     * The conversation of the cursor's row, or null when the row has no recipient.
     */
    public static Conversation from(Context context, Cursor cursor) {
        // The same thread id yields the same instance until init clears the cache; its fields are
        // overwritten from this row.
        long threadId = cursor.getLong(ID);
        Conversation conv;
        synchronized (sCache) {
            conv = sCache.get(threadId);
            if (conv == null) {
                conv = new Conversation();
                sCache.put(threadId, conv);
            }
        }
        // The URI is stored now, so markAsRead later updates the list this row came from even if
        // the fragment has switched lists since.
        conv.mThreadsUri = ConversationListFragment.mSmsThreadUri;
        conv.mThreadId = threadId;
        conv.mDate = cursor.getLong(DATE);
        conv.mMessageCount = cursor.getInt(MESSAGE_COUNT);
        conv.mSnippet = cursor.getString(SNIPPET);
        // read 0 means unread and any other value read; error and has_attachment count as set when
        // nonzero.
        conv.mHasUnreadMessages = cursor.getInt(READ) == 0;
        conv.mHasError = cursor.getInt(ERROR) != 0;
        conv.mHasAttachment = cursor.getInt(HAS_ATTACHMENT) != 0;
        // Recipients are rebuilt from scratch on each call, and a null from Contact.get is
        // skipped.
        conv.mRecipients.clear();
        for (MessageUtils.Entry entry : MessageUtils.getAddresses(context, cursor.getString(RECIPIENT_IDS))) {
            Contact contact = Contact.get(entry.number);
            if (contact != null) {
                conv.mRecipients.add(contact);
            }
        }
        // A conversation with no recipients stays in the cache but is not returned.
        return conv.mRecipients.isEmpty() ? null : conv;
    }

    private static boolean isSystemList() {
        return ConversationListFragment.sms_log_type == ConversationListFragment.SYSTEM_SMS_LOG;
    }

    public ContactList getRecipients() {
        return mRecipients;
    }

    public long getThreadId() {
        return mThreadId;
    }

    public long getDate() {
        return mDate;
    }

    public int getMessageCount() {
        return mMessageCount;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public boolean hasUnreadMessages() {
        return mHasUnreadMessages;
    }

    public boolean hasError() {
        return mHasError;
    }

    public boolean hasAttachment() {
        return mHasAttachment;
    }

    public void markAsRead() {
        // An already read conversation writes nothing to the provider.
        if (!mHasUnreadMessages) {
            return;
        }
        mHasUnreadMessages = false;
        ContentValues values = new ContentValues(1);
        values.put("read", 1);
        // The row is addressed by appending the thread id to the URI of the list the conversation
        // was loaded from.
        sContext.getContentResolver().update(ContentUris.withAppendedId(mThreadsUri, mThreadId), values, null, null);
    }
}

package com.zalvazo.afirewall.inapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import com.zalvazo.afirewall.inapp.about.LifecycleCallback;
import com.zalvazo.afirewall.inapp.cache.ActiveRuleCache;
import com.zalvazo.afirewall.inapp.cache.CacheBase;
import com.zalvazo.afirewall.inapp.cache.ContactsCache;
import com.zalvazo.afirewall.inapp.cache.GroupListCache;
import com.zalvazo.afirewall.inapp.cache.NumberListCache;
import com.zalvazo.afirewall.inapp.call.firewall.CallLogReceiver;
import com.zalvazo.afirewall.inapp.call.firewall.MonitorCallStateService;
import com.zalvazo.afirewall.inapp.notification.FirewallNotification;
import com.zalvazo.afirewall.inapp.provider.AfirewallProvider;
import com.zalvazo.afirewall.inapp.provider.AfirewallSQLiteOpenHelper;
import com.zalvazo.afirewall.inapp.provider.scenes.ScenesCursor;
import com.zalvazo.afirewall.inapp.provider.scenes.ScenesSelection;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What several test classes share: the app's process-wide state, waits on its cache threads, and
 * the host's providers (call log, contacts) that the tests fill.
 */
public final class TestSupport {
    private TestSupport() {
    }

    public static Object getStatic(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    public static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (work on other threads may be under way). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + 20_000_000_000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            idle();
            Thread.sleep(20);
        }
        idle();
    }

    /**
     * Starts AFirewallApp on this test's application, unless it runs there already: the engine's
     * singletons live as long as the process, and an earlier test leaves them bound to its own.
     */
    public static AFirewallApp startApp() throws Exception {
        AFirewallApp app = (AFirewallApp) RuntimeEnvironment.getApplication();
        if (getStatic(ActiveRuleCache.class, "mContext") != app) {
            resetEngine();
            Robolectric.setupContentProvider(AfirewallProvider.class, AfirewallProvider.AUTHORITY);
            app.onCreate();
        }
        return app;
    }

    /** Forgets the engine's process-wide state, so that the next start begins afresh. */
    public static void resetEngine() throws Exception {
        if (AFirewallApp.sPhoneListener != null) {
            ((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                    .listen(AFirewallApp.sPhoneListener, 0);
        }
        for (String name : new String[] { "sCountryCode", "sNumberList", "sGroupList", "sHKJunkcallList",
                "sCallLogReceiver", "sPhoneListener", "sCurrentAppliedRule", "mContactsCache" }) {
            setStatic(AFirewallApp.class, name, null);
        }
        setStatic(CallLogReceiver.class, "sInstance", null);
        setStatic(ContactsCache.class, "sInstance", null);
        setStatic(NumberListCache.class, "mNumberListCache", null);
        setStatic(GroupListCache.class, "groupListCache", null);
        setStatic(ActiveRuleCache.class, "sInstance", null);
        setStatic(ActiveRuleCache.class, "mContext", null);
        setStatic(LifecycleCallback.class, "sInstance", null);
        setStatic(AfirewallSQLiteOpenHelper.class, "sInstance", null);
        MonitorCallStateService.sCallServices = null;
        setStatic(FirewallNotification.class, "mNotificationManager", null);
        setStatic(FirewallNotification.class, "mPrefs", null);
    }

    /** Waits until every cache has run its queued reloads and the main looper is idle. */
    public static void settle() throws Exception {
        for (int round = 0; round < 3; round++) {
            idle();
            for (Object cache : new Object[] { getStatic(CallLogReceiver.class, "sInstance"),
                    getStatic(ContactsCache.class, "sInstance"), getStatic(NumberListCache.class, "mNumberListCache"),
                    getStatic(GroupListCache.class, "groupListCache"), getStatic(ActiveRuleCache.class, "sInstance") }) {
                if (cache != null) {
                    flush(cache);
                }
            }
        }
        idle();
    }

    /** Waits until the cache's thread has run what was queued before this call. */
    public static void flush(Object cache) throws Exception {
        Field executor = CacheBase.class.getDeclaredField("mCachedThreadPoolExecutor");
        executor.setAccessible(true);
        ((ExecutorService) executor.get(cache)).submit(() -> { }).get();
    }

    /**
     * A new database and rule cache on this test's application, once the refreshes of the earlier
     * cache are done; returns that earlier cache, for the test's end to drain too.
     */
    public static Object freshRuleCache(Context context) throws Exception {
        Object earlier = ActiveRuleCache.getInstance(context);
        drain(earlier);
        setStatic(AfirewallSQLiteOpenHelper.class, "sInstance", null);
        Robolectric.setupContentProvider(AfirewallProvider.class, AfirewallProvider.AUTHORITY);
        setStatic(ActiveRuleCache.class, "sInstance", null);
        ActiveRuleCache.getInstance(context);
        return earlier;
    }

    /** Waits (bounded) until the cache's thread has nothing running or queued. */
    public static void drain(Object cache) throws Exception {
        Field f = CacheBase.class.getDeclaredField("mCachedThreadPoolExecutor");
        f.setAccessible(true);
        ThreadPoolExecutor executor = (ThreadPoolExecutor) f.get(cache);
        for (int i = 0; i < 250 && (executor.getActiveCount() > 0 || !executor.getQueue().isEmpty()); i++) {
            idle();
            Thread.sleep(20);
        }
    }

    /** The id of the rule in force, once it is the expected one or after a bounded wait. */
    public static int ruleInForce(int expected) {
        for (int i = 0; i < 200 && AFirewallApp.sCurrentAppliedRule.mId != expected; i++) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return AFirewallApp.sCurrentAppliedRule.mId;
    }

    /** The enabled column of the rule (scenes row) of that id. */
    public static int enabled(long id) {
        ScenesCursor c = new ScenesSelection().id(id).query(RuntimeEnvironment.getApplication().getContentResolver());
        c.moveToFirst();
        int enabled = c.getEnabled();
        c.close();
        return enabled;
    }

    /** A host provider that a test fills: it answers nothing and changes nothing unless it says so. */
    public abstract static class HostProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /** The system call log: one table with the columns that the app reads. */
    public static class CallLogProvider extends HostProvider {
        SQLiteDatabase mDb;

        @Override
        public boolean onCreate() {
            mDb = SQLiteDatabase.create(null);
            mDb.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, date INTEGER, duration INTEGER,"
                    + " type INTEGER, name TEXT, numbertype INTEGER, numberlabel TEXT, new INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return mDb.query("calls", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            Uri row = Uri.withAppendedPath(uri, String.valueOf(mDb.insert("calls", null, values)));
            getContext().getContentResolver().notifyChange(uri, null);
            return row;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            int n = mDb.delete("calls", selection, args);
            if (n > 0) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
            return n;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return mDb.update("calls", values, selection, args);
        }
    }

    /** The contacts: {id, name, number} rows of sContacts, answered as phones and as contacts. */
    public static class ContactsProvider extends HostProvider {
        public static final ArrayList<Object[]> sContacts = new ArrayList<Object[]>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            boolean phones = uri.getPath().startsWith("/data/phones");
            if (!phones && !uri.getPath().startsWith("/contacts")) {
                return cursor;
            }
            for (Object[] contact : sContacts) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    String column = projection[i];
                    row[i] = column.equals("contact_id") || column.equals("_id") ? contact[0]
                            : column.equals("display_name") ? contact[1]
                            : column.equals("data1") ? contact[2] : null;
                }
                cursor.addRow(row);
            }
            return cursor;
        }
    }
}

/*
 * Hosts the launcher screen: a grid of six feature entries and a grid of four runtime shortcuts,
 * whose click listeners map each position to another activity, mostly passing the static
 * fake-password flag along. On creation, and on some new intents, startSubActivity reads the
 * stored password status and last menu position through ParameterColumns and may jump straight
 * into a tabbed screen. When AFirewallApp reports the in-app billing build, onCreate wires a
 * BillingService, a PurchaseDatabase and an AfirewallPurchaseObserver, and the observer is
 * registered with ResponseHandler while the activity is visible. Purchase callbacks rescan owned
 * items on a background thread and post to MyHandler, which updates the license views on the UI
 * thread and sets the static paid flag. onDestroy closes the database, unbinds billing and
 * detaches drawables from the view tree.
 */
package com.zalvazo.afirewall.inapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvazo.afirewall.inapp.apicontroller.ApiController;
import com.zalvazo.afirewall.inapp.inappbilling.BillingService;
import com.zalvazo.afirewall.inapp.inappbilling.Consts;
import com.zalvazo.afirewall.inapp.inappbilling.PurchaseDatabase;
import com.zalvazo.afirewall.inapp.inappbilling.PurchaseObserver;
import com.zalvazo.afirewall.inapp.inappbilling.ResponseHandler;
import com.zalvazo.afirewall.inapp.numbers.group.NumberList;
import com.zalvazo.afirewall.inapp.provider.Export;
import com.zalvazo.afirewall.inapp.provider.ParameterColumns;
import com.zalvazo.afirewall.inapp.rules.EditRuleActivity;
import com.zalvazo.afirewall.inapp.rules.EditRuleOld;
import com.zalvazo.afirewall.inapp.rules.SceneMode;
import com.zalvazo.afirewall.inapp.settings.AFirewallSettings;
import com.zalvazo.afirewall.inapp.settings.AFirewallSettingsUtils;
import com.zalvazo.afirewall.inapp.ui.activity.HomeActivity;
import com.zalvazo.afirewall.inapp.utils.Mathmatics;
import com.zalvazo.afirewall.inapp.utils.ShowInformation;
import com.zalvazo.afirewall.inapp.widget.UpdateRule;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * Handles clicks only for the buy button, which gets this listener only in the billing build.
 */
public class Main extends Activity implements View.OnClickListener {
	// UI
	GridView mGrid;
	/**
	 * Second grid, filled by RuntimeAdapter and routed by RuntimeListener.
	 */
	GridView mRuntimeAndShortcutGrid;
	TextView mMessage;
	ImageView mImageView;
	LinearLayout mBuyButtonLinearLayout;
	View view;

	// In-App promotion: AppsAdapter
	private String[] mActivitiyTitles;
	/**
	 * Indexed by grid position in AppsAdapter.getView, so it needs at least as many entries as the
	 * mActivitiyTitles resource array, or getView throws an index error.
	 */
	private Integer[] mActivityIcons = { R.drawable.blocked_conversation,
			R.drawable.private_conversation, R.drawable.rules,
			R.drawable.settings, R.drawable.export_and_import, R.drawable.about };

	/**
	 * Positions in the feature grid, matched in MainListener; their order must agree with
	 * mActivityIcons and the title array.
	 */
	private static final int BLOCKED_CONVERSATION = 0;
	private static final int PRIVATE_CONVERSATION = 1;
	private static final int SCENES = 2;
	private static final int SETTINGS = 3;
	private static final int COMMENTS = 4;
	private static final int ABOUT = 5;

	// In-App runtime: RuntimeAdapter
	private static final int RUNTIME = 0;
	/**
	 * Positions in the runtime grid, matched in RuntimeListener; ACTIVE_RULE also serves as the
	 * request code passed to startActivityForResult.
	 */
	private static final int ACTIVE_RULE = 1;
	private static final int BLACK_LIST = 2;
	private static final int CHANGE_RULE = 3;

	// In-App billing
	public static final String TAG = "aFirewall";
	/**
	 * Intent extra key for the fake-password flag; MainListener and RuntimeListener write the same
	 * key as a literal.
	 */
	public static final String IS_FAKE_PASSWORD = "is_fake_password";

	public static final boolean DEBUG = true;
	/**
	 * Product id sent with requestPurchase and compared, after trimming, with the ids of rows in
	 * the purchase database.
	 */
	private final String mSku = "advanced_version_license";

	private BillingService mBillingService;
	private Handler updateViewHandler;
	private AfirewallPurchaseObserver mAfirewallPurchaseObserver;

	private PurchaseDatabase mPurchaseDatabase;

	private ImageView mLicenseIcon = null;
	private TextView mBuyButton;

	/**
	 * SharedPreferences key that is set once a RestoreTransactions request has succeeded, so
	 * restoreDatabase does not repeat it.
	 */
	private static final String DB_INITIALIZED = "db_initialized";

	/**
	 * Static, so it outlives one activity instance; startSubActivity sets it from the stored
	 * password status and every launch intent copies it.
	 */
	private static boolean isFakePassword = false;

	/**
	 * Builds without in-app billing always count as paid; otherwise this returns mIsPaid, which
	 * starts false in each process and turns true only when MyHandler handles
	 * MSG_PURCHASE_UI_UPDATE.
	 */
	public static boolean isPaidVersion() {

		if (!AFirewallApp.isInAppBillingVersion()) {
			return true;
		}

		return mIsPaid;
	}

	private static boolean mIsPaid = false;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with restoreLanguage in onDestroy.
		AFirewallSettingsUtils.updateLanguage(); 
		// Created before the billing objects because the purchase observer and background threads
		// post through this handler, and it is bound to the main thread that runs onCreate.
		updateViewHandler = new MyHandler(this);

		this.mActivitiyTitles = getResources().getStringArray(
				R.array.mActivitiyTitles);

		this.setContentView(R.layout.main);

		ImageView appIcon = (ImageView) this.findViewById(R.id.application_icon);
		// The launcher icon is scaled to 56 by 56 before display.
		appIcon.setImageBitmap(ShowInformation.zoomImage(this.getResources().getDrawable(R.drawable.icon),  56, 56));

		mGrid = (GridView) findViewById(R.id.Grid);
		mGrid.setAdapter(new AppsAdapter());
		mGrid.setOnItemClickListener(new MainListener());
		mGrid.setOnItemSelectedListener(new MainItemSelectedListener());

		mRuntimeAndShortcutGrid = (GridView) findViewById(R.id.runtime_grid);
		mRuntimeAndShortcutGrid.setAdapter(new RuntimeAdapter());
		mRuntimeAndShortcutGrid.setOnItemClickListener(new RuntimeListener());

		// May call finish(), but onCreate still runs to the end, so the billing setup below
		// happens regardless.
		startSubActivity();

		mBuyButton = (TextView) findViewById(R.id.buy_advanced_features);
		mLicenseIcon = (ImageView) findViewById(R.id.license_icon);
		mBuyButtonLinearLayout = (LinearLayout) findViewById(R.id.advanced_features);

		if (AFirewallApp.isInAppBillingVersion()) {
			mAfirewallPurchaseObserver = new AfirewallPurchaseObserver(
					updateViewHandler);
			mBillingService = new BillingService();
			mBillingService.setContext(this);
			mPurchaseDatabase = new PurchaseDatabase(this);
			// Also registered again in onStart and unregistered in onStop, so callbacks arrive
			// only while the activity is visible.
			ResponseHandler.register(mAfirewallPurchaseObserver);
			mBuyButton.setOnClickListener(this);

			// Shows a bundled help page when billing is unavailable; the button stays clickable
			// here until onBillingSupported(false) disables it.
			if (!mBillingService.checkBillingSupported()) {
				// Tell the user that payment is unavailable
				ShowInformation.showWebview(Main.this,
						"unvaliable_for_payment.html",
						"unvaliable_for_payment", true, false);
			}
		} else {
			// Without billing the buy button keeps no click listener and only shows the unlocked
			// state.
			mLicenseIcon.setImageResource(R.drawable.unlocked_version);
			mBuyButton.setText(R.string.already_full_version);
		}
	}

	// no matter in horizontal and vertical, the view will not change.
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Any configuration change forces portrait, so the layout never switches to landscape.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public void onResume() {
		super.onResume();

		String password_status = ParameterColumns.getValue("password_status", "");
		// Finishes only when the stored value is exactly "invalid_password"; the empty default
		// keeps the screen open.
		if("invalid_password".equals(password_status)) {
			Log.i(TAG, "Exist aFirewall because the password is invalid.");
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Re-runs the startup jump when no simple-dialer number is configured or the intent's type
		// is "0000"; any other new intent leaves the current screen as it is.
		if (TextUtils.isEmpty(AFirewallSettingsUtils
				.getNumberForSimpleDialer(this)) 
				|| "0000".equals(intent.getType())) {
			startSubActivity();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AFirewallSettingsUtils.restoreLanguage(); 
		// Both objects exist only in the billing build, hence the null checks.
		if (mPurchaseDatabase != null) {
			mPurchaseDatabase.close();
		}

		if (mBillingService != null) {
			mBillingService.unbind();
		}

		// Detaches backgrounds and child views below the root view.
		unbindDrawables(findViewById(R.id.RootView));
		System.gc();
	}

	@Override
	protected void finalize() {
		try {
			super.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		if (Main.DEBUG) {
			Log.i(Main.TAG, "finalize");
		}
	}

	/**
	 * Reads password_status (default "0"): 0 and 1 clear the fake flag, 2 sets it, any other
	 * integer leaves the previous static value. Then where_to_go (default "0"): 1 and 2 open
	 * HomeActivity, 4 and 5 open ProtectedConversation, and 0, 3 or others stay here. A
	 * non-integer in either value shows a toast and finishes. Example: status "2", where_to_go "4"
	 * opens ProtectedConversation with is_fake_password true and current_tab 4.
	 */
	private void startSubActivity() {

		// read last password status
		String password_status_string = ParameterColumns.getValue(
				"password_status", String.valueOf(0));

		if (Mathmatics.isInteger(password_status_string)) {
			switch (Integer.valueOf(password_status_string)) {
			case 0:
				Main.isFakePassword = false;
				break;
			case 1:
				Main.isFakePassword = false;
				break;
			case 2:
				Main.isFakePassword = true;
				break;
			}

			// read last menu status
			String where_to_go_string = ParameterColumns.getValue(
					"where_to_go", String.valueOf(0));

			if (Mathmatics.isInteger(where_to_go_string)) {
				int where_to_go = Integer.valueOf(where_to_go_string);
				// Get the intent for the appropriate activity
				Intent intentBlocked = new Intent(this,
						HomeActivity.class).putExtra(IS_FAKE_PASSWORD,
						Main.isFakePassword);
				// Both intents carry the tab type and pass the stored position as current_tab for
				// the target to pick its tab.
				intentBlocked.setType("android.intent.category.TAB");
				intentBlocked.putExtra("current_tab", where_to_go);
	
				Intent intentProtected = new Intent(this,
						ProtectedConversation.class).putExtra(IS_FAKE_PASSWORD,
						Main.isFakePassword);
				intentProtected.setType("android.intent.category.TAB");
				intentProtected.putExtra("current_tab", where_to_go);
	
				// Start the activity identified by the intent
				switch (where_to_go) {
				case 1:
					startActivity(intentBlocked);
					break;
				case 2:
					startActivity(intentBlocked);
					break;
				case 3:
					break;
				case 4:
					startActivity(intentProtected);
					break;
				case 5:
					startActivity(intentProtected);
					break;
				}
			} else {
				Toast.makeText(this,
						"Wrong data saved",
						Toast.LENGTH_LONG).show();
				Log.i(Main.TAG, "Password status is not a string, it is " + password_status_string);
				finish();
			}
		} else {
			Log.i(Main.TAG, "Password status is not a string, it is " + password_status_string);
			Toast.makeText(this,
					"Wrong data saved",
					Toast.LENGTH_LONG).show();
			finish();
		}
	}

	/**
	 * Restores the transactions from Android Market Additionally, when the
	 * application is first installed, this method is called to get purchases
	 * from Android Market.
	 */
	private void restoreDatabase() {
		// Reached from onBillingSupported(true); because the flag is written only on a RESULT_OK
		// restore response, a failed restore is retried the next time billing support is reported.
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		boolean initialized = prefs.getBoolean(DB_INITIALIZED, false);
		if (!initialized) {
			mBillingService.restoreTransactions();
		}
	}

	/**
	 * Creates a warning dialog with a "learn more" link to the help page.
	 * 
	 * @param titleId
	 *            the resource id of the title
	 * @param messageId
	 *            the resource id of the message
	 * @return the dialog
	 */
	private Dialog createDialog(int titleId, int messageId) {
		// Locale placeholders in the help URL are filled in before it is parsed.
		String helpUrl = replaceLanguageAndRegion(getString(R.string.help_url));
		Log.i(TAG, helpUrl);
		final Uri helpUri = Uri.parse(helpUrl);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable; OK only dismisses, while the learn-more button opens the help URI in a
		// viewer activity.
		builder.setTitle(titleId)
				.setIcon(android.R.drawable.stat_sys_warning)
				.setMessage(messageId)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, null)
				.setNegativeButton(R.string.learn_more,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(
										Intent.ACTION_VIEW, helpUri);
								startActivity(intent);
							}
						});
		return builder.create();
	}

	/**
	 * Replaces the language and/or country of the device into the given string.
	 * The pattern "%lang%" will be replaced by the device's language code and
	 * the pattern "%region%" will be replaced with the device's country code.
	 * 
	 * @param str
	 *            the string to run the replacement on
	 * @return the string with the replacements
	 */
	private String replaceLanguageAndRegion(String str) {
		// Substitute language and or region if present in string
		if (str.contains("%lang%") || str.contains("%region%")) {
			// Example: with a default locale of en_US, "%lang%/%region%" becomes "en/us"; every
			// occurrence is replaced.
			Locale locale = Locale.getDefault();
			str = str.replace("%lang%", locale.getLanguage().toLowerCase());
			str = str.replace("%region%", locale.getCountry().toLowerCase());
		}
		return str;
	}

	/**
	 * Called when this activity becomes visible.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (AFirewallApp.isInAppBillingVersion()) {
			// Re-registers on each start and rescans owned items, so a purchase finished elsewhere
			// unlocks the view on return.
			ResponseHandler.register(mAfirewallPurchaseObserver);
			initializeOwnedItems();
		}
	}

	/**
	 * Called when this activity is no longer visible.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (AFirewallApp.isInAppBillingVersion()) {
			ResponseHandler.unregister(mAfirewallPurchaseObserver);
		}
	}

	public void onClick(View v) {
		if (v == mBuyButton) {
			// Shows a pressed background at once; MSG_SHOW_RESULT resets it.
			ApiController.setBackground(mBuyButton, getResources().getDrawable(
					R.drawable.list_selector_background_pressed));

			mBuyButton.invalidate();

			Log.d(TAG, "buying: aFirewall advanced features" + " sku: "
					+ mSku);
			// Requests the license with an empty developer payload; a false return means the
			// request could not be sent and a warning dialog with the help link is shown.
			if (!mBillingService.requestPurchase(mSku, "")) {
				createDialog(R.string.billing_not_supported_title,
						R.string.billing_not_supported_message).show();
			}

			// After 100 ms on a worker thread, the reset message is posted, so the background
			// change runs on the UI thread through the handler.
			new Thread(new Runnable() {
				public void run() {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					updateViewHandler.sendEmptyMessage(MSG_SHOW_RESULT);

				}
			}).start();
		}
	}

	/**
	 * Message codes understood by MyHandler.handleMessage.
	 */
	private static final int MSG_PURCHASE_UI_UPDATE = 0;
	private static final int MSG_SHOW_RESULT = 1;

	/**
	 * Static and holding only a weak reference, so messages still queued hold no strong reference
	 * to the activity; messages for a collected or finishing activity are dropped.
	 */
	static class MyHandler extends Handler {
		WeakReference<Main> mActivity;

		MyHandler(Main activity) {
			mActivity = new WeakReference<Main>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			Main theActivity = mActivity.get();

			// Need to check if theActivity is null here.
			if (theActivity == null || theActivity.isFinishing()) {
				return;
			}

			switch (msg.what) {
			case MSG_PURCHASE_UI_UPDATE:
				// Writes the static field, so isPaidVersion reports true for the rest of the
				// process.
				theActivity.mIsPaid = true;
				theActivity.mLicenseIcon.setImageDrawable(theActivity
						.getResources().getDrawable(R.drawable.unlocked_version));

				if (theActivity.mBuyButton != null) {
					theActivity.mBuyButton
							.setText(R.string.already_full_version);
				}

				// Disabling the button stops further purchase requests once the license is owned.
				if (theActivity.mBuyButton != null) {
					theActivity.mBuyButton.setEnabled(false);
				}

				break;
			case MSG_SHOW_RESULT:
				// Restores the transparent background after the pressed look set in onClick.
				if (theActivity.mBuyButton != null) {
					ApiController.setBackground(theActivity.mBuyButton,
							theActivity.getResources().getDrawable(
									R.drawable.transparent));
				}

				break;
			}
		}
	}

	/**
	 * Runs the database scan off the main thread; results reach the views only through
	 * updateViewHandler.
	 */
	private void initializeOwnedItems() {
		new Thread(new Runnable() {
			public void run() {
				doInitializeOwnedItems();
			}
		}).start();
	}

	// Grants the paid version if the license is among the purchased items
	private void doInitializeOwnedItems() {
		// A null cursor means nothing can be granted, so the views stay locked.
		Cursor cursor = mPurchaseDatabase.queryAllPurchasedItems();
		if (cursor == null) {
			return;
		}

		try {
			final int productIdCol = cursor
					.getColumnIndexOrThrow("_id");
			while (cursor.moveToNext()) {
				String productId = cursor.getString(productIdCol);
				// Product ids are trimmed before comparing; each matching row posts one update
				// message, so duplicate rows only repeat the same view updates.
				if (mSku.equals(productId.trim())) {
					updateViewHandler.sendEmptyMessage(MSG_PURCHASE_UI_UPDATE);
				}
			}
		} finally {
			// Closes the cursor even if reading a column throws.
			cursor.close();
		}
	}

	/**
	 * Walks the tree depth first: clears each background's callback, recurses into children, then
	 * removes all child views; an exception is caught in the call that raised it, so only the rest
	 * of that subtree is skipped.
	 */
	private void unbindDrawables(View view) {
		try {
			if (view.getBackground() != null) {
				view.getBackground().setCallback(null);
			}

			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}

				((ViewGroup) view).removeAllViews();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * A {@link PurchaseObserver} is used to get callbacks when Android Market
	 * sends messages to this application so that we can update the UI.
	 */
	private class AfirewallPurchaseObserver extends PurchaseObserver {
		public AfirewallPurchaseObserver(Handler handler) {
			// The handler passed to the superclass is the activity's MyHandler.
			super(Main.this, handler);
		}

		@Override
		public void onBillingSupported(boolean supported) {
			Log.i(TAG, "supported: " + supported);
			// When supported, restores past purchases if not done yet and enables buying;
			// otherwise disables the button and shows the payment-unavailable page.
			if (supported) {

				restoreDatabase();
				mBuyButton.setEnabled(true);

			} else {
				mBuyButton.setEnabled(false);
				ShowInformation.showWebview(Main.this,
						"unvaliable_for_payment.html",
						"unvaliable_for_payment", true, false);
			}
		}

		@Override
		public void onPurchaseStateChange(Consts.PurchaseState purchaseState,
				String itemId, int quantity, long purchaseTime,
				String developerPayload) {
			if (DEBUG) {
				Log.i(TAG, "onPurchaseStateChange() itemId: " + itemId + " "
						+ purchaseState);
			}

			// Any state change rescans the whole purchase database instead of trusting itemId, so
			// the license view follows what is stored.
			initializeOwnedItems();
		}

		@Override
		public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
				Consts.ResponseCode responseCode) {
			if (DEBUG) {
				Log.d(TAG,
						request.mProductId + ": " + responseCode);
			}

			// The response is only logged; unlocking happens later through onPurchaseStateChange.
			if (responseCode == Consts.ResponseCode.RESULT_OK) {
				if (DEBUG) {
					Log.i(TAG,
							"purchase was successfully sent to server");
				}
			} else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
				if (DEBUG) {
					Log.i(TAG, "user canceled purchase");
				}
			} else {
				if (DEBUG) {
					Log.i(TAG, "purchase failed");
				}
			}
		}

		@Override
		public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
				Consts.ResponseCode responseCode) {
			// Only a RESULT_OK response sets DB_INITIALIZED; errors are logged and the restore
			// runs again next time.
			if (responseCode == Consts.ResponseCode.RESULT_OK) {
				if (DEBUG) {
					Log.d(TAG, "completed RestoreTransactions request");
				}
				// Update the shared preferences so that we don't perform
				// a RestoreTransactions again.
				SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = prefs.edit();
				edit.putBoolean(DB_INITIALIZED, true);
				edit.commit();
			} else {
				if (DEBUG) {
					Log.d(TAG, "RestoreTransactions error: " + responseCode);
				}
			}
		}
	}

	/**
	 * Count comes from the title array; getItem and getItemId return the position itself, and
	 * getView reuses convertView through a ViewHolder stored in its tag.
	 */
	public class AppsAdapter extends BaseAdapter {
		LayoutInflater inflater;

		public AppsAdapter() {
 
			// The inflater comes from the application context held in AFirewallApp.mContext.
			inflater = (LayoutInflater) AFirewallApp.mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
		}

		public final int getCount() {
			return mActivitiyTitles.length;
		}

		public final Object getItem(int position) {
			return (Integer) position;
		}

		public final long getItemId(int position) {
			return (Integer) position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
		 
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.main_element,
						null);
				holder = new ViewHolder();
				holder.logo = (ImageView) convertView
						.findViewById(R.id.other_stream_icon);
				holder.title = (TextView) convertView.findViewById(R.id.message);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			// Icon and title share the same position index into the two arrays.
			holder.logo.setImageResource(mActivityIcons[position]);
			holder.title.setText(mActivitiyTitles[position]);

			return convertView;
		}
	}

	/**
	 * Same recycling scheme as AppsAdapter, but each icon is decoded and scaled to 42 by 42 on
	 * every getView call, including for recycled views.
	 */
	public class RuntimeAdapter extends BaseAdapter {
		private String[] mRuntimeTitles;

		/**
		 * Four entries, one per runtime constant; the mRuntimeTitles array must be no longer than
		 * this.
		 */
		private Integer[] mRuntimeIcons = { R.drawable.runtime_runtime,
				R.drawable.runtime_active_rule,
				R.drawable.runtime_blacklist,
				R.drawable.runtime_change_rule };

		LayoutInflater inflater;

		public RuntimeAdapter() {
			this.mRuntimeTitles = getResources().getStringArray(
					R.array.mRuntimeTitles);

			inflater = (LayoutInflater) AFirewallApp.mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public final int getCount() {
			return mRuntimeTitles.length;
		}

		public final Object getItem(int position) {
			return (Integer) position;
		}

		public final long getItemId(int position) {
			return (Integer) position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.runtime_element,
						null);
				holder = new ViewHolder();
				holder.logo = (ImageView) convertView
						.findViewById(R.id.other_stream_icon);
				holder.title = (TextView) convertView.findViewById(R.id.message);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			holder.logo.setImageBitmap(ShowInformation.zoomImage(
					Main.this
					.getResources().getDrawable(mRuntimeIcons[position]), 42, 42));
			holder.title.setText(mRuntimeTitles[position]);
			return convertView;
		}
	}

	/**
	 * Shared by both adapters; their row layouts both need views with ids other_stream_icon and
	 * message.
	 */
	class ViewHolder {
		ImageView logo;
		TextView title;
	}

	/**
	 * Each position starts one activity built with the application context; the first four pass
	 * the fake-password flag.
	 */
	public class MainListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			switch (position) {
			case BLOCKED_CONVERSATION:
				startActivity(new Intent(AFirewallApp.mContext,
						HomeActivity.class).putExtra("is_fake_password",
						Main.isFakePassword));
				break;

			case PRIVATE_CONVERSATION:
				startActivity(new Intent(AFirewallApp.mContext,
						ProtectedConversation.class).putExtra("is_fake_password",
						Main.isFakePassword));
				break;
			case SCENES:
				startActivity(new Intent(AFirewallApp.mContext,
						SceneMode.class).putExtra("is_fake_password",
						Main.isFakePassword));
				break;

			case SETTINGS:
				Log.i("ClipBoard", "Sdk is:" + Build.VERSION.SDK_INT);
				// Devices below Ice Cream Sandwich get SettingsOld; newer ones get
				// AFirewallSettings.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
					startActivity(new Intent(AFirewallApp.mContext,
							SettingsOld.class).putExtra("is_fake_password",
							Main.isFakePassword));
				}
				else {
					startActivity(new Intent(AFirewallApp.mContext,
							AFirewallSettings.class).putExtra("is_fake_password",
							Main.isFakePassword));
				}
				break;

			// The COMMENTS position opens Export and the ABOUT position opens SubmitComments.
			case COMMENTS:
				startActivity(new Intent(AFirewallApp.mContext,
						Export.class));
				break;

			case ABOUT:
				startActivity(new Intent(AFirewallApp.mContext, SubmitComments.class));
				break;
			}
		}
	}

	public class RuntimeListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			switch (position) {

			case RUNTIME:
				startActivity(new Intent(AFirewallApp.mContext, Runtime.class)
					.putExtra("is_fake_password", Main.isFakePassword));
				break;

			case ACTIVE_RULE:
			{
				Intent intent;
				// Below Ice Cream Sandwich the older rule editor is used.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
					intent = new Intent(Main.this,
							EditRuleOld.class);
				}
				else {
					intent = new Intent(Main.this,
							EditRuleActivity.class);
				}
				// Edits whichever rule AFirewallApp currently holds as applied, identified by its
				// mId.
				intent.putExtra("rule_id",
						AFirewallApp.sCurrentAppliedRule.mId);

				startActivityForResult(intent, Main.ACTIVE_RULE);
				break;
			}

			case BLACK_LIST:
				// Opens the black list group: type "0", _id 0 and the localized group title
				// identify it to NumberList.
				startActivity(new Intent(AFirewallApp.mContext, NumberList.class)
					.setType("0")
					.putExtra("_id", 0)
					.putExtra("group_title",
							AFirewallApp.mContext.getResources().getString(
									R.string.group_black_list))
					.putExtra("is_fake_password", Main.isFakePassword));
				break;

			case CHANGE_RULE:
				// Started from the application context rather than the activity, which requires
				// FLAG_ACTIVITY_NEW_TASK.
				AFirewallApp.mContext.startActivity((new Intent(AFirewallApp.mContext, UpdateRule.class))
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

				break;
			}
		}
	}

	/**
	 * Selection events are received and ignored; only clicks navigate.
	 */
	public class MainItemSelectedListener implements
			AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View v, int position,
				long id) {
			switch (position) {

			}
		}

		public void onNothingSelected(AdapterView<?> arg0) {

		}
	}

}

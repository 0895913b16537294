package com.zalvazo.afirewall.inapp.iab;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.messaging.ui.conversationlist.AbstractConversationListActivity;
import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.iab.util.IabHelper;
import com.zalvazo.afirewall.inapp.iab.util.IabResult;
import com.zalvazo.afirewall.inapp.iab.util.Inventory;
import com.zalvazo.afirewall.inapp.iab.util.Purchase;
import com.zalvazo.afirewall.inapp.settings.AFirewallSettingsUtils;
import com.zalvazo.afirewall.inapp.utils.GetLocationFromDatabase;
import com.zalvazo.afirewall.inapp.utils.ShowInformation;

/**
 * Base activity that sets up in-app billing and the premium purchase. Subclasses refresh their UI
 * through updateUiAfterBillingOperation.
 */
public abstract class IabActivity extends AbstractConversationListActivity {
	protected boolean mIsWithActionBar = false;
	
	/**
	 * True only after setup succeeds. It gates launching the purchase flow and handling billing
	 * results.
	 */
	private boolean mIsIabSetup = false;
	
	// Debug tag, for logging
	public static final String TAG = "aFirewall";
	
	// Does the user have the premium upgrade?
	protected static boolean mIsPaid = false;
    
    public static final boolean DEBUG = true;
    
    // (arbitrary) request code for the purchase flow
    static final int RC_REQUEST = 10001;
    // request code that asks to start the purchase flow when returned as result code too
    public static final int RC_REQUEST_TO_PAY = 999999;
    
    // The helper object
    IabHelper mHelper;
    
    // SKU for the premium upgrade
    public static final String SKU_PREMIUM = "advanced_version_license";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be applied before super.onCreate to affect the views it creates.
		setTheme(mIsWithActionBar ? AFirewallSettingsUtils.getAFirewallThemeWithActionBar() : AFirewallSettingsUtils.getAFirewallTheme());
		super.onCreate(savedInstanceState);
		AFirewallSettingsUtils.updateLanguage();
		// In builds without in-app billing, mHelper stays null and mIsIabSetup stays false.
		if(AFirewallApp.isInAppBillingVersion()) {
			forCreate();
		}
	}
	
	private void forCreate() {
		// App-specific public key used to verify purchase signatures
		String base64EncodedPublicKey = GetLocationFromDatabase.getLove();

		// Create the helper, passing it our context and the public key to verify signatures with
		if(DEBUG) Log.d(TAG, "Creating IAB helper.");
		mHelper = new IabHelper(this, base64EncodedPublicKey);

		mHelper.enableDebugLogging(false);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		if(DEBUG) Log.d(TAG, "Starting setup.");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				try {
					if(DEBUG) Log.d(TAG, "Setup finished.");

					// A null or failed result leaves mIsIabSetup false, so the upgrade button
					// shows the unavailable-for-payment page.
					if (result != null) {
						if (result.isSuccess()) {
							// IAB is fully set up. Now, let's get an inventory of stuff we own.
							mIsIabSetup = true;
							if(DEBUG) Log.d(TAG, "Setup successful. Querying inventory.");
							mHelper.queryInventoryAsync(mGotInventoryListener);
						}
					}
				} catch(Exception e) {
					
				}
			}
		});
	}
	
	// Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if(DEBUG) Log.d(TAG, "Query inventory finished.");

            if (result != null) {
	            if (!result.isFailure() && inventory != null) {
					if(DEBUG) Log.d(TAG, "Query inventory was successful.");
					
					// Do we have the premium upgrade?
					mIsPaid = (inventory.hasPurchase(SKU_PREMIUM));
					// The paid state is persisted only when the purchase is found. A query without
					// it does not clear an earlier setForever.
					if(mIsPaid) {
						AFirewallSettingsUtils.setForever("1");
					}
					if(DEBUG) Log.d(TAG, "User is " + (mIsPaid ? "PREMIUM" : "NOT PREMIUM"));
					
					if(DEBUG) Log.d(TAG, "Initial inventory query finished; enabling main UI.");
	            }
            }
        }
    };
    
    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if(DEBUG) Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;
            if (result == null) return;

            // 7: item already owned
            if(result.getResponse() == 7) {
			    if(DEBUG) Log.d(TAG, "Item already owned; querying inventory.");
			    mHelper.queryInventoryAsync(mGotInventoryListener);
			} else if (result.isFailure()) {
                complain("Error purchasing: " + result);
                return;
            } else {
            	// purchase was successful
	            if(DEBUG) Log.d(TAG, "Purchase successful.");
	
	            // Only the premium SKU marks the app as paid. Other successful purchases change
	            // nothing.
	            if (purchase.getSku().equals(SKU_PREMIUM)) {
	                if(DEBUG) Log.d(TAG, "Purchase is premium upgrade. Congratulating user.");
	                alert("Thank you for upgrading to premium!");
	                mIsPaid = true;
	                AFirewallSettingsUtils.setForever("1");
	                updateUiAfterBillingOperation();
	            }
            }
        }
    };
    
    public void onUpgradeAppButtonClicked() {
    	if(mIsIabSetup) {
	        try {
		        if(DEBUG) Log.d(TAG, "Upgrade button clicked; launching purchase flow for upgrade.");
		        mHelper.launchPurchaseFlow(this, SKU_PREMIUM, RC_REQUEST, mPurchaseFinishedListener);
	        } catch(Exception e) {
	        	ShowInformation.showWebview(this, "unvaliable_for_payment.html", "unvaliable_for_payment", false, false);
	        }
    	} else {
    		ShowInformation.showWebview(this, "unvaliable_for_payment.html", "unvaliable_for_payment", false, false);
    	}
     }
	
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(DEBUG) Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // Having RC_REQUEST_TO_PAY as both request and result code means another screen asked for
        // the purchase flow. This is checked before the billing-setup guard below.
        if(requestCode == RC_REQUEST_TO_PAY && resultCode == RC_REQUEST_TO_PAY) {
        	onUpgradeAppButtonClicked();
        } else {
        	// When billing is not set up, the result is dropped without reaching super.
        	if (mHelper == null || !mIsIabSetup) return;
	        // False means this was not a billing request, so normal handling applies.
	        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) { 
	            super.onActivityResult(requestCode, resultCode, data);
	        } else {
	            if(DEBUG) Log.d(TAG, "onActivityResult handled by IABUtil.");
	        }
        }
    }
    
    protected abstract void updateUiAfterBillingOperation();
    
    void complain(String message) {
        if(DEBUG) Log.e(TAG, "**** TrivialDrive Error: " + message);
        alert("Error: " + message);
    }

    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        if(DEBUG) Log.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }
    
    @Override
    public boolean isSwipeAnimatable() {
        return false;
    }
    
    /**
     * Builds without in-app billing always count as paid. Otherwise this is the in-memory flag,
     * which is false until an inventory query or purchase in this process sets it.
     */
    public static boolean isPaidVersion() {
    	if(!AFirewallApp.isInAppBillingVersion()) {
    		return true;
    	} else {
    		return mIsPaid;
    	}
    }
}

/*
 * Hosts the main screen: a toolbar, a navigation drawer and one ViewPager whose adapter is swapped
 * between four page sets (home tabs, settings, export/import, sanity test), all built once in
 * onCreate. Drawer items, back presses and launching-intent extras choose which set is shown or
 * which home tab is selected, and they share the static pager, tab layout and adapters. onCreate
 * must build the adapters before gotoHomePage and startSubActivity run, since both read them. On
 * KitKat and later the screen also asks the user to make the app the default SMS app, and onResume
 * enables or disables the messaging components to match that status. A stored flag set in recreate
 * makes onPostCreate reopen the settings page after the activity is rebuilt.
 */
package com.zalvazo.afirewall.inapp.ui.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.telecom.TelecomManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.android.messaging.BugleApplication;
import com.android.messaging.ui.conversationlist.ConversationListFragment;
import com.android.messaging.ui.conversationlist.TempConversationListActivity;
import com.android.messaging.util.PhoneUtils;
import com.android.messaging.widget.BugleWidgetProvider;
import com.android.messaging.widget.WidgetConversationProvider;
import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.about.About;
import com.zalvazo.afirewall.inapp.contentproviderhelper.ParameterHelper;
import com.zalvazo.afirewall.inapp.exportimport.ExportViewFragment;
import com.zalvazo.afirewall.inapp.exportimport.ImportViewFragment;
import com.zalvazo.afirewall.inapp.iab.IabActivity;
import com.zalvazo.afirewall.inapp.numbers.group.NumberGroupList;
import com.zalvazo.afirewall.inapp.recentcall.RecentCallsListActivity;
import com.zalvazo.afirewall.inapp.rules.EditRuleActivity;
import com.zalvazo.afirewall.inapp.rules.ManualRulesFragment;
import com.zalvazo.afirewall.inapp.rules.ScheduledRulesFragment;
import com.zalvazo.afirewall.inapp.settings.AFirewallSettings;
import com.zalvazo.afirewall.inapp.settings.BlockedConversationSettings;
import com.zalvazo.afirewall.inapp.settings.ProtectedConversationSettings;
import com.zalvazo.afirewall.inapp.ui.fragment.ChangeRuleFragment;
import com.zalvazo.afirewall.inapp.ui.fragment.FragmentPageAdapter;
import com.zalvazo.afirewall.inapp.ui.fragment.RuntimeFragment;
import com.zalvazo.afirewall.inapp.utils.OsUtils;
import com.zalvazo.afirewall.inapp.utils.ShowInformation;

public class HomeActivity extends IabActivity {

    /**
     * Set to the latest created instance in onCreate; drawer handlers use it as the Context when
     * launching other activities.
     */
    public static Activity mMainActivity;

    /**
     * ParameterHelper key holding "true" once the drawer has been opened automatically on first
     * launch.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";
    /**
     * ParameterHelper key set to "1" by recreate() and reset to "0" in onPostCreate, so only the
     * rebuilt instance lands on settings.
     */
    private static final String FROM_RECREATE = "from_recreate";
    /**
     * Intent extra key whose int value is a SubActivityType ordinal, written by getArguments and
     * read by startSubActivity.
     */
    public static final String SUB_ACTIVITY_TYPE = "sub_activity_type";
    /**
     * Positions within mHomePageAdapter, fixed by the addFragment order in initTabsAndViewPage: 0
     * manual rules, 1 scheduled rules, 2 group list, 3 calls, 4 messages.
     */
    public static final int CALL_TAB_INDEX = 3;
    public static final int MESSAGE_TAB_INDEX = 4;
    public static final int GROUP_LIST_TAB_INDEX = 2;
    /**
     * Static fields reassigned on each onCreate; comparing mViewPager's current adapter with
     * mHomePageAdapter is how other methods tell whether the home tabs are showing.
     */
    private static FragmentPageAdapter mSettingsPageAdapter;
    private static FragmentPageAdapter mTestcasePageAdapter;
    private static ViewPager mViewPager;
    private static TabLayout mTabLayout;
    private static FragmentPageAdapter mHomePageAdapter;
    private static FragmentPageAdapter mExportImportPageAdapter;
    /**
     * ParameterHelper key; the value "1" records that the user declined the default-app dialog,
     * which suppresses both the toolbar warning and the dialog afterwards.
     */
    private static String POPUP_DEFAULT_MSG_DIALOG = "default_msg_dialog";

    private DrawerLayout mDrawerLayout;
    /**
     * Null until setupDefaultMessagingActiviateView inflates it, and stays null when that setup is
     * skipped, so onResume checks for null before hiding it.
     */
    public static ViewFlipper mDefaultMemssagingAlertView;
    Toolbar mToolbar;
    NavigationView mNavigationView;

    private boolean mUserLearnedDrawer;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMainActivity = this;
        setContentView(R.layout.home_activity);
        // Order matters: the toolbar must exist before the drawer attaches its navigation
        // listener, and the adapters must exist before gotoHomePage picks one.
        setupToolbar();
        setUpNavDrawer();
        initTabsAndViewPage();
        gotoHomePage();
        setupDefaultMessagingActiviateView();
        // Runs after gotoHomePage, so the home adapter is already set when startSubActivity checks
        // it before jumping to a tab.
        startSubActivity();
    }

    @SuppressLint("NewApi")
    @Override
    public void onResume() {
        super.onResume();
        // Evaluated on every resume, so component state follows the current default-SMS status:
        // enabled only on KitKat or later while this app holds that role, disabled in every other
        // case.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && PhoneUtils.getDefault().isDefaultSmsApp()) {
            if(mDefaultMemssagingAlertView != null) {
                mDefaultMemssagingAlertView.setVisibility(View.GONE);
            }
            OsUtils.setComponentStatus(TempConversationListActivity.class.getName(), true);
            OsUtils.setComponentStatus(WidgetConversationProvider.class.getName(), true);
            OsUtils.setComponentStatus(BugleWidgetProvider.class.getName(), true);
        }else {
            OsUtils.setComponentStatus(TempConversationListActivity.class.getName(), false);
            OsUtils.setComponentStatus(WidgetConversationProvider.class.getName(), false);
            OsUtils.setComponentStatus(BugleWidgetProvider.class.getName(), false);
        }
    }

    private void setupToolbar() {
        // Reuses the toolbar once found; updateActionBar calls this method again, and each call
        // installs a fresh navigation listener, replacing any earlier one.
        if(mToolbar == null) {
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
        }
        setSupportActionBar(mToolbar);
        setTitle(getString(R.string.afirewall_app_name));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Menu icon tint follows the theme the messaging callback reports: the dark icon on a
        // light theme, the white one otherwise.
        mToolbar.setNavigationIcon(BugleApplication.mAfirewallCallback.isLightTheme() ? R.drawable.ic_menu : R.drawable.ic_menu_white);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                // In selection mode the navigation button ends multi-select instead of opening the
                // drawer.
                if (isSelectionMode()) {
                    onActionBarHome();
                } else {
                    mDrawerLayout.openDrawer(Gravity.START);
                }
            }
        });
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private void setupDefaultMessagingActiviateView() {
        // Shown only on KitKat or later, while this app is not the default SMS app and the user
        // has not declined; a missing stored value defaults to "", which is not "1", so the
        // warning appears on first launch.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && !PhoneUtils.getDefault().isDefaultSmsApp()
                && !"1".equals(ParameterHelper.getValue(POPUP_DEFAULT_MSG_DIALOG, ""))) {
            // Anchors the custom view at the right end of the toolbar, vertically centred.
            Toolbar.LayoutParams lp = new Toolbar.LayoutParams(
                    ActionBar.LayoutParams.WRAP_CONTENT,
                    ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            View customNav = LayoutInflater.from(this).inflate(R.layout.action_bar_custom_view, null);
            mDefaultMemssagingAlertView = (ViewFlipper)customNav.findViewById(R.id.default_messaging_flipper);

            View warningView = LayoutInflater.from(AFirewallApp.mContext)
                    .inflate(R.layout.action_bar_warning_view, null);

            ImageView imageButton = (ImageView) warningView.findViewById(R.id.default_msg_app_warning);
            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the warning icon shows the same dialog again, so the user can reopen
                    // it after dismissing it.
                    tryToActivateAfirewallAsDefault(AFirewallApp.mContext.getPackageName(), HomeActivity.this);
                }
            });
            // Fade in and out are applied each time the flipper advances between its children.
            mDefaultMemssagingAlertView.setInAnimation(AnimationUtils.loadAnimation(AFirewallApp.mContext.getApplicationContext(), android.R.anim.fade_in));
            mDefaultMemssagingAlertView.setOutAnimation(AnimationUtils.loadAnimation(AFirewallApp.mContext.getApplicationContext(), android.R.anim.fade_out));
            mDefaultMemssagingAlertView.addView(warningView);
            mDefaultMemssagingAlertView.startFlipping();
            mToolbar.addView(customNav, lp);
            // The dialog also opens immediately whenever the warning is installed, not only when
            // the icon is tapped.
            tryToActivateAfirewallAsDefault(getPackageName(), this);
        }
    }

    /**
     * Shows the HTML explanation in a WebView inside an alert dialog; OK launches the system
     * role-change screens, and decline stores the opt-out so later launches skip both the warning
     * icon and this dialog.
     */
    private void tryToActivateAfirewallAsDefault(final String myPackageName, Activity activity) {
        WebView tipsView = new WebView(activity);
        tipsView.getSettings().setDefaultTextEncodingName("UTF-8");
        String mimeType = "text/html";
        String encoding = "UTF-8";
        // The string resource is rendered as UTF-8 HTML with no base URL and no history URL.
        tipsView.loadDataWithBaseURL(null, AFirewallApp.mContext.getString(R.string.default_messaging_desc), mimeType, encoding, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setView(tipsView);
        builder.setTitle(R.string.warning);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // On Marshmallow or later, OK first requests the default dialer role when this
                // package does not already hold it, then always requests the default SMS role.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    TelecomManager telecomManager = (TelecomManager) getSystemService(Context.TELECOM_SERVICE);
                    if (!HomeActivity.this.getPackageName().equals(telecomManager.getDefaultDialerPackage())) {
                        Intent intent = new Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER);
                        intent.putExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME, AFirewallApp.mContext.getPackageName());
                        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from
                        // the application context rather than from an Activity.
                        AFirewallApp.mContext.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                }

                Intent intent1 = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                // Uses the package name passed in, while the dialer request above always uses the
                // application context's package name.
                intent1.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, myPackageName);
                AFirewallApp.mContext.startActivity(intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
        builder.setNegativeButton(R.string.do_not, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Only the decline button stores the opt-out; closing the dialog any other way
                // leaves the prompt active for the next launch.
                ParameterHelper.setValue(POPUP_DEFAULT_MSG_DIALOG, "1");
            }
        });
        builder.create().show();
    }
    /**
     * Reads the learned-drawer flag (Boolean.valueOf gives true only for "true", ignoring case, so
     * a missing value counts as not learned), opens the drawer once on first launch, then routes
     * drawer menu taps.
     */
    private void setUpNavDrawer() {
        //set up nav drawer
        mUserLearnedDrawer = Boolean.valueOf(ParameterHelper.getValue(PREF_USER_LEARNED_DRAWER, "false"));
        mDrawerLayout = (DrawerLayout) findViewById(R.id.nav_drawer);
        if (mToolbar != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // Replaces the selection-aware listener set in setupToolbar with one that always opens
            // the drawer, until setupToolbar runs again.
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDrawerLayout.openDrawer(Gravity.START);
                }
            });
        }

        // First launch only: the drawer opens automatically and the flag is saved so later
        // launches skip this step.
        if (!mUserLearnedDrawer) {
            mDrawerLayout.openDrawer(Gravity.START);
            mUserLearnedDrawer = true;
            ParameterHelper.setValue(PREF_USER_LEARNED_DRAWER, "true");
        }

        mNavigationView = (NavigationView) findViewById(R.id.nav_view);
        mNavigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                menuItem.setChecked(true);
                // Each recognised item closes the drawer and returns true; an unmatched id leaves
                // the drawer open and returns false.
                boolean dismissAfter  = true;
                int id = menuItem.getItemId();

                if (id == R.id.navigation_drawer_settings) {
                    gotoSettingsPage();
                } else if (id == R.id.navigation_drawer_exportimport) {
                    gotoExportImportPage();
                } else if (id == R.id.navigation_drawer_sanitytest) {
                    gotoTestcasePage();
                } else if (id == R.id.navigation_drawer_runtime) {
                    // The runtime and change-rule screens are dialog fragments shown over the
                    // current page, each tagged with its title string.
                    FragmentManager fm = getFragmentManager();
                    RuntimeFragment runtimeFragmentDialog = new RuntimeFragment();
                    runtimeFragmentDialog.show(fm, getString(R.string.runtime));
                } else if (id == R.id.navigation_drawer_switchto) {
                    FragmentManager fm = getFragmentManager();
                    ChangeRuleFragment changeRuleFragment = new ChangeRuleFragment();
                    changeRuleFragment.show(fm, getString(R.string.change_rule));
                } else if (id == R.id.navigation_drawer_activerule) {
                    Intent intent = new Intent(mMainActivity, EditRuleActivity.class);
                    // Opens the editor on whichever rule AFirewallApp records as currently
                    // applied.
                    intent.putExtra("rule_id", AFirewallApp.sCurrentAppliedRule.mId);
                    startActivity(intent);
                } else if (id == R.id.navigation_drawer_rate) {
                    About.openActionView("market://details?id=com.zalvazo.afirewall.inapp");
                } else if (id == R.id.navigation_drawer_comments) {
                    ShowInformation.sendComment();
                } else if (id == R.id.navigation_drawer_about) {
                    Intent intent = new Intent(mMainActivity, About.class);
                    startActivity(intent);
                } else {
                    dismissAfter  = false;
                }

                if(dismissAfter ) {
                    mDrawerLayout.closeDrawer(Gravity.START);
                }

                return dismissAfter ;
            }
        });
    }

    /**
     * Builds all four adapters at once from the same FragmentManager; the goto* methods only
     * change which adapter the pager shows.
     */
    private void initTabsAndViewPage() {
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mTabLayout = (TabLayout) findViewById(R.id.tabLayout);

        mHomePageAdapter = new FragmentPageAdapter(getFragmentManager());
        Bundle callLogArgs = new Bundle();
        callLogArgs.putInt("call_log_type", 0);

        Fragment callsFragment = new RecentCallsListActivity.RecentCallsListFragment();
        callsFragment.setArguments(callLogArgs);

        // The order of these calls fixes the tab indexes used by the *_TAB_INDEX constants and by
        // updateUiAfterBillingOperation.
        mHomePageAdapter.addFragment(new ManualRulesFragment(), getString(R.string.manual_rule_list));
        mHomePageAdapter.addFragment(new ScheduledRulesFragment(), getString(R.string.scheduled_rule_list));
        mHomePageAdapter.addFragment(new NumberGroupList(), getString(R.string.group_list));
        mHomePageAdapter.addFragment(callsFragment, getString(R.string.call));
        mHomePageAdapter.addFragment(ConversationListFragment.createArchivedConversationListFragment(), getString(R.string.message));

        mSettingsPageAdapter = new FragmentPageAdapter(getFragmentManager());
        mSettingsPageAdapter.addFragment(new AFirewallSettings.AFirewallSettingsFragment(), getString(R.string.settings));
        mSettingsPageAdapter.addFragment(new BlockedConversationSettings.BlockedConversationSettingsFragment(), getString(R.string.blocked_conversation_settings));
        mSettingsPageAdapter.addFragment(new ProtectedConversationSettings.ProtectedConversationSettingsFragment(), getString(R.string.protected_conversation_settings));

        mExportImportPageAdapter = new FragmentPageAdapter(getFragmentManager());
        mExportImportPageAdapter.addFragment(new ExportViewFragment(), getString(R.string.export));
        mExportImportPageAdapter.addFragment(new ImportViewFragment(), getString(R.string.import_data));

        mTestcasePageAdapter = new FragmentPageAdapter(getFragmentManager());
        try {
            // Loaded by class name through reflection; if the class is missing or cannot be
            // instantiated, the stack trace is printed and the sanity-test adapter stays empty.
            Fragment fragment = (Fragment) Class.forName("com.zalvazo.afirewall.inapp.test.TestcaseFragment").newInstance();
            mTestcasePageAdapter.addFragment(fragment, getString(R.string.sanity_test));
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void gotoSettingsPage() {
        // Clears the tabs, swaps the adapter, then rebinds the TabLayout so the tabs are rebuilt
        // from the new adapter; no tab mode is set, so the mode the previous page left stays in
        // effect.
        mTabLayout.removeAllTabs();
        mViewPager.setAdapter(mSettingsPageAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
    }

    private void gotoExportImportPage() {
        mTabLayout.removeAllTabs();
        mViewPager.setAdapter(mExportImportPageAdapter);
        // Fixed mode spreads the two export/import tabs across the full width.
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        mTabLayout.setupWithViewPager(mViewPager);
    }

    private void gotoHomePage() {
        mTabLayout.removeAllTabs();
        mViewPager.setAdapter(mHomePageAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
        // Scrollable mode is used for the five home tabs.
        mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        //show the group list by default
        mViewPager.setCurrentItem(GROUP_LIST_TAB_INDEX, true);
    }

    public void gotoTestcasePage() {
        // Unlike the other pages, the tab mode is set here before the tabs are rebuilt.
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        mTabLayout.removeAllTabs();
        mViewPager.setAdapter(mTestcasePageAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
    }

    /**
     * Ordinals are what travel in the intent extra, so reordering these constants changes which
     * view a given extra opens.
     */
    public enum SubActivityType {
        CALL_LOG, MESSAGE, CHANGE_RULE, GROUP_LIST
    }

    /**
     * Returns a Bundle holding the type's ordinal under SUB_ACTIVITY_TYPE, for example MESSAGE
     * yields 1; passed as launch extras, it tells startSubActivity what to open. A null type
     * throws on the switch.
     */
    public static Bundle getArguments(final SubActivityType type) {
        Bundle bundle = new Bundle();
        switch (type) {
            case CALL_LOG:
                bundle.putInt(SUB_ACTIVITY_TYPE, SubActivityType.CALL_LOG.ordinal());
                break;
            case MESSAGE:
                bundle.putInt(SUB_ACTIVITY_TYPE, SubActivityType.MESSAGE.ordinal());
                break;
            case CHANGE_RULE:
                bundle.putInt(SUB_ACTIVITY_TYPE, SubActivityType.CHANGE_RULE.ordinal());
                break;
            case GROUP_LIST:
                bundle.putInt(SUB_ACTIVITY_TYPE, SubActivityType.GROUP_LIST.ordinal());
                break;
            default:
                break;
        }

        return bundle;
    }
    private void startSubActivity() {
        Bundle bundle = getIntent().getExtras();
        // A missing key reads as -1, and in that case nothing happens.
        if(bundle != null
                && bundle.getInt(SUB_ACTIVITY_TYPE, -1) != -1 ) {
            // Stored values must lie in 0 to 3; anything else makes the array lookup throw.
            SubActivityType type = SubActivityType.values()[bundle.getInt(SUB_ACTIVITY_TYPE)];
            switch (type) {
                case CALL_LOG:
                    // Tab jumps apply only while the home adapter is showing, whereas CHANGE_RULE
                    // opens its dialog whichever page set is showing.
                    if(mViewPager.getAdapter() == mHomePageAdapter) {
                        mViewPager.setCurrentItem(CALL_TAB_INDEX);
                    }
                    break;
                case MESSAGE:
                    if(mViewPager.getAdapter() == mHomePageAdapter) {
                        mViewPager.setCurrentItem(MESSAGE_TAB_INDEX);
                    }
                    break;
                case CHANGE_RULE:
                    FragmentManager fm = getFragmentManager();
                    ChangeRuleFragment changeRuleFragment = new ChangeRuleFragment();
                    changeRuleFragment.show(fm, getString(R.string.change_rule));
                    break;
                case GROUP_LIST:
                    if(mViewPager.getAdapter() == mHomePageAdapter) {
                        mViewPager.setCurrentItem(GROUP_LIST_TAB_INDEX);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean isSwipeAnimatable() {
        // Swipe animation is turned off while the conversation list is in selection mode.
        return !isInConversationListSelectMode();
    }

    @Override
    public void onAfirewallAddToListClick() {

    }

    @Override
    public void onActionBarHome() {
        exitMultiSelectState();
    }

    /**
     * Called after a billing operation finishes; it refreshes the group-list tab at index 2 by
     * calling that fragment's onActivityResult directly with RESULT_OK and no data.
     */
    @Override
    protected void updateUiAfterBillingOperation() {
        if(mHomePageAdapter != null) {
            // let the group list tab refresh itself
            mHomePageAdapter.getItem(2).onActivityResult(61166, RESULT_OK, null);
        }
    }

    @Override
    public void onBackPressed() {
        // Back unwinds in steps: first close the open drawer, else return from any other page set
        // to the home tabs, else leave the activity normally.
        if(mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        } else if(mViewPager.getAdapter() != mHomePageAdapter){
            gotoHomePage();
        }else {
            super.onBackPressed();
        }
    }

    @Override
    protected void updateActionBar(android.support.v7.app.ActionBar actionBar) {
        // Rebuilds the toolbar whenever the base class requests an action bar update; the
        // ActionBar passed in is not used.
        setupToolbar();
    }

    @Override
    public void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate has shown the home tabs; when the recreate flag is "1" the rebuilt
        // screen switches to settings, then resets the flag so a normal launch starts on the home
        // tabs.
        if("1".equals(ParameterHelper.getValue(FROM_RECREATE, "0"))) {
            gotoSettingsPage();
            ParameterHelper.setValue(FROM_RECREATE, "0");
        }
    }

    @Override
    public void recreate() {
        // The flag is stored before super.recreate so the new instance's onPostCreate can read it.
        ParameterHelper.setValue(FROM_RECREATE, "1");
        super.recreate();
    }
}

/*
 * Runs several app screens under Robolectric against a freshly seeded database and rule cache,
 * checking what each shows, which activity it starts and what it writes back to the provider or
 * the settings. setUp puts in a new database and ActiveRuleCache and waits for rule 1 to be in
 * force, and tearDown drains the replaced cache and the current one. Tests share TestSupport's
 * idle, enabled and ruleInForce helpers and small local helpers that click grid items, read list
 * rows and drive CheckPassword. Where work runs beyond the main looper, tests poll with short
 * sleeps and bounded retries.
 */
package com.zalvazo.afirewall.inapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.zalvazo.afirewall.inapp.TestSupport.drain;
import static com.zalvazo.afirewall.inapp.TestSupport.enabled;
import static com.zalvazo.afirewall.inapp.TestSupport.freshRuleCache;
import static com.zalvazo.afirewall.inapp.TestSupport.idle;
import static com.zalvazo.afirewall.inapp.TestSupport.ruleInForce;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvazo.afirewall.inapp.cache.ActiveRuleCache;
import com.zalvazo.afirewall.inapp.contentproviderhelper.NumberListHelper;
import com.zalvazo.afirewall.inapp.kernel.BlockType;
import com.zalvazo.afirewall.inapp.provider.scenes.ScenesCursor;
import com.zalvazo.afirewall.inapp.provider.scenes.ScenesSelection;
import com.zalvazo.afirewall.inapp.rules.EditRuleActivity;
import com.zalvazo.afirewall.inapp.rules.EditRuleOld;
import com.zalvazo.afirewall.inapp.rules.SceneMode;
import com.zalvazo.afirewall.inapp.settings.AFirewallSettingsOld;
import com.zalvazo.afirewall.inapp.settings.AFirewallSettingsUtils;
import com.zalvazo.afirewall.inapp.tracker.SanityTest;
import com.zalvazo.afirewall.inapp.widget.UpdateRule;

import java.io.File;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProgressDialog;

/**
 * The other version's screens, each started by class name, on the seeded database: the default
 * rule (1), the scheduled rules 2 and 3 (off) and the manual rules 4-6.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2400dp")
public class OtherVersionTest {
    private Context mContext;
    /**
     * The cache that freshRuleCache replaced, kept so that tearDown can wait on its executor as
     * well.
     */
    private Object mEarlierCache;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        mEarlierCache = freshRuleCache(mContext);
        // ruleInForce polls up to 200 times with 20 ms sleeps, about 4 s, so each test starts once
        // the default rule 1 is applied.
        assertEquals(1, ruleInForce(1));
    }

    @After
    public void tearDown() throws Exception {
        // Both executors are waited on so that no background refresh is still running when the
        // next test's setUp resets the singletons.
        drain(mEarlierCache);
        drain(ActiveRuleCache.getInstance(mContext));
    }

    @Test
    public void mainGridOpensEachOfItsScreens() {
        Main main = Robolectric.setupActivity(Main.class);
        // Each array's order must match the grid's positions, since position i is clicked and
        // compared with entry i.
        String[] screens = { "ui.activity.HomeActivity", "ProtectedConversation", "rules.SceneMode",
                "settings.AFirewallSettings", "provider.Export", "SubmitComments" };
        String[] runtimeScreens = { "Runtime", "rules.EditRuleActivity", "numbers.group.NumberList", "widget.UpdateRule" };
        for (int i = 0; i < screens.length; i++) {
            // getShortClassName gives a name relative to the package with a leading dot, so
            // substring(1) turns ".rules.SceneMode" into "rules.SceneMode".
            assertEquals(screens[i], opened((GridView) main.findViewById(R.id.Grid), i).getComponent().getShortClassName().substring(1));
        }
        for (int i = 0; i < runtimeScreens.length; i++) {
            Intent opened = opened((GridView) main.findViewById(R.id.runtime_grid), i);
            assertEquals(runtimeScreens[i], opened.getComponent().getShortClassName().substring(1));
            // Of the second grid's screens, only the rule editor at position 1 is checked for a
            // rule id, and it must be rule 1, the one in force since setUp.
            if (i == 1) {
                assertEquals(1, opened.getIntExtra(EditRuleActivity.EditRuleFragment.RULE_ID, -1));
            }
        }
    }

    private static Intent opened(GridView grid, int position) {
        // The view is null and the id equals the position; getNextStartedActivity hands back the
        // intent and takes it off the list, so each click is read once, and a click that started
        // nothing gives null.
        grid.performItemClick(null, position, position);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void runtimeShowsTheStatusOfTheRuleInForce() {
        Activity runtime = Robolectric.setupActivity(Runtime.class);
        ListView list = (ListView) runtime.findViewById(android.R.id.list);
        // text builds rows 1 and 2 through the adapter instead of reading laid-out children.
        assertEquals(mContext.getString(R.string.afirewall_enable_summary), text(list, 1));
        assertEquals(mContext.getString(R.string.active_rule) + ": " + mContext.getString(R.string.default_rule_label),
                text(list, 2));
    }

    @Test
    public void sceneModeListsTogglesAndOpensARule() {
        SceneMode sceneMode = Robolectric.setupActivity(SceneMode.class);
        idle();
        ListView list = (ListView) sceneMode.findViewById(R.id.alarms_list);
        assertEquals(1 + 3, list.getCount());
        // Rule 2 is found by its "2. " label, not by list position.
        View row = rowOf(list, 2);
        row.findViewById(R.id.scencButton).performClick();
        idle();
        // Rule 2 is seeded off, so after the toggle and an idle its enabled column must read 1.
        assertEquals(1, enabled(2));

        row.findViewById(R.id.digitalClock).performClick();
        // The clock view opens the editor, checked by class and by a RULE_ID of 2.
        Intent editor = shadowOf(sceneMode).getNextStartedActivity();
        assertEquals(EditRuleActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(2, editor.getIntExtra(EditRuleActivity.EditRuleFragment.RULE_ID, -1));
    }

    @Test
    public void editRuleOldSavesTheEditedRuleOnLeaving() {
        ActivityController<EditRuleOld> controller = Robolectric.buildActivity(EditRuleOld.class,
                new Intent(mContext, EditRuleOld.class).putExtra(SceneMode.ID, 2)).setup();
        EditRuleOld editor = controller.get();
        // Calls the listener directly to set the label without driving the preference UI.
        editor.onPreferenceChange(editor.findPreference("scene_label"), "Lunch");
        controller.pause().stop().destroy();
        // The provider is read only after pause, stop and destroy, the point at which the test
        // expects the label to be saved.
        ScenesCursor rule = new ScenesSelection().id(2).query(mContext.getContentResolver());
        assertTrue(rule.moveToFirst());
        // The label is stored in the additional column, and the rule keeps type "0".
        assertEquals("Lunch", rule.getAdditional());
        assertEquals("0", rule.getType());
        rule.close();
    }

    @Test
    public void updateRuleSwitchesToTheChosenManualRule() {
        UpdateRule updateRule = Robolectric.setupActivity(UpdateRule.class);
        ListView list = (ListView) updateRule.findViewById(android.R.id.list);
        // row 0 is the scheduled list, then the manual rules 4, 5, 6
        list.performItemClick(list.getChildAt(2), 2, 2);
        updateRule.findViewById(R.id.ok).performClick();
        // Position 2 is the second manual rule, 5; ruleInForce waits for the rule cache to apply
        // it.
        assertEquals(1, enabled(5));
        assertEquals(5, ruleInForce(5));
        assertTrue(updateRule.isFinishing());
    }

    @Test
    public void oldSettingsChangeTheLiveSettings() {
        AFirewallSettingsOld settings = Robolectric.setupActivity(AFirewallSettingsOld.class);
        CheckBoxPreference enable = (CheckBoxPreference) settings.findPreference("afirewall_setup");
        enable.setChecked(false);
        // setChecked alone runs no click handling, so the tree click is fired by hand; both the
        // settings flag and the app's static flag must then be off.
        settings.onPreferenceTreeClick(settings.getPreferenceScreen(), enable);
        assertFalse(AFirewallSettingsUtils.isMonitoringServicesEnabled());
        assertFalse(AFirewallApp.mAFirewallEnable);

        ListPreference newCaller = (ListPreference) settings.findPreference("new_caller");
        // A true return means the change is accepted; setValue then stores it, and the summary
        // becomes entry 1 of the list array.
        assertTrue(settings.onPreferenceChange(newCaller, "1"));
        newCaller.setValue("1");
        assertEquals("1", AFirewallSettingsUtils.getNewCallerAction());
        assertEquals(mContext.getResources().getStringArray(R.array.entries_list_new_incomer_preference)[1],
                newCaller.getSummary());
    }

    @Test
    public void oldSettingsPasswordIsChangedOnlyAfterCheckPassword() {
        // A stored password is needed first, so that the settings screen asks CheckPassword before
        // letting it change.
        AFirewallSettingsUtils.setFirewallValidPassword("1234");
        AFirewallSettingsOld settings = Robolectric.setupActivity(AFirewallSettingsOld.class);
        settings.onPreferenceTreeClick(settings.getPreferenceScreen(), settings.findPreference("firewall_password"));
        Intent check = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(CheckPassword.class.getName(), check.getComponent().getClassName());

        // Each call builds a fresh CheckPassword from the same intent: the wrong password gives
        // RESULT_CANCELED, the right one RESULT_OK.
        assertEquals(Activity.RESULT_CANCELED, checkPassword(check, "4321"));
        int result = checkPassword(check, "1234");
        assertEquals(Activity.RESULT_OK, result);

        // Feeding RESULT_OK back opens the password dialog, filled with the current password.
        shadowOf(settings).receiveResult(check, result, null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText password = (EditText) dialog.findViewById(R.id.firewall_password);
        assertEquals("1234", password.getText().toString());
        password.setText("5678");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The idle lets the positive button's work finish before the stored password is read.
        assertEquals("5678", AFirewallSettingsUtils.getFirewallValidPassword());
    }

    @Test
    public void submitCommentsMailsTheCommentWithTheBackups() throws Exception {
        // One number-list entry is added before the screen opens; each attached file must then be
        // nonempty.
        NumberListHelper.updateNumber("5550199", 0, new BlockType(3), "", NumberListHelper.NumberFormat.CLASSIC, false);
        SubmitComments submit = Robolectric.setupActivity(SubmitComments.class);
        ((EditText) submit.findViewById(R.id.SubmitComments)).setText("It works");
        // Ticks the box that attaches the app's data to the mail.
        submit.findViewById(R.id.is_attach_afirewall_data).performClick();
        submit.findViewById(R.id.SubmitCommentsButton).performClick();
        Intent mail = null;
        // Polls up to 500 times at 20 ms, about 10 s, passing over any other started intent until
        // one has ACTION_SEND_MULTIPLE.
        for (int i = 0; i < 500 && (mail == null || !Intent.ACTION_SEND_MULTIPLE.equals(mail.getAction())); i++) {
            Thread.sleep(20);
            idle();
            mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(mail);
        // The body starts with the typed comment followed by CRLF.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("It works\r\n"));
        ArrayList<Uri> attached = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(3, attached.size());
        for (Uri uri : attached) {
            assertTrue(uri.getPath(), new File(uri.getPath()).length() > 0);
        }
    }

    @Test
    public void sanityTestShowsTheResultsTheFirewallReports() throws Exception {
        SanityTest test = Robolectric.setupActivity(SanityTest.class);
        ((EditText) test.findViewById(R.id.my_own_number)).setText("5550100");
        test.findViewById(R.id.start_to_test).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(SanityTest.isSanityTestEnabled);

        // what the firewall reports as the test message and call come back
        SanityTest.setOutgoingSmsBlockingSanityTestResult(SanityTest.SanityTestResult.SUCCESS);
        SanityTest.setOutgoingSmsPostProcessSanityTestResult(SanityTest.SanityTestResult.SUCCESS);
        // a post-process report before the block step's is dropped, and the countdown goes on
        SanityTest.setIncomingSmsPostProcessSanityTestResult(SanityTest.SanityTestResult.SUCCESS);
        idle();
        // The latest dialog is now the progress dialog, whose message counts down.
        ShadowProgressDialog progress = shadowOf((ProgressDialog) ShadowDialog.getLatestDialog());
        String countdown = progress.getMessage().toString();
        Thread.sleep(1500);
        idle();
        // After 1.5 s the message must differ, showing that the countdown kept going after the
        // early report.
        assertNotEquals(countdown, progress.getMessage().toString());
        SanityTest.setIncomingSmsBlockSanityTestResult(SanityTest.SanityTestResult.SUCCESS);
        // With the block step reported, this post-process failure is counted and leads to the
        // failed SMS-block status.
        SanityTest.setIncomingSmsPostProcessSanityTestResult(SanityTest.SanityTestResult.FAILURE);
        idle();
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The screen then calls the number typed before the test began.
        assertEquals("tel:5550100", call.getDataString());
        SanityTest.setEndCallSanityTestResult(SanityTest.SanityTestResult.SUCCESS);
        SanityTest.setMoveCallLogSanityTestResult(SanityTest.SanityTestResult.SUCCESS);
        idle();

        String passed = mContext.getString(R.string.test_passed);
        assertEquals(passed, ((TextView) test.findViewById(R.id.block_call_status)).getText().toString());
        assertEquals(passed, ((TextView) test.findViewById(R.id.send_sms_status)).getText().toString());
        assertEquals(mContext.getString(R.string.test_failed),
                ((TextView) test.findViewById(R.id.block_sms_status)).getText().toString());
        // With the end-call and call-log results in, the results are shown and the test flag is
        // off again.
        assertFalse(SanityTest.isSanityTestEnabled);
    }

    /** Types the password into a new CheckPassword, presses OK and gives its result code. */
    private int checkPassword(Intent intent, String typed) {
        // The dialog read next is taken to be this activity's, as the latest one shown.
        CheckPassword check = Robolectric.buildActivity(CheckPassword.class, intent).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.firewall_password)).setText(typed);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // OK must close the activity in both outcomes, so the result code is final.
        assertTrue(check.isFinishing());
        return shadowOf(check).getResultCode();
    }

    private static String text(ListView list, int position) {
        // A null convertView makes the adapter inflate a new row, so nothing depends on layout
        // having run.
        return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
    }

    private static View rowOf(ListView list, int id) {
        // Only laid-out children are searched, so a row off screen is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView idView = (TextView) list.getChildAt(i).findViewById(R.id.scene_id);
            if (idView != null && (id + ". ").equals(idView.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        // Fails the test with the rule id when no row carries its "id. " label.
        throw new AssertionError("no row for rule " + id);
    }
}

/*
 * Drives the rule screens under Robolectric on a tall screen: the manual and scheduled tabs of
 * HomeActivity, and EditRuleActivity with its preference fragment. It also covers the
 * ExpandableGroupList picker that the editor starts for a result, the CallForwardingWhenBusy
 * screen, and, called directly, the RuleUtils conflict check and the DaysOfWeek coding. Each test
 * gets a new database and rule cache from setUp, then acts through real clicks and dialog buttons,
 * usually followed by idle() so that posted work finishes before anything is asserted. Results are
 * read from the scenes table, ParameterHelper values, shared preferences and ruleInForce. The
 * private helpers find list rows by the id held in each row's ViewHolder tag, and they open, fill
 * and confirm preference dialogs.
 */
package com.zalvazo.afirewall.inapp.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.zalvazo.afirewall.inapp.TestSupport.drain;
import static com.zalvazo.afirewall.inapp.TestSupport.enabled;
import static com.zalvazo.afirewall.inapp.TestSupport.freshRuleCache;
import static com.zalvazo.afirewall.inapp.TestSupport.idle;
import static com.zalvazo.afirewall.inapp.TestSupport.ruleInForce;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.DialogPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.cache.ActiveRuleCache;
import com.zalvazo.afirewall.inapp.contentproviderhelper.ParameterHelper;
import com.zalvazo.afirewall.inapp.contentproviderhelper.SceneHelper;
import com.zalvazo.afirewall.inapp.provider.scenes.ScenesContentValues;
import com.zalvazo.afirewall.inapp.provider.scenes.ScenesCursor;
import com.zalvazo.afirewall.inapp.provider.scenes.ScenesSelection;
import com.zalvazo.afirewall.inapp.settings.CallForwardingWhenBusy;
import com.zalvazo.afirewall.inapp.ui.activity.HomeActivity;
import com.zalvazo.afirewall.inapp.ui.fragment.FragmentPageAdapter;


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
import org.robolectric.shadows.ShadowToast;

/**
 * The rule tabs of the home screen, the rule editor with its group picker, forwarding when busy,
 * and the conflict check and day coding they rest on. The seed holds the default rule (1), the
 * scheduled rules 2 (22:00-7:59 Mon-Fri) and 3 (22:00-7:59 Sat, Sun) and the manual rules 4-6.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2400dp")
public class RulesTest {
    /**
     * These are the page indices of the two rule tabs in the home screen's ViewPager, as ruleTab
     * passes them to setCurrentItem and getItem.
     */
    private static final int MANUAL_TAB = 0;
    private static final int SCHEDULED_TAB = 1;
    private Context mContext;
    private HomeActivity mHome;
    /**
     * Holds the rule cache that setUp replaced; tearDown drains it together with the current
     * cache.
     */
    private Object mEarlierCache;

    /**
     * The open helper and the rule cache are process-wide singletons: each test gets them anew, on
     * its own application and a new database, once the refreshes of the earlier ones are done.
     */
    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        mEarlierCache = freshRuleCache(mContext);
        // With no other rule switched on, the default rule 1 is in force, and each test takes that
        // as its starting point.
        assertEquals(1, ruleInForce(1));
    }

    /**
     * Both caches are drained after each test, so their work is finished before the next test
     * replaces the singletons.
     */
    @After
    public void tearDown() throws Exception {
        drain(mEarlierCache);
        drain(ActiveRuleCache.getInstance(mContext));
    }

    @Test
    public void manualRuleTurnedOnTurnsTheOthersOffAndIsInForce() {
        // The stored start time has the form <millis>#<rule id>, as the later check for "#4"
        // shows; it is written for rule 5 before rule 5 is enabled directly.
        ParameterHelper.setValue("manual_rule_start_time", System.currentTimeMillis() + "#5");
        SceneHelper.enableScene(5, true);
        assertEquals(5, ruleInForce(5));
        RuleBaseFragment tab = ruleTab(MANUAL_TAB);
        assertTrue(box(tab, 5).isChecked());

        // Switching rule 4 on from its checkbox turns the other manual rules off, so only one
        // manual rule is on at a time, and it rewrites the start time's id to 4.
        box(tab, 4).performClick();
        idle();
        assertEquals(1, enabled(4));
        assertEquals(0, enabled(5));
        assertEquals(0, enabled(6));
        assertTrue(box(tab, 4).isChecked());
        assertFalse(box(tab, 5).isChecked());
        assertTrue(ParameterHelper.getValue("manual_rule_start_time", "").endsWith("#4"));
        assertEquals(4, ruleInForce(4));

        // Switching the only enabled manual rule off again leaves the default rule 1 in force.
        box(tab, 4).performClick();
        idle();
        assertEquals(0, enabled(4));
        assertFalse(box(tab, 4).isChecked());
        assertEquals(1, ruleInForce(1));
    }

    @Test
    public void scheduledRuleThatOverlapsAnEnabledRuleIsRefused() {
        // These are two extra Monday-only rules (days 1), both disabled: 23:00-23:30 and
        // 21:00-23:00.
        long late = scheduled(23, 0, 23, 30, 1, 0);
        long overlapping = scheduled(21, 0, 23, 0, 1, 0);
        RuleBaseFragment tab = ruleTab(SCHEDULED_TAB);

        // Rule 2 starts disabled in the seed, and its checkbox switches it on without any
        // conflict.
        box(tab, 2).performClick();
        idle();
        assertEquals(1, enabled(2));
        assertTrue(box(tab, 2).isChecked());

        // Rule 2 runs 22:00-7:59 on Monday too.
        box(tab, late).performClick();
        idle();
        // The refusal toast joins the conflict text, the id of the clashing rule, a dot and that
        // rule's label, here the good_night string; the refused rule stays disabled and its box
        // unchecked.
        assertEquals(mContext.getString(R.string.scene_conflict) + "2."
                + mContext.getString(R.string.good_night), ShadowToast.getTextOfLatestToast());
        assertEquals(0, enabled(late));
        assertFalse(box(tab, late).isChecked());

        // An enabled rule that overlaps another still goes off.
        SceneHelper.enableScene((int) overlapping, true);
        idle();
        assertTrue(box(tab, overlapping).isChecked());
        // enableScene above switched the overlapping rule on even though its 21:00-23:00 Monday
        // slot crosses rule 2's 22:00 start; turning it off from its box still goes through.
        box(tab, overlapping).performClick();
        idle();
        assertEquals(0, enabled(overlapping));
        assertFalse(box(tab, overlapping).isChecked());
    }

    @Test
    public void rulesAreAddedUpToTheLimitAndDeleted() {
        // The seed's six rules plus these seven manual rules make 13 rows in the scenes table.
        for (int i = 0; i < 7; i++) {
            SceneHelper.addScene(false);
        }
        RuleBaseFragment tab = ruleTab(MANUAL_TAB);
        assertEquals(11, tab.getListView().getChildCount());

        // The add button inserts a manual rule (type "1") as the 14th row and starts
        // EditRuleActivity with the new id in its rule_id extra; ordering by id in descending
        // order puts the new row first.
        tab.getView().findViewById(R.id.add_new_rule).performClick();
        idle();
        ScenesCursor newest = new ScenesSelection().orderById(true).query(mContext.getContentResolver());
        assertTrue(newest.moveToFirst());
        long id = newest.getId();
        assertEquals("1", newest.getType());
        newest.close();
        Intent editor = shadowOf(mHome).getNextStartedActivity();
        assertEquals(EditRuleActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals((int) id, editor.getIntExtra("rule_id", -1));

        // A second add is refused with the max_scenes toast, and the table stays at 14 rows, which
        // is where adding stops.
        tab.getView().findViewById(R.id.add_new_rule).performClick();
        idle();
        assertEquals(mContext.getString(R.string.max_scenes), ShadowToast.getTextOfLatestToast());
        assertEquals(14, new ScenesSelection().query(mContext.getContentResolver()).getCount());

        // A long press on the row's clock opens a menu, and its first item asks for confirmation;
        // the positive button then deletes the rule, leaving 13 rows.
        row(tab, id).findViewById(R.id.digitalClock).performLongClick();
        idle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        menu.getListView().performItemClick(null, 0, 0);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, new ScenesSelection().id(id).query(mContext.getContentResolver()).getCount());

        // On the other tab a scheduled rule is added, for every day.
        RuleBaseFragment scheduled = ruleTab(SCHEDULED_TAB);
        // The scheduled tab's button adds a type "0" rule with all seven day bits (127) set, which
        // brings the table back to 14 rows.
        scheduled.getView().findViewById(R.id.add_new_rule).performClick();
        idle();
        newest = new ScenesSelection().orderById(true).query(mContext.getContentResolver());
        assertTrue(newest.moveToFirst());
        assertEquals("0", newest.getType());
        assertEquals(127, (int) newest.getDaysofweek());
        newest.close();

        // The default rule offers no removal.
        Dialog before = ShadowDialog.getLatestDialog();
        // If the long press opens nothing, the latest dialog is still the earlier one; a dialog
        // that opens and is already dismissed also passes this check.
        row(scheduled, 1).findViewById(R.id.digitalClock).performLongClick();
        idle();
        assertTrue(ShadowDialog.getLatestDialog() == before || !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void editedRuleIsSavedWhenTheEditorClosesAndShownAgain() {
        // Rule 3 is switched on so the save can be checked to keep it enabled, and a Saturday-only
        // (days 32) rule for 12:00-14:00 is enabled for the conflict check to hit.
        SceneHelper.enableScene(3, true);
        scheduled(12, 0, 14, 0, 32, 1);
        ActivityController<EditRuleActivity> controller = editor(3);
        EditRuleActivity.EditRuleFragment f = fragment(controller);

        type(f, "scene_label", "Weekend nights");
        // 13:00 would overlap the Saturday rule 12:00-14:00.
        setTime(f, "time", 13, 0);
        // Rule 3 still ends at 7:59 after midnight, so a 13:00 Saturday start meets the
        // 12:00-14:00 rule and the change is refused with the conflict toast.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(mContext.getString(R.string.scene_conflict)));
        setTime(f, "time", 23, 0);
        setTime(f, "sceneendtime", 6, 30);
        click(f, "group_repeat_week");
        AlertDialog days = (AlertDialog) ((DialogPreference) f.findPreference("group_repeat_week")).getDialog();
        // Item 0 of the day list is Monday: rule 3's Saturday and Sunday (32 + 64 = 96) plus
        // Monday (1) give the 97 that is saved below.
        days.getListView().performItemClick(null, 0, 0);
        positive(days);

        // Toggling groups 0, 1 and 16 with accept turns 0x40010000 into 0x40000003: bits 0 and 1
        // come on and bit 16 goes off. The SMS picker starts at 1 and, after toggling 0 and 1 with
        // block, returns 2.
        assertEquals(0x40000003, pickGroups(controller, f, "call_block_mode", 0x40010000, new int[] {0, 1, 16}, true));
        assertEquals(2, pickGroups(controller, f, "scene_sms_block_mode", 1, new int[] {0, 1}, false));

        // Hang-up mode 2 shows a tips dialog and the ring-time preference. Mode 1 then removes
        // that preference, yet the 3000 ms typed in the meantime is still saved.
        choose(f, "rule_hangup_mode", 2);
        assertEquals(mContext.getString(R.string.tips),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        type(f, "hangup_mode_ring_time", "3000");
        assertEquals("3000" + mContext.getString(R.string.milliseconds), f.findPreference("hangup_mode_ring_time").getSummary());
        choose(f, "rule_hangup_mode", 1);
        assertNull(f.findPreference("hangup_mode_ring_time"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the dialog opened by mode 1 is confirmed, the latest dialog is again a tips
        // dialog.
        idle();
        assertEquals(mContext.getString(R.string.tips),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        // 1500 is refused with the input_integer toast, while 200 is accepted and stored under its
        // key in the default shared preferences.
        type(f, "answer_hold_time", "1500");
        assertEquals(mContext.getString(R.string.input_integer), ShadowToast.getTextOfLatestToast());
        type(f, "answer_hold_time", "200");
        assertEquals("200", PreferenceManager.getDefaultSharedPreferences(mContext).getString("answer_hold_time", ""));

        // Each setup row is opened before its content, people and limit preferences are filled;
        // both setup flags are saved as 1.
        click(f, "sms_response_setup");
        type(f, "sms_response_content_preference", "Busy now");
        choose(f, "sms_response_people_preference", 2);
        type(f, "response_times_to_call_blocker", "3");
        click(f, "blocked_sms_response_setup");
        type(f, "blocked_sms_response_content_preference", "Later");
        choose(f, "blocked_sms_response_people_preference", 1);
        type(f, "response_times_to_message_blocker", "4");
        // The two response limits reach ParameterHelper as soon as they are typed, before the
        // editor closes, and are not stored in the rule row.
        assertEquals("3", ParameterHelper.getValue("callersmslimit", ""));
        assertEquals("4", ParameterHelper.getValue("textersmslimit", ""));

        // Pausing, stopping and destroying the editor is the step that writes the edited values to
        // rule 3's row.
        controller.pause().stop().destroy();
        ScenesCursor c = new ScenesSelection().id(3).query(mContext.getContentResolver());
        assertTrue(c.moveToFirst());
        assertEquals("Weekend nights", c.getAdditional());
        assertEquals(23, (int) c.getHour());
        assertEquals(0, (int) c.getMinutes());
        assertEquals(6, (int) c.getSceneendhours());
        assertEquals(30, (int) c.getSceneendminutes());
        assertEquals(97, (int) c.getDaysofweek());
        assertEquals(0x40000003, (int) c.getBlockmode());
        assertEquals(2, (int) c.getSmsblockmode());
        assertEquals(1, (int) c.getHangupmode());
        assertEquals(3000, (int) c.getRingtime());
        assertEquals(1, (int) c.getSmsresponsesetup());
        assertEquals("Busy now", c.getSmsresponsecontent());
        assertEquals(2, (int) c.getSmsresponsepeople());
        assertEquals(1, (int) c.getSmssmsresponsesetup());
        assertEquals("Later", c.getSmssmsresponsecontent());
        assertEquals(1, (int) c.getSmssmsresponsepeople());
        assertEquals(1, (int) c.getEnabled());
        c.close();

        // A new editor on rule 3 shows the saved values: times in 12-hour form, the days as
        // DaysOfWeek's text, and hang-up mode 1 as the list value.
        f = fragment(editor(3));
        assertEquals("Weekend nights", f.findPreference("scene_label").getSummary());
        assertEquals("11:00 PM", f.findPreference("time").getSummary().toString());
        assertEquals("6:30 AM", f.findPreference("sceneendtime").getSummary().toString());
        assertEquals(new DaysOfWeek(97).toString(mContext, true), f.findPreference("group_repeat_week").getSummary());
        assertEquals("1", ((android.preference.ListPreference) f.findPreference("rule_hangup_mode")).getValue());
        assertEquals("Busy now", ((EditTextPreference) f.findPreference("sms_response_content_preference")).getText());
        assertEquals("3", f.findPreference("response_times_to_call_blocker").getSummary());
    }

    @Test
    public void manualRuleDurationIsEditedAndTheDefaultRuleKeepsItsSchedule() {
        ActivityController<EditRuleActivity> controller = editor(4);
        EditRuleActivity.EditRuleFragment f = fragment(controller);
        // A manual rule has no start-time preference, only a duration, and 1 h 30 min is saved as
        // 90 minutes.
        assertNull(f.findPreference("time"));
        setTime(f, "sceneduration", 1, 30);
        controller.pause().stop().destroy();
        ScenesCursor c = new ScenesSelection().id(4).query(mContext.getContentResolver());
        assertTrue(c.moveToFirst());
        assertEquals(90, (int) c.getDuration());
        c.close();

        // The default rule's start, end and days can't be changed, because their preferences are
        // disabled.
        f = fragment(editor(1));
        assertFalse(f.findPreference("time").isEnabled());
        assertFalse(f.findPreference("sceneendtime").isEnabled());
        assertFalse(f.findPreference("group_repeat_week").isEnabled());
    }

    @Test
    public void forwardingWhenBusyKeepsTheCodesAndDials() throws Exception {
        // From the editor: hang-up mode 0 offers forwarding.
        EditRuleActivity.EditRuleFragment f = fragment(editor(2));
        click(f, "hangup_mode");
        Intent forwarding = shadowOf(f.getActivity()).getNextStartedActivity();
        assertEquals(CallForwardingWhenBusy.class.getName(), forwarding.getComponent().getClassName());

        // Robolectric only records the started intent, so the forwarding screen is built here on
        // its own.
        CallForwardingWhenBusy screen = Robolectric.buildActivity(CallForwardingWhenBusy.class).setup().get();
        // The carrier is unknown: a popup says so shortly after the screen opens.
        for (int i = 0; i < 100 && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() == null; i++) {
            // The loop runs at most 100 rounds of 20 ms, about two seconds, calling idle() each
            // time so the delayed popup can be posted.
            Thread.sleep(20);
            idle();
        }
        TextView hint = (TextView) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView()).getChildAt(0);
        assertEquals(mContext.getString(R.string.not_customized), hint.getText().toString());
        EditText code = (EditText) screen.findViewById(R.id.mmi_code);
        EditText number = (EditText) screen.findViewById(R.id.forward_number);
        // With nothing saved, the number field shows ten zeros; OK dials the code, the number and
        // a closing #, then finishes the screen.
        assertEquals("0000000000", number.getText().toString());
        code.setText("**67*");
        number.setText("5550100");
        screen.findViewById(R.id.ok).performClick();
        assertEquals("**67*5550100#", dialled(screen));
        assertTrue(screen.isFinishing());

        // Reopening the screen shows the code and number saved by the last OK.
        screen = Robolectric.buildActivity(CallForwardingWhenBusy.class).setup().get();
        idle();
        assertEquals("**67*", ((EditText) screen.findViewById(R.id.mmi_code)).getText().toString());
        assertEquals("5550100", ((EditText) screen.findViewById(R.id.forward_number)).getText().toString());
        ((Spinner) screen.findViewById(R.id.forwarded_number_type)).setSelection(3);
        idle();
        ((EditText) screen.findViewById(R.id.mmi_code)).setText("*#67#");
        // With type 3 selected, only the code is dialled, with no number and no # appended.
        screen.findViewById(R.id.ok).performClick();
        assertEquals("*#67#", dialled(screen));

        screen = Robolectric.buildActivity(CallForwardingWhenBusy.class).setup().get();
        idle();
        ((Spinner) screen.findViewById(R.id.forwarded_number_type)).setSelection(4);
        idle();
        // Type 4 hides the number field and the # sign, and again only the code is dialled.
        assertEquals(View.GONE, screen.findViewById(R.id.forward_number).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.pound).getVisibility());
        ((EditText) screen.findViewById(R.id.mmi_code)).setText("##67#");
        screen.findViewById(R.id.ok).performClick();
        assertEquals("##67#", dialled(screen));

        screen = Robolectric.buildActivity(CallForwardingWhenBusy.class).setup().get();
        idle();
        // The shared text carries the activate code saved earlier, and the code dialled under type
        // 4 appears in it as the deactivate code.
        screen.findViewById(R.id.share_the_info).performClick();
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Activate code:**67*"));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Deactivate code:##67#"));
        screen.findViewById(R.id.tips).performClick();
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void drawerOpensTheEditorOnTheRuleInForce() {
        // Rule 5 is put in force before the home screen is built, so the drawer action targets it.
        ParameterHelper.setValue("manual_rule_start_time", System.currentTimeMillis() + "#5");
        SceneHelper.enableScene(5, true);
        assertEquals(5, ruleInForce(5));
        mHome = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        NavigationView drawer = (NavigationView) mHome.findViewById(R.id.nav_view);
        // The drawer's active-rule item opens the editor with the id of the rule in force in its
        // rule_id extra.
        drawer.getMenu().performIdentifierAction(R.id.navigation_drawer_activerule, 0);
        idle();
        Intent intent = shadowOf(mHome).getNextStartedActivity();
        assertEquals(5, intent.getIntExtra("rule_id", -1));
        EditRuleActivity editor = Robolectric.buildActivity(EditRuleActivity.class, intent).setup().get();
        idle();
        assertEquals(mContext.getString(R.string.manual_meeting_scene), editor.getTitle().toString());
    }

    @Test
    public void conflictCheckCoversSameDaysOvernightAndDisjointRules() {
        // Both extra rules are enabled, while seed rules 2 and 3 stay disabled and take no part in
        // the checks.
        long evening = scheduled(18, 0, 20, 0, 1, 1);          // Monday
        long overnight = scheduled(23, 0, 2, 0, 12, 1);        // Wednesday and Thursday nights
        // A rule whose start equals its end, 9:00-9:00, is refused with scene_can_not_enable; an
        // id of -1 matches no rule, so no row is skipped.
        assertEquals(mContext.getString(R.string.scene_can_not_enable), RuleUtils.isConflict(-1, 9, 0, 9, 0, new DaysOfWeek(1)));
        // Same day, overlapping or enclosing.
        assertTrue(RuleUtils.isConflict(-1, 19, 0, 21, 0, new DaysOfWeek(1)).endsWith(evening + ".Label"));
        // 17:00-21:00 on Monday and Tuesday (1 + 2 = 3) encloses evening on their shared Monday.
        assertTrue(RuleUtils.isConflict(-1, 17, 0, 21, 0, new DaysOfWeek(3)).endsWith(evening + ".Label"));
        // Touching ends, another day, the rule itself, and the disabled seed rules don't clash.
        assertNull(RuleUtils.isConflict(-1, 20, 0, 21, 0, new DaysOfWeek(1)));
        assertNull(RuleUtils.isConflict(-1, 18, 0, 20, 0, new DaysOfWeek(2)));
        // Passing evening's own id skips that rule, so the same overlapping times pass.
        assertNull(RuleUtils.isConflict((int) evening, 19, 0, 21, 0, new DaysOfWeek(1)));
        // Overnight: the other rule runs past midnight into a shared next day, or this one does.
        assertTrue(RuleUtils.isConflict(-1, 1, 0, 3, 0, new DaysOfWeek(12)).endsWith(overnight + ".Label"));
        // 3:00-5:00 starts after that tail has ended at 2:00.
        assertNull(RuleUtils.isConflict(-1, 3, 0, 5, 0, new DaysOfWeek(12)));
        // 22:00-1:00 from Wednesday runs into overnight's 23:00 Wednesday start.
        assertTrue(RuleUtils.isConflict(-1, 22, 0, 1, 0, new DaysOfWeek(4)).endsWith(overnight + ".Label"));
        // 17:00-1:00 from Monday overlaps evening before midnight.
        assertTrue(RuleUtils.isConflict(-1, 17, 0, 1, 0, new DaysOfWeek(1)).endsWith(evening + ".Label"));
        // 21:00-1:00 from Monday starts after evening ends and runs into Tuesday, when neither
        // enabled rule runs; disabled rule 2's Monday 22:00 start doesn't count.
        assertNull(RuleUtils.isConflict(-1, 21, 0, 1, 0, new DaysOfWeek(1)));
    }

    @Test
    public void daysOfWeekAreCodedMondayFirst() {
        // Bit n stands for day n with Monday as 0, so 1 | 4 | 64 = 69 sets Monday, Wednesday and
        // Sunday.
        DaysOfWeek days = new DaysOfWeek(1 | 4 | 64);
        assertTrue(days.isSet(0));
        assertFalse(days.isSet(1));
        assertTrue(days.isSet(2));
        assertTrue(days.isSet(6));
        assertEquals(69, days.getCoded());
        assertEquals("Mon, Wed, Sun", days.toString(mContext, false));
        // All seven bits read as every_day; an empty set gives an empty string, or the never text
        // when the second argument is true.
        assertEquals(mContext.getString(R.string.every_day), new DaysOfWeek(127).toString(mContext, false));
        assertEquals("", new DaysOfWeek(0).toString(mContext, false));
        assertEquals(mContext.getString(R.string.never), new DaysOfWeek(0).toString(mContext, true));
        // set copies the coded days into another instance.
        DaysOfWeek copy = new DaysOfWeek();
        copy.set(days);
        assertEquals(69, copy.mDays);
    }

    /**
     * Each call builds a new HomeActivity and keeps it in mHome, where the add test reads the
     * started editor intent; the returned fragment is the adapter's item for that page.
     */
    private RuleBaseFragment ruleTab(int index) {
        mHome = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        ViewPager pager = (ViewPager) mHome.findViewById(R.id.viewPager);
        pager.setCurrentItem(index);
        idle();
        return (RuleBaseFragment) ((FragmentPageAdapter) pager.getAdapter()).getItem(index);
    }

    /**
     * Only the list's current child views are searched, so the rule's row must be laid out; the
     * row is matched on the rule id in its ViewHolder tag, and a missing row fails the test.
     */
    private static View row(RuleBaseFragment tab, long id) {
        ListView list = tab.getListView();
        for (int i = 0; i < list.getChildCount(); i++) {
            Object tag = list.getChildAt(i).getTag();
            if (tag instanceof RuleBaseFragment.ViewHolder && ((RuleBaseFragment.ViewHolder) tag).mRuleId == id) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row for rule " + id);
    }

    private static CheckBox box(RuleBaseFragment tab, long id) {
        return (CheckBox) row(tab, id).findViewById(R.id.scencButton);
    }

    /** A scheduled rule labelled "Label"; days as coded by DaysOfWeek. */
    private long scheduled(int hour, int minutes, int endHour, int endMinutes, int days, int enabled) {
        long id = Long.parseLong(SceneHelper.addScene(true).getPathSegments().get(1));
        new ScenesContentValues().putHour(hour).putMinutes(minutes).putSceneendhours(endHour)
                .putSceneendminutes(endMinutes).putDaysofweek(days).putEnabled(enabled)
                .update(mContext, new ScenesSelection().id(id));
        return id;
    }

    private ActivityController<EditRuleActivity> editor(int id) {
        // The rule id goes in the rule_id extra, the same key that the add button and the drawer
        // use.
        ActivityController<EditRuleActivity> controller = Robolectric.buildActivity(EditRuleActivity.class,
                new Intent(mContext, EditRuleActivity.class).putExtra("rule_id", id)).setup();
        idle();
        return controller;
    }

    private static EditRuleActivity.EditRuleFragment fragment(ActivityController<EditRuleActivity> controller) {
        // The editor's fragment is held by the framework fragment manager under
        // android.R.id.content.
        return (EditRuleActivity.EditRuleFragment) controller.get().getFragmentManager()
                .findFragmentById(android.R.id.content);
    }

    /** Taps the preference's row in the fragment's list. */
    private static void click(PreferenceFragment f, String key) {
        // The row is found by the preference object itself in the list adapter, so a preference
        // that is not in the list fails the test.
        Preference pref = f.findPreference(key);
        ListView list = (ListView) f.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == pref) {
                list.performItemClick(null, i, adapter.getItemId(i));
                idle();
                return;
            }
        }
        fail("not on screen: " + key);
    }

    private static void type(PreferenceFragment f, String key, String text) {
        click(f, key);
        EditTextPreference pref = (EditTextPreference) f.findPreference(key);
        // The text is set in the dialog's field and confirmed, so the preference's change handling
        // runs as it would for a user.
        pref.getEditText().setText(text);
        positive((AlertDialog) pref.getDialog());
    }

    private static void choose(PreferenceFragment f, String key, int index) {
        // The index is passed as both the position and the id of the dialog's list item.
        click(f, key);
        ((AlertDialog) ((DialogPreference) f.findPreference(key)).getDialog()).getListView()
                .performItemClick(null, index, index);
        idle();
    }

    private static void setTime(PreferenceFragment f, String key, int hour, int minute) {
        click(f, key);
        // This expects the row click to have opened a TimePickerDialog as the latest dialog.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        positive(picker);
    }

    private static void positive(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Opens the group picker from the editor, sets the groups as given (toggling the listed ids)
     * and the accept/block choice, presses done and hands the result back; returns the result.
     */
    private static int pickGroups(ActivityController<EditRuleActivity> controller, PreferenceFragment f,
                                  String key, int current, int[] toggle, boolean accept) {
        click(f, key);
        // peek leaves the request queued, so the second fetch below still finds it when the result
        // is handed back.
        Intent request = shadowOf(controller.get()).peekNextStartedActivityForResult().intent;
        assertEquals(ExpandableGroupList.class.getName(), request.getComponent().getClassName());
        // The editor passes the value currently stored as the picker's default selection.
        assertEquals(current, request.getIntExtra(ExpandableGroupList.DEFAULT_SELECTION, -1));
        ExpandableGroupList picker = Robolectric.buildActivity(ExpandableGroupList.class, request).setup().get();
        idle();
        ListView list = (ListView) picker.findViewById(android.R.id.list);
        for (int id : toggle) {
            boolean found = false;
            // Each listed group id must have a laid-out row, and clicking that row's checkbox
            // flips the group.
            for (int i = 0; i < list.getChildCount(); i++) {
                Object tag = list.getChildAt(i).getTag();
                if (tag instanceof ExpandableGroupList.ViewHolder && ((ExpandableGroupList.ViewHolder) tag).mId == id) {
                    list.getChildAt(i).findViewById(R.id.is_enable).performClick();
                    found = true;
                }
            }
            assertTrue("group " + id, found);
        }
        ((RadioGroup) picker.findViewById(R.id.action_to_be_taken)).check(accept ? R.id.accept : R.id.block);
        picker.findViewById(R.id.done).performClick();
        // The picker returns its value as the result code with no data intent, and the editor
        // receives it that way.
        int result = shadowOf(picker).getResultCode();
        shadowOf(controller.get()).receiveResult(shadowOf(controller.get()).getNextStartedActivityForResult().intent,
                result, null);
        idle();
        return result;
    }

    /**
     * Checks that the last started activity is ACTION_CALL and returns the scheme-specific part of
     * its data URI, which is the dialled code.
     */
    private static String dialled(android.app.Activity screen) {
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        return call.getData().getSchemeSpecificPart();
    }
}

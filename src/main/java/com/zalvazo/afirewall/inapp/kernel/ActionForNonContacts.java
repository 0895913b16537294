/*
 * Lets the user block or whitelist a number that is neither a contact nor in any number list.
 * Detection code calls the static isStartAction, which checks the contacts and number-list caches
 * and, only when both miss, starts this activity with the number in the INCOMING_NUMBER extra.
 * onCreate closes the home screen, shows the number and wires three buttons. Block and whitelist
 * both go through putNumberToDatabase, which stores the number for calls and messages, shows a
 * result toast and finishes.
 */
package com.zalvazo.afirewall.inapp.kernel;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.baseactivity.AFirewallBaseAppCompatActivity;
import com.zalvazo.afirewall.inapp.cache.ContactsCache;
import com.zalvazo.afirewall.inapp.cache.NumberListCache;
import com.zalvazo.afirewall.inapp.contentproviderhelper.NumberListHelper;
import com.zalvazo.afirewall.inapp.ui.activity.HomeActivity;

/**
 * Block it?
 * Asks whether to block or whitelist an incoming number that is neither a contact nor in a number list.
 */
public class ActionForNonContacts extends AFirewallBaseAppCompatActivity {
    /**
     * Intent extra key that isStartAction writes and onCreate reads; both sides must use this same
     * constant.
     */
    public final static String INCOMING_NUMBER = "INCOMING_NUMBER";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The home activity is reached through a static reference and closed first so only this
        // prompt stays in front; any exception from finish is ignored so the prompt is still
        // shown.
        if(HomeActivity.mMainActivity != null) {
            try {
                HomeActivity.mMainActivity.finish();
            } catch (Exception e) {
            }
        }

        // With no extras at all the activity finishes at once without showing a layout.
        Bundle xBundle = getIntent().getExtras();
        if(xBundle != null){
            if(xBundle.containsKey(INCOMING_NUMBER)) {
                final String number = xBundle.getString(INCOMING_NUMBER);
                setContentView(R.layout.action_for_non_contacts);

                TextView numberIndicationView = (TextView)findViewById(R.id.number_indication);
                // The prompt text is the raw number with the resource string appended directly, so
                // the resource supplies its own leading space or punctuation.
                numberIndicationView.setText(number + getResources().getString(R.string.non_contact_notify));

                Button blockit = (Button)findViewById(R.id.blockit);
                Button dismissButton = (Button)findViewById(R.id.dismiss);
                blockit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Block passes 0 as the second argument to putNumberToDatabase and
                        // whitelist passes 1; that int is forwarded unchanged to
                        // NumberListHelper.updateNumber.
                        putNumberToDatabase(number, 0);
                        finish();
                    }
                });

                Button whitelist = (Button)findViewById(R.id.whitelist);
                whitelist.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        putNumberToDatabase(number, 1);
                        finish();
                    }
                });

                dismissButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

                TextView appNameTextView = (TextView) findViewById(R.id.app_name);
                // Each span covers exactly one character of the nine-letter title, so index 1
                // ('F') takes the red style and index 2 ('i') the blue style; changing the text
                // length means redoing these offsets.
                SpannableString ss = new SpannableString("aFirewall");
                ss.setSpan(new TextAppearanceSpan(this, R.style.AppNameMainStyle), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new TextAppearanceSpan(this, R.style.AppNameRedStyle), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new TextAppearanceSpan(this, R.style.AppNameBlueStyle), 2, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new TextAppearanceSpan(this, R.style.AppNameMainStyle), 3, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new TextAppearanceSpan(this, R.style.AppNameRedStyle), 4, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new TextAppearanceSpan(this, R.style.AppNameMainStyle), 5, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new TextAppearanceSpan(this, R.style.AppNameBlueStyle), 6, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new TextAppearanceSpan(this, R.style.AppNameMainStyle), 7, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new TextAppearanceSpan(this, R.style.AppNameMainStyle), 8, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The font is read from the app assets on every creation; createFromAsset throws
                // if the asset path does not exist.
                Typeface tf = Typeface.createFromAsset(this.getAssets(), "fonts/times.ttf");
                appNameTextView.setTypeface(tf);
                appNameTextView.setText(ss, TextView.BufferType.SPANNABLE);
            }
        } else {
            finish();
        }
    }

    /**
     * @param number phone number
     */
    public static void isStartAction(final String number) {
        boolean isContact = false;
        // Any non-null result from the contact lookup counts as a contact.
        if (ContactsCache.getInstance().getContactInfoForBlocking(number) != null) {
            isContact = true;
        }
        boolean isInList = NumberListCache.init().isNumberInNumberList(number);

        if (!isContact && !isInList) {
            // The activity is started from the application context rather than from an activity,
            // which Android only allows with FLAG_ACTIVITY_NEW_TASK.
            AFirewallApp.mContext.startActivity(new Intent(AFirewallApp.mContext, ActionForNonContacts.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(INCOMING_NUMBER, number));
        }
    }

    private boolean putNumberToDatabase(final String number, final int priority) {
        String _number = number;
        // Blank numbers are stored under the fixed label "Unknown and private", the same label
        // Controller.isBlock assigns to unknown callers, and with SIP format instead of CLASSIC.
        if(Utils.isBlankNumber(number)) {
            _number = "Unknown and private";
        }

        // Every saved entry covers both calls and messages (value 3).
        BlockType blockTypes = new BlockType(BlockType.BLOCKTYPE_CALL_AND_MESSAGE);
        NumberListHelper.NumberFormat formatType = NumberListHelper.NumberFormat.CLASSIC;
        if("Unknown and private".equals(_number)) {
            formatType = NumberListHelper.NumberFormat.SIP;
        }

        boolean isPrimaryKeyExist = NumberListHelper.updateNumber(_number, priority, blockTypes, "", formatType, false);
        if(isPrimaryKeyExist) {
            Toast.makeText(ActionForNonContacts.this, R.string.done, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(ActionForNonContacts.this, R.string.failure, Toast.LENGTH_LONG).show();
        }
        // The outcome reaches the user only through the toast; the method returns true whether or
        // not the update succeeded.
        finish();

        return true;
    }
}

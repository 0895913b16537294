/*
 * Restores scene rules from rules.xml. A SAX handler builds one Rule per rule element, and
 * doInBackground writes each Rule to the scenes provider, updating the row whose additional text
 * matches and inserting a new row otherwise. Rule carries the parsed fields and turns them into
 * ContentValues whose keys are the same names as the XML tags. isSameAsOneOfDB does the matching
 * by querying every scene and comparing only the additional field through Rule.compareTo. Nothing
 * is written unless the whole file parses.
 */
package com.zalvazo.afirewall.inapp.exportimport;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;

import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.provider.scenes.ScenesColumns;
import com.zalvazo.afirewall.inapp.provider.scenes.ScenesCursor;
import com.zalvazo.afirewall.inapp.provider.scenes.ScenesSelection;
import com.zalvazo.afirewall.inapp.utils.BackupAndRestore;
import com.zalvazo.afirewall.inapp.utils.Mathmatics;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ImportRulesModel extends ImportBaseModel {
    /**
     * Holds one parsed rule. Int fields that the file leaves unset stay 0, mAdditional starts as
     * "", and the other string fields start as null.
     */
    public static class Rule implements Comparable<Rule> {
        public int mStartHour;
        public int mStartMinute;
        public int mEndHour;
        public int mEndMinute;
        public int mDaysOfWeek;
        public boolean mEnabled;

        public int mBlockMode;
        public int mHangupMode;

        public int mSmsBlockMode;

        public int mCallSmsResponseSetup;
        public String mCallSmsResponseContent;
        public int mCallSmsResponsePeople;

        public int mSmsSmsResponseSetup;
        public String mSmsSmsResponseContent;
        public int mSmsSmsResponsePeople;

        public String mAdditional = "";

        public int mDuration;
        public String mType;
        public int mRingTime;

        public int mSystemDefault;//1 indicates this scene is default, 0 indicates it is not the default scene
        @Override
        public int compareTo(final Rule another) {
            // Returns 1 when both rules have equal additional text and 0 otherwise, so it works as
            // an equality test on that one field rather than as an ordering. A null mAdditional on
            // the other rule gives 0.
            return mAdditional.equals(another.mAdditional) ? 1 : 0;
        }

        /**
         * The keys match the element names read by RuleSaxParserHandler. enabled is written as the
         * string "1" or "0", while the file carries "true" or "false".
         */
        public ContentValues toContentValues() {
            final ContentValues ruleValue = new ContentValues();
            ruleValue.put("enabled", mEnabled ? "1" : "0");
            ruleValue.put("hour", mStartHour);
            ruleValue.put("minutes", mStartMinute);
            ruleValue.put("sceneendhours", mEndHour);
            ruleValue.put("sceneendminutes", mEndMinute);
            ruleValue.put("daysofweek", mDaysOfWeek);
            ruleValue.put("blockMode", mBlockMode);
            ruleValue.put("hangupMode", mHangupMode);
            ruleValue.put("smsblockmode", mSmsBlockMode);
            ruleValue.put("smsresponsesetup", mCallSmsResponseSetup);
            ruleValue.put("smsresponsecontent", mCallSmsResponseContent);
            ruleValue.put("smsresponsepeople", mCallSmsResponsePeople);
            ruleValue.put("smssmsresponsesetup", mSmsSmsResponseSetup);
            ruleValue.put("smssmsresponsecontent", mSmsSmsResponseContent);
            ruleValue.put("smssmsresponsepeople", mSmsSmsResponsePeople);
            ruleValue.put("additional", mAdditional);
            ruleValue.put("duration", mDuration);
            ruleValue.put("type", mType);
            ruleValue.put("ringtime", mRingTime);
            ruleValue.put("systemDefault",mSystemDefault);
            return ruleValue;
        }
    }

    /**
     * Handles a document of rule elements. Field tags before the first rule element are dropped
     * because mRule is null, and tag names match case-insensitively. Text is gathered per element
     * in builder, which startElement renews.
     */
    private class RuleSaxParserHandler extends DefaultHandler {
        private ArrayList<ImportRulesModel.Rule> mRuleList;

        private ImportRulesModel.Rule mRule;

        private StringBuilder builder;

        public RuleSaxParserHandler() {
            super();
        }

        @Override
        public void characters(final char[] ch, final int start, final int length) throws SAXException {
            super.characters(ch, start, length);
            this.builder.append(ch, start, length);
        }

        @Override
        public void endElement(final String uri, final String localName, final String name)
                throws SAXException {
            super.endElement(uri, localName, name);

            if (mRule == null)
                return;
            if (localName.equalsIgnoreCase("hour")) {
                // Numeric fields are set only when Mathmatics.isInteger accepts the text.
                // Otherwise the field keeps its current value, which is 0 for a new Rule, instead
                // of Integer.valueOf throwing and ending the parse.
                if (Mathmatics.isInteger(this.builder.toString())) {
                    mRule.mStartHour = Integer.valueOf(this.builder.toString());
                }
            } else if (localName.equalsIgnoreCase("minutes")) {
                if (Mathmatics.isInteger(this.builder.toString())) {
                    mRule.mStartMinute = Integer.valueOf(this.builder.toString());
                }
            } else if (localName.equalsIgnoreCase("sceneendhours")) {
                if (Mathmatics.isInteger(this.builder.toString())) {
                    mRule.mEndHour = Integer.valueOf(this.builder.toString());
                }
            } else if (localName.equalsIgnoreCase("sceneendminutes")) {
                if (Mathmatics.isInteger(this.builder.toString())) {
                    mRule.mEndMinute = Integer.valueOf(this.builder.toString());
                }
            } else if (localName.equalsIgnoreCase("daysofweek")) {
                if (Mathmatics.isInteger(this.builder.toString())) {
                    mRule.mDaysOfWeek = Integer.valueOf(this.builder.toString());
                }
            } else if (localName.equalsIgnoreCase("blockMode")) {
                if (Mathmatics.isInteger(this.builder.toString())) {
                    mRule.mBlockMode = Integer.valueOf(this.builder.toString());
                }
            } else if (localName.equalsIgnoreCase("hangupMode")) {
                if (Mathmatics.isInteger(this.builder.toString())) {
                    mRule.mHangupMode = Integer.valueOf(this.builder.toString());
                }
            } else if (localName.equalsIgnoreCase("smsblockmode")) {
                if (Mathmatics.isInteger(this.builder.toString())) {
                    mRule.mSmsBlockMode = Integer.valueOf(this.builder.toString());
                }
            } else if (localName.equalsIgnoreCase("smsresponsesetup")) {
                if (Mathmatics.isInteger(this.builder.toString())) {
                    mRule.mCallSmsResponseSetup = Integer.valueOf(this.builder.toString());
                }
            } else if (localName.equalsIgnoreCase("smsresponsecontent")) {
                // Text fields are taken as they are, with no check, so an empty element stores ""
                // rather than leaving the field null.
                mRule.mCallSmsResponseContent = this.builder.toString();
            } else if (localName.equalsIgnoreCase("smsresponsepeople")) {
                if (Mathmatics.isInteger(this.builder.toString())) {
                    mRule.mCallSmsResponsePeople = Integer.valueOf(this.builder.toString());
                }
            } else if (localName.equalsIgnoreCase("smssmsresponsesetup")) {
                if (Mathmatics.isInteger(this.builder.toString())) {
                    mRule.mSmsSmsResponseSetup = Integer.valueOf(this.builder.toString());
                }
            } else if (localName.equalsIgnoreCase("smssmsresponsecontent")) {
                mRule.mSmsSmsResponseContent = this.builder.toString();
            } else if (localName.equalsIgnoreCase("smssmsresponsepeople")) {
                if (Mathmatics.isInteger(this.builder.toString())) {
                    mRule.mSmsSmsResponsePeople = Integer.valueOf(this.builder.toString());
                }
            } else if (localName.equalsIgnoreCase("additional")) {
                mRule.mAdditional = this.builder.toString();
            } else if (localName.equalsIgnoreCase("duration")) {
                if (Mathmatics.isInteger(this.builder.toString())) {
                    mRule.mDuration = Integer.valueOf(this.builder.toString());
                }
            } else if (localName.equalsIgnoreCase("type")) {
                mRule.mType = this.builder.toString();
            } else if (localName.equalsIgnoreCase("ringtime")) {
                if (Mathmatics.isInteger(this.builder.toString())) {
                    mRule.mRingTime = Integer.valueOf(this.builder.toString());
                }
            }else if (localName.equalsIgnoreCase("systemDefault")){
                if (Mathmatics.isInteger(this.builder.toString())) {
                    mRule.mSystemDefault = Integer.valueOf(this.builder.toString());
                }else {
                    mRule.mSystemDefault = 0;
                }
            }else if (localName.equalsIgnoreCase("enabled")) {
                // Only the exact lowercase text "true" enables the rule; "TRUE", "1" or an empty
                // element all give false.
                mRule.mEnabled = "true".equals(this.builder.toString()) ? true : false;
            } else if (localName.equalsIgnoreCase("rule")) {
                // The finished rule joins the list when its rule element closes.
                mRuleList.add(mRule);
            }
            this.builder = new StringBuilder();
        }

        public ArrayList<ImportRulesModel.Rule> getRules() {
            return mRuleList;
        }

        @Override
        public void startDocument() throws SAXException {
            super.startDocument();
            // A new list is made for each document, so getRules holds only the rules from this
            // parse.
            mRuleList = new ArrayList<ImportRulesModel.Rule>();
        }

        @Override
        public void startElement(final String uri, final String localName, final String name,
                final Attributes attributes) throws SAXException {
            super.startElement(uri, localName, name, attributes);
            // An element with no text reads as "", not as the whitespace before it.
            this.builder = new StringBuilder();

            if (localName.equalsIgnoreCase("rule")) {
                mRule = new ImportRulesModel.Rule();
            }
        }
    }

    public ImportRulesModel(final Context context, final Handler handler, final int id) {
        mContext = context;
        mId = id;
        // The file name is fixed, while the name shown to the user comes from the rules string
        // resource.
        mFileName = "rules.xml";
        mDataName = context.getResources().getString(R.string.rules);
        mHandler = handler;
        resetStatus();
        newRow();
    }

    @Override
    public void doInBackground() {
        ArrayList<ImportRulesModel.Rule> ruleList = new ArrayList<ImportRulesModel.Rule>();

        SAXParserFactory factory = SAXParserFactory.newInstance();

        try {
            SAXParser parser = factory.newSAXParser();
            ImportRulesModel.RuleSaxParserHandler handler = new ImportRulesModel.RuleSaxParserHandler();
            String fileContent = BackupAndRestore.readSavedData(mFileName);
            InputStream inputStream = new ByteArrayInputStream(fileContent.getBytes());
            parser.parse(inputStream, handler);

            ruleList = handler.getRules();
        } catch (Exception e) {
            if (isFileExisted()) {
                showFailedToImport();
            }
        }
        for (ImportRulesModel.Rule rule : ruleList) {
            // Each rule is upserted by its additional text. A result of -1 means no scene has the
            // same additional text, so the rule is inserted. Otherwise that row is overwritten
            // with every column from the file; for example, a match with id 7 updates
            // CONTENT_URI/7.
            int id = isSameAsOneOfDB(rule);
            if (id == -1) {
                AFirewallApp.mContext.getContentResolver().insert(ScenesColumns.CONTENT_URI,
                        rule.toContentValues());
            } else {
                AFirewallApp.mContext.getContentResolver().update(
                        ContentUris.withAppendedId(ScenesColumns.CONTENT_URI, id),
                        rule.toContentValues(), null, null);
            }
            // Reports the position, e.g. "rules.xml (3/10)" for the third of ten rules.
            mStatus = mFileName + " (" + (ruleList.indexOf(rule) + 1) + "/" + ruleList.size() + ")";
            publishProgress();
        }
    }
    /**
     * Queries all scenes and returns the id of the first row, in cursor order, whose additional
     * text equals importRule's, or -1 when no row matches or the table is empty. One scratch Rule
     * is reused for every row with only mAdditional set, since compareTo reads nothing else. The
     * cursor is closed on both the early return and the fall-through path. Each call runs a full
     * query, so importing n rules runs n queries.
     */
    public static int isSameAsOneOfDB(ImportRulesModel.Rule importRule){
        int isSame = -1;
        Rule tmpRule = new Rule();
        ScenesSelection selection = null;
        ScenesCursor cursor = null;
        selection = new ScenesSelection();
        cursor = selection.query(AFirewallApp.mContext.getContentResolver());
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                tmpRule.mAdditional = cursor.getAdditional();
                if (importRule.compareTo(tmpRule)==1){
                    isSame = (int)cursor.getId();
                    cursor.close();
                    return isSame;
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return isSame;
    }
}

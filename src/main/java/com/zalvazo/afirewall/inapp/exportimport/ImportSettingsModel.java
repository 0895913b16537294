package com.zalvazo.afirewall.inapp.exportimport;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.zalvazo.afirewall.inapp.AFirewallApp;
import com.zalvazo.afirewall.inapp.R;
import com.zalvazo.afirewall.inapp.contentproviderhelper.NumberListHelper;
import com.zalvazo.afirewall.inapp.provider.numberlist.NumberlistColumns;
import com.zalvazo.afirewall.inapp.provider.numberlist.NumberlistContentValues;
import com.zalvazo.afirewall.inapp.utils.BackupAndRestore;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.wordpress.passcodelock.BuildConfig;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Restores default shared preferences from settings.xml, then the SMS keyword list from
 * keywords.xml.
 */
public class ImportSettingsModel extends ImportBaseModel {
    /**
     * No nesting is tracked. Every closing tag except sms_block_keywords becomes a preference
     * keyed by its local name (the passcodes by the passcode lock's keys), holding the last text
     * seen; an empty passcode removes its key.
     */
    private static class SettingsSaxParserHandler extends DefaultHandler {
        private StringBuilder builder;
        private int importedItems = 0;

        public SettingsSaxParserHandler() {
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
            // Keywords are not stored as a preference here; doInBackground restores them from
            // keywords.xml. They still count as an imported item.
            if( "sms_block_keywords".equals(localName) ){
                importedItems++;
                this.builder = new StringBuilder();
                return;
            }
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AFirewallApp.mContext);
            SharedPreferences.Editor prefEditor =  prefs.edit();
            // Trimming turns the whitespace between elements into "".
            builder = (builder == null) ? null : new StringBuilder(builder.toString().trim());
            // Only the exact text "true" or "false" is stored as a boolean. Anything else, numbers
            // included, is stored as a string, e.g. <x>5</x> becomes the string "5".
            // The passcodes come under the names that ExportSettingsModel gives them.
            String key = "firewall_password".equals(localName) ? BuildConfig.PASSWORD_PREFERENCE_KEY
                    : "fake_password".equals(localName) ? BuildConfig.FAKE_PASSWORD_PREFERENCE_KEY : localName;
            // An empty passcode element means that backup had no passcode: none is set, as turning
            // it off leaves none.
            if( !key.equals(localName) && builder.length() == 0 ){
            	prefEditor.remove(key);
            }else if( "true".equals(builder.toString()) || "false".equals(builder.toString()) ){
            	prefEditor.putBoolean(key, Boolean.valueOf( builder.toString() ) );
            }else{
            	  prefEditor.putString(key, builder.toString());
            }
            // Committed synchronously after each element.
            prefEditor.commit();
            this.builder = new StringBuilder();
            importedItems++;       
        }

        public int getImportedItems() {
            return importedItems;
        }

        @Override
        public void startDocument() throws SAXException {
            super.startDocument();
        }

        @Override
        public void startElement(final String uri, final String localName, final String name,
                final Attributes attributes) throws SAXException {
            super.startElement(uri, localName, name, attributes);
            this.builder = new StringBuilder();
        }
    }

    public ImportSettingsModel(final Context context, final Handler handler, final int id) {
        mContext = context;
        mId = id;
        mFileName = "settings.xml";
        mDataName = context.getResources().getString(R.string.settings);
        mHandler = handler;
        resetStatus();
        newRow();
    }

    @Override
    public void doInBackground() {
        if (importSettings() != -1) {
            // Status is published once, with only the file name.
            mStatus = mFileName;
            publishProgress();
        } else if (isFileExisted()) {
            showFailedToImport();
        }
    }

    /**
     * Restores the preferences from settings.xml, then the keyword list from keywords.xml, and
     * returns how many settings were read, or -1 when settings.xml could not be read or parsed.
     */
    public static int importSettings() {
        int importedItems = -1;
        SAXParserFactory factory = SAXParserFactory.newInstance();

        try {
            SAXParser parser = factory.newSAXParser();
            SettingsSaxParserHandler handler = new SettingsSaxParserHandler();
            String fileContent = BackupAndRestore.readSavedData("settings.xml");
            InputStream inputStream = new ByteArrayInputStream(fileContent.getBytes());
            parser.parse(inputStream, handler);
            importedItems = handler.getImportedItems();
        } catch (Exception e) {
            Log.e("ImportSettingsModel", "Could not import settings.xml", e);
        }
        // Outside the try, so keywords are restored even when settings.xml could not be read or
        // parsed.
        restoreKeywordList(BackupAndRestore.readStringFromFile("keywords.xml"));
        return importedItems;
    }
    
    /**
     * Restores the keyword list from a '#'-separated string.
     */
    public static void restoreKeywordList(final String sms_block_keywords){
    	// Null or empty input restores nothing.
    	if ( TextUtils.isEmpty(sms_block_keywords) ) {
            return;
        }
        // split drops trailing empty pieces, e.g. "a#b#" gives two entries, while "#a" gives a
        // leading "" that the check below skips.
        final String[] sms_block_keywords_list = sms_block_keywords.split("#");
        if( sms_block_keywords_list == null )
        	return ;
        final ArrayList<String> neededToAddKeywords = new ArrayList<String>();
        // One member is reused for every lookup; only mNumber is set.
        final NumberListHelper.NumberMember number = new NumberListHelper.NumberMember();
        int i = 0;
        
        /* if already exists in db, dont need to add */
        for( i = 0; i < sms_block_keywords_list.length; i ++ ){
        	number.mNumber = sms_block_keywords_list[i];
        	// All checks run before any insert, so a keyword repeated in the input, e.g.
        	// "spam#spam", is inserted twice. The group id here must match the one used for the
        	// insert.
        	if( NumberListHelper.isSameAsOneOfDB(number, 19)==-1 ){
        		neededToAddKeywords.add(sms_block_keywords_list[i]);
        	}
        }
        
        /* add to DB */
      for (i = 0; i < neededToAddKeywords.size(); i++) {
    	  // Blank entries are skipped, but others are inserted untrimmed, e.g. " spam" keeps its
    	  // leading space.
    	  if ( !TextUtils.isEmpty(neededToAddKeywords.get(i)) && !TextUtils.isEmpty(neededToAddKeywords.get(i).trim())  ){
	      NumberlistContentValues values = new NumberlistContentValues();
	      values.putIsapplyforcontacts(0);
	      values.putNumberformat(2);
	      values.putLabel("Keyword");
	      values.putGroupid(19);
	      values.putNumber(neededToAddKeywords.get(i));
	      values.putBlocktype(3);
	      AFirewallApp.mContext.getContentResolver().insert(NumberlistColumns.CONTENT_URI,values.values());
    	  }
        }
    }
}
